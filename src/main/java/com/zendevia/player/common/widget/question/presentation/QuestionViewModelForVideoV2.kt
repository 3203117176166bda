/*
 * Drives the question overlay shown over a video by keeping one State value and turning question
 * events and user input into changes of that value. Pin events from observeQuestionUseCase place a
 * question in Inactive, and keyboard and submit callbacks move it through Answering, optionally
 * AddingEmail, then Sending and Sent, or Error. resetStates always returns to NoInteraction. Each
 * State is mapped by toQuestionUiState into uiState, while one-off commands such as clearing
 * fields, hiding the keyboard or opening terms go out on uiAction. A submit runs in sendJob after
 * a one-second pause, and pin changes cancel that job.
 */
package com.zendevia.player.common.widget.question.presentation

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.Interaction
import com.zendevia.player.common.video.internal.VideoImpl
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import com.zendevia.player.common.widget.question.presentation.QuestionUiAction.NotifyQuestionAnswered
import com.zendevia.player.common.widget.question.presentation.QuestionUiStateForVideoV2.ErrorType
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2.State.HasInteraction.Active
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2.State.HasInteraction.Active.AddingEmail
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2.State.HasInteraction.Active.Error
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2.State.HasInteraction.Active.Sending
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2.State.HasInteraction.Active.Sent
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2.State.HasInteraction.Inactive
import com.zendevia.player.common.widget.question.presentation.QuestionViewModelForVideoV2.State.NoInteraction
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.flow.update

/**
 * Owns the whole answer flow for one video; videoImpl is read only for its terms-and-conditions
 * click listener.
 */
