/*
 * Immutable state that bundles visibility flags for the player's controls with optional custom
 * close and pip icons.
 */
package com.zendevia.player.common.widget.close

import com.zendevia.common.widget.WidgetImage

/**
 * Only the two icon fields lack defaults, so every constructor call must pass them, even if only
 * as null.
 */
data class PlayerControlUiState(
    val isCloseVisible: Boolean = false,
    val isFullScreenVisible: Boolean = false,
    val isPipVisible: Boolean = false,
    val customCloseIcon: WidgetImage?,
    val customPipIcon: WidgetImage?,
    val hideFullScreenIcon: Boolean = false
)
