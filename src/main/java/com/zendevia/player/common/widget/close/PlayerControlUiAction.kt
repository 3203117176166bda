/*
 * The click actions the player controls report: close, picture-in-picture and fullscreen.
 */
package com.zendevia.player.common.widget.close

internal sealed interface PlayerControlUiAction {
    object OnCloseClicked : PlayerControlUiAction
    object OnPipClicked : PlayerControlUiAction
    object OnFullscreenClicked : PlayerControlUiAction
}
