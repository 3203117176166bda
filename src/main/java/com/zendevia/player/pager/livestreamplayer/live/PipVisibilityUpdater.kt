package com.zendevia.player.pager.livestreamplayer.live

import android.view.View

/**
 * Updates the visibility of the previous/next video layout based on PiP state.
 * Delegates state lookups back to [LiveFragmentV2].
 */
internal class PipVisibilityUpdater(private val fragment: LiveFragmentV2) {

    fun update() {
        val isInPip = fragment.pipObservable.isInPipMode(fragment.embedInstanceId)
        val liveUiState = fragment.viewModel.uiState.value
        val isSwipeAllowed = liveUiState.isSwipeAllowed

        // Shown only when swiping is allowed and the player is not in PiP.
        val visibility = if (isSwipeAllowed && !isInPip) {
            View.VISIBLE
        } else {
            View.GONE
        }

        fragment.binding.previousNextVideoLayout.root.visibility = visibility
    }
}
