/*
 * Declares the visibility, pause and stop callbacks that implementing presenters must handle.
 */
package com.zendevia.player.common

internal interface BasePlayerPresenter {

    fun onVisibilityChanged(isVisible: Boolean)

    fun onPaused()

    fun onStopped()
}
