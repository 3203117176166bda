/*
 * Snapshot CloseView renders: whether the button shows and which custom icon it uses.
 */
package com.zendevia.player.common.widget.enhance

import com.zendevia.common.widget.WidgetImage

internal data class CloseUiState(
    val isCloseVisible: Boolean = false,
    val customCloseIcon: WidgetImage?
)
