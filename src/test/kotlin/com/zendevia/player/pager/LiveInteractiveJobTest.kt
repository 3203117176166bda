/*
 * Drives the live page of `live_playlist` in Robolectric through PlayerStart, pushes channel
 * events to the stub server and checks what the interactive and shopping widgets show. Each test
 * first calls enterLive, which opens item 1, passes the access-code gate and waits for the chat
 * list. After that, highlight and unhighlight push highlight_entity and unhighlight_entity frames
 * on the ls_live channel, which bring a question, poll, giveaway, trivia or link into view. Taps
 * go through tap, which climbs from a shown label to its nearest clickable ancestor.
 * answerElsewhere opens a second socket under the stored guest id, so the server already holds an
 * answer when the app submits its own.
 */
package com.zendevia.player.pager

import android.content.ClipboardManager
import android.view.View
import android.widget.EditText
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import android.content.Intent
import com.zendevia.player.pager.livestreamplayer.live.LiveFragmentV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDisplay
import com.zendevia.storage.KeyValueStorage
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The interactive and shopping widgets of the livestream pages of `live_playlist`, from the start. */
@RunWith(RobolectricTestRunner::class)
class LiveInteractiveJobTest {

    /** Taps the shown text [text] under [name] (or the nearest clickable parent). */
    private fun PlayerStart.tap(name: String, text: String) {
        // shownText gives the view under [name] that shows [text]. The !! fails the test at once
        // with a NullPointerException when that text is not shown.
        val label = shownText(name, text)!!
        // Walks up from the label through its parents and clicks the first one that has a click
        // listener, so a label inside a clickable row is tapped through the row. The sequence ends
        // at the first parent that is not a View, and first throws NoSuchElementException if no
        // ancestor on the way is clickable.
        generateSequence<View>(label) { it.parent as? View }.first { it.hasOnClickListeners() }.performClick()
    }

    /** Unlocks the live page with its access code and taps to enter. */
    private fun PlayerStart.enterLive(wrongCodeFirst: Boolean = false) {
        // Item 1 of the playlist is the live stream. The gate must be showing before the code is
        // typed, or the lookup of etAccessCode would find nothing.
        open(1)
        assertTrue(runUntil { page is LiveFragmentV2 && shows("gatewayContainer") })
        if (wrongCodeFirst) {
            (view("etAccessCode") as EditText).setText("0000")
            // With wrongCodeFirst, a code other than the accepted one is submitted first.
            // run(1500) gives the check time to finish before the test looks at the gate and at
            // the field's error.
            view("btnEnter")!!.performClick()
            run(1500)
            assertTrue("a wrong code is refused", shows("gatewayContainer") && (view("etAccessCode") as EditText).error != null)
        }
        (view("etAccessCode") as EditText).setText("2468")
        // The accepted code. The gate has to leave before the helper goes on.
        view("btnEnter")!!.performClick()
        assertTrue(runUntil { !shows("gatewayContainer") })
        // The tap-to-enter overlay is optional. runUntil waits up to 3 s for it and the overlay is
        // clicked only if it appears, so the helper works whether or not the page asks for a tap.
        if (runUntil(3_000) { shows("tapToEnter") }) view("tapToEnter")!!.performClick()
        // A shown chat list marks the page as fully entered. The tests push their events only
        // after this point.
        assertTrue(runUntil { shows("message_list_view") })
    }

    /**
     * Pushes one entity of [id] and [type] on the ls_live channel. The winners array is added only
     * when [winners] is not null. For example, highlight(start, "giveaway_jacket", "giveaway",
     * listOf(w)) sends entities [{entity_id giveaway_jacket, entity_type giveaway, winners [w]}],
     * the same frame as a plain highlight plus winners.
     */
    private fun highlight(start: PlayerStart, id: String, type: String, winners: List<String>? = null) =
        start.server.livestreamChannels.push("ls_live", "highlight_entity", JsonObject().apply {
            add("entities", JsonArray().apply {
                add(JsonObject().apply {
                    addProperty("entity_id", id)
                    addProperty("entity_type", type)
                    winners?.let { w -> add("winners", JsonArray().apply { w.forEach(::add) }) }
                })
            })
        })

