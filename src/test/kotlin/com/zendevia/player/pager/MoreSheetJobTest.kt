/*
 * Drives the video page's option sheet through a PlayerStart session. Each test waits for the
 * first page to play, clicks a button on it and waits for the sheet's menu list to fill. It then
 * acts on rows and checks the player, the captions or the activity that was started. The sheet is
 * found by walking every fragment manager from the activity down, so it is found whichever manager
 * holds it. Shared text and opened links are read from Robolectric's record of started activities,
 * and each read takes one entry off that record.
 */
package com.zendevia.player.pager

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.player.ShareButtonPosition
import com.zendevia.player.common.R as CommonR
import com.zendevia.player.pager.optionmenu.OptionMenuSheetDialogFragment
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/** The "more" sheet of a video page opened from the start: pausing, subtitles, sharing, links. */
@RunWith(RobolectricTestRunner::class)
class MoreSheetJobTest {

    /**
     * Waits first for the current page to be a V2 video page with a view, then for its player to
     * report playing. Either wait fails the test when its 15-second default timeout runs out, so
     * no half-ready page is returned.
     */
    private fun PlayerStart.playingPage(): VideoPlayerFragmentV2 {
        assertTrue(runUntil { (page as? VideoPlayerFragmentV2)?.view != null })
        val page = page as VideoPlayerFragmentV2
        assertTrue(runUntil { page.player.isPlaying })
        return page
    }

    /**
     * Depth first: each fragment is followed by everything under its child manager, so fragments
     * nested at any depth are included. The sequence is lazy and is rebuilt on each call.
     */
    private fun FragmentManager.all(): Sequence<Fragment> = fragments.asSequence().flatMap { sequenceOf(it) + it.childFragmentManager.all() }

    /**
     * Evaluated again on each read: the first option sheet that still has a view. It turns null
     * once the sheet is dismissed and its view is gone, and the tests use that as the sign that
     * the sheet closed.
     */
    private val PlayerStart.sheet: OptionMenuSheetDialogFragment?
        get() = activity.supportFragmentManager.all().filterIsInstance<OptionMenuSheetDialogFragment>().firstOrNull { it.view != null }

    /**
     * The "more" button is a group whose first child takes the click, so the click goes there; any
     * other button is clicked directly.
     */
    private fun PlayerStart.openSheet(page: VideoPlayerFragmentV2, button: Int): OptionMenuSheetDialogFragment {
        val view = page.requireView().findViewById<View>(button)!!
        (if (button == R.id.more) (view as android.view.ViewGroup).getChildAt(0) else view).performClick()
        // A sheet counts as open only once its RecyclerView has laid out at least one row, so
        // callers can read rows straight away.
        assertTrue(runUntil { sheet?.view?.findViewById<RecyclerView>(R.id.menu_recycler_view)?.childCount?.let { it > 0 } == true })
        return sheet!!
    }

    /**
     * Only the rows the RecyclerView has laid out as children, in on-screen order, not every item
     * the adapter holds.
     */
    private fun OptionMenuSheetDialogFragment.rows(): List<View> =
        requireView().findViewById<RecyclerView>(R.id.menu_recycler_view)!!.let { list -> (0 until list.childCount).map { list.getChildAt(it) } }

    /**
     * Subtitle rows and general option rows use different title views; the subtitle title is tried
     * first and the option title is the fallback.
     */
    private fun View.label(): String = (findViewById<TextView>(R.id.tv_subtitle_selection_title) ?: findViewById(R.id.tv_option_menu_selection_title))!!.text.toString()

    /**
     * Gives an empty string when the caption view is not shown, so a hidden caption that still
     * holds old text counts as no subtitle.
     */
    private fun VideoPlayerFragmentV2.caption(): String =
        requireView().findViewById<TextView>(R.id.live_caption)!!.let { if (it.isShown) it.text.toString() else "" }

    /**
     * Null while nothing has been started; otherwise the started activity must be a chooser, and
     * the shared text is read from the intent it wraps.
     */
    private fun PlayerStart.sharedText(): String? {
        val chooser = shadowOf(activity).nextStartedActivity ?: return null
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The untyped getParcelableExtra is deprecated on newer API levels, where the typed
        // overload replaces it.
        @Suppress("DEPRECATION")
        return (chooser.getParcelableExtra<Intent>(Intent.EXTRA_INTENT))!!.getStringExtra(Intent.EXTRA_TEXT)
    }

