/*
 * Runs the poll widget as a state machine: poll events from ObservePollUseCase and the user's
 * callbacks move one State value between NoInteraction, Answering, Sending, Sent and Tally. Every
 * user-driven or timer-driven change goes through a compareAndSet retry loop, so a newer poll
 * event is never overwritten by a stale read. uiState maps that State into PollUiState for
 * rendering. A click on an option sends the answer and then emits a PollAnswered action. An ended
 * poll shows its tally, collapses it after a delay, and removes it unless isPermanent is set.
 */
package com.zendevia.player.common.widget.poll.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.Interaction
import com.zendevia.common.Interaction.Poll.PollOption
import com.zendevia.player.common.widget.poll.domain.model.PollEvent.Poll
import com.zendevia.player.common.widget.poll.domain.model.PollEvent.Poll.Ended
import com.zendevia.player.common.widget.poll.domain.model.PollEvent.Poll.Launched
import com.zendevia.player.common.widget.poll.domain.model.PollEvent.Reset
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase.Result
import com.zendevia.player.common.widget.poll.presentation.PollViewModelV1.State.HasInteraction
import com.zendevia.player.common.widget.poll.presentation.PollViewModelV1.State.HasInteraction.Answering
import com.zendevia.player.common.widget.poll.presentation.PollViewModelV1.State.HasInteraction.Sent
import com.zendevia.player.common.widget.poll.presentation.PollViewModelV1.State.HasInteraction.Tally
import com.zendevia.player.common.widget.poll.presentation.PollViewModelV1.State.NoInteraction
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

/**
 * When isPermanent is true, the auto-collapse timer collapses the tally but never dismisses it.
 */
