/*
 * Holds the screen state of a livestream's poll widget and turns poll events and user votes into
 * state changes and one-off UI actions. On creation it collects the poll event stream for the life
 * of the view model and rewrites the state on launch, end and reset events. A vote first goes to
 * the host's interaction listener. Only if that listener is absent or returns false is the vote
 * sent, and on success the chosen option is marked selected. Views read stateFlow to render and
 * uiAction for transient commands such as restarting the input timeout.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import androidx.annotation.DrawableRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.Interaction
import com.zendevia.player.common.R
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import com.zendevia.player.common.widget.poll.presentation.PollUiAction
import com.zendevia.player.pager.livestreamplayer.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal class PollViewModelV2(
    private val videoInfo: VideoInfo,
    private val observePollUseCase: ObservePollUseCase,
    private val sendPollInteractionUseCase: SendPollInteractionUseCase,
    private val livestreamImpl: LivestreamImpl,
) : ViewModel() {

    /**
     * Starts from initState, so until the first event the vote is hidden and the poll is a
     * placeholder with an empty id, prompt and option list.
     */
    private val _stateFlow: MutableStateFlow<State> = MutableStateFlow(initState)
    val stateFlow: StateFlow<State> = _stateFlow.asStateFlow()

    /**
     * With no replay, actions emitted while nothing collects are dropped rather than delivered
     * later.
     */
    private val _uiAction = MutableSharedFlow<PollUiAction>()
    val uiAction: SharedFlow<PollUiAction> = _uiAction

    init {
        viewModelScope.launch {
            observePollUseCase().collect {
                handlePollEvent(it)
            }
        }
    }

    /**
     * Launched and Ended both show the widget and differ only in showPollResult; neither clears
     * isNewSelected, so a selection flag from an earlier poll carries over.
     */
    private fun handlePollEvent(pollEvent: PollEvent) {
        when (pollEvent) {
            is PollEvent.Poll.Launched -> {
                _stateFlow.update {
                    it.copy(isVoteVisible = true, showPollResult = false, poll = pollEvent.poll)
                }
            }
            is PollEvent.Poll.Ended -> {
                _stateFlow.update {
                    it.copy(isVoteVisible = true, showPollResult = true, poll = pollEvent.poll)
                }
            }
            is PollEvent.Reset -> {
                // A reset carrying a launched poll shows it again but keeps the current
                // showPollResult and isNewSelected. A reset without one returns every field to
                // initState.
                pollEvent.launchedPoll?.poll?.let { poll ->
                    _stateFlow.update {
                        it.copy(isVoteVisible = true, poll = poll)
                    }
                } ?: run {
                    _stateFlow.value = initState
                }
            }
        }
    }

    /**
     * Emits in argument order inside one coroutine, so each action waits until the previous one
     * has been emitted.
     */
    private fun sendUiAction(vararg uiActions: PollUiAction) {
        viewModelScope.launch {
            uiActions.forEach { _uiAction.emit(it) }
        }
    }

    fun expandWithNewTimeout() {
        sendUiAction(PollUiAction.InputTimeout)
    }

    fun togglePollVisible(isVoteVisible: Boolean) {
        _stateFlow.update {
            it.copy(isVoteVisible = isVoteVisible)
        }
    }

    fun submitVote(prompt: String, pollOption: Interaction.Poll.PollOption) {
        // The vote is only sent when no listener has handled the selection.
        val isHandled = livestreamImpl.interactionListener?.onUserSelectOptionForPoll(
            videoInfo,
            Livestream.PollInteraction(prompt)
        ) ?: false
        if (isHandled) {
            return
        }
        viewModelScope.launch {
            val pollId = stateFlow.value.poll.id
            val type = pollOption.text
            // Any result other than Success leaves the state unchanged.
            when (sendPollInteractionUseCase(pollId, type)) {
                is SendPollInteractionUseCase.Result.Success -> {
                    // Reads the state again after the suspending send, so the selection is applied
                    // to whichever poll is current at that moment.
                    val poll = stateFlow.value.poll
                    val updatedPoll = poll.copy(options = poll.options.map { option ->
                        if (option == pollOption) option.copy(isSelected = true) else option
                    })
                    _stateFlow.update {
                        it.copy(poll = updatedPoll, isNewSelected = true)
                    }
                }
                else -> {}
            }
        }
    }

    companion object {
        val initState = State()
    }

    data class State(
        val isVoteVisible: Boolean = false,
        val showPollResult: Boolean = false,
        val poll: Interaction.Poll = Interaction.Poll("", "", listOf(), 0),
        val isNewSelected: Boolean = false,
    ) {

        @DrawableRes
        fun getCloseOrCollapseIconRes(): Int {
            // Shows the collapse icon while voting is open and the close icon once results are
            // shown.
            return if (!showPollResult) R.drawable.fw_player_common__ic_collapse else R.drawable.fw_player_common__ic_close_dark
        }

        val titleExpanded: CharSequence
            get() {
                return poll.prompt
            }

        val isInputTimeout: Boolean
            get() {
                // True only while no vote has succeeded and results are hidden. For example, after
                // a successful submitVote, isNewSelected is true, so this returns false.
                return !isNewSelected && !showPollResult
            }
    }
}