    /**
     * The default sheet holds only the Share row. The player pauses while the sheet is open and
     * plays again after either the back button or a click on the sheet's root view closes it.
     */
    @Test
    fun moreOpensTheSheetWhichPausesThePlayerUntilBackOrAnOutsideTapClosesIt() = PlayerStart().use { start ->
        val page = start.playingPage()
        var sheet = start.openSheet(page, R.id.more)
        assertEquals(listOf("Share"), sheet.rows().map { it.label() })
        assertTrue(start.runUntil { !page.player.isPlaying })
        sheet.requireView().findViewById<View>(R.id.btn_back)!!.performClick()
        assertTrue(start.runUntil { start.sheet == null && page.player.isPlaying })
        // With 20 ms steps this is 35 rounds of the looper, so the second click on "more" lands
        // after that window.
        start.run(700) // "more" takes one tap in 600 ms
        sheet = start.openSheet(page, R.id.more)
        // The click on the sheet's own root view is the tap outside the menu.
        sheet.requireView().performClick()
        assertTrue(start.runUntil { start.sheet == null && page.player.isPlaying })
    }

    @Test
    fun choosingASubtitleLanguageOrOffChangesThePageSubtitles() = PlayerStart().use { start ->
        val page = start.playingPage()
        // The subtitle sheet must list three rows for the first item. The Spanish row is matched
        // by either its English or its Spanish label, so the test holds in either locale.
        var sheet = start.openSheet(page, R.id.subtitle_toggle)
        assertEquals(3, sheet.rows().size)
        sheet.rows().first { it.label().startsWith("Span") || it.label().startsWith("espa", true) }
            .findViewById<View>(R.id.tv_subtitle_selection_title)!!.performClick()
        assertTrue(start.runUntil { start.sheet == null })
        // Seeking to 0 brings back the opening cue, whose text is accepted in either of two forms.
        page.player.seekTo(0)
        assertTrue(start.runUntil { page.caption().startsWith("Bienvenidos") || page.caption().startsWith("Desliza") })
        sheet = start.openSheet(page, R.id.subtitle_toggle)
        // The last row turns subtitles off, after which the caption must be empty.
        sheet.rows().last().findViewById<View>(R.id.tv_subtitle_selection_title)!!.performClick()
        assertTrue(start.runUntil { start.sheet == null })
        assertTrue(start.runUntil { page.caption().isEmpty() })
    }

    @Test
    fun shareFromTheSheetOpensTheChooserWithTheItemsUrl() = PlayerStart().use { start ->
        val page = start.playingPage()
        // The sheet's single row is Share; the chooser must carry the server's share path for the
        // first item.
        start.openSheet(page, R.id.more).rows().single().performClick()
        var text: String? = null
        // Polls until a chooser appears and keeps its text; the also block runs only for a
        // non-null result.
        assertTrue(start.runUntil { start.sharedText()?.also { text = it } != null })
        assertEquals("${start.server.baseUrl}/share/v_intro", text)
    }

    @Test
    fun theShareButtonHandsTheUrlToTheHostCallbackFirst() {
        // With the share button placed on the player, the host callback receives the URL and its
        // return value becomes the shared text. So the callback must see the plain URL exactly
        // once, and the chooser must carry the host's suffix.
        val seen = mutableListOf<String>()
        val options = ViewOptions.Builder().playerOption(
            PlayerOption(shareButtonPosition = ShareButtonPosition.PLAYER, shareUrlCallback = { url, _ -> seen += url; "$url?from=host" })
        ).build()
        PlayerStart(options).use { start ->
            val page = start.playingPage()
            page.requireView().findViewById<View>(R.id.share_button)!!.performClick()
            var text: String? = null
            assertTrue(start.runUntil { start.sharedText()?.also { text = it } != null })
            assertEquals(listOf("${start.server.baseUrl}/share/v_intro"), seen)
            assertEquals("${start.server.baseUrl}/share/v_intro?from=host", text)
        }
    }

    @Test
    fun poweredByOpensItsLink() = PlayerStart().use { start ->
        val sheet = start.openSheet(start.playingPage(), R.id.more)
        // The logo in the sheet must be visible, and a click must start a VIEW intent on the
        // branding URL from the common resources.
        val logo = sheet.requireView().findViewById<View>(R.id.firework_logo_view)!!
        assertEquals(View.VISIBLE, logo.visibility)
        logo.performClick()
        var opened: Intent? = null
        assertTrue(start.runUntil { shadowOf(start.activity).nextStartedActivity?.also { opened = it } != null })
        assertEquals(Intent.ACTION_VIEW, opened!!.action)
        assertEquals(start.activity.getString(CommonR.string.fw_player_common__firework_branding_logo_url), opened!!.dataString)
    }
}
