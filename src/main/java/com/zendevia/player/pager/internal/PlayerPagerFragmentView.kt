/*
 * The view contract the pager presenter drives, letting it set up at a selected index and close.
 */
package com.zendevia.player.pager.internal

internal interface PlayerPagerFragmentView {
    fun initialize(selectedIndex: Int)
    fun close()
}
