package com.zendevia.player.pager.livestreamplayer.internal.live

/**
 * Used to update the swipe state, as referenced from [LiveViewModel.onViewCreated].
 */
internal class LiveViewModelUpdateSwipeStateReference(
    private val viewModel: LiveViewModel
) {
    /**
     * Wraps updateSwipeState so it can be passed as a suspend function reference.
     */
    suspend operator fun invoke(state: LiveViewModel.State) {
        viewModel.updateSwipeState(state)
    }
}
