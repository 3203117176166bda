package com.zendevia.player.pager

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import com.zendevia.player.pager.livestreamplayer.live.LiveFragmentV2
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The interactive and shopping widgets of the livestream pages of `live_playlist`, from the start. */
@RunWith(RobolectricTestRunner::class)
class LiveInteractiveJobTest {

    private fun PlayerStart.view(name: String): View? {
        val root = page?.view ?: return null
        val id = root.resources.getIdentifier(name, "id", activity.packageName)
        return all(root).firstOrNull { it.id == id && id != 0 }
    }

    private fun all(v: View): Sequence<View> =
        sequenceOf(v) + ((v as? ViewGroup)?.let { g -> (0 until g.childCount).asSequence().flatMap { all(g.getChildAt(it)) } } ?: emptySequence())

    private fun PlayerStart.shows(name: String) = view(name)?.isShown == true

    @Test
    fun aPrivateStreamRefusesAWrongCodeAndOpensWithTheRightOne() = PlayerStart(playlistId = "live_playlist").use { start ->
        assertTrue(start.runUntil { (start.pager?.adapter?.itemCount ?: 0) > 1 })
        start.pager!!.setCurrentItem(1, false)
        assertTrue(start.runUntil { start.page is LiveFragmentV2 && start.shows("gatewayContainer") })
        (start.view("etAccessCode") as EditText).setText("0000")
        start.view("btnEnter")!!.performClick()
        start.run(1500)
        assertTrue("a wrong code is refused", start.shows("gatewayContainer") && (start.view("etAccessCode") as EditText).error != null)
        (start.view("etAccessCode") as EditText).setText("2468")
        start.view("btnEnter")!!.performClick()
        assertTrue(start.runUntil { !start.shows("gatewayContainer") })
        if (start.runUntil(3_000) { start.shows("tapToEnter") }) start.view("tapToEnter")!!.performClick()
        assertTrue(start.runUntil { start.shows("message_list_view") })
    }
}
