/*
 * Turns a stream of poll events and the user's panel actions into one UI state for a poll panel.
 * When the ViewModel is built, it starts collecting poll events in viewModelScope. Each event
 * rewrites the single State held in a MutableStateFlow, which the UI reads through the read-only
 * stateFlow. User actions change that same State, so a later event can override them; for example,
 * a Launched event after an expand resets isExpanded to false. A vote changes the poll only after
 * the send use case reports success.
 */
package com.zendevia.player.common.widget.poll.presentation

import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.Interaction
import com.zendevia.player.common.R
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class PollViewModelV2(
    private val observePollUseCase: ObservePollUseCase,
    private val sendPollInteractionUseCase: SendPollInteractionUseCase
) : ViewModel() {

    /**
     * Starts from the shared initState, which a Reset without a launched poll also restores.
     */
    private val _stateFlow: MutableStateFlow<State> = MutableStateFlow(initState)
    val stateFlow: StateFlow<State> = _stateFlow.asStateFlow()

    data class State(
        val isVoteVisible: Boolean = false,
        val isExpanded: Boolean = false,
        val showPollResult: Boolean = false,
        val poll: Interaction.Poll = Interaction.Poll("", "", emptyList(), 0)
    ) {

        @DrawableRes
        fun getCloseOrCollapseIconRes(): Int {
            // Only the expanded, results-hidden case gets the collapse icon, so an ended poll,
            // which is expanded with results, gets the close icon.
            return when {
                isExpanded && !showPollResult -> {
                    R.drawable.fw_player_common__ic_collapse
                }
                else -> {
                    R.drawable.fw_player_common__ic_close_dark
                }
            }
        }

        fun getTitleCollapsed(): CharSequence {
            return poll.prompt
        }

        fun getTitleExpanded(): CharSequence {
            return poll.prompt
        }
    }

    companion object {
        val initState = State()
    }

    /**
     * Collection runs until viewModelScope is cancelled when the ViewModel is cleared.
     */
    init {
        viewModelScope.launch {
            observePollUseCase()
                .collect { pollEvent ->
                    handlePollEvent(pollEvent)
                }
        }
    }

    private fun handlePollEvent(pollEvent: PollEvent) {
        when (pollEvent) {
            is PollEvent.Poll.Launched -> {
                // A newly launched poll shows the panel collapsed with results hidden, replacing
                // any earlier expand or hide.
                _stateFlow.update {
                    it.copy(
                        isVoteVisible = true,
                        isExpanded = false,
                        showPollResult = false,
                        poll = pollEvent.poll
                    )
                }
            }
            is PollEvent.Poll.Ended -> {
                // An ended poll forces the panel visible and expanded with results, even if the
                // user had hidden it.
                _stateFlow.update {
                    it.copy(
                        isVoteVisible = true,
                        isExpanded = true,
                        showPollResult = true,
                        poll = pollEvent.poll
                    )
                }
            }
            is PollEvent.Reset -> {
                val launchedPoll = pollEvent.launchedPoll
                // With a launched poll, only visibility and poll change, so the current expanded
                // and result flags carry over; without one, the panel falls back to the hidden
                // default state.
                if (launchedPoll != null) {
                    _stateFlow.update {
                        it.copy(
                            isVoteVisible = true,
                            poll = launchedPoll.poll
                        )
                    }
                } else {
                    _stateFlow.value = initState
                }
            }
        }
    }

    fun expand() {
        if (!stateFlow.value.isExpanded) {
            _stateFlow.update { it.copy(isExpanded = true) }
        }
    }

    fun collapse() {
        if (stateFlow.value.isExpanded) {
            _stateFlow.update { it.copy(isExpanded = false) }
        }
    }

    fun hidePollPanel() {
        _stateFlow.update { it.copy(isVoteVisible = false) }
    }

    fun submitVote(pollOption: Interaction.Poll.PollOption) {
        viewModelScope.launch {
            val result = sendPollInteractionUseCase(stateFlow.value.poll.id, pollOption.text)
            // Any other result leaves the state untouched.
            if (result is SendPollInteractionUseCase.Result.Success) {
                // State is read again after the suspending send, so the update builds on changes
                // made while the send was in flight.
                val poll = stateFlow.value.poll
                // Mark the voted option as selected in the current poll
                val updatedOptions = poll.options.map {
                    // Matching uses equals on the whole option, so only an option equal to the
                    // submitted one is marked.
                    if (it == pollOption) {
                        it.copy(isSelected = true)
                    } else {
                        it
                    }
                }
                val updatedPoll = poll.copy(options = updatedOptions)
                _stateFlow.update { it.copy(poll = updatedPoll) }
            }
        }
    }
}
