/*
 * Drives a poll widget shown over video as a small state machine. Poll events from
 * ObservePollUseCase move one MutableStateFlow between NoInteraction, Answering, Sending, Sent and
 * Tally, and uiState maps each state to a PollUiState for rendering. The user callbacks change
 * that same flow through compareAndSet retry loops, so an event or timer that lands between a read
 * and a write makes the loop re-read instead of overwriting it. Choosing an option sends the
 * answer in a coroutine and then emits PollAnswered on actions. Hiding is asked for by emitting
 * HidePoll rather than by changing state, and an ended poll starts a timer that collapses its
 * tally.
 */
package com.zendevia.player.common.widget.poll.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase
import com.zendevia.player.common.widget.poll.domain.usecase.SendPollInteractionUseCase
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
 * isPermanent decides whether an auto-collapsed tally is later followed by a HidePoll request.
 */
internal class PollViewModelForVideoV2(
    private val isPermanent: Boolean,
    private val observePollUseCase: ObservePollUseCase,
    private val sendPollInteractionUseCase: SendPollInteractionUseCase,
) : ViewModel() {

    sealed interface State {
        /**
         * Only Answering and Tally pass isCollapsed to the UI; Sending and Sent carry the field
         * but render with PollUiState's default. Only Tally sets isTally and total.
         */
        fun toPollUiState(): PollUiState =
            when (this) {
                // Maps to PollUiState(), the same value uiState starts with, so no poll is shown.
                NoInteraction ->
                    PollUiState()
                is HasInteraction.Answering ->
                    PollUiState(
                        id = poll.id,
                        isVisible = true,
                        prompt = poll.prompt,
                        isCollapsed = isCollapsed,
                        options =
                            poll.options.toPollOptionUiStates(),
                    )
                is HasInteraction.Sending ->
                    PollUiState(
                        id = poll.id,
                        isVisible = true,
                        prompt = poll.prompt,
                        options =
                            poll.options.toPollOptionUiStates(
                                selectedIndex = selectedIndex,
                            ),
                    )
                is HasInteraction.Sent ->
                    PollUiState(
                        id = poll.id,
                        isVisible = true,
                        prompt = poll.prompt,
                        options =
                            poll.options.toPollOptionUiStates(),
                    )
                is HasInteraction.Tally ->
                    PollUiState(
                        id = poll.id,
                        isVisible = true,
                        isTally = true,
                        isCollapsed = isCollapsed,
                        prompt = poll.prompt,
                        options =
                            poll.options.toPollOptionUiStates(),
                        total = poll.total,
                    )
            }

        object NoInteraction : State

        sealed interface HasInteraction : State {
            val poll: Interaction.Poll

            data class Answering(
                override val poll: Interaction.Poll,
                val isCollapsed: Boolean = false,
            ) : HasInteraction

            /**
             * selectedIndex overrides the options' own isSelected flags while the send is pending,
             * so the tapped option shows as chosen at once.
             */
            data class Sending(
                override val poll: Interaction.Poll,
                val isCollapsed: Boolean = false,
                val selectedIndex: Int,
            ) : HasInteraction

            /**
             * selectedIndex is set only by a successful send; a poll launched already answered
             * leaves it null, and rendering reads the options' isSelected flags either way.
             */
            data class Sent(
                override val poll: Interaction.Poll,
                val isCollapsed: Boolean = false,
                val selectedIndex: Int? = null,
            ) : HasInteraction

            data class Tally(
                override val poll: Interaction.Poll,
                val isCollapsed: Boolean = false,
            ) : HasInteraction
        }

        /**
         * With selectedIndex given, exactly the option at that position is selected; with null,
         * each option keeps its own flag. For example, three options and selectedIndex 1 give
         * false, true, false.
         */
        private fun List<Interaction.Poll.PollOption>.toPollOptionUiStates(selectedIndex: Int? = null) =
            mapIndexed { index, option ->
                PollOptionUiState(
                    text = option.text,
                    isSelected = selectedIndex?.let { it == index } ?: option.isSelected,
                    tally = option.tally,
                )
            }
    }

    sealed interface Action {
        object HidePoll : Action

        /**
         * Carries the poll id and the chosen option's text, and is emitted once per send attempt,
         * whatever the result.
         */
        data class PollAnswered(
            val interactionId: String,
            val selectedOption: String,
        ) : Action
    }

    /**
     * Holds the running auto-collapse timer so that starting a new one can cancel it; at most one
     * timer is active.
     */
    private var collapseJob: Job? = null
    private val state = MutableStateFlow<PollViewModelForVideoV2.State>(PollViewModelForVideoV2.State.NoInteraction)
    private val _actions = MutableSharedFlow<PollViewModelForVideoV2.Action>()
    /**
     * The shared flow has no replay or buffer, so emit suspends until current collectors take the
     * value, and a value emitted while nobody collects is dropped.
     */
    val actions: SharedFlow<PollViewModelForVideoV2.Action> by ::_actions

    /**
     * Eagerly starts mapping in viewModelScope at construction, so uiState.value follows state
     * even before anything collects it.
     */
    val uiState =
        state
            .map { it.toPollUiState() }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                PollUiState(),
            )

    init {
        viewModelScope.launch {
            // Events are handled one at a time, in order, for the lifetime of viewModelScope.
            observePollUseCase().collect { pollEvent ->
                when (pollEvent) {
                    is PollEvent.Poll -> {
                        handle(pollEvent)
                    }

                    is PollEvent.Reset -> {
                        handle(pollEvent)
                    }
                }
            }
        }
    }

    /**
     * Launched replaces whatever state is current, including a pending Sending or a Tally, without
     * touching the collapse timer.
     */
    private fun handle(pollEvent: PollEvent.Poll) {
        when (pollEvent) {
            is PollEvent.Poll.Launched -> {
                // A poll that arrives with any option already selected goes straight to Sent, so
                // it can't be answered again.
                state.value =
                    if (!pollEvent.poll.isAnswered()) {
                        PollViewModelForVideoV2.State.HasInteraction.Answering(pollEvent.poll)
                    } else {
                        PollViewModelForVideoV2.State.HasInteraction.Sent(pollEvent.poll)
                    }
            }

            is PollEvent.Poll.Ended -> {
                // The tally starts expanded because isCollapsed defaults to false, and the
                // auto-collapse timer is restarted for it.
                state.value = PollViewModelForVideoV2.State.HasInteraction.Tally(pollEvent.poll)
                startAutoCollapse()
            }
        }
    }

    private fun startAutoCollapse() {
        // Cancelling first makes repeated Ended events or tally prompt clicks restart the count
        // instead of stacking timers.
        collapseJob?.cancel()
        collapseJob =
            viewModelScope.launch {
                // delay is cancellable, so a restart during the wait ends this coroutine here.
                delay(COLLAPSE_DELAY_TIME_MILLIS)
                while (true) {
                    val currentState = state.value
                    // If the state left Tally during the wait, there is nothing to collapse, and
                    // the job ends without any dismiss.
                    when (currentState) {
                        PollViewModelForVideoV2.State.NoInteraction,
                        is PollViewModelForVideoV2.State.HasInteraction.Answering,
                        is PollViewModelForVideoV2.State.HasInteraction.Sending,
                        is PollViewModelForVideoV2.State.HasInteraction.Sent,
                        -> return@launch
                        is PollViewModelForVideoV2.State.HasInteraction.Tally -> {
                            // Retries if the state changed between read and write, for example
                            // through a prompt click. If the tally is already collapsed, the copy
                            // equals the current value and the swap succeeds without a change.
                            if (state.compareAndSet(
                                    currentState,
                                    currentState.copy(isCollapsed = true),
                                )
                            ) {
                                break
                            }
                        }
                    }
                }

                // Permanent polls stay as a collapsed tally. Non-permanent ones are checked again
                // after the extra delay, because a Launched or Reset event may have replaced the
                // tally meanwhile.
                if (!isPermanent && state.value is PollViewModelForVideoV2.State.HasInteraction.Tally) {
                    // need to manually remove poll from UI if non-permanent
                    delay(DISMISS_DELAY_TIME_MILLIS)
                    if (state.value is PollViewModelForVideoV2.State.HasInteraction.Tally) {
                        // resetStates only emits HidePoll, so the state stays a collapsed Tally.
                        resetStates()
                    }
                }
            }
    }

    /**
     * A poll counts as answered when at least one option is flagged selected; an empty option list
     * counts as unanswered.
     */
    private fun Interaction.Poll.isAnswered() = this.options.any { it.isSelected }

    /**
     * A Reset carrying a poll event replays it through the same handling as a fresh one: Launched
     * gives Answering or Sent, and Ended gives Tally plus the timer. Without a carried event, only
     * HidePoll is emitted.
     */
    private fun handle(pollEvent: PollEvent.Reset) {
        pollEvent.launchedPoll?.let {
            handle(it)
        } ?: resetStates()
    }

    /**
     * Runs after onPollOptionClicked has moved the state to Sending. index must be a valid
     * position in answering.poll.options, because it is used to read the option text.
     */
    private suspend fun sendPollAnswer(
        answering: PollViewModelForVideoV2.State.HasInteraction.Answering,
        index: Int,
    ) {
        // On AlreadyAnswered or Failed, HidePoll is requested unless a tally is showing, and the
        // state flow itself is left as it was.
        when (
            sendPollInteractionUseCase(
                id = answering.poll.id,
                selectedOption = answering.poll.options[index].text,
            )
        ) {
            is SendPollInteractionUseCase.Result.AlreadyAnswered,
            is SendPollInteractionUseCase.Result.Failed,
            -> {
                // at this point we will simply hide poll, unless its tally arrived meanwhile
                if (state.value !is PollViewModelForVideoV2.State.HasInteraction.Tally) resetStates()
            }

            is SendPollInteractionUseCase.Result.Success -> {
                // Only a Sending state is moved on to Sent. If a Launched, Ended or Reset event
                // replaced it while the send was running, that newer state is kept.
                while (true) {
                    val currentState = state.value
                    when (currentState) {
                        PollViewModelForVideoV2.State.NoInteraction,
                        is PollViewModelForVideoV2.State.HasInteraction.Answering,
                        is PollViewModelForVideoV2.State.HasInteraction.Sent,
                        is PollViewModelForVideoV2.State.HasInteraction.Tally,
                        -> break
                        is PollViewModelForVideoV2.State.HasInteraction.Sending -> {
                            // Builds the poll from the Answering snapshot and marks only the
                            // chosen option. For example, index 2 of four options gives false,
                            // false, true, false, so Sent later renders the choice from these
                            // flags.
                            val copy = answering.poll.copy(
                                options = answering.poll.options.mapIndexed { idx, it ->
                                    it.copy(isSelected = idx == index)
                                },
                            )
                            // The swap succeeds only against the exact Sending value that was
                            // read; otherwise the loop re-reads.
                            if (state.compareAndSet(
                                    currentState,
                                    PollViewModelForVideoV2.State.HasInteraction.Sent(
                                        poll = copy,
                                        isCollapsed = false,
                                        selectedIndex = index,
                                    ),
                                )
                            ) {
                                break
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Only Answering accepts a click; every other state returns, so a second tap while Sending
     * doesn't send twice. index must be within the poll's options.
     */
    fun onPollOptionClicked(index: Int) {
        while (true) {
            val currentState = state.value
            when (currentState) {
                PollViewModelForVideoV2.State.NoInteraction,
                is PollViewModelForVideoV2.State.HasInteraction.Sending,
                is PollViewModelForVideoV2.State.HasInteraction.Sent,
                is PollViewModelForVideoV2.State.HasInteraction.Tally,
                -> return
                is PollViewModelForVideoV2.State.HasInteraction.Answering -> {
                    // Only one caller can win the change away from a given Answering value, so
                    // only one send is launched per answer. The new Sending state is also
                    // expanded.
                    if (state.compareAndSet(
                            currentState,
                            PollViewModelForVideoV2.State.HasInteraction.Sending(
                                poll = currentState.poll,
                                isCollapsed = false,
                                selectedIndex = index,
                            ),
                        )
                    ) {
                        // The send starts after the state becomes Sending. PollAnswered is emitted
                        // after the send returns, whatever its result, even if the poll was hidden on
                        // failure.
                        viewModelScope.launch {
                            sendPollAnswer(
                                answering = currentState,
                                index = index,
                            )
                            // The id and text come from the Answering snapshot taken before the
                            // send, not from the state current at emit time.
                            _actions.emit(
                                PollViewModelForVideoV2.Action.PollAnswered(
                                    interactionId = currentState.poll.id,
                                    selectedOption = currentState.poll.options[index].text,
                                ),
                            )
                        }
                        return
                    }
                }
            }
        }
    }

    /**
     * Toggles collapse for Answering and Tally and ignores the other states.
     */
    fun onPromptClicked() {
        while (true) {
            val currentState = state.value
            when (currentState) {
                PollViewModelForVideoV2.State.NoInteraction,
                is PollViewModelForVideoV2.State.HasInteraction.Sending,
                is PollViewModelForVideoV2.State.HasInteraction.Sent,
                -> return
                is PollViewModelForVideoV2.State.HasInteraction.Answering -> {
                    if (state.compareAndSet(
                            currentState,
                            currentState.copy(
                                isCollapsed = !currentState.isCollapsed,
                            ),
                        )
                    ) {
                        return
                    }
                }
                is PollViewModelForVideoV2.State.HasInteraction.Tally -> {
                    // For a tally, the timer restarts before the toggle so the user gets a fresh
                    // 10 seconds. If the swap fails, the next iteration restarts it again,
                    // cancelling the timer just started.
                    startAutoCollapse()
                    if (state.compareAndSet(
                            currentState,
                            currentState.copy(
                                isCollapsed = !currentState.isCollapsed,
                            ),
                        )
                    ) {
                        return
                    }
                }
            }
        }
    }

    /**
     * Forces the expanded form and is repeatable without effect; on a tally it also restarts the
     * auto-collapse timer.
     */
    fun onExpandRequested() {
        while (true) {
            val currentState = state.value
            when (currentState) {
                PollViewModelForVideoV2.State.NoInteraction,
                is PollViewModelForVideoV2.State.HasInteraction.Sending,
                is PollViewModelForVideoV2.State.HasInteraction.Sent,
                -> return
                is PollViewModelForVideoV2.State.HasInteraction.Answering -> {
                    if (state.compareAndSet(
                            currentState,
                            currentState.copy(
                                isCollapsed = false,
                            ),
                        )
                    ) {
                        return
                    }
                }
                is PollViewModelForVideoV2.State.HasInteraction.Tally -> {
                    startAutoCollapse()
                    if (state.compareAndSet(
                            currentState,
                            currentState.copy(
                                isCollapsed = false,
                            ),
                        )
                    ) {
                        return
                    }
                }
            }
        }
    }

    /**
     * Forces the collapsed form. On a tally it leaves the timer running, so a pending timer still
     * fires and may request hiding a non-permanent poll.
     */
    fun onCollapsedRequested() {
        while (true) {
            val currentState = state.value
            when (currentState) {
                PollViewModelForVideoV2.State.NoInteraction,
                is PollViewModelForVideoV2.State.HasInteraction.Sending,
                is PollViewModelForVideoV2.State.HasInteraction.Sent,
                -> return
                is PollViewModelForVideoV2.State.HasInteraction.Answering -> {
                    if (state.compareAndSet(
                            currentState,
                            currentState.copy(
                                isCollapsed = true,
                            ),
                        )
                    ) {
                        return
                    }
                }
                is PollViewModelForVideoV2.State.HasInteraction.Tally -> {
                    if (state.compareAndSet(
                            currentState,
                            currentState.copy(
                                isCollapsed = true,
                            ),
                        )
                    ) {
                        return
                    }
                }
            }
        }
    }

    /**
     * Launches the emit so that non-suspending callers can ask for hiding; the state flow is not
     * changed here.
     */
    fun resetStates() {
        viewModelScope.launch {
            _actions.emit(Action.HidePoll)
        }
    }

    companion object {
        /**
         * Wait before a tally collapses, counted from the last Ended event, tally prompt click or
         * tally expand.
         */
        const val COLLAPSE_DELAY_TIME_MILLIS = 10000L
        /**
         * Extra wait after the collapse before a non-permanent tally is hidden, making about 11
         * seconds after the last restart.
         */
        const val DISMISS_DELAY_TIME_MILLIS = 1000L
    }
}
