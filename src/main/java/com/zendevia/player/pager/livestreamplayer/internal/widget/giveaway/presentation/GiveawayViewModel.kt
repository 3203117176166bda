/*
 * Runs a livestream giveaway widget as a state machine kept in one MutableStateFlow of State. In
 * init, giveaway events from the use case are merged with Answered events from the repository,
 * when there is one, and each event sets a new state. User callbacks such as typing an email,
 * submitting, collapsing and closing move the same state. Every state is mapped through
 * toGiveawayUiState into uiState, while one-shot view commands go out on uiAction. A submit
 * launches sendGiveawayAnswer, which moves from Sending to Sent to Entered with timed delays and
 * writes each step only if no other transition came first.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import com.zendevia.player.common.widget.giveaway.domain.usecase.ObserveGiveawayUseCase
import com.zendevia.player.common.widget.giveaway.domain.usecase.SendGiveawayAnswerUseCase
import com.zendevia.player.pager.livestreamplayer.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.WidgetType
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * giveawayEventsRepository is nullable. When it is null, only the use case's flow feeds the state
 * machine. livestreamImpl supplies the host listeners that may take over joining and terms clicks.
 */
internal class GiveawayViewModel(
    private val videoInfo: VideoInfo,
    private val observeGiveawayUseCase: ObserveGiveawayUseCase,
    private val giveawayEventsRepository: GiveawayEventsRepository?,
    private val sendGiveawayAnswerUseCase: SendGiveawayAnswerUseCase,
    private val usernameRepository: UsernameRepository,
    private val livestreamImpl: LivestreamImpl
) : ViewModel() {

    /**
     * The widget's states. HasInteraction states carry the giveaway they show, and NoInteraction
     * is the hidden, empty widget. Inactive holds only the minimized form, and every step of
     * answering, waiting and showing winners is under Active.
     */
    sealed interface State {

        sealed interface HasInteraction : State {
            val giveaway: Interaction.Giveaway

            sealed interface Inactive : HasInteraction {
                override val giveaway: Interaction.Giveaway

                data class Minimize(
                    override val giveaway: Interaction.Giveaway
                ) : Inactive
            }

            sealed interface Active : HasInteraction {
                override val giveaway: Interaction.Giveaway

                /**
                 * The editable form. email holds the trimmed input, and nickName is taken from the
                 * chat username when the form opens.
                 */
                data class Answering(
                    override val giveaway: Interaction.Giveaway,
                    val email: String,
                    val nickName: String
                ) : Active

                /**
                 * Set by onSubmitClicked while the answer is in flight. sendGiveawayAnswer later
                 * matches this exact value, giveaway plus email, before it moves on to Sent.
                 */
                data class Sending(
                    override val giveaway: Interaction.Giveaway,
                    val email: String
                ) : Active

                data class Sent(
                    override val giveaway: Interaction.Giveaway,
                    val email: String
                ) : Active

                /**
                 * Set when the backend reports the giveaway was already answered. It keeps the
                 * email so the form still shows it, and the next email edit turns it back into
                 * Answering.
                 */
                data class AnswerAlreadyResponse(
                    override val giveaway: Interaction.Giveaway,
                    val email: String,
                    val nickName: String,
                    val isAlreadyResponse: Boolean
                ) : Active

                /**
                 * The confirmation view after a successful entry, or after an Answered event from
                 * the repository. toggleCollapse and onEnteredCloseClicked switch it with
                 * EnteredClosed.
                 */
                data class Entered(
                    override val giveaway: Interaction.Giveaway,
                    val nickName: String
                ) : Active

                data class EnteredClosed(
                    override val giveaway: Interaction.Giveaway,
                    val nickName: String
                ) : Active

                /**
                 * The winners view, entered only through a Pinned event.
                 */
                data class Wined(
                    override val giveaway: Interaction.Giveaway
                ) : Active
            }
        }

        object NoInteraction : State

        /**
         * Maps each state to what the view renders. Submit is enabled in Answering and
         * AnswerAlreadyResponse only for a valid email. For example, "abc" fails the email pattern
         * and gives false, while "" stops at the empty check. In Sending, submit stays enabled and
         * isSending is set. EnteredClosed sets only isEnteredClose.
         */
        fun toGiveawayUiState(): GiveawayUiState = when (this) {
            is State.HasInteraction.Inactive.Minimize -> GiveawayUiState(
                isVisible = false,
                giveawayPrompt = giveaway.prompt,
                isLaunch = false
            )
            is State.HasInteraction.Active.Answering -> GiveawayUiState(
                isVisible = true,
                isLaunch = true,
                giveawayPrompt = giveaway.prompt,
                termsAndServices = giveaway.termsAndConditions,
                isSubmitEnable = isValidEmail(email)
            )
            is State.HasInteraction.Active.AnswerAlreadyResponse -> GiveawayUiState(
                isVisible = true,
                isAlreadyAnswer = true,
                isLaunch = true,
                giveawayPrompt = giveaway.prompt,
                termsAndServices = giveaway.termsAndConditions,
                isSubmitEnable = isValidEmail(email)
            )
            is State.HasInteraction.Active.Sent -> GiveawayUiState(
                isVisible = true,
                isSent = true,
                isLaunch = true,
                giveawayPrompt = giveaway.prompt,
                termsAndServices = giveaway.termsAndConditions,
            )
            is State.HasInteraction.Active.Sending -> GiveawayUiState(
                isVisible = true,
                isLaunch = true,
                giveawayPrompt = giveaway.prompt,
                termsAndServices = giveaway.termsAndConditions,
                isSubmitEnable = true,
                isSending = true
            )
            is State.HasInteraction.Active.Entered -> GiveawayUiState(
                isVisible = true,
                isEntered = true,
                nickName = nickName,
            )
            is State.HasInteraction.Active.EnteredClosed -> GiveawayUiState(
                isEnteredClose = true
            )
            is State.HasInteraction.Active.Wined -> {
                // A null winners list becomes an empty list, so the view never receives null here.
                GiveawayUiState(
                    isVisible = true,
                    winners = giveaway.winners ?: listOf(),
                    giveawayEmoji = giveaway.giveawayCelebrationEmoji,
                    giveawayPrompt = giveaway.prompt,
                    isWined = true,
                    isWinnerProcess = giveaway.isWinnerProcess,
                    winnersCount = giveaway.winnersCount
                )
            }
            // The default GiveawayUiState, the same value uiState starts with.
            State.NoInteraction -> GiveawayUiState()
        }

        private fun isValidAnswer(answer: String): Boolean {
            return answer.isNotEmpty()
        }

        private fun isValidEmail(email: String): Boolean {
            // The empty check short-circuits, so the pattern runs only on non-empty input.
            return email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
        }
    }

    /**
     * The single source of truth. It is internal, so code outside this class in the module can
     * also set it.
     */
    internal val state = MutableStateFlow<State>(State.NoInteraction)

    /**
     * SharingStarted.Eagerly keeps the mapping running for the whole viewModelScope, so
     * uiState.value is current even with no collector. The initial value matches NoInteraction's
     * mapping.
     */
    val uiState: StateFlow<GiveawayUiState> = state
        .map { state ->
            state.toGiveawayUiState()
        }
        .stateIn(viewModelScope, SharingStarted.Eagerly, GiveawayUiState())

    /**
     * Read each time a nickname is built. A null value becomes "" in every state that stores one.
     */
    internal var chatUsername: String? = null

    /**
     * Has no replay and no buffer, so emit suspends until current collectors take the value, and
     * an action sent while nothing collects is lost.
     */
    internal val _uiAction: MutableSharedFlow<GiveawayUiAction> = MutableSharedFlow()
    /**
     * Delegates to _uiAction itself, exposing the same flow as a read-only SharedFlow.
     */
    val uiAction: SharedFlow<GiveawayUiAction> by this::_uiAction

    companion object {
        const val SENDING_DELAY_TIME_MILLIS = 2_000L
        /**
         * 2,500 ms, the time Sent stays up before it turns into Entered.
         */
        const val SENT_DELAY_TIME_MILLIS = SENDING_DELAY_TIME_MILLIS + 500L
    }

    init {
        viewModelScope.launch {
            // From the repository, only Answered passes the filter. A null repository gives
            // emptyFlow, so the merge then carries just the use case's events. collect runs the
            // handlers one at a time, in arrival order.
            merge(
                giveawayEventsRepository?.observeEvents()?.filter { it is GiveawayEvent.Giveaway.Answered }
                    ?: emptyFlow(),
                observeGiveawayUseCase()
            ).collect { event ->
                when (event) {
                    is GiveawayEvent.Giveaway -> event.handle()
                    is GiveawayEvent.Reset -> event.handle()
                }

            }
        }

        viewModelScope.launch {
            // The latest reserved name, or null (nicknames then fall back to "").
            usernameRepository.usernameStateFlow.collectLatest { state ->
                chatUsername = state
            }
        }
    }

    /**
     * Launched shows the minimized widget, Answered goes straight to the Entered confirmation,
     * Pinned opens the winners view, and UnPinned clears everything. Any other Giveaway subtype
     * leaves the state unchanged.
     */
    internal fun GiveawayEvent.Giveaway.handle() {
        if (this is GiveawayEvent.Giveaway.Launched) {
            sendUiAction(GiveawayUiAction.ShowGiveawayMini)
            state.value = State.HasInteraction.Inactive.Minimize(giveaway = giveaway)
        } else if (this is GiveawayEvent.Giveaway.Answered) {
            sendUiAction(GiveawayUiAction.ShowGiveawayMini)
            state.value = State.HasInteraction.Active
                .Entered(
                    giveaway = giveaway,
                    nickName = chatUsername ?: ""
                )
        } else if (this is GiveawayEvent.Giveaway.Pinned) {
            // Each call launches its own coroutine. Hiding the mini view and clearing the form
            // come before the winners view replaces any half-filled answer.
            sendUiAction(GiveawayUiAction.HideGiveawayMini)
            sendUiAction(GiveawayUiAction.ClearEmail)
            sendUiAction(GiveawayUiAction.HideKeyboard)
            state.value = State.HasInteraction.Active.Wined(giveaway = giveaway)
        } else if (this is GiveawayEvent.Giveaway.UnPinned) {
            resetStates()
        }
    }

    internal fun GiveawayEvent.Reset.handle() {
        // handle returns Unit, which is not null, so resetStates runs only when pinnedGiveaway is
        // null. Otherwise the pinned giveaway is handled again as its own event.
        pinnedGiveaway
            ?.let { it.handle() }
            ?: resetStates()
    }

    /**
     * The state is cleared first, and then one coroutine emits the three actions in the listed
     * order.
     */
    private fun resetStates() {
        state.value = State.NoInteraction
        sendUiAction(
            GiveawayUiAction.ClearEmail,
            GiveawayUiAction.HideKeyboard,
            GiveawayUiAction.HideGiveawayMini
        )
    }

    /**
     * The launch lets non-suspending callers fire actions without waiting for collectors. Actions
     * passed in one call are emitted in order, while separate calls use separate coroutines.
     */
    private fun sendUiAction(vararg uiActions: GiveawayUiAction) {
        viewModelScope.launch {
            uiActions.forEach {
                _uiAction.emit(it)
            }
        }
    }

    /**
     * Called by onSubmitClicked with the Answering state it is replacing by Sending. Success waits
     * 2,000 ms, turns Sending into Sent, waits 2,500 ms, then turns Sent into Entered, so about
     * 4.5 s pass after the result returns.
     */
    private suspend fun sendGiveawayAnswer(
        state: State.HasInteraction.Active.Answering
    ) {
        sendUiAction(GiveawayUiAction.NotifyGiveawayAnswered)
        val result = sendGiveawayAnswerUseCase(
            state.giveaway.id,
            state.email,
            state.nickName,
        )
        when (result) {
            SendGiveawayAnswerUseCase.Result.Success -> {
                // keep the sending and sent states visible for a while
                delay(SENDING_DELAY_TIME_MILLIS)

                // Each write happens only if the state is still the one this send left when the
                // delay ends. Sent keeps an empty email.
                val sentState = State.HasInteraction.Active
                    .Sent(
                        giveaway = state.giveaway,
                        email = ""
                    )
                // Matching uses data-class equality. If the user minimized, or an event replaced
                // the state during the delay, the comparison fails and nothing is written.
                this.state.compareAndSet(
                    State.HasInteraction.Active.Sending(
                        giveaway = state.giveaway,
                        email = state.email
                    ),
                    sentState
                )

                delay(SENT_DELAY_TIME_MILLIS)

                // Matches the same sentState object. So Entered is reached only if Sent was really
                // set above and nothing has changed it since.
                this.state.compareAndSet(
                    sentState,
                    State.HasInteraction.Active
                        .Entered(
                            giveaway = state.giveaway,
                            nickName = chatUsername ?: ""
                        )
                )
            }
            SendGiveawayAnswerUseCase.Result.AlreadyAnswered -> {
                // This overwrites unconditionally, unlike the Success path, and keeps the email so
                // the user can see and edit it.
                this.state.value = State.HasInteraction.Active.AnswerAlreadyResponse(
                    giveaway = state.giveaway,
                    email = state.email,
                    nickName = chatUsername ?: "",
                    isAlreadyResponse = true
                )
            }
            is SendGiveawayAnswerUseCase.Result.Failed -> {
                // A failed send clears the whole widget instead of returning to the form.
                resetStates()
            }
        }
    }

    /**
     * Every branch yields false, so touches are never consumed. The only side effect is closing an
     * open keyboard while the form is shown.
     */
    fun onTouched(isKeyboardOpen: Boolean): Boolean {
        val consumeTouchEvent = when (state.value) {
            // no touch
            is State.HasInteraction.Inactive.Minimize -> {
                false
            }
            // no touch
            State.NoInteraction -> {
                false
            }
            // touch to hide keyboard
            is State.HasInteraction.Active.AnswerAlreadyResponse,
            is State.HasInteraction.Active.Answering -> {
                if (isKeyboardOpen) {
                    sendUiAction(GiveawayUiAction.HideKeyboard)
                }
                false
            }
            // no touch
            is State.HasInteraction.Active.Sending,
            is State.HasInteraction.Active.Sent,
            is State.HasInteraction.Active.Entered,
            is State.HasInteraction.Active.EnteredClosed,
            is State.HasInteraction.Active.Wined -> {
                false
            }
        }
        return consumeTouchEvent
    }

    fun onEmailChanged(email: String) {
        val trimmedEmail = email.trim()
        state.update { state ->
            when (state) {
                is State.HasInteraction.Active.AnswerAlreadyResponse -> {
                    // Editing after an already-answered result brings back the plain form, and the
                    // nickname is kept.
                    State.HasInteraction.Active.Answering(
                        giveaway = state.giveaway,
                        email = trimmedEmail,
                        nickName = state.nickName
                    )
                }
                is State.HasInteraction.Active.Answering -> {
                    state.copy(email = trimmedEmail)
                }
                is State.HasInteraction.Active.Entered,
                is State.HasInteraction.Active.EnteredClosed,
                is State.HasInteraction.Active.Sending,
                State.NoInteraction,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.Wined,
                is State.HasInteraction.Inactive.Minimize -> {
                    return
                }
            }
        }
    }

    /**
     * A compare-and-set loop. It reads the state, builds the next one, and retries if another
     * writer changed the state in between. Only Answering can submit, and every other state
     * returns at once.
     */
    fun onSubmitClicked() {
        while (true) {
            val currentState = state.value
            val newState = when (currentState) {
                is State.HasInteraction.Active.Answering -> {
                    // The host listener may take over the join. A null listener, or a false
                    // result, means this class sends the answer itself.
                    val sendGiveawayAnswer = livestreamImpl
                        .interactionListener
                        ?.onUserJoinGiveaway(
                            videoInfo,
                            Livestream.GiveawayInteraction(
                                currentState.giveaway.prompt ?: ""
                            )
                        )
                        ?: false

                    // The launched send expects Sending with the same giveaway and email. It
                    // reaches that comparison only after its 2,000 ms delay, by which time the
                    // loop below has set Sending.
                    if (!sendGiveawayAnswer) {
                        viewModelScope.launch {
                            sendGiveawayAnswer(currentState)
                        }

                        sendUiAction(GiveawayUiAction.HideKeyboard)

                        State.HasInteraction.Active.Sending(
                            giveaway = currentState.giveaway,
                            email = currentState.email
                        )
                    } else {
                        // handled by the interaction listener, state stays as is
                        currentState
                    }
                }

                // no touch
                is State.HasInteraction.Active.AnswerAlreadyResponse,
                is State.HasInteraction.Active.Entered,
                is State.HasInteraction.Active.EnteredClosed,
                is State.HasInteraction.Active.Sending,
                State.NoInteraction,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.Wined,
                is State.HasInteraction.Inactive.Minimize -> {
                    return
                }
            }
            // When the listener handled the join, newState equals currentState, so the swap only
            // confirms that nothing changed.
            if (state.compareAndSet(currentState, newState)) break
        }
    }

    /**
     * A host click listener takes over when one is set, with an empty prompt in place of null.
     * Otherwise the view is asked to open the url, which may be null.
     */
    fun onGiveawayTermsAndConditionsClicked(url: String?, prompt: String?) {
        val onGiveawayTacClickListener = livestreamImpl.giveawayTermsAndConditionsClickListener
        if (onGiveawayTacClickListener != null) {
            val widgetType = WidgetType.GIVEAWAY
            onGiveawayTacClickListener.onGiveawayTermsAndConditionsClick(
                widgetType,
                prompt ?: "",
                url,
                videoInfo
            )
        } else {
            sendUiAction(GiveawayUiAction.OpenTermsAndConditions(url))
        }
    }

    /**
     * Minimize opens an empty form, Answering collapses back to Minimize, and Entered and
     * EnteredClosed switch between each other. Here, unlike onMinimizeGiveawayClicked,
     * AnswerAlreadyResponse does nothing.
     */
    fun toggleCollapse() {
        when (state.value) {
            is State.HasInteraction.Inactive.Minimize -> {
                // The timeout action is sent before the form state is set.
                sendUiAction(GiveawayUiAction.InputTimeout)
                state.value = State.HasInteraction.Active
                    .Answering(
                        giveaway = (state.value as State.HasInteraction.Inactive.Minimize).giveaway,
                        email = "",
                        nickName = chatUsername ?: ""
                    )
            }
            is State.HasInteraction.Active.EnteredClosed -> {
                state.value = State.HasInteraction.Active
                    .Entered(
                        giveaway = (state.value as State.HasInteraction.Active.EnteredClosed).giveaway,
                        nickName = chatUsername ?: ""
                    )
            }
            is State.HasInteraction.Active.Entered -> {
                state.value = State.HasInteraction.Active
                    .EnteredClosed(
                        giveaway = (state.value as State.HasInteraction.Active.Entered).giveaway,
                        nickName = chatUsername ?: ""
                    )
            }
            is State.HasInteraction.Active.Answering -> {
                // The typed email is cleared and the keyboard hidden before the form collapses to
                // the mini view.
                sendUiAction(
                    GiveawayUiAction.ClearEmail,
                    GiveawayUiAction.HideKeyboard,
                    GiveawayUiAction.ShowGiveawayMini
                )
                state.value = State.HasInteraction.Inactive.Minimize(
                    giveaway = (state.value as State.HasInteraction.Active.Answering).giveaway
                )
            }

            is State.HasInteraction.Active.Wined,
            is State.HasInteraction.Active.AnswerAlreadyResponse,
            is State.HasInteraction.Active.Sending,
            is State.HasInteraction.Active.Sent,
            State.NoInteraction -> Unit
        }
    }

    /**
     * update is inline, so the return below leaves the method without writing. The form states
     * collapse to Minimize with their input cleared, and EnteredClosed reopens as Entered.
     */
    fun onMinimizeGiveawayClicked() {
        state.update { state ->
            when (state) {
                is State.HasInteraction.Active.AnswerAlreadyResponse,
                is State.HasInteraction.Active.Answering -> {
                    sendUiAction(
                        GiveawayUiAction.ClearEmail,
                        GiveawayUiAction.HideKeyboard,
                        GiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(giveaway = state.giveaway)
                }
                is State.HasInteraction.Active.EnteredClosed -> {
                    State.HasInteraction.Active.Entered(
                        giveaway = state.giveaway,
                        nickName = chatUsername ?: ""
                    )
                }
                is State.HasInteraction.Active.Entered,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.Wined,
                State.NoInteraction,
                is State.HasInteraction.Inactive.Minimize -> {
                    return
                }
            }
        }
    }

    /**
     * Only Entered responds, and it becomes EnteredClosed with the current chat username. Every
     * other state is left as is.
     */
    fun onEnteredCloseClicked() {
        when (state.value) {
            is State.HasInteraction.Active.Entered -> {
                state.value = State.HasInteraction.Active.EnteredClosed(
                    giveaway = (state.value as State.HasInteraction.Active.Entered).giveaway,
                    nickName = chatUsername ?: ""
                )
            }

            is State.HasInteraction.Active.Answering,
            is State.HasInteraction.Active.AnswerAlreadyResponse,
            is State.HasInteraction.Active.Sending,
            is State.HasInteraction.Active.Sent,
            is State.HasInteraction.Active.Wined,
            State.NoInteraction,
            is State.HasInteraction.Active.EnteredClosed,
            is State.HasInteraction.Inactive.Minimize -> Unit
        }
    }

    /**
     * Clears the state and sends the reset actions from any state, not only from Wined.
     */
    fun onWinedCloseClicked() {
        resetStates()
    }

    /**
     * A compare-and-set loop like onSubmitClicked. Form states collapse with input cleared, Wined
     * collapses to Minimize, and every other state returns without writing.
     */
    fun onCollapse() {
        while (true) {
            val currentState = state.value
            val newState = when (currentState) {
                is State.HasInteraction.Active.AnswerAlreadyResponse,
                is State.HasInteraction.Active.Answering -> {
                    sendUiAction(
                        GiveawayUiAction.ClearEmail,
                        GiveawayUiAction.HideKeyboard,
                        GiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(giveaway = currentState.giveaway)
                }
                is State.HasInteraction.Active.Wined -> {
                    // No UI actions are sent for the winners view, because it never had an email
                    // or keyboard open.
                    State.HasInteraction.Inactive.Minimize(giveaway = currentState.giveaway)
                }
                is State.HasInteraction.Active.Entered,
                is State.HasInteraction.Active.EnteredClosed,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Inactive.Minimize,
                State.NoInteraction -> {
                    return
                }
            }

            // On a failed swap, the loop reads the new state and decides again.
            if (state.compareAndSet(currentState, newState)) break
        }
    }
}