internal class QuestionViewModelForVideoV2(
    private val observeQuestionUseCase: ObserveQuestionUseCase,
    private val sendQuestionAnswerUseCase: SendQuestionAnswerUseCase,
    private val videoImpl: VideoImpl,
) : ViewModel() {
    companion object {
        /**
         * How long Sent stays on screen before resetStates clears it, 3,000 ms.
         */
        const val SENT_DELAY_TIME_MILLIS = 3_000L
        /**
         * Pause before the request starts, so Sending is visible for at least 1,000 ms even when
         * the call returns at once.
         */
        const val SENDING_DELAY_TIME_MILLIS = 1_000L
    }
    /**
     * Single source of truth; every public callback reads and replaces this value, and nothing
     * else holds question data.
     */
    private val state = MutableStateFlow<State>(NoInteraction)
    /**
     * Holds the coroutine of the latest submit; cancelling it during its pause stops the request
     * from starting, and cancelling it during the Sent pause stops the delayed reset.
     */
    private var sendJob: Job? = null
    /**
     * Eagerly starts mapping at construction, so uiState stays current with no collector; the
     * initial value matches what NoInteraction maps to.
     */
    val uiState: StateFlow<QuestionUiStateForVideoV2> = state
        .map { it.toQuestionUiState() }
        .stateIn(viewModelScope, SharingStarted.Eagerly, QuestionUiStateForVideoV2())

    /**
     * Built with no replay or buffer, so an emit waits for active collectors and an action sent
     * while nothing collects is lost.
     */
    private val _uiAction = MutableSharedFlow<QuestionUiAction>()
    val uiAction: SharedFlow<QuestionUiAction> = _uiAction

    init {
        viewModelScope.launch {
            // Only Question and Reset events are acted on; any other event type is ignored.
            observeQuestionUseCase()
                .collect { event ->
                    if (event is QuestionEvent.Question) {
                        handle(event)
                    } else if (event is QuestionEvent.Reset) {
                        handle(event)
                    }
                }
        }
    }

    private fun handle(event: QuestionEvent.Question) {
        when (event) {
            is QuestionEvent.Question.Pinned -> {
                // Cancelling first keeps an earlier send from overwriting the new question with
                // Sent or a reset.
                sendJob?.cancel()
                // A newly pinned question always starts Inactive with empty answer and email,
                // discarding any text typed for the previous one.
                state.value = Inactive(event.question, answer = "", email = "")
            }

            is QuestionEvent.Question.UnPinned -> {
                sendJob?.cancel()
                resetStates()
            }
        }
    }

    private fun handle(event: QuestionEvent.Reset) {
        // A reset that still carries a pinned question routes it through handle, so the question
        // is shown again rather than cleared.
        event.pinnedQuestion?.let { pinned ->
            handle(pinned)
        } ?: run {
            // Only reset questions when there is no pinned question.
            sendJob?.cancel()
            resetStates()
        }
    }

    /**
     * Path for questions that need no email; the request always goes out with a null email.
     */
    private suspend fun sendQuestionAnswer(sending: Active.Answering) {
        val response = sendQuestionAnswerUseCase(
            id = sending.question.id,
            answer = sending.answer,
            email = null,
        )
        // On success the tracking action is emitted, Sent is shown for SENT_DELAY_TIME_MILLIS, and
        // then everything is cleared.
        if (response == SendQuestionAnswerUseCase.Result.Success) {
            sendUiAction(
                NotifyQuestionAnswered(
                    payload = QuestionAnswerTracking(
                        interactionId = sending.question.id,
                        answer = sending.answer,
                        isEmailRequired = sending.question.isEmailRequired,
                        isEmailSupplied = false,
                    )
                )
            )
            state.value = Sent(sending.question, answer = sending.answer, email = "")
            delay(SENT_DELAY_TIME_MILLIS)
            resetStates()
        } else if (response is SendQuestionAnswerUseCase.Result.AlreadyAnswered) {
            // Keeps the answer so the user sees what was already submitted; terms are recorded as
            // not accepted because this path never asks for them.
            state.value = Error(
                question = sending.question,
                answer = sending.answer,
                email = "",
                isError = true,
                errorType = ErrorType.ALREADY_ANSWERED,
                isTermsAccepted = false,
            )
        } else if (response is SendQuestionAnswerUseCase.Result.Failed) {
            // A failure only resets the state and sets no error state. Any other Result
            // leaves the state at Sending.
            resetStates()
        }
    }

    /**
     * Same outcomes as the Answering path, but the email and the terms flag the user entered are
     * sent and kept.
     */
    private suspend fun sendQuestionAnswer(sending: Active.AddingEmail) {
        val response = sendQuestionAnswerUseCase(
            id = sending.question.id,
            answer = sending.answer,
            email = sending.email,
        )
        // For example, a success here reports isEmailSupplied true and shows Sent with the entered
        // email for 3,000 ms.
        if (response == SendQuestionAnswerUseCase.Result.Success) {
            sendUiAction(
                NotifyQuestionAnswered(
                    payload = QuestionAnswerTracking(
                        interactionId = sending.question.id,
                        answer = sending.answer,
                        isEmailRequired = sending.question.isEmailRequired,
                        isEmailSupplied = true,
                    )
                )
            )
            state.value = Sent(sending.question, answer = sending.answer, email = sending.email)
            delay(SENT_DELAY_TIME_MILLIS)
            resetStates()
        } else if (response is SendQuestionAnswerUseCase.Result.AlreadyAnswered) {
            // Carries the email and terms choice over so onEmailChanged can return the user to
            // AddingEmail with them intact.
            state.value = Error(
                question = sending.question,
                answer = sending.answer,
                email = sending.email,
                isError = true,
                errorType = ErrorType.ALREADY_ANSWERED,
                isTermsAccepted = sending.isTermsAccepted,
            )
        } else if (response is SendQuestionAnswerUseCase.Result.Failed) {
            resetStates()
        }
    }

    /**
     * Emits the four actions in this order from a single coroutine. The state is cleared to
     * NoInteraction.
     */
    private fun resetStates() {
        // The state is set before the actions are launched, so uiState already shows nothing when
        // the clear and hide actions arrive.
        state.value = NoInteraction
        sendUiAction(
            QuestionUiAction.ClearAnswer,
            QuestionUiAction.ClearEmail,
            QuestionUiAction.HideKeyboard,
            QuestionUiAction.HideQuestion,
        )
    }

    /**
     * Each call launches its own coroutine; actions passed in one call are emitted in order, but
     * no order is set between separate calls.
     */
    private fun sendUiAction(vararg uiActions: QuestionUiAction) {
        viewModelScope.launch {
            uiActions.forEach { _uiAction.emit(it) }
        }
    }

    fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        // Only Inactive reacts; a hidden keyboard never moves an active state back.
        state.update { current ->
            when (current) {
                NoInteraction,
                is Active.Sending,
                is Active.Sent,
                is Active.Error,
                is Active.Answering,
                -> {
                    current
                }

                is Active.AddingEmail -> {
                    current
                }

                is Inactive -> {
                    // Opening the keyboard on an Inactive question starts answering and keeps any
                    // text already stored.
                    if (isKeyboardVisible) {
                        Active.Answering(
                            question = current.question,
                            answer = current.answer,
                            email = current.email,
                        )
                    } else {
                        current
                    }
                }
            }
        }
    }

    fun onAnswerChanged(answer: String) {
        // The stored answer is trimmed, so typing "  yes " stores "yes".
        val userAnswer = answer.trim()
        // Answer edits count only before the answer is submitted, while Inactive or Answering;
        // later states keep the answer they already hold.
        state.update { current ->
            when (current) {
                NoInteraction,
                is Active.Sending,
                is Active.Sent,
                is Active.AddingEmail,
                is Active.Error,
                -> {
                    current
                }

                is Active.Answering -> {
                    current.copy(answer = userAnswer)
                }

                is Inactive -> {
                    current.copy(answer = userAnswer)
                }
            }
        }
    }

    fun onEmailChanged(email: String) {
        val email = email.trim()
        state.update { current ->
            when (current) {
                NoInteraction,
                is Active.Sending,
                is Active.Sent,
                is Active.Answering,
                -> {
                    current
                }

                is Active.AddingEmail -> {
                    // Email edits are kept while adding the email and while Inactive, and ignored
                    // during answering, sending and after a send.
                    current.copy(email = email)
                }

                is Inactive -> {
                    current.copy(email = email)
                }

                is Active.Error -> {
                    // Each Error built in this class sets isError to true, so typing after an
                    // invalid-email or already-answered error returns to AddingEmail with the new
                    // email and the prior terms choice.
                    if (current.isError) {
                        AddingEmail(
                            question = current.question,
                            answer = current.answer,
                            email = email,
                            isTermsAccepted = current.isTermsAccepted,
                        )
                    } else {
                        current.copy(answer = email)
                    }
                }
            }
        }
    }

    /**
     * Returns whether the touch was spent closing the keyboard, which happens only in states where
     * the user is typing; other states always return false.
     */
    fun onTouched(isKeyboardOpen: Boolean): Boolean {
        return when (val current = state.value) {
            NoInteraction,
            is Inactive,
            is Active.Sending,
            is Active.Sent,
            -> {
                false
            }

            is Active.Answering,
            is Active.Error,
            is Active.AddingEmail,
            -> {
                if (isKeyboardOpen) {
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    return true
                }
                return false
            }
        }
    }

    fun onSubmitClicked() {
        // Submit is a step-by-step state machine: Inactive activates, Answering either asks for an
        // email or sends, and AddingEmail validates and then sends; Sending, Sent and Error ignore
        // it.
        state.update { current ->
            when (current) {
                NoInteraction,
                is Active.Sending,
                is Active.Sent,
                is Active.Error,
                -> {
                    current
                }

                is Inactive -> {
                    // The first submit from Inactive only activates the question and sends
                    // nothing.
                    Active.Answering(
                        question = current.question,
                        answer = current.answer,
                        email = current.email,
                    )
                }

                is Active.Answering -> {
                    // Questions that require an email never send from Answering; the terms flag
                    // starts unchecked in AddingEmail.
                    if (current.question.isEmailRequired) {
                        Active.AddingEmail(
                            question = current.question,
                            answer = current.answer,
                            email = current.email,
                            isTermsAccepted = false,
                        )
                    } else {
                        // Replaces any earlier sendJob reference; the job waits
                        // SENDING_DELAY_TIME_MILLIS and then calls the Answering overload with
                        // this exact state.
                        sendJob = viewModelScope.launch {
                            // Show loading state
                            delay(SENDING_DELAY_TIME_MILLIS)
                            sendQuestionAnswer(current)
                        }
                        // The keyboard is hidden and the state becomes Sending at once, while the
                        // request starts only after the pause.
                        sendUiAction(QuestionUiAction.HideKeyboard)
                        Sending(
                            question = current.question,
                            answer = current.answer,
                            email = current.email,
                        )
                    }
                }

                is AddingEmail -> {
                    // A null requirement counts as not required, so only an explicit true demands
                    // the checkbox.
                    val isAcceptanceRequired = current.question.termsAcceptanceRequired ?: false
                    val isTermsNotAccepted = isAcceptanceRequired == true && current.isTermsAccepted.not()
                    if (Patterns.EMAIL_ADDRESS.matcher(current.email).matches().not()) {
                        Error(
                            question = current.question,
                            answer = current.answer,
                            email = current.email,
                            isError = true,
                            errorType = ErrorType.INVALID_EMAIL,
                            isTermsAccepted = current.isTermsAccepted,
                        )
                    } else if (isTermsNotAccepted) {
                        current
                    } else {
                        // Same send sequence as the Answering branch, but it calls the AddingEmail
                        // overload so the email and terms flag are sent.
                        sendJob = viewModelScope.launch {
                            // Show loading state
                            delay(SENDING_DELAY_TIME_MILLIS)
                            sendQuestionAnswer(current)
                        }
                        sendUiAction(QuestionUiAction.HideKeyboard)
                        Sending(
                            question = current.question,
                            answer = current.answer,
                            email = current.email,
                        )
                    }
                }
            }
        }
    }

    fun onCloseQuestionClicked() {
        // Same clearing as an unpin: the state goes to NoInteraction and the clear and hide
        // actions are emitted.
        resetStates()
    }

    fun onQuestionTermsAndConditionsClicked(url: String?, prompt: String?) {
        // A listener set on videoImpl takes the click, with a null prompt passed as an empty
        // title; otherwise the view is asked to open the url, which may be null.
        if (videoImpl.questionTermsAndConditionsClickListener != null) {
            videoImpl.questionTermsAndConditionsClickListener?.onQuestionTermsAndConditionsClick(
                title = prompt.orEmpty(),
                url = url,
            )
        } else {
            sendUiAction(QuestionUiAction.OpenTermsAndConditions(url))
        }
    }

    fun onTermsAcceptanceChanged(checked: Boolean) {
        // Only AddingEmail and Error carry a terms flag, so a toggle in any other state is
        // ignored.
        state.update { current ->
            when (current) {
                is AddingEmail -> {
                    current.copy(isTermsAccepted = checked)
                }
                is Error -> {
                    current.copy(isTermsAccepted = checked)
                }
                else -> {
                    current
                }
            }
        }
    }

    /**
     * NoInteraction means no question is shown; every other state carries the question with the
     * current answer and email.
     */
    sealed interface State {
        object NoInteraction : State

        sealed interface HasInteraction : State {

            val question: Interaction.Question
            val answer: String
            val email: String

            /**
             * A question is shown but the user has not started typing or submitting.
             */
            data class Inactive(
                override val question: Interaction.Question,
                override val answer: String,
                override val email: String,
            ) : HasInteraction

            /**
             * States reached after the user engages; onTouched, onSubmitClicked and the edit
             * callbacks branch on these subtypes.
             */
            sealed interface Active : HasInteraction {

                data class Answering(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                ) : Active

                /**
                 * isTermsAccepted lives only here and in Error, so the checkbox choice survives a
                 * failed validation.
                 */
                data class AddingEmail(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                    val isTermsAccepted: Boolean = false,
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

                /**
                 * isError and errorType default to no error, but every Error created in this class
                 * passes true and a concrete type.
                 */
                data class Error(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                    val isError: Boolean = false,
                    val errorType: ErrorType = ErrorType.NONE,
                    val isTermsAccepted: Boolean = false,
                ) : Active
            }
        }

        /**
         * Builds the flags the view draws from; branches that do not set a field leave it at the
         * UI state's default.
         */
        fun toQuestionUiState(): QuestionUiStateForVideoV2 {
            return when (this) {
                // Maps to the same default UI state that uiState starts with, so nothing is
                // visible.
                NoInteraction -> QuestionUiStateForVideoV2()
                is Inactive -> {
                    QuestionUiStateForVideoV2(
                        isVisible = true,
                        answer = answer,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        termsAcceptanceRequired = question.termsAcceptanceRequired ?: false,
                        hasEmailRequire = question.isEmailRequired,
                    )
                }

                is Active.Answering -> {
                    QuestionUiStateForVideoV2(
                        isVisible = true,
                        isActive = true,
                        answer = answer,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        termsAcceptanceRequired = question.termsAcceptanceRequired ?: false,
                        hasEmailRequire = question.isEmailRequired,
                        isAnswering = true,
                    )
                }

                is Active.AddingEmail -> {
                    // The prompt and answer are not passed here, so the email step is drawn
                    // without the question text.
                    QuestionUiStateForVideoV2(
                        isVisible = true,
                        isActive = true,
                        email = email,
                        termsAndConditions = question.termsAndConditions,
                        termsAcceptanceRequired = question.termsAcceptanceRequired ?: false,
                        isTermsAccepted = isTermsAccepted,
                        hasEmailRequire = question.isEmailRequired,
                        isAddingEmail = true,
                    )
                }

                is Active.Sending -> {
                    // Sending keeps no terms flag, so isTermsAccepted is derived: a required-terms
                    // question reaching Sending must have passed the check, and a null requirement
                    // maps to false.
                    QuestionUiStateForVideoV2(
                        isVisible = true,
                        isActive = true,
                        email = email,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        termsAcceptanceRequired = question.termsAcceptanceRequired ?: false,
                        isTermsAccepted = question.termsAcceptanceRequired == true,
                        hasEmailRequire = question.isEmailRequired,
                        isSending = true,
                    )
                }

                is Active.Sent -> {
                    // Same derivation as Sending, since Sent is reached only from a send that
                    // passed the same checks.
                    QuestionUiStateForVideoV2(
                        isVisible = true,
                        isActive = true,
                        email = email,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        termsAcceptanceRequired = question.termsAcceptanceRequired ?: false,
                        isTermsAccepted = question.termsAcceptanceRequired == true,
                        hasEmailRequire = question.isEmailRequired,
                        isSent = true,
                    )
                }

                is Active.Error -> {
                    // Like AddingEmail it omits the prompt and answer, and it passes errorType so
                    // the view can tell an invalid email from an answer already given.
                    QuestionUiStateForVideoV2(
                        isVisible = true,
                        isActive = true,
                        email = email,
                        termsAndConditions = question.termsAndConditions,
                        termsAcceptanceRequired = question.termsAcceptanceRequired ?: false,
                        isTermsAccepted = isTermsAccepted,
                        hasEmailRequire = question.isEmailRequired,
                        isError = true,
                        isErrorType = errorType,
                    )
                }
            }
        }
    }
}
