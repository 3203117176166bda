package com.zendevia.uikit

import android.text.SpannableString
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

/**
 * Shows [fullText] with its first occurrence of [linkText] clickable; a click calls
 * [callback] with [url] and [title]. Without that occurrence the text is shown as it is.
 */
fun TextView.linkText(
    fullText: String,
    linkText: String,
    url: String?,
    title: String?,
    callback: (url: String?, title: String?) -> Unit,
) {
    val start = if (linkText.isEmpty()) -1 else fullText.indexOf(linkText)
    if (start < 0) {
        text = fullText
        return
    }
    val spannable = SpannableString(fullText)
    spannable.setSpan(
        object : ClickableSpan() {
            override fun onClick(widget: View) {
                callback(url, title)
            }
        },
        start,
        start + linkText.length,
        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
    )
    text = spannable
    movementMethod = LinkMovementMethod.getInstance()
    highlightColor = android.graphics.Color.TRANSPARENT
}