    /**
     * The counterpart of highlight: it sends one entity under the unhighlight_entity type, with no
     * winners.
     */
    private fun unhighlight(start: PlayerStart, id: String, type: String) =
        start.server.livestreamChannels.push("ls_live", "unhighlight_entity", JsonObject().apply {
            add("entities", JsonArray().apply { add(JsonObject().apply { addProperty("entity_id", id); addProperty("entity_type", type) }) })
        })

    /**
     * Looks up [name] under [root], which defaults to the current page's view. Passing a widget's
     * view as root picks that widget's own answer or email field. The cast fails the test if the
     * view is missing or is not an EditText.
     */
    private fun PlayerStart.type(name: String, text: String, root: View? = page?.view) = (view(name, root) as EditText).setText(text)

    /**
     * Takes the next activity intent the application started and returns its data URI only if the
     * intent's action is ACTION_VIEW. It returns null when nothing was started or when the intent
     * had another action.
     */
    private fun openedUrl(): String? = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        ?.takeIf { it.action == Intent.ACTION_VIEW }?.dataString

    /**
     * Opens or closes the soft keyboard as a device shows it to a window that does not resize: the
     * window's visible display frame (in Robolectric, the display's size) loses or regains its lower
     * half, and the next layout of the window sees it.
     */
    private fun PlayerStart.keyboard(open: Boolean) {
        val decor = activity.window.decorView
        // The height is read from the decor view on each call, so closing gives back the full
        // height. For example, a 940 px decor gives a 470 px display while open and 940 px after
        // closing.
        shadowOf(ShadowDisplay.getDefaultDisplay()).setHeight(if (open) decor.height / 2 else decor.height)
        // requestLayout makes the next layout pass read the changed frame. run(500) lets that
        // pass, and the page's reaction to it, happen before the test goes on.
        decor.requestLayout()
        run(500)
    }

    /** Answers [questionId] over a socket of its own under this install's guest id, as another device of the viewer would. */
    private fun answerElsewhere(start: PlayerStart, questionId: String) {
        // The guest id this install stored under DEVICE_ID. The second socket joins as the same
        // guest.
        val guest = KeyValueStorage(RuntimeEnvironment.getApplication()).getString("DEVICE_ID")
        // Counted down by the server's reply to the ref 2 frame. The assert at the end waits up to
        // 5 s for it.
        val replied = CountDownLatch(1)
        val url = start.server.baseUrl.replace("http", "ws") + "/api/live_streams/ls_live/channel"
        OkHttpClient().newWebSocket(Request.Builder().url(url).build(), object : WebSocketListener() {
            override fun onOpen(webSocket: WebSocket, response: Response) {
                // The join frame goes before the answer frame, so the channel knows the guest when
                // the answer arrives. Both are sent as soon as the socket opens.
                webSocket.send("""{"ref":"1","type":"join","payload":{"livestream_id":"ls_live","guest_id":"$guest"}}""")
                webSocket.send("""{"ref":"2","type":"question_answer","payload":{"id":"$questionId","answer":"Pasta","email":"ana@example.com"}}""")
            }

            override fun onMessage(webSocket: WebSocket, text: String) {
                // Only a message that contains ref 2 releases the latch. The socket is then closed
                // with the normal-closure code 1000.
                if (text.contains("\"ref\":\"2\"")) replied.countDown().also { webSocket.close(1000, null) }
            }
        })
        // Blocks the test thread until the reply arrives and fails after 5 s. Once it returns, the
        // app's own answer to this question meets one already stored for this guest.
        assertTrue(replied.await(5, TimeUnit.SECONDS))
    }

    /**
     * Answers a first question with the keyboard open. For a second question that was already
     * answered from another socket, it goes through the email step and expects the
     * already-answered message.
     */
    @Test
    fun aLiveQuestionTakesAnAnswerAndTellsWhenItWasAlreadyAnswered() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        highlight(start, "question_visit", "question")
        assertTrue("question", start.runUntil { start.showsText("questionView", "What would you like to see next?") })
        // The keyboard opens before typing, so the answer is typed and submitted with the lower
        // half of the frame taken.
        start.keyboard(open = true)
        start.type("answer", "Boots")
        // submit is looked up inside questionView, so the button found is the question's own.
        start.view("submit", start.view("questionView"))!!.performClick()
        assertTrue("sent", start.runUntil { start.showsText("questionView", "Sent") })
        start.keyboard(open = false)

