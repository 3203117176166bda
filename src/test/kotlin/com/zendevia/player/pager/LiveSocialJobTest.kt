/*
 * Drives the social parts of the live and replay pages of `live_playlist`: chat, the username
 * dialog, the pinned message, hearts, viewer count, announcements, emoji reactions and captions.
 * Each live test on item 1 starts with enterLive, which passes the access-code gate and waits for
 * the chat list. Events reach the page through push, which turns key–value pairs into a JSON frame
 * on the ls_live channel of the stub server; chat builds a chat_message frame on top of push.
 * Checks poll through runUntil. Dialog views are found through ShadowDialog and by ids resolved
 * with the id helper at the end.
 */
package com.zendevia.player.pager

import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.google.gson.JsonObject
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.player.pager.livestreamplayer.live.LiveFragmentV2
import com.zendevia.player.pager.livestreamplayer.replay.ReplayFragmentV2
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/** The social widgets of the live and replay pages of `live_playlist`, opened from the start. */
@RunWith(RobolectricTestRunner::class)
class LiveSocialJobTest {

    /** Opens the live item, unlocks it with its access code and taps to enter. */
    private fun PlayerStart.enterLive() {
        // Item 1 is the live stream. The gate must be showing before the code field is used.
        open(1)
        assertTrue(runUntil { page is LiveFragmentV2 && shows("gatewayContainer") })
        (view("etAccessCode") as EditText).setText("2468")
        view("btnEnter")!!.performClick()
        assertTrue(runUntil { !shows("gatewayContainer") })
        // The overlay is optional. The helper waits up to 3 s for it and clicks it only if it
        // appears.
        if (runUntil(3_000) { shows("tapToEnter") }) view("tapToEnter")!!.performClick()
        assertTrue(runUntil { shows("message_list_view") })
    }

    private fun push(start: PlayerStart, type: String, vararg values: Pair<String, Any>) =
        start.server.livestreamChannels.push("ls_live", type, JsonObject().apply {
            // Numbers and booleans keep their JSON types, and anything else goes in as its string.
            // For example, "viewer_count" to 12 becomes the number 12, not the string "12". Number
            // and Boolean are checked separately because addProperty has a separate overload for
            // each.
            values.forEach { (k, v) -> if (v is Number) addProperty(k, v) else if (v is Boolean) addProperty(k, v) else addProperty(k, v.toString()) }
        })

    /**
     * Every chat frame comes from the same guest at elapsed time 9.0; only id and text vary. The
     * id is what chat_deleted refers to.
     */
    private fun chat(start: PlayerStart, id: String, text: String) = push(
        start, "chat_message", "id" to id, "elapsed_time" to 9.0, "username" to "zoe", "user_type" to "guest", "text" to text,
    )

