package com.zendevia.player.pager

import android.view.View
import android.view.ViewGroup
import com.google.android.exoplayer2.Player
import com.zendevia.player.pager.livestreamplayer.live.LiveFragmentV2
import com.zendevia.player.pager.livestreamplayer.trailer.TrailerFragmentV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.net.HttpURLConnection
import java.net.URL

/** The livestream pages of the data file's `live_playlist`, opened from the start. */
@RunWith(RobolectricTestRunner::class)
class LivestreamJobTest {

    private fun PlayerStart.view(name: String): View? {
        val root = page?.view ?: return null
        val id = root.resources.getIdentifier(name, "id", activity.packageName)
        return all(root).firstOrNull { it.id == id && id != 0 }
    }

    private fun all(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())

    /** The position of the first ExoPlayer under [name]. */
    private fun PlayerStart.position(name: String): Long = view(name)?.let { all(it) }.orEmpty()
        .mapNotNull { v -> runCatching { v.javaClass.getMethod("getPlayer").invoke(v) as? Player }.getOrNull() }
        .firstOrNull()?.currentPosition ?: -1

    @Test
    fun anUpcomingStreamShowsItsTrailerAndCountdownAndTurnsLiveWithItsStatus() = PlayerStart(playlistId = "live_playlist").use { start ->
        assertTrue(start.runUntil { start.page is TrailerFragmentV2 && start.view("countDown")?.isShown == true })
        assertTrue(start.runUntil { start.position("video_player_view") > 0 })
        val status = URL("${start.server.baseUrl}/_stub/live_streams/ls_upcoming/status").openConnection() as HttpURLConnection
        status.requestMethod = "POST"
        status.doOutput = true
        status.outputStream.use { it.write("""{"status":"active"}""".toByteArray()) }
        assertEquals(200, status.responseCode)
        assertTrue(start.runUntil { start.page is LiveFragmentV2 })
    }
}
