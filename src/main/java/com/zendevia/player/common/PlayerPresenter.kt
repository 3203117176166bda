/*
 * Presenter contract bound to a nullable PlayerView subtype, driven by view and lifecycle
 * callbacks.
 */
package com.zendevia.player.common

internal interface PlayerPresenter<T : PlayerView> : BasePlayerPresenter {
    var view: T?

    fun onViewCreated()

    fun setViewInstance(view: T)

    fun onDestroy()

    fun onResumed(isVisible: Boolean, isShoppingOpen: Boolean = false)
}
