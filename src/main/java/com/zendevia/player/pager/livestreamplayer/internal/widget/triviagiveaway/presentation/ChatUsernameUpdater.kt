/*
 * Records a chat username on the view model and pushes it into the state's nickname when the
 * giveaway is already entered.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

internal class ChatUsernameUpdater(
    private val viewModel: TriviaGiveawayViewModel,
) {
    suspend operator fun invoke(username: String?) {
        viewModel.chatUsername = username
        when (val state = viewModel.state.value) {
            is TriviaGiveawayViewModel.State.HasInteraction.Active.Entered ->
                viewModel.state.value = state.copy(
                    nickName = viewModel.chatUsername.orEmpty()
                )
            else -> Unit
        }
    }
}
