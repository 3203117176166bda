/*
 * Events CloseViewModel emits to CloseView; a close click is the only one.
 */
package com.zendevia.player.common.widget.enhance

internal sealed interface CloseUiAction {
    object OnCloseClicked : CloseUiAction
}
