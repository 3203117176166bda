/*
 * Drives a pinned-question widget as a state machine. Events from the observe use case set or
 * clear the current question. User callbacks for keyboard, text edits, touches, submit and send
 * move one private state value between the states it accepts. Each state is mapped to a
 * QuestionUiState that is exposed as a StateFlow, while one-off commands such as clearing inputs
 * or hiding the keyboard go out on a separate SharedFlow. Sending runs in a coroutine that emits a
 * tracking action, calls the send use case, and then resets the widget; on success it first shows
 * the sent state for SENT_DELAY_TIME_MILLIS.
 */
package com.zendevia.player.common.widget.question.presentation

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

internal open class QuestionViewModelV1(
    private val observeQuestionUseCase: ObserveQuestionUseCase,
    private val sendQuestionAnswerUseCase: SendQuestionAnswerUseCase,
) : ViewModel() {

    companion object {
        /**
         * Both send paths wait this many milliseconds in Sent before resetting.
         */
        const val SENT_DELAY_TIME_MILLIS = 3_000L
    }

    /**
     * Single source of truth for the widget. It starts as NoInteraction, which maps to a default,
     * hidden QuestionUiState.
     */
    private val state = MutableStateFlow<State>(State.NoInteraction)
    /**
     * Eagerly starts collecting at construction, so uiState follows state even before the UI
     * subscribes. The initial value equals the mapping of NoInteraction, so the first mapped
     * emission does not change what is shown.
     */
    open val uiState: StateFlow<QuestionUiState> =
        state
            .map { it.toQuestionUiState() }
            .stateIn(
                scope = viewModelScope,
                started = SharingStarted.Eagerly,
                initialValue = QuestionUiState(),
            )

    /**
     * Created with no replay and no buffer, so an action emitted while nothing collects is
     * dropped, and emit suspends until every current collector has taken it.
     */
    private val _uiAction = MutableSharedFlow<QuestionUiAction>()
    val uiAction: SharedFlow<QuestionUiAction> = _uiAction

    init {
        // Collects for the lifetime of viewModelScope and handles each event in arrival order, so
        // a later event overrides the state left by an earlier one.
        viewModelScope.launch {
            val pinnedQuestionEvents =
                observeQuestionUseCase
                    .invoke()

            pinnedQuestionEvents
                .collect { event ->
                    when (event) {
                        is QuestionEvent.Question -> handle(event)
                        is QuestionEvent.Reset -> handle(event)
                    }
                }
        }
    }

    /**
     * Pinned replaces whatever state is current, including Sending or AddingEmail, with Inactive
     * and empty answer and email. Any typed text is therefore discarded when a question is pinned
     * again.
     */
    private fun handle(event: QuestionEvent.Question) {
        when (event) {
            is QuestionEvent.Question.Pinned -> {
                state.value = State.HasInteraction.Inactive(event.question, "", "")
            }

            is QuestionEvent.Question.UnPinned -> {
                resetStates()
            }
        }
    }

    /**
     * handle returns Unit, which is non-null, so the elvis branch runs only when pinnedQuestion is
     * null. In that case the widget is cleared; otherwise the pinned or unpinned event is
     * replayed.
     */
    private fun handle(event: QuestionEvent.Reset) {
        event.pinnedQuestion?.let {
            handle(it)
        } ?: resetStates()
    }

    /**
     * Path for answers sent without an email: null is passed as the email and the tracking payload
     * says no email was supplied. The tracking action is emitted before the use case runs, so it
     * goes out whatever the result.
     */
    private suspend fun sendQuestionAnswer(answering: State.HasInteraction.Active.Answering) {
        sendUiAction(
            QuestionUiAction.NotifyQuestionAnswered(
                payload = QuestionAnswerTracking(
                    interactionId = answering.question.id,
                    answer = answering.answer,
                    isEmailRequired = answering.question.isEmailRequired,
                    isEmailSupplied = false,
                ),
            ),
        )

        // Every result ends in resetStates; only Success first shows Sent for the delay.
        when (sendQuestionAnswerUseCase.invoke(answering.question.id, answering.answer, null)) {
            SendQuestionAnswerUseCase.Result.Success -> {
                val sent = State.HasInteraction.Active.Sent(answering.question, answering.answer, "")
                state.value = sent
                // Keeps the sent message on screen for three seconds. The reset then runs only if
                // the sent message is still the current state.
                delay(SENT_DELAY_TIME_MILLIS)
                // Identity comparison: if an event or callback replaced the state during the delay
                // (for example a new Pinned event leaves Inactive), the reset is skipped, so the
                // newer state stays.
                if (state.value === sent) resetStates()
            }
            // The widget closes without showing Sent.
            SendQuestionAnswerUseCase.Result.AlreadyAnswered -> {
                resetStates()
            }
            is SendQuestionAnswerUseCase.Result.Failed -> {
                // Something failed, close it silently.
                resetStates()
            }
        }
    }

    /**
     * Same flow as the answer-only path, but the typed email is passed to the use case and the
     * payload marks the email as supplied.
     */
    private suspend fun sendQuestionAnswer(addingEmail: State.HasInteraction.Active.AddingEmail) {
        sendUiAction(
            QuestionUiAction.NotifyQuestionAnswered(
                payload = QuestionAnswerTracking(
                    interactionId = addingEmail.question.id,
                    answer = addingEmail.answer,
                    isEmailRequired = addingEmail.question.isEmailRequired,
                    isEmailSupplied = true,
                ),
            ),
        )
        when (sendQuestionAnswerUseCase.invoke(addingEmail.question.id, addingEmail.answer, addingEmail.email)) {
            SendQuestionAnswerUseCase.Result.Success -> {
                val sent = State.HasInteraction.Active.Sent(addingEmail.question, addingEmail.answer, addingEmail.email)
                state.value = sent
                delay(SENT_DELAY_TIME_MILLIS)
                if (state.value === sent) resetStates()
            }
            SendQuestionAnswerUseCase.Result.AlreadyAnswered -> {
                resetStates()
            }
            is SendQuestionAnswerUseCase.Result.Failed -> {
                // Something failed, close it silently.
                resetStates()
            }
        }
    }

    /**
     * Clears the state and asks the view to clear both inputs and hide the keyboard. The three
     * actions are emitted in this order by one coroutine.
     */
    private fun resetStates() {
        state.value = State.NoInteraction
        sendUiAction(QuestionUiAction.ClearAnswer, QuestionUiAction.ClearEmail, QuestionUiAction.HideKeyboard)
    }

    /**
     * Launches a coroutine so non-suspending callers can emit. The actions of one call keep their
     * order, but actions from separate calls run in separate coroutines.
     */
    private fun sendUiAction(vararg uiActions: QuestionUiAction) {
        viewModelScope.launch {
            uiActions.forEach {
                _uiAction.emit(it)
            }
        }
    }

    /**
     * Hiding the keyboard drops Answering or AddingEmail to Inactive and keeps the text; showing
     * it turns Inactive into Answering. A user who was adding an email and reopens the keyboard is
     * back in Answering and must submit again to reach the email step.
     */
    fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        state.update { state ->
            when (state) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                -> state

                is State.HasInteraction.Active.Answering ->
                    if (!isKeyboardVisible) {
                        State.HasInteraction.Inactive(state.question, state.answer, state.email)
                    } else {
                        state
                    }

                is State.HasInteraction.Active.AddingEmail ->
                    if (!isKeyboardVisible) {
                        State.HasInteraction.Inactive(state.question, state.answer, state.email)
                    } else {
                        state
                    }

                is State.HasInteraction.Inactive ->
                    if (isKeyboardVisible) {
                        State.HasInteraction.Active.Answering(state.question, state.answer, state.email)
                    } else {
                        state
                    }
            }
        }
    }

    /**
     * Only Answering and Inactive accept the answer. It is stored trimmed: "  yes " becomes "yes",
     * and whitespace-only input becomes empty, which disables submit and send through
     * isValidAnswer.
     */
    fun onAnswerChanged(answer: String) {
        val trimmed = answer.trim()
        state.update { state ->
            when (state) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.AddingEmail,
                -> state

                is State.HasInteraction.Active.Answering -> state.copy(answer = trimmed)
                is State.HasInteraction.Inactive -> state.copy(answer = trimmed)
            }
        }
    }

    /**
     * The email is accepted only in AddingEmail and Inactive, trimmed the same way as the answer.
     */
    fun onEmailChanged(email: String) {
        val trimmed = email.trim()
        state.update { state ->
            when (state) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.Answering,
                -> state

                is State.HasInteraction.Active.AddingEmail -> state.copy(email = trimmed)
                is State.HasInteraction.Inactive -> state.copy(email = trimmed)
            }
        }
    }

    /**
     * Returns true only when the touch dismissed an editing state (Answering or AddingEmail to
     * Inactive, plus a hide-keyboard action). Otherwise it returns false and leaves the state
     * untouched.
     */
    fun onTouched(): Boolean {
        when (val state = this.state.value) {
            State.NoInteraction,
            is State.HasInteraction.Inactive,
            is State.HasInteraction.Active.Sending,
            is State.HasInteraction.Active.Sent,
            -> {
                return false
            }
            is State.HasInteraction.Active.Answering -> {
                this.state.value = State.HasInteraction.Inactive(
                    state.question,
                    state.answer,
                    state.email,
                )
                sendUiAction(QuestionUiAction.HideKeyboard)
            }

            is State.HasInteraction.Active.AddingEmail -> {
                this.state.value = State.HasInteraction.Inactive(
                    state.question,
                    state.answer,
                    state.email,
                )
                sendUiAction(QuestionUiAction.HideKeyboard)
            }
        }

        return true
    }

    /**
     * Moves Answering to AddingEmail and carries the answer and any email over. Every other state
     * ignores the click.
     */
    fun onSubmitClicked() {
        state.update { state ->
            when (state) {
                State.NoInteraction,
                is State.HasInteraction.Inactive,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.AddingEmail,
                -> {
                    state
                }
                is State.HasInteraction.Active.Answering -> {
                    State.HasInteraction.Active.AddingEmail(state.question, state.answer, state.email)
                }
            }
        }
    }

    /**
     * The state becomes Sending at once, while the launched coroutine later replaces it with Sent
     * or resets it. Calls in Sending or Sent are ignored, so a second click does not start a
     * second send.
     */
    fun onSendClicked() {
        state.update { state ->
            when (state) {
                State.NoInteraction,
                is State.HasInteraction.Inactive,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                -> {
                    state
                }
                is State.HasInteraction.Active.Answering -> {
                    // update is inline, so this return leaves onSendClicked entirely: the state
                    // stays Answering and nothing is sent. Answers that need an email have to go
                    // through submit first.
                    if (state.question.isEmailRequired) {
                        return
                    }
                    viewModelScope.launch { sendQuestionAnswer(state) }
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Active.Sending(state.question, state.answer, state.email)
                }
                is State.HasInteraction.Active.AddingEmail -> {
                    viewModelScope.launch { sendQuestionAnswer(state) }
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Active.Sending(state.question, state.answer, state.email)
                }
            }
        }
    }

    /**
     * The widget states. Every state except NoInteraction carries the question, the current answer
     * and the email, so moving between them keeps the typed text.
     */
    sealed interface State {

        object NoInteraction : State

        sealed interface HasInteraction : State {
            val question: Interaction.Question
            val answer: String
            val email: String

            data class Inactive(
                override val question: Interaction.Question,
                override val answer: String,
                override val email: String,
            ) : HasInteraction

            /**
             * Subtypes: Answering and AddingEmail are the editing states, Sending is waiting for
             * the use case, and Sent is showing the sent result.
             */
            sealed interface Active : HasInteraction {
                override val question: Interaction.Question
                override val answer: String
                override val email: String

                data class Answering(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                ) : Active

                data class AddingEmail(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                ) : Active

                data class Sending(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                ) : Active

                data class Sent(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                ) : Active
            }
        }

        /**
         * Maps each state to what the view shows. Unset fields keep the QuestionUiState defaults,
         * so NoInteraction yields the default, hidden state.
         */
        fun toQuestionUiState(): QuestionUiState {
            return when (this) {
                is NoInteraction -> {
                    QuestionUiState()
                }

                is HasInteraction.Inactive -> {
                    QuestionUiState(
                        isVisible = true,
                        isAnswerInputVisible = true,
                        questionPrompt = question.prompt,
                        isQuestionPromptVisible = true,
                        isAnswerInputEditable = true,
                    )
                }

                is HasInteraction.Active.Answering -> {
                    // Exactly one of submit and send is visible, chosen by isEmailRequired, and
                    // either one is enabled only for a non-empty answer.
                    QuestionUiState(
                        isVisible = true,
                        isActive = true,
                        isAnswerInputVisible = true,
                        questionPrompt = question.prompt,
                        isQuestionPromptVisible = true,
                        isAnswerInputEditable = true,
                        isSubmitVisible = question.isEmailRequired,
                        isSubmitEnable = answer.isValidAnswer(),
                        isSendVisible = !question.isEmailRequired,
                        isSendEnable = answer.isValidAnswer(),
                    )
                }

                is HasInteraction.Active.AddingEmail -> {
                    // The prompt and answer input are hidden here and only the email input and
                    // send are shown. Send is enabled only for a well-formed email.
                    QuestionUiState(
                        isVisible = true,
                        isActive = true,
                        isEmailInputVisible = true,
                        isEmailInputEditable = true,
                        isSendVisible = true,
                        isSendEnable = email.isValidEmail(),
                    )
                }

                is HasInteraction.Active.Sending -> {
                    // The answer stays visible but cannot be edited, and send is shown disabled
                    // while the use case runs.
                    QuestionUiState(
                        isVisible = true,
                        isActive = false,
                        isAnswerInputVisible = true,
                        questionPrompt = question.prompt,
                        isQuestionPromptVisible = true,
                        isSendVisible = true,
                        isSendEnable = false,
                    )
                }

                is HasInteraction.Active.Sent -> {
                    // The widget is visible but collapsed, with every input hidden.
                    QuestionUiState(
                        isVisible = true,
                        isActive = false,
                        isCollapsed = true,
                    )
                }
            }
        }

        private fun String.isValidAnswer(): Boolean {
            return isNotEmpty()
        }

        private fun String.isValidEmail(): Boolean {
            // An email counts as valid when it is non-empty and fully matches the platform's
            // EMAIL_ADDRESS pattern; a partial match is rejected.
            return isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
        }
    }
}