    // Real text metrics: with Robolectric's legacy ones every text line measures about 45 dp, and at
    // the default 320x470 dp the title bar, poll, products and input leave the chat no room for the
    // history's older rows.
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theLiveChatShowsItsHistoryAndNewMessagesAndDropsRejectedOnes() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        // The history arrives at join. The rejected message in it must not show even once the
        // history is in.
        assertTrue("history", start.runUntil { start.showsText("message_list_view", "Hello!") })
        assertFalse("rejected messages stay out", start.showsText("message_list_view", "buy now"))
        chat(start, "n1", "Nice jacket")
        assertTrue("a new message", start.runUntil { start.showsText("message_list_view", "Nice jacket") })
        // Requires the row's text view to be on screen, not only laid out in the list.
        assertTrue("its row is on screen", start.runUntil { start.shownText("message_list_view", "Nice jacket")?.let(::onScreen) != null })
        // chat_deleted names the message by its id, n1.
        push(start, "chat_deleted", "id" to "n1")
        assertTrue("a message the moderator rejects leaves", start.runUntil { !start.showsText("message_list_view", "Nice jacket") })
    }

    @Test
    fun aViewerSendsAMessageButNoEmptyOne() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        val input = start.view("et_chat_input") as EditText
        // The input gets focus and a short run first, so the page is in its typing state before
        // send is tapped.
        input.requestFocus()
        start.run(200)
        start.view("iv_send_message")!!.performClick()
        start.run(1500)
        // An empty send is refused with a toast, and the latest toast text must match exactly.
        assertTrue("an empty message is not sent", ShadowToast.getTextOfLatestToast() == "The message is empty")
        input.setText("Hi from the test")
        start.view("iv_send_message")!!.performClick()
        assertTrue("a sent message comes back", start.runUntil { start.showsText("message_list_view", "Hi from the test") })
        // Checked after the message comes back, so the input may be cleared at any time before
        // that.
        assertTrue("the input is cleared", input.text.isEmpty())
    }

    @Test
    fun theViewerSetsAndChangesTheUsername() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        (start.view("et_chat_input") as EditText).requestFocus()
        // The username button is waited for after the input takes focus.
        assertTrue(start.runUntil { start.shows("iv_update_username") })
        start.view("iv_update_username")!!.performClick()
        assertTrue(start.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val dialog = ShadowDialog.getLatestDialog()
        // The dialog's views are looked up on the dialog itself by resolved ids, not under the
        // page's view.
        val name = dialog.findViewById<EditText>(start.id("etUsername"))!!
        val save = dialog.findViewById<View>(start.id("btnSave"))!!
        name.setText("   ")
        // A name of spaces alone counts as blank and leaves Save disabled.
        assertFalse("a blank name cannot be saved", save.isEnabled)
        // A 31-character name leaves Save usable on the client; the server then refuses it, and
        // tvError shows the server's message.
        name.setText("x".repeat(31))
        save.performClick()
        assertTrue("a refused name shows the server's error", start.runUntil {
            dialog.findViewById<TextView>(start.id("tvError"))!!.let { it.isShown && it.text.contains("Invalid username") }
        })
        // A valid name with spaces around it. The hint checked below must show it trimmed, as
        // Ana2.
        name.setText("  Ana2 ")
        start.run(700) // one tap in 600 ms
        save.performClick()
        assertTrue(start.runUntil { !dialog.isShowing })
        assertTrue("the input now names the viewer", start.runUntil { (start.view("et_chat_input") as EditText).hint?.toString() == "Chat as Ana2" })
    }

    @Test
    fun aNameTypedThenCancelledLeavesSaveDisabledWhenTheDialogReopens() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        (start.view("et_chat_input") as EditText).requestFocus()
        assertTrue(start.runUntil { start.shows("iv_update_username") })
        start.view("iv_update_username")!!.performClick()
        assertTrue(start.runUntil { ShadowDialog.getLatestDialog()?.isShowing == true })
        val first = ShadowDialog.getLatestDialog()
        first.findViewById<EditText>(start.id("etUsername"))!!.setText("Ana")
        // Cancel is pressed with text typed. The next dialog must not bring that text back.
        first.findViewById<View>(start.id("btnCancel"))!!.performClick()
        assertTrue(start.runUntil { !first.isShowing })
        start.run(700) // one tap in 600 ms
        start.view("iv_update_username")!!.performClick()
        // The reopened dialog must be a different instance, not the first one shown again.
        assertTrue(start.runUntil { ShadowDialog.getLatestDialog().let { it !== first && it?.isShowing == true } })
        val again = ShadowDialog.getLatestDialog()
        assertTrue(again.findViewById<EditText>(start.id("etUsername"))!!.text.isEmpty())
        assertFalse("Save waits for a new name", again.findViewById<View>(start.id("btnSave"))!!.isEnabled)
    }

    @Test
    fun thePinnedMessageShowsExpandsAndFollowsTheHost() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        // The channel's pin at join, or the one its timeline pins 6 s (real time) after the first join.
        val pins = listOf("Welcome, Ana", "Which sizes are there?")
        assertTrue("pinned message", start.runUntil { pins.any { start.showsText("pinned_message", it) } })
        // Takes the first TextView under the pin whose text holds either pin, since the pin view
        // contains other views too.
        val text = start.view("pinned_message")!!.let { all(it) }.first { it is TextView && pins.any(it.text::contains) } as TextView
        assertTrue("the pin is on screen", start.runUntil { onScreen(text) != null })
        // The collapsed maxLines is kept so expansion is judged against it rather than against a
        // fixed count.
        val collapsed = text.maxLines
        start.view("pinned_message")!!.performClick()
        assertTrue("expanded", start.runUntil { text.maxLines > collapsed })
        // A pin_message frame replaces the pin with its text.
        push(start, "pin_message", "message_id" to "m1", "text" to "Hello!", "username" to "ana")
        assertTrue("a new pin", start.runUntil { start.showsText("pinned_message", "Hello!") })
    }

    @Test
    fun heartsViewersAndAnnouncementsFollowTheChannel() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        assertTrue("viewer count", start.runUntil { start.showsText("title_bar", "1 viewer") })
        assertTrue("announcement", start.runUntil { start.showsText("announcement", "Free shipping during the show") })
        // The heart and the LIVE badge must each keep clear of the title.
        assertTrue("heart and LIVE badge clear of the title", start.runUntil { start.apart("heart", "title") && start.apart("live_badge", "title") })
        start.view("heart")!!.performClick()
        // One tap by this viewer must bring the shown count to 41.
        assertTrue("my heart", start.runUntil { start.showsText("heart", "41") })
        // Adding batch_count 9 to 41 and taking total_count 50 give the same result, so this check
        // holds under either way of counting.
        push(start, "heart", "batch_count" to 9, "total_count" to 50)
        assertTrue("others' hearts", start.runUntil { start.showsText("heart", "50") })
        push(start, "viewer_count", "viewer_count" to 12)
        // Twelve viewers read as plural, where one reads as "1 viewer".
        assertTrue("viewer count follows", start.runUntil { start.showsText("title_bar", "12 viewers") })
        push(start, "announcement", "text" to "Last call")
        assertTrue("a new announcement", start.runUntil { start.showsText("announcement", "Last call") })
    }

    @Test
    fun messagesMissedWhileReadingOlderOnesAreCounted() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        // Thirty messages, b0 to b29, so the list is longer than its view.
        repeat(30) { chat(start, "b$it", "Message $it") }
        assertTrue(start.runUntil { start.showsText("message_list_view", "Message 29") })
        start.run(300) // the list's own scroll to its end (posted with the last messages) runs first
        val list = start.view("recycler_view") as RecyclerView
        // A scroll far past the top stops at the first row.
        list.scrollBy(0, -100_000) // the viewer scrolls up
        start.run(300)
        // The row count before the late message, used below to check that the message is added
        // while the viewer is scrolled away.
        val rows = list.adapter!!.itemCount
        chat(start, "late", "One more")
        assertTrue("missed messages", start.runUntil { start.showsText("missing_messages", "new message") })
        assertTrue(start.runUntil { list.adapter!!.itemCount == rows + 1 }) // the list holds it before the tap
        // Tapping the counter must bring the list back to its end and hide the counter.
        start.view("missing_messages")!!.performClick()
        assertTrue("back at the end", start.runUntil { start.showsText("message_list_view", "One more") && !start.shows("missing_messages") })
    }

    @Test
    fun aViewerSendsAnEmojiReaction() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        start.view("iv_emoji")!!.performClick()
        // The emoji is written as an escaped surrogate pair and matched by exact text.
        assertTrue("the emoji row opens", start.runUntil { start.showsText("emojis", "\uD83D\uDC4F") })
        val clap = all(start.view("emojis")!!).first { it is TextView && it.text == "\uD83D\uDC4F" }
        clap.performClick()
        // Picking an emoji closes the row and brings the chat input back.
        assertTrue("the row closes", start.runUntil { !start.shows("emojis") && start.shows("et_chat_input") })
        assertTrue("the emoji is sent", start.runUntil { start.showsText("message_list_view", "\uD83D\uDC4F") })
    }

    @Test
    fun liveCaptionsTurnOnAndOffOnAMultihostStream() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.open(4)
        assertTrue(start.runUntil { start.page is LiveFragmentV2 })
        if (start.runUntil(3_000) { start.shows("tapToEnter") }) start.view("tapToEnter")!!.performClick()
        assertTrue("the captions toggle", start.runUntil { start.shows("subtitle_toggle") })
        start.view("subtitle_toggle")!!.performClick()
        assertTrue("captions on", start.runUntil { start.shows("live_transcription_view") })
        // The segment is sent again now and then, in case one arrived before the page listened.
        var steps = 0
        assertTrue("the caption shows", start.runUntil {
            // steps counts polls, so the segment is pushed again on polls 0, 50, 100 and so on. It
            // starts at 0 ms and lasts 3 600 000 ms, one hour, so any playback position in that
            // hour falls inside it.
            if (steps++ % 50 == 0) start.server.livestreamChannels.push("ls_multihost", "transcription", JsonObject().apply {
                addProperty("text", "Now the sauce."); addProperty("start_pts_ms", 0); addProperty("duration_ms", 3_600_000)
            })
            start.showsText("live_transcription_view", "Now the sauce.")
        })
        start.view("subtitle_toggle")!!.performClick()
        assertTrue("captions off", start.runUntil { !start.shows("live_transcription_view") })
    }

    @Test
    fun aReplayShowsItsSubtitles() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.open(2)
        assertTrue(start.runUntil { start.page is ReplayFragmentV2 && start.shows("subtitle_toggle") })
        start.view("subtitle_toggle")!!.performClick()
        assertTrue(start.runUntil { start.showsText("subtitleView", "new jackets") || start.showsText("subtitleView", "Hello everyone") })
    }

    /**
     * Resolves an id name through the activity's resources. It gives 0 when the name is unknown,
     * which makes findViewById return null and the !! fail.
     */
    private fun PlayerStart.id(name: String) = activity.resources.getIdentifier(name, "id", activity.packageName)
}
