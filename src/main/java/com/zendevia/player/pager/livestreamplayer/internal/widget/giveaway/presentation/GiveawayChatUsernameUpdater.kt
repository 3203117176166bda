/*
 * Saves a new chat username on the view model; only when the current state is Entered does it also
 * copy that name into the state's nickName, with null becoming an empty string.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation.GiveawayViewModel.State

internal class GiveawayChatUsernameUpdater(private val viewModel: GiveawayViewModel) {

    suspend operator fun invoke(username: String?) {
        viewModel.chatUsername = username
        val state = viewModel.state.value
        if (state is State.HasInteraction.Active.Entered) {
            viewModel.state.value = state.copy(nickName = viewModel.chatUsername.orEmpty())
        }
    }
}
