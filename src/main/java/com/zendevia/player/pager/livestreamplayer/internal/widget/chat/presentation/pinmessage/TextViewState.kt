/*
 * Bundles a text view's line limit, ellipsis mode and single-line flag, with factories for a
 * collapsed three-line, end-ellipsized state and an expanded state without ellipsis.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.text.TextUtils

internal data class TextViewState(
    val maxLines: Int,
    val ellipsize: TextUtils.TruncateAt?,
    val isSingleLine: Boolean
) {
    companion object {
        private const val COLLAPSED_MAX_LINES = 3
        /**
         * Expanded uses a large finite line cap rather than unlimited lines.
         */
        private const val EXPANDED_MAX_LINES = 100

        fun collapsed() = TextViewState(
            maxLines = COLLAPSED_MAX_LINES,
            ellipsize = TextUtils.TruncateAt.END,
            isSingleLine = false,
        )

        fun expanded() = TextViewState(
            maxLines = EXPANDED_MAX_LINES,
            ellipsize = null,
            isSingleLine = false,
        )
    }
}
