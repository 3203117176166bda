package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

/**
 * What the pinned-message views show. The container shows only when both [isVisible] and
 * [isMessageVisible] hold; a coupon pin also carries its code.
 */
internal data class UiState(
    val isVisible: Boolean = true,
    val isMessageVisible: Boolean = false,
    val message: String? = null,
    val textViewState: TextViewState = TextViewState.collapsed(),
    val isExpanded: Boolean = false,
    val arrowRotation: ArrowRotation = ArrowRotation.DOWN,
    val couponCode: String? = null,
)

/**
 * Commands for the pinned-message views.
 */
internal sealed interface UiAction {
    object Expand : UiAction
    object Collapse : UiAction
}

/**
 * The expand arrow points up while the message is expanded and down while it is collapsed.
 */
internal enum class ArrowRotation(val angle: Float) {
    UP(0f),
    DOWN(180f),
}
