/*
 * Drives the pinned-question widget of a livestream player as a state machine held in one
 * MutableStateFlow of the nested State type. Question events from ObserveQuestionUseCase and view
 * callbacks (keyboard, touches, text edits, submit, collapse toggles) each move that state, and
 * each new state is mapped through toQuestionUiState into the uiState flow. One-off view commands
 * such as clearing inputs, hiding the keyboard or opening terms go out separately on uiAction.
 * Submitting launches sendQuestionAnswer, which calls SendQuestionAnswerUseCase, holds Sending and
 * Sent for fixed delays, then resets. Host listeners on LivestreamImpl can take over submission
 * and terms clicks.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.question.data.model.QuestionAnswerTracking
import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import com.zendevia.player.common.widget.question.presentation.QuestionUiAction
import com.zendevia.player.common.widget.question.presentation.QuestionUiState
import com.zendevia.player.pager.livestreamplayer.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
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

/**
 * Owns all question state for one livestream page; videoInfo is passed unchanged to the host
 * listeners along with each interaction.
 */
internal class QuestionViewModelV2(
    private val videoInfo: VideoInfo,
    private val observeQuestionUseCase: ObserveQuestionUseCase,
    private val sendQuestionAnswerUseCase: SendQuestionAnswerUseCase,
    private val livestreamImpl: LivestreamImpl
) : ViewModel() {

    /**
     * Single source of truth; most handlers change it through update, whose inline lambda lets a
     * plain return leave the whole function without writing a new value.
     */
    private val state: MutableStateFlow<State> = MutableStateFlow(State.NoInteraction)

    /**
     * Started eagerly, so the mapping runs even before the view subscribes; the initial value is
     * the same QuestionUiState() that NoInteraction maps to.
     */
    val uiState: StateFlow<QuestionUiState> = state
        .map { state -> state.toQuestionUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = QuestionUiState()
        )

    /**
     * Created with no replay and no extra buffer, so an action emitted while no collector is
     * active is dropped rather than queued.
     */
    internal val _uiAction = MutableSharedFlow<QuestionUiAction>()
    /**
     * Read-only view delegated through the property reference, so both names always refer to the
     * same flow.
     */
    val uiAction: SharedFlow<QuestionUiAction> by ::_uiAction

    init {
        // Collection lives in viewModelScope and stops when the view model is cleared; each event
        // is routed to the handle overload matching its type.
        viewModelScope.launch {
            observeQuestionUseCase.invoke().collect { questionEvent ->
                when (questionEvent) {
                    is QuestionEvent.Question -> handle(questionEvent)
                    is QuestionEvent.Reset -> handle(questionEvent)
                }
            }
        }
    }

    /**
     * A pinned question replaces whatever state is current, including an in-progress Sending or
     * Sent, and opens expanded with the keyboard closed and an empty answer and email; the clear
     * actions keep the view's text fields in step with those empty values.
     */
    internal fun handle(question: QuestionEvent.Question) {
        when (question) {
            is QuestionEvent.Question.Pinned -> {
                sendUiAction(QuestionUiAction.ClearAnswer)
                sendUiAction(QuestionUiAction.ClearEmail)
                state.value = State.HasInteraction.Inactive.ExpandWithoutKeyboard(
                    question = question.question,
                    answer = "",
                    email = ""
                )
            }
            is QuestionEvent.Question.UnPinned -> resetStates()
        }
    }

    /**
     * A Reset carries the currently pinned question, if any, so state can be rebuilt: null means
     * nothing is pinned and everything resets, otherwise the question is replayed through the
     * pin/unpin handler above.
     */
    internal fun handle(reset: QuestionEvent.Reset) {
        when (val pinnedQuestion = reset.pinnedQuestion) {
            null -> resetStates()
            else -> handle(pinnedQuestion)
        }
    }

    /**
     * Sends an answer for a question that needs no email. It is invoked from onSubmitClicked with
     * the Answering value captured just before state became Sending, so the text sent is what was
     * stored at submit time.
     */
    private suspend fun sendQuestionAnswer(answering: State.HasInteraction.Active.Answering) {
        // Tracking goes out before the network call, so it is emitted whatever the result;
        // isEmailSupplied is false because this path never collects an email.
        sendUiAction(QuestionUiAction.NotifyQuestionAnswered(
            QuestionAnswerTracking(
                interactionId = answering.question.id,
                answer = answering.answer,
                isEmailRequired = answering.question.isEmailRequired,
                isEmailSupplied = false
            )
        ))
        // The email argument is null here; the AddingEmail overload passes the typed email
        // instead.
        when (sendQuestionAnswerUseCase.invoke(answering.question.id, answering.answer, null)) {
            SendQuestionAnswerUseCase.Result.Success -> {
                // On success the Sending state stays for 1500 ms, then Sent for 2000 ms; for
                // example a success at time 0 shows Sent at about 1500 ms and resets at about 3500
                // ms.
                delay(SENDING_DELAY_TIME_MILLIS)
                val sent = State.HasInteraction.Active.Sent(
                    question = answering.question,
                    answer = answering.answer,
                    email = ""
                )
                state.value = sent
                delay(SENT_DELAY_TIME_MILLIS)
                // Reference equality checks that no other transition, such as a newly pinned
                // question, replaced this Sent instance during the wait; only then is the widget
                // reset.
                if (state.value === sent) resetStates()
            }
            // On this path an already-answered question has no further step to offer, so it is
            // reset just like a failure.
            SendQuestionAnswerUseCase.Result.AlreadyAnswered -> {
                resetStates()
            }
            is SendQuestionAnswerUseCase.Result.Failed -> resetStates()
        }
    }

    /**
     * Sends the answer together with the email entered in the AddingEmail step, after a tracking
     * event with isEmailSupplied set to true.
     */
    private suspend fun sendQuestionAnswer(addingEmail: State.HasInteraction.Active.AddingEmail) {
        sendUiAction(QuestionUiAction.NotifyQuestionAnswered(
            QuestionAnswerTracking(
                interactionId = addingEmail.question.id,
                answer = addingEmail.answer,
                isEmailRequired = addingEmail.question.isEmailRequired,
                isEmailSupplied = true
            )
        ))
        when (
            sendQuestionAnswerUseCase.invoke(
                id = addingEmail.question.id,
                answer = addingEmail.answer,
                email = addingEmail.email
            )
        ) {
            // Same timing and identity check as the email-less path, with the email carried into
            // Sent.
            SendQuestionAnswerUseCase.Result.Success -> {
                delay(SENDING_DELAY_TIME_MILLIS)
                val sent = State.HasInteraction.Active.Sent(
                    question = addingEmail.question,
                    answer = addingEmail.answer,
                    email = addingEmail.email
                )
                state.value = sent
                delay(SENT_DELAY_TIME_MILLIS)
                if (state.value === sent) resetStates()
            }
            // Returns to the email step with the entered answer and email kept and isAlreadyAnswer
            // set, which the UI state exposes as hasAlreadyAnswer; editing the email later clears
            // the flag.
            SendQuestionAnswerUseCase.Result.AlreadyAnswered -> {
                state.value = State.HasInteraction.Active.AddingEmail(
                    question = addingEmail.question,
                    answer = addingEmail.answer,
                    email = addingEmail.email,
                    isAlreadyAnswer = true
                )
            }
            is SendQuestionAnswerUseCase.Result.Failed -> resetStates()
        }
    }

    /**
     * Returns to NoInteraction and asks the view to clear both inputs and hide the keyboard; the
     * three actions come from one coroutine, so they are emitted in this order.
     */
    private fun resetStates() {
        state.value = State.NoInteraction
        sendUiAction(
            QuestionUiAction.ClearAnswer,
            QuestionUiAction.ClearEmail,
            QuestionUiAction.HideKeyboard
        )
    }

    /**
     * Used by the close button. Unlike onCollapsed, it goes through update, so reading the current
     * state and writing Collapse happen as one compare-and-set step.
     */
    private fun collapse() {
        state.update {
            when (it) {
                // Nothing shown, a send running or finished that must reach its own end, or
                // already collapsed: return skips the update entirely.
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Inactive.Collapse -> return
                is State.HasInteraction.Active.Answering -> {
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Inactive.Collapse(
                        question = it.question,
                        answer = it.answer,
                        email = it.email
                    )
                }
                is State.HasInteraction.Active.AddingEmail -> {
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Inactive.Collapse(
                        question = it.question,
                        answer = it.answer,
                        email = it.email
                    )
                }
                is State.HasInteraction.Inactive.ExpandWithoutKeyboard -> {
                    // Besides hiding the keyboard, the view is told to clear both inputs; the
                    // answer and email stored in state are still carried into Collapse.
                    sendUiAction(QuestionUiAction.ClearAnswer)
                    sendUiAction(QuestionUiAction.ClearEmail)
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Inactive.Collapse(
                        question = it.question,
                        answer = it.answer,
                        email = it.email
                    )
                }
                is State.HasInteraction.Inactive.Expand -> {
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Inactive.Collapse(
                        question = it.question,
                        answer = it.answer,
                        email = it.email
                    )
                }
            }
        }
    }

    /**
     * Each call launches one coroutine that emits its actions in argument order; separate calls
     * each launch their own coroutine.
     */
    private fun sendUiAction(vararg uiActions: QuestionUiAction) {
        viewModelScope.launch {
            uiActions.forEach { action ->
                _uiAction.emit(action)
            }
        }
    }

    /**
     * Only an expanded, inactive question reacts: the keyboard appearing there switches it to
     * Answering. The keyboard hiding never changes state in this handler; leaving the typing
     * states is done by the touch, collapse and submit callbacks.
     */
    fun onKeyboardVisibilityChanged(isKeyboardVisible: Boolean) {
        state.update {
            when (it) {
                // Returning here skips the write; the cases below that yield it unchanged store an
                // equal value, which a StateFlow does not re-emit.
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent -> return
                is State.HasInteraction.Active.Answering,
                is State.HasInteraction.Active.AddingEmail,
                is State.HasInteraction.Inactive.Collapse -> it
                is State.HasInteraction.Inactive.ExpandWithoutKeyboard -> {
                    if (isKeyboardVisible) {
                        // InputTimeout is emitted on every switch into Answering from this
                        // handler; how it is acted on is up to the collector of uiAction.
                        sendUiAction(QuestionUiAction.InputTimeout)
                        State.HasInteraction.Active.Answering(
                            question = it.question,
                            answer = it.answer,
                            email = it.email
                        )
                    } else {
                        it
                    }
                }
                is State.HasInteraction.Inactive.Expand -> {
                    if (isKeyboardVisible) {
                        sendUiAction(QuestionUiAction.InputTimeout)
                        State.HasInteraction.Active.Answering(
                            question = it.question,
                            answer = it.answer,
                            email = it.email
                        )
                    } else {
                        it
                    }
                }
            }
        }
    }

    // Expanded states also clear the answer and the email; active states only hide the keyboard.
    fun onCollapsed() {
        // Reads the value and then writes it as separate steps rather than through update;
        // Collapse, NoInteraction, Sending and Sent fall through to the else branch unchanged.
        val state = this.state.value
        when (state) {
            is State.HasInteraction.Inactive.Expand -> {
                sendUiAction(QuestionUiAction.HideKeyboard)
                sendUiAction(QuestionUiAction.ClearAnswer)
                sendUiAction(QuestionUiAction.ClearEmail)
                this.state.value = State.HasInteraction.Inactive.Collapse(
                    question = state.question,
                    answer = state.answer,
                    email = state.email
                )
            }
            is State.HasInteraction.Inactive.ExpandWithoutKeyboard -> {
                sendUiAction(QuestionUiAction.HideKeyboard)
                sendUiAction(QuestionUiAction.ClearAnswer)
                sendUiAction(QuestionUiAction.ClearEmail)
                this.state.value = State.HasInteraction.Inactive.Collapse(
                    question = state.question,
                    answer = state.answer,
                    email = state.email
                )
            }
            is State.HasInteraction.Active.Answering -> {
                sendUiAction(QuestionUiAction.HideKeyboard)
                this.state.value = State.HasInteraction.Inactive.Collapse(
                    question = state.question,
                    answer = state.answer,
                    email = state.email
                )
            }
            is State.HasInteraction.Active.AddingEmail -> {
                sendUiAction(QuestionUiAction.HideKeyboard)
                this.state.value = State.HasInteraction.Inactive.Collapse(
                    question = state.question,
                    answer = state.answer,
                    email = state.email
                )
            }
            else -> Unit
        }
    }

    /**
     * Stores the trimmed text, so "  yes  " becomes "yes" and a whitespace-only entry becomes "",
     * which keeps submit disabled through isValidAnswer. Edits are accepted only in Answering,
     * Collapse and Expand; the keyboard-less expanded state and the email step ignore them.
     */
    fun onAnswerChanged(answer: String) {
        val answerTrimmed = answer.trim()
        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.AddingEmail,
                is State.HasInteraction.Inactive.ExpandWithoutKeyboard -> return
                is State.HasInteraction.Active.Answering -> it.copy(answer = answerTrimmed)
                is State.HasInteraction.Inactive.Collapse -> it.copy(answer = answerTrimmed)
                is State.HasInteraction.Inactive.Expand -> it.copy(answer = answerTrimmed)
            }
        }
    }

    /**
     * Trims like onAnswerChanged. Edits are ignored while Answering, and an edit in the email step
     * resets isAlreadyAnswer so hasAlreadyAnswer turns false once the address changes.
     */
    fun onEmailChanged(email: String) {
        val emailTrimmed = email.trim()
        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Active.Answering -> return
                is State.HasInteraction.Active.AddingEmail -> it.copy(email = emailTrimmed, isAlreadyAnswer = false)
                is State.HasInteraction.Inactive.Collapse -> it.copy(email = emailTrimmed)
                is State.HasInteraction.Inactive.ExpandWithoutKeyboard -> it.copy(email = emailTrimmed)
                is State.HasInteraction.Inactive.Expand -> it.copy(email = emailTrimmed)
            }
        }
    }

    /**
     * Steps the widget back one level on a touch; it always returns false, so callers never see
     * the touch as consumed by this method.
     */
    fun onTouched(): Boolean {
        val state = this.state.value
        when (state) {
            State.NoInteraction -> { /* no-op */ }
            is State.HasInteraction.Inactive.Collapse -> { /* no-op */ }
            is State.HasInteraction.Inactive.ExpandWithoutKeyboard -> { /* no-op */ }
            is State.HasInteraction.Active.Sending -> { /* no-op */ }
            is State.HasInteraction.Active.Sent -> { /* no-op */ }
            is State.HasInteraction.Active.Answering -> {
                sendUiAction(QuestionUiAction.HideKeyboard)
                // Leaves typing but stays expanded; the answer is kept while the email is reset to
                // "".
                this.state.value = State.HasInteraction.Inactive.ExpandWithoutKeyboard(
                    question = state.question,
                    answer = state.answer,
                    email = ""
                )
            }
            is State.HasInteraction.Inactive.Expand -> {
                // A touch on the expanded view collapses it and tells the view to clear its
                // inputs; the stored answer and email move into Collapse.
                sendUiAction(QuestionUiAction.ClearAnswer)
                sendUiAction(QuestionUiAction.ClearEmail)
                this.state.value = State.HasInteraction.Inactive.Collapse(
                    question = state.question,
                    answer = state.answer,
                    email = state.email
                )
            }
            is State.HasInteraction.Active.AddingEmail -> sendUiAction(QuestionUiAction.HideKeyboard)
        }
        return false
    }

    /**
     * Only the two typing states can submit; every other state returns with the state unchanged.
     * In both, the host interaction listener is asked first and only a true result stops the
     * built-in flow; a missing listener yields null, which does not stop it.
     */
    fun onSubmitClicked() {
        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Inactive.Collapse,
                is State.HasInteraction.Inactive.Expand,
                is State.HasInteraction.Inactive.ExpandWithoutKeyboard,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent -> return
                is State.HasInteraction.Active.Answering -> {
                    // A listener that handles the submission itself stops the default flow.
                    val is3PAnswerInteraction = livestreamImpl.interactionListener?.onUserSubmitAnswerToQuestion(
                        videoInfo = videoInfo,
                        questionInteraction = Livestream.QuestionInteraction(
                            prompt = it.question.prompt
                        )
                    )
                    // Returning from inside update keeps the Answering state, so the widget stays
                    // open while the host handles the answer.
                    if (is3PAnswerInteraction == true) {
                        return
                    }

                    // Questions that require an email go to the email step first and send nothing
                    // yet; the answer is sent together with the email on the next submit.
                    if (it.question.isEmailRequired) {
                        State.HasInteraction.Active.AddingEmail(
                            question = it.question,
                            answer = it.answer,
                            email = it.email
                        )
                    } else {
                        // The send runs in its own coroutine with the captured Answering value,
                        // and update stores Sending as the new state.
                        viewModelScope.launch { sendQuestionAnswer(it) }
                        sendUiAction(QuestionUiAction.HideKeyboard)
                        State.HasInteraction.Active.Sending(
                            question = it.question,
                            answer = it.answer,
                            email = it.email
                        )
                    }
                }
                is State.HasInteraction.Active.AddingEmail -> {
                    // The listener is asked again at the email step, so a host returning true here
                    // also keeps the email step open and nothing is sent.
                    val is3PAnswerInteraction = livestreamImpl.interactionListener?.onUserSubmitAnswerToQuestion(
                        videoInfo = videoInfo,
                        questionInteraction = Livestream.QuestionInteraction(
                            prompt = it.question.prompt
                        )
                    )

                    if (is3PAnswerInteraction == true) {
                        return
                    }
                    // Email validity is enforced only through isSubmitEnable in the UI state; this
                    // branch sends whatever email is stored.
                    viewModelScope.launch { sendQuestionAnswer(it) }
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Active.Sending(
                        question = it.question,
                        answer = it.answer,
                        email = it.email

                    )
                }
            }
        }
    }

    /**
     * Delegates to collapse, which ignores the call when nothing is shown, a send is running or
     * finished, or the question is already collapsed.
     */
    fun onCloseQuestionClicked() {
        collapse()
    }

    /**
     * A registered host listener takes the click and gets the prompt, with null turned into "",
     * plus the url as backupUrl; otherwise the view is told to open the url itself, which may be
     * null.
     */
    fun onQuestionTermsAndConditionsClicked(url: String?, prompt: String?) {
        if (livestreamImpl.questionTermsAndConditionsClickListener != null) {
            livestreamImpl.questionTermsAndConditionsClickListener?.onQuestionTermsAndConditionsClick(
                prompt = prompt.orEmpty(),
                backupUrl = url,
                videoInfo = videoInfo
            )
        } else {
            sendUiAction(QuestionUiAction.OpenTermsAndConditions(url = url))
        }
    }

    /**
     * Flips between collapsed and open. Reopening from Collapse resumes where the user was: a
     * stored email means the email step, otherwise answering. Every open or typing state
     * collapses, and the two expanded ones also get their inputs cleared.
     */
    fun toggleCollapse() {
        state.update {
            when (it) {
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                State.NoInteraction -> return
                is State.HasInteraction.Inactive.Collapse -> {
                    when {
                        it.email.isNotEmpty() -> {
                            State.HasInteraction.Active.AddingEmail(
                                question = it.question,
                                answer = it.answer,
                                email = it.email
                            )
                        }
                        else -> {
                            // InputTimeout is sent only when no answer is stored yet; for example
                            // collapsing with "hi" typed and toggling again resumes Answering with
                            // "hi" and no InputTimeout.
                            if (it.answer.isEmpty()) {
                                sendUiAction(QuestionUiAction.InputTimeout)
                            }
                            State.HasInteraction.Active.Answering(
                                question = it.question,
                                answer = it.answer,
                                email = it.email
                            )
                        }
                    }
                }
                is State.HasInteraction.Inactive.Expand -> {
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    sendUiAction(QuestionUiAction.ClearAnswer)
                    sendUiAction(QuestionUiAction.ClearEmail)
                    State.HasInteraction.Inactive.Collapse(
                        question = it.question,
                        answer = it.answer,
                        email = it.email
                    )
                }
                is State.HasInteraction.Inactive.ExpandWithoutKeyboard -> {
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    sendUiAction(QuestionUiAction.ClearAnswer)
                    sendUiAction(QuestionUiAction.ClearEmail)
                    State.HasInteraction.Inactive.Collapse(
                        question = it.question,
                        answer = it.answer,
                        email = it.email
                    )
                }
                is State.HasInteraction.Active.Answering -> {
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Inactive.Collapse(
                        question = it.question,
                        answer = it.answer,
                        email = it.email
                    )
                }
                is State.HasInteraction.Active.AddingEmail -> {
                    sendUiAction(QuestionUiAction.HideKeyboard)
                    State.HasInteraction.Inactive.Collapse(
                        question = it.question,
                        answer = it.answer,
                        email = it.email
                    )
                }
            }
        }
    }

    /**
     * Only a collapsed question is actually expanded, and it starts over with an empty answer and
     * email. isTimeout adds an InputTimeout action; in the keyboard-less expanded state that
     * action is the only effect.
     */
    fun onExpandQuestion(isTimeout: Boolean = false) {
        state.update {
            when (it) {
                State.NoInteraction,
                is State.HasInteraction.Active.Sending,
                is State.HasInteraction.Active.Sent,
                is State.HasInteraction.Inactive.Expand,
                is State.HasInteraction.Active.Answering,
                is State.HasInteraction.Active.AddingEmail -> return
                is State.HasInteraction.Inactive.ExpandWithoutKeyboard -> {
                    if (isTimeout) { sendUiAction(QuestionUiAction.InputTimeout) }
                    return
                }
                is State.HasInteraction.Inactive.Collapse -> {
                    // The clears match the empty answer and email stored in the new Expand state.
                    sendUiAction(QuestionUiAction.ClearAnswer)
                    sendUiAction(QuestionUiAction.ClearEmail)
                    if (isTimeout) { sendUiAction(QuestionUiAction.InputTimeout) }
                    State.HasInteraction.Inactive.Expand(
                        question = it.question,
                        answer = "",
                        email = ""
                    )
                }
            }
        }
    }

    /**
     * Every state the widget can be in. HasInteraction states carry the question plus the current
     * answer and email; Active covers typing, sending and sent, Inactive covers the collapsed and
     * expanded views without typing.
     */
    internal sealed interface State {

        /**
         * Nothing pinned; maps to the default QuestionUiState.
         */
        object NoInteraction : State

        sealed interface HasInteraction : State {

            val question: Interaction.Question
            val answer: String
            val email: String

            sealed interface Active : HasInteraction {

                /**
                 * The email step, reached from Answering when isEmailRequired is true or from
                 * Collapse when an email is stored. isAlreadyAnswer is set only when the email
                 * send returns AlreadyAnswered.
                 */
                data class AddingEmail(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String,
                    val isAlreadyAnswer: Boolean = false
                ) : Active

                data class Answering(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Active

                /**
                 * Held from submit until the send succeeds and the 1500 ms delay ends, or until a
                 * failure resets the widget.
                 */
                data class Sending(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Active

                /**
                 * Held for 2000 ms after a successful send, then reset unless another transition
                 * replaced it first.
                 */
                data class Sent(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Active
            }

            sealed interface Inactive : HasInteraction {

                /**
                 * Collapsed view that keeps the answer and email so toggleCollapse can resume
                 * typing.
                 */
                data class Collapse(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Inactive

                /**
                 * Expanded with the keyboard closed, reached when a question is pinned or when a
                 * touch ends Answering.
                 */
                data class ExpandWithoutKeyboard(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Inactive

                /**
                 * Expanded after onExpandQuestion from Collapse, always with an empty answer and
                 * email.
                 */
                data class Expand(
                    override val question: Interaction.Question,
                    override val answer: String,
                    override val email: String
                ) : Inactive
            }
        }

        /**
         * Builds the view state for each state; flags not set in a branch keep their
         * QuestionUiState defaults.
         */
        fun toQuestionUiState(): QuestionUiState {
            return when (this) {
                NoInteraction -> QuestionUiState()
                is HasInteraction.Active.AddingEmail -> {
                    // The email step shows no question prompt or answer input; submit is enabled
                    // only once the email passes isValidEmail.
                    QuestionUiState(
                        isVisible = true,
                        isSubmitVisible = true,
                        termsAndConditions = question.termsAndConditions,
                        isEmailInputVisible = true,
                        isEmailPromptVisible = true,
                        isSubmitEnable = email.isValidEmail(),
                        isKeyboardOpen = true,
                        hasAlreadyAnswer = isAlreadyAnswer
                    )
                }
                is HasInteraction.Active.Answering -> {
                    // Submit is enabled as soon as the trimmed answer is non-empty; hasEmail tells
                    // the view that an email step will follow.
                    QuestionUiState(
                        isVisible = true,
                        isSubmitVisible = true,
                        isQuestionPromptVisible = true,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        isAnswerInputVisible = true,
                        isSubmitEnable = answer.isValidAnswer(),
                        isKeyboardOpen = true,
                        hasEmail = question.isEmailRequired
                    )
                }
                // The question is expanded with the keyboard hidden.
                is HasInteraction.Inactive.ExpandWithoutKeyboard -> {
                    // The answer input is shown but not editable until the keyboard appears and
                    // Answering begins.
                    QuestionUiState(
                        isVisible = true,
                        isQuestionPromptVisible = true,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        isAnswerInputVisible = true,
                        isAnswerInputEditable = false,
                        isKeyboardOpen = false,
                        hasEmail = question.isEmailRequired
                    )
                }
                is HasInteraction.Inactive.Expand -> {
                    QuestionUiState(
                        isVisible = true,
                        isQuestionPromptVisible = true,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        isAnswerInputVisible = true
                    )
                }
                is HasInteraction.Inactive.Collapse -> {
                    QuestionUiState(
                        isVisible = true,
                        isQuestionPromptVisible = true,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        isAnswerInputVisible = true,
                        isCollapsed = true
                    )
                }
                is HasInteraction.Active.Sending -> {
                    // For email questions the email fields replace the question prompt and answer
                    // input, so the view matches the step that submitted.
                    QuestionUiState(
                        isVisible = true,
                        isSubmitVisible = false,
                        isQuestionPromptVisible = !question.isEmailRequired,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        isAnswerInputVisible = !question.isEmailRequired,
                        isAnswerInputEditable = false,
                        isEmailInputVisible = question.isEmailRequired,
                        isEmailPromptVisible = question.isEmailRequired,
                        isSubmitEnable = true,
                        isSending = true
                    )
                }
                is HasInteraction.Active.Sent -> {
                    // Same layout as Sending, but with isSent in place of isSending and
                    // isSubmitEnable left at its default.
                    QuestionUiState(
                        isVisible = true,
                        isSubmitVisible = false,
                        isQuestionPromptVisible = !question.isEmailRequired,
                        questionPrompt = question.prompt,
                        termsAndConditions = question.termsAndConditions,
                        isAnswerInputVisible = !question.isEmailRequired,
                        isAnswerInputEditable = false,
                        isEmailInputVisible = question.isEmailRequired,
                        isEmailPromptVisible = question.isEmailRequired,
                        isSent = true
                    )
                }
            }
        }

        /**
         * Any non-empty text counts; trimming in onAnswerChanged makes whitespace-only input
         * empty.
         */
        private fun String.isValidAnswer(): Boolean {
            return isNotEmpty()
        }

        /**
         * The empty check short-circuits before Android's Patterns.EMAIL_ADDRESS pattern is
         * applied.
         */
        private fun String.isValidEmail(): Boolean {
            return isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(this).matches()
        }
    }

    /**
     * Timing of the post-send phases: Sending lasts 1500 ms after a successful result and Sent
     * then stays 2000 ms, about 3500 ms in total.
     */
    companion object {
        const val SENT_DELAY_TIME_MILLIS = 2_000L
        const val SENDING_DELAY_TIME_MILLIS = 1_500L
    }
}
