/*
 * Turns taps on clickable spans of a TextView into span clicks while leaving other touches to the
 * view. findSpan maps the touch point to a text offset through the TextView's layout, and onTouch
 * consumes the event only when a span is under it.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.annotation.SuppressLint
import android.text.Spannable
import android.text.style.ClickableSpan
import android.view.MotionEvent
import android.view.View
import android.widget.TextView

/**
 * Opens a link span of [spannable] when it is tapped; a tap anywhere else falls through, so the
 * view's own click (expand or collapse) still runs.
 */
internal class UrlSpanTouchListener(private val spannable: Spannable) : View.OnTouchListener {

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        val textView = view as? TextView ?: return false
        if (event.action != MotionEvent.ACTION_UP) {
            // Moves and cancels are never consumed; a DOWN is consumed only when it lands on a
            // span.
            return event.action == MotionEvent.ACTION_DOWN && findSpan(textView, event) != null
        }
        // An UP away from any span returns false, so the view's own click handling still runs.
        val span = findSpan(textView, event) ?: return false
        span.onClick(textView)
        return true
    }

    private fun findSpan(textView: TextView, event: MotionEvent): ClickableSpan? {
        // Before the first layout pass there is no layout, so no span can match.
        val layout = textView.layout ?: return null
        // Removes padding and adds scroll: a touch at x 50 with left padding 16 and no scroll
        // gives 34.
        val x = event.x.toInt() - textView.totalPaddingLeft + textView.scrollX
        val y = event.y.toInt() - textView.totalPaddingTop + textView.scrollY
        val line = layout.getLineForVertical(y)
        val offset = layout.getOffsetForHorizontal(line, x.toFloat())
        // Querying the range offset to offset returns the spans covering that character; the first
        // one is used.
        return spannable.getSpans(offset, offset, ClickableSpan::class.java).firstOrNull()
    }
}