        // Announces question_email on the channel and answers it from the second socket before
        // highlighting it. The order matters: the server must already hold this guest's answer
        // when the app submits.
        start.server.livestreamChannels.push("ls_live", "entity_created", JsonObject().apply { addProperty("interaction", "question_email") })
        answerElsewhere(start, "question_email")
        highlight(start, "question_email", "question")
        assertTrue("second question", start.runUntil { start.showsText("questionView", "What should we cook next?") })
        start.keyboard(open = true)
        // The view is taken once and passed as root, so answer, submit and email all resolve
        // inside the second question.
        val question = start.view("questionView")
        start.type("answer", "Soup", question)
        start.view("submit", question)!!.performClick()
        // The first submit shows an email field rather than ending the step. The second submit
        // sends the answer with the email.
        assertTrue("email step", start.runUntil { start.view("email", question)!!.isShown })
        start.type("email", "ana@example.com", question)
        start.view("submit", question)!!.performClick()
        assertTrue("already responded", start.runUntil { start.showsText("questionView", "You have already answered") })
    }

    /**
     * Covers only the gate: enterLive with wrongCodeFirst checks that a wrong code is refused,
     * then enters with the accepted code and the optional tap-to-enter.
     */
    @Test
    fun aPrivateStreamRefusesAWrongCodeAndOpensBehindTapToEnter() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive(wrongCodeFirst = true)
    }

    @Test
    fun highlightedProductsShowPricesAndSoldOutAndOpenAndTheBagListsTheStreamsProducts() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        // The sold-out product shows without any highlight push, so it comes from the stream's
        // state at entry.
        assertTrue("a sold-out product", start.runUntil { start.showsText("highlight_products", "Frying pan") && start.showsText("highlight_products", "Sold out") })
        highlight(start, "p_jacket", "product")
        // Both 89.00 and 99.00 must be in the highlight, the current price and the earlier one.
        assertTrue("highlighted with its price and the price before", start.runUntil { start.showsText("highlight_products", "Rain jacket") && start.showsText("highlight_products", "89.00") && start.showsText("highlight_products", "99.00") })
        start.tap("highlight_products", "Rain jacket")
        assertTrue("the product opens", start.runUntil { start.showsText("fw_shopping__details_name", "Rain jacket") })
        // The details are closed before the bag is opened, so the bag button is reachable on the
        // page.
        start.view("fw_shopping__close")!!.performClick()
        start.view("shopping_bag")!!.performClick()
        assertTrue("the bag lists the products", start.runUntil {
            start.showsText("fw_shopping__product_list", "Rain jacket") && start.showsText("fw_shopping__product_list", "Frying pan")
        })
    }

    @Test
    fun aCouponMessageShowsTheStreamsDealAndCopiesItsCode() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        // A host chat message whose text is the product id p_jacket. The list is expected to
        // render it as a deal row with the code SHOW10 and the deal on that product.
        start.server.livestreamChannels.push("ls_live", "chat_message", JsonObject().apply {
            // forEach(::addProperty) passes each pair as key and value to
            // JsonObject.addProperty(String, String).
            mapOf("id" to "coupon_message_1", "username" to "host", "user_type" to "host", "text" to "p_jacket").forEach(::addProperty)
            addProperty("elapsed_time", 9.0)
        })
        assertTrue("the deal", start.runUntil { start.showsText("message_list_view", "SHOW10") && start.showsText("message_list_view", "off Rain jacket") })
        // The copy button is searched within the parent of the view showing the code, so the
        // button that is clicked belongs to that row.
        start.view("copy", start.shownText("message_list_view", "SHOW10")!!.parent as View)!!.performClick()
        val clipboard = start.activity.getSystemService(ClipboardManager::class.java)!!
        assertEquals("SHOW10", clipboard.primaryClip!!.getItemAt(0).text.toString())
    }

    @Test
    fun aLivePollTakesAVoteAndShowsTheTally() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        // The poll is on the page at entry without any highlight push.
        assertTrue("poll", start.runUntil { start.showsText("pollView", "Which size do you wear?") && start.showsText("pollView", "M") })
        start.tap("pollView", "M")
        // run(1000) lets the vote reach the server before the poll is unhighlighted. The view that
        // shows after unhighlighting must then contain 100.
        start.run(1000)
        unhighlight(start, "poll_size", "poll")
        assertTrue("tally", start.runUntil { start.showsText("pollView", "100") })
    }

    @Test
    fun aGiveawayOpensFromItsMiniViewTakesAnEntryAndRevealsItsWinner() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        // Highlighting a giveaway shows only its mini view, and the full view opens when the mini
        // view is clicked.
        highlight(start, "giveaway_jacket", "giveaway")
        assertTrue("mini", start.runUntil { start.shows("giveaway_mini_view") })
        start.view("giveaway_mini_view")!!.performClick()
        assertTrue("giveaway", start.runUntil { start.showsText("giveawayView", "Win a jacket") })
        val giveaway = start.view("giveawayView")
        start.type("email", "ana@example.com", giveaway)
        start.view("submit", giveaway)!!.performClick()
        // The entry gets 10 s to be confirmed. The same giveaway is then highlighted again, this
        // time with a winners list.
        assertTrue("entered", start.runUntil(10_000) { start.view("entered_container", giveaway)!!.isShown })
        highlight(start, "giveaway_jacket", "giveaway", winners = listOf("ana"))
        // Both the won container and the winner view must be shown, within 15 s.
        assertTrue("winner", start.runUntil(15_000) { start.view("wined_container", giveaway)!!.isShown && start.view("winner", giveaway)!!.isShown })
    }

    @Test
    fun aTriviaGiveawayRunsItsQuestionsTakesAnEntryAndRevealsItsWinner() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        highlight(start, "trivia_colors", "trivia_giveaway")
        assertTrue("mini", start.runUntil { start.shows("trivia_giveaway_mini_view") })
        start.view("trivia_giveaway_mini_view")!!.performClick()
        assertTrue("first question", start.runUntil { start.showsText("triviaGiveawayView", "Which color is the jacket?") })
        // Each choice is tapped by its shown text and leads to the next question. After the last
        // choice, the email step is expected.
        start.tap("triviaGiveawayView", "Blue")
        assertTrue("second question", start.runUntil { start.showsText("triviaGiveawayView", "How many sizes are there?") })
        start.tap("triviaGiveawayView", "Four")
        val trivia = start.view("triviaGiveawayView")
        assertTrue("email", start.runUntil { start.view("enter_email_container", trivia)!!.isShown })
        start.type("email", "ana@example.com", trivia)
        start.view("submit", trivia)!!.performClick()
        assertTrue("entered", start.runUntil(10_000) { start.view("enteredContainer", trivia)!!.isShown })
        // The same id under the type trivia_giveaway_answers is expected to mark the correct
        // options.
        highlight(start, "trivia_colors", "trivia_giveaway_answers")
        // getIdentifier resolves the id name at run time and gives 0 if the name is unknown. In
        // that case no view matches and the wait fails.
        val correctMark = trivia!!.resources.getIdentifier("iv_correct_option", "id", start.activity.packageName)
        // all(trivia) covers the trivia's views. Any shown view with that id passes.
        assertTrue("answers", start.runUntil { all(trivia).any { it.id == correctMark && it.isShown } })
        highlight(start, "trivia_colors", "trivia_giveaway", winners = listOf("ana"))
        assertTrue("winner", start.runUntil(15_000) { start.view("wined_container", trivia)!!.isShown && start.view("winner", trivia)!!.isShown })
    }

    @Test
    fun aLinkOpens() = PlayerStart(playlistId = "live_playlist").use { start ->
        start.enterLive()
        highlight(start, "link_lookbook", "link")
        assertTrue("link", start.runUntil { start.showsText("link_header_view", "See the lookbook") })
        // The header is tapped by its title, and the tap must fire an ACTION_VIEW intent for
        // exactly the lookbook address.
        start.tap("link_header_view", "See the lookbook")
        assertEquals("https://shop.example.com/lookbook", openedUrl())
    }
}
