/*
 * Passes creation and close clicks straight to the view: creation sets up the pager at the
 * selected index, and the close button closes it.
 */
package com.zendevia.player.pager.internal

internal class PlayerPagerFragmentPresenter(
    private val playerPagerFragmentView: PlayerPagerFragmentView
) {
    fun onCreate(selectedIndex: Int) {
        playerPagerFragmentView.initialize(selectedIndex)
    }

    fun onCloseButtonClicked() {
        playerPagerFragmentView.close()
    }
}