internal class PollViewModelV1(
    private val isPermanent: Boolean,
    private val observePollUseCase: ObservePollUseCase,
    private val sendPollInteractionUseCase: SendPollInteractionUseCase,
) : ViewModel() {

    /**
     * Single source of truth that both the event collector and the UI callbacks update.
     */
    private val state: MutableStateFlow<State> = MutableStateFlow(NoInteraction)

    private val _actions: MutableSharedFlow<Action> = MutableSharedFlow()
    /**
     * Backed by a SharedFlow with no replay, so an action emitted while nothing collects is not
     * kept for later collectors.
     */
    val actions: SharedFlow<Action> by ::_actions

    /**
     * Holds the one pending collapse/dismiss timer so that restarting it cancels the previous one.
     */
    private var collapseJob: Job? = null

    /**
     * Starts eagerly, so the mapping runs from construction on; the initial PollUiState() is the
     * same value NoInteraction maps to.
     */
    val uiState: StateFlow<PollUiState> = state
        .map { it.toPollUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, initialValue = PollUiState())

    init {
        // Collection lasts until viewModelScope is cancelled, so poll events override whatever the
        // user is doing at that moment.
        viewModelScope.launch {
            observePollUseCase()
                .collect { event ->
                    when (event) {
                        is Poll -> handle(event)
                        is Reset -> handle(event)
                    }
                }
        }
    }

    private fun handle(event: Poll) {
        // A launched poll with any option already selected goes straight to Sent with no
        // selectedIndex, so it cannot be answered again.
        when (event) {
            is Launched -> if (!event.poll.isAnswered()) {
                state.value = Answering(event.poll)
            } else {
                state.value = Sent(event.poll)
            }
            is Ended -> {
                // An ended poll always starts as an expanded tally, whatever state it replaces.
                state.value = Tally(event.poll)
                startAutoCollapse()
            }
        }
    }

    /**
     * After COLLAPSE_DELAY_TIME_MILLIS, collapses the tally. Unless isPermanent, it then waits
     * DISMISS_DELAY_TIME_MILLIS and clears the state, but only if the state still equals the
     * collapsed tally.
     */
    private fun startAutoCollapse() {
        collapseJob?.cancel()
        collapseJob = viewModelScope.launch {
            delay(COLLAPSE_DELAY_TIME_MILLIS)

            // Loops only when the compareAndSet loses a race; any non-Tally state ends the timer
            // without changes.
            while (true) {
                val current = state.value
                when (current) {
                    is NoInteraction,
                    is HasInteraction.Answering,
                    is HasInteraction.Sending,
                    is HasInteraction.Sent -> break
                    is HasInteraction.Tally -> {
                        val updated = current.copy(isCollapsed = true)
                        if (state.compareAndSet(current, updated)) {
                            if (isPermanent || state.value !is HasInteraction.Tally) {
                                break
                            }
                            delay(DISMISS_DELAY_TIME_MILLIS)
                            // Fails and leaves the tally visible if the user expanded it during
                            // the dismiss delay.
                            state.compareAndSet(updated, NoInteraction)
                            break
                        }
                    }
                }
            }
        }
    }

    private fun Interaction.Poll.isAnswered(): Boolean = options.any { it.isSelected }

    private fun handle(event: Reset) {
        // The reset's poll event is replayed through the Launched/Ended handler; with no poll, the
        // widget is cleared.
        event.launchedPoll?.let { handle(it) } ?: resetStates()
    }

    /**
     * Precondition: index is a valid position in answering.poll.options, otherwise the lookup
     * throws.
     */
    private suspend fun sendPollAnswer(answering: Answering, index: Int) {
        val option = answering.poll.options[index]
        when (sendPollInteractionUseCase(id = answering.poll.id, option.text)) {
            is Result.AlreadyAnswered,
            is Result.Failed  -> if (state.value !is Tally) resetStates()
            is Result.Success -> {
                // Only a Sending state is promoted to Sent; if a poll event changed the state
                // during the call, that newer state is kept.
                while (true) {
                    val current = this.state.value
                    when (current) {
                        is NoInteraction,
                        is Answering,
                        is HasInteraction.Sent,
                        is HasInteraction.Tally -> break
                        is HasInteraction.Sending -> {
                            // Marks just the chosen option, e.g. index 1 over three options gives
                            // isSelected false, true, false.
                            val selectedPoll = answering.poll.copy(
                                options = answering.poll.options.mapIndexed { optionIndex, option ->
                                    option.copy(isSelected = optionIndex == index)
                                }
                            )

                            val updated = HasInteraction.Sent(
                                poll = selectedPoll,
                                selectedIndex = index
                            )
                            if (this.state.compareAndSet(current, updated)) {
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    private fun resetStates() {
        state.value = NoInteraction
    }

    /**
     * Acts only while Answering; moving to Sending first makes a second tap see Sending and do
     * nothing, so the answer is sent once.
     */
    fun onPollOptionClicked(index: Int) {
        while (true) {
            when (val current = state.value) {
                is NoInteraction,
                is HasInteraction.Sending,
                is HasInteraction.Sent,
                is HasInteraction.Tally -> break
                is Answering -> {
                    if (state.compareAndSet(current, State.HasInteraction.Sending(current.poll, index))) {
                        viewModelScope.launch {
                            sendPollAnswer(current, index)
                            // Emitted after the send call returns, whatever its result, and
                            // reports the text of the tapped option.
                            _actions.emit(
                                Action.PollAnswered(
                                    interactionId = current.poll.id,
                                    selectedOption = current.poll.options[index].text
                                )
                            )
                        }
                        break
                    }
                }
            }
        }
    }

    /**
     * Toggles the tally between collapsed and expanded and restarts the timer. For example, if the
     * user collapses it, then after 5000 ms the timer re-collapses it with no visible change, and
     * after 1000 ms more it dismisses it when not permanent.
     */
    fun onPromptClicked() {
        outer@while (true) {
            when (val current = state.value) {
                is NoInteraction,
                is HasInteraction.Answering,
                is HasInteraction.Sending,
                is HasInteraction.Sent -> break@outer
                is HasInteraction.Tally -> {
                    startAutoCollapse()
                    if (state.compareAndSet(current, current.copy(isCollapsed = !current.isCollapsed))) {
                        break@outer
                    }
                }
            }
        }
    }

    /**
     * Expands the tally without restarting the timer; a pending dismiss then fails its
     * compareAndSet, but a timer still in its first delay collapses it again.
     */
    fun onExpandRequested() {
        outer@while (true) {
            when (val current = state.value) {
                is NoInteraction,
                is HasInteraction.Answering,
                is HasInteraction.Sending,
                is HasInteraction.Sent -> break@outer
                is HasInteraction.Tally -> {
                    if (state.compareAndSet(current, current.copy(isCollapsed = false))) {
                        break@outer
                    }
                }
            }
        }
    }

    sealed interface State {
        /**
         * Sending forces the highlight onto selectedIndex so the tap shows before confirmation;
         * other states use each option's own isSelected. Only Tally exposes isTally, total and
         * isCollapsed.
         */
        fun toPollUiState(): PollUiState = when (this) {
            is NoInteraction -> PollUiState()
            is HasInteraction.Answering -> PollUiState(
                id = poll.id,
                isVisible = true,
                prompt = poll.prompt,
                options = poll.options.toPollOptionUiStates(),
            )
            is HasInteraction.Sending -> PollUiState(
                id = poll.id,
                isVisible = true,
                prompt = poll.prompt,
                options = poll.options.toPollOptionUiStates(selectedIndex = selectedIndex),
            )
            is HasInteraction.Sent -> PollUiState(
                id = poll.id,
                isVisible = true,
                prompt = poll.prompt,
                options = poll.options.toPollOptionUiStates(),
            )
            is HasInteraction.Tally -> PollUiState(
                id = poll.id,
                isVisible = true,
                isTally = true,
                prompt = poll.prompt,
                options = poll.options.toPollOptionUiStates(),
                total = poll.total,
                isCollapsed = this.isCollapsed
            )
        }

        /**
         * A non-null selectedIndex selects exactly that position, e.g. 2 over three options gives
         * false, false, true; null keeps each option's isSelected.
         */
        private fun List<PollOption>.toPollOptionUiStates(selectedIndex: Int? = null): List<PollOptionUiState> =
            this.mapIndexed { index, option ->
                PollOptionUiState(
                    text = option.text,
                    isSelected = selectedIndex?.let { it == index } ?: option.isSelected,
                    tally = option.tally,
                )
            }

        sealed interface HasInteraction : State {
            val poll: Interaction.Poll

            data class Answering(
                override val poll: Interaction.Poll,
            ) : HasInteraction

            data class Sending(
                override val poll: Interaction.Poll,
                val selectedIndex: Int,
            ) : HasInteraction

            /**
             * selectedIndex is null when the poll arrived already answered; the UI mapping does
             * not read it.
             */
            data class Sent(
                override val poll: Interaction.Poll,
                val selectedIndex: Int? = null,
            ) : HasInteraction

            /**
             * isCollapsed is toggled by prompt clicks and the timer; it starts expanded.
             */
            data class Tally(
                override val poll: Interaction.Poll,
                val isCollapsed: Boolean = false,
            ) : HasInteraction
        }

        object NoInteraction : State
    }

    /**
     * One-shot events delivered through actions rather than kept in uiState.
     */
    sealed class Action {
        data class PollAnswered(
            val interactionId: String,
            val selectedOption: String,
        ) : Action()
    }

    companion object {
        /**
         * Wait before an ended poll's tally collapses on its own, restarted by each prompt click.
         */
        const val COLLAPSE_DELAY_TIME_MILLIS = 5_000L
        /**
         * Further wait between collapsing and dismissing a non-permanent tally.
         */
        const val DISMISS_DELAY_TIME_MILLIS = 1_000L
    }
}
