/*
 * Opens pager items by index, with autoPlayOnComplete off, and drives their interactions through
 * the current page's views. Item 0 carries a poll: the vote is checked against the tally shown
 * after the click, and again after leaving for item 4 and coming back. Items 1 and 2 carry
 * questions, the second also asking for an email. Item 3 is gated by an access code and must then
 * send OnVideoStartedPlaying for v_product. A question may first appear as a mini view, so each
 * question test taps it when the full view is not yet shown.
 */
package com.zendevia.player.pager

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The interactions of the data file's videos, on the video page (V2), from the start. */
@RunWith(RobolectricTestRunner::class)
class VideoInteractionsJobTest {

    private val options = ViewOptions.Builder().playerOption(PlayerOption(autoPlayOnComplete = false)).build()

    /**
     * page or its view may be null before the item is shown, so view returns null and shown
     * returns false instead of throwing.
     */
    private fun PlayerStart.view(id: Int): View? = page?.view?.findViewById(id)
    private fun PlayerStart.shown(id: Int) = view(id)?.isShown == true
    /**
     * Reads the text under id from every bound child, in child order. A child lacking that id
     * fails the !!.
     */
    private fun RecyclerView.texts(id: Int) = (0 until childCount).map { getChildAt(it).findViewById<TextView>(id)!!.text.toString() }

    @Test
    fun aPollAppearsTakesAVoteShowsTheServersTallyAndStaysAnswered() = PlayerStart(options).use { start ->
        start.open(0)
        val list = { start.view(R.id.poll_recycler_view) as RecyclerView }
        assertTrue(start.runUntil { start.shown(R.id.pollView) && list().childCount == 3 })
        assertEquals("Which color do you like?", (start.view(R.id.title_expanded) as TextView).text.toString())
        (0 until 3).map { list().getChildAt(it) }.first { it.findViewById<TextView>(R.id.option)!!.text == "Blue" }
            .findViewById<View>(R.id.option)!!.performClick()
        // Once row 0 carries an optionStat view, the list has switched from options to results.
        assertTrue(start.runUntil { list().childCount == 3 && list().getChildAt(0).findViewById<View>(R.id.optionStat) != null })
        // With the single vote for Blue, the second row shows 100.00% and the other two 0.00%.
        assertTrue(start.runUntil { list().texts(R.id.optionStat) == listOf("0.00%", "100.00%", "0.00%") })

        // shown again, the answered poll shows its tally and takes no vote
        start.open(4)
        start.open(0)
        // Coming back to item 0, the list shows stats straight away, with no vote taken.
        assertTrue(start.runUntil { start.shown(R.id.pollView) && list().childCount == 3 && list().getChildAt(0).findViewById<View>(R.id.optionStat) != null })
    }

    @Test
    fun aQuestionTakesAnAnswerOnlyWhenNotEmptyAndSendsIt() = PlayerStart(options).use { start ->
        start.open(1)
        assertTrue(start.runUntil { start.shown(R.id.questionView) || start.shown(R.id.question_mini_view) })
        // A question that opens collapsed is expanded by tapping its mini view.
        if (!start.shown(R.id.questionView)) start.view(R.id.question_mini_view)!!.performClick()
        assertTrue(start.runUntil { start.shown(R.id.questionView) })
        assertEquals("What would you like to see next?", (start.view(R.id.prompt) as TextView).text.toString())
        val submit = start.view(R.id.submit)!!
        // Submit starts disabled while the answer is empty.
        assertFalse(submit.isEnabled)
        (start.view(R.id.answer) as EditText).setText("  More night walks ")
        // An answer padded with spaces still enables submit.
        assertTrue(start.runUntil { submit.isEnabled })
        submit.performClick()
        start.run(200)
        // If the send state has not appeared after run(200), one more click is made; either way,
        // send must then be shown.
        if (!start.shown(R.id.send)) submit.performClick()
        assertTrue(start.runUntil { start.shown(R.id.send) })
    }

    @Test
    fun aQuestionAskingForAnEmailRejectsABadOneShowsItsTermsAndSends() = PlayerStart(options).use { start ->
        start.open(2)
        assertTrue(start.runUntil { start.shown(R.id.questionView) || start.shown(R.id.question_mini_view) })
        if (!start.shown(R.id.questionView)) start.view(R.id.question_mini_view)!!.performClick()
        assertTrue(start.runUntil { start.shown(R.id.questionView) })
        val submit = start.view(R.id.submit)!!
        (start.view(R.id.answer) as EditText).setText("Risotto")
        submit.performClick()
        start.run(200)
        // Submitting the answer must lead to the email step, which shows the terms beside the
        // field.
        if (!start.shown(R.id.email)) submit.performClick()
        assertTrue(start.runUntil { start.shown(R.id.email) })
        assertTrue(start.shown(R.id.terms_and_service))
        val email = start.view(R.id.email) as EditText
        email.setText("not-an-email")
        start.run(200)
        // A malformed address keeps submit disabled, yet clicking it anyway must put a non-empty
        // error on screen.
        assertFalse(submit.isEnabled)
        submit.performClick()
        assertTrue(start.runUntil { start.shown(R.id.error) && (start.view(R.id.error) as TextView).text.isNotEmpty() })
        email.setText("ana@example.com")
        assertTrue(start.runUntil { submit.isEnabled })
        submit.performClick()
        assertTrue(start.runUntil { start.shown(R.id.send) })
    }

    @Test
    fun aGatedVideoRefusesAWrongCodeAndPlaysAfterTheRightOne() = PlayerStart(options).use { start ->
        start.open(3)
        assertTrue(start.runUntil { start.shown(R.id.gatewayContainer) })
        val code = start.view(R.id.etAccessCode) as EditText
        code.setText("1111")
        start.view(R.id.btnEnter)!!.performClick()
        // A wrong code sets an error on the field and leaves the gate in place.
        assertTrue(start.runUntil { code.error != null })
        assertTrue(start.shown(R.id.gatewayContainer))
        code.setText("4321")
        start.view(R.id.btnEnter)!!.performClick()
        // The right code hides the gate, after which playback starts and is tracked under
        // v_product.
        assertTrue(start.runUntil { !start.shown(R.id.gatewayContainer) })
        assertTrue(start.runUntil {
            start.server.tracking.all.any { it.body.contains("\"event_name\":\"OnVideoStartedPlaying\"") && it.body.contains("\"_playable_id\":\"v_product\"") }
        })
    }
}
