/*
 * Runs the trivia giveaway widget of the livestream player as a state machine kept in one
 * MutableStateFlow. Giveaway events from the live source, plus giveaway events from an optional
 * restream repository, replace the state wholesale. User calls such as selecting answers, typing
 * an email, submitting, minimizing and collapsing move the state between question, email, sending
 * and entered screens. Each state is turned into a TriviaGiveawayUiState for the view. One-off
 * view commands, such as hiding the keyboard or clearing the email field, go out separately on a
 * SharedFlow. Submitting an answer runs a coroutine that calls the send use case and, on success,
 * steps through timed states.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.util.Patterns
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.ObserveTriviaGiveawayUseCase
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.SendTriviaGiveawayAnswerUseCase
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
 * A null restreamTriviaGiveawayEventsRepository means only the live giveaway flow feeds the state.
 * livestreamImpl supplies the host listeners that can take over the join and terms-and-conditions
 * clicks.
 */
internal class TriviaGiveawayViewModel(
    private val videoInfo: VideoInfo,
    private val observeTriviaGiveawayUseCase: ObserveTriviaGiveawayUseCase,
    private val restreamTriviaGiveawayEventsRepository: TriviaGiveawayEventsRepository?,
    private val sendGiveawayAnswerUseCase: SendTriviaGiveawayAnswerUseCase,
    private val usernameRepository: UsernameRepository,
    private val livestreamImpl: LivestreamImpl,
) : ViewModel() {

    /**
     * NoInteraction means no giveaway is present, and every HasInteraction state carries one.
     * Minimize is the only Inactive state, and every other screen is Active. Because the hierarchy
     * is sealed, each when over it in this class must name every leaf.
     */
    sealed interface State {

        object NoInteraction : State

        sealed interface HasInteraction : State {

            val giveaway: Interaction.TriviaGiveaway

            sealed interface Inactive : HasInteraction {

                data class Minimize(override val giveaway: Interaction.TriviaGiveaway) : Inactive
            }

            sealed interface Active : HasInteraction {

                data class AnsweringQuestion(
                    override val giveaway: Interaction.TriviaGiveaway,
                ) : Active

                /**
                 * Holds the trimmed text from onEmailChanged. nickName is filled from chatUsername
                 * when the form is opened.
                 */
                data class AnsweringEmail(
                    override val giveaway: Interaction.TriviaGiveaway,
                    val email: String,
                    val nickName: String,
                    val isAnswered: Boolean = false,
                ) : Active

                /**
                 * Set when the send use case reports AlreadyAnswered. Any edit in onEmailChanged
                 * turns it back into a plain AnsweringEmail.
                 */
                data class AnswerAlreadyResponse(
                    override val giveaway: Interaction.TriviaGiveaway,
                    val email: String,
                    val nickName: String,
                    val isAlreadyResponse: Boolean,
                ) : Active

                /**
                 * Entered and EnteredClosed swap back and forth through toggleCollapse,
                 * onCollapse, onEnteredCloseClicked and onMinimizeGiveawayClicked.
                 */
                data class Entered(
                    override val giveaway: Interaction.TriviaGiveaway,
                    val nickName: String,
                ) : Active

                data class EnteredClosed(
                    override val giveaway: Interaction.TriviaGiveaway,
                    val nickName: String,
                ) : Active

                /**
                 * As a data class it compares by giveaway and email. sendGiveawayAnswer relies on
                 * that when it rebuilds an equal instance for compareAndSet.
                 */
                data class Sending(
                    override val giveaway: Interaction.TriviaGiveaway,
                    val email: String,
                ) : Active

                data class Sent(override val giveaway: Interaction.TriviaGiveaway, val email: String) : Active

                data class Wined(override val giveaway: Interaction.TriviaGiveaway) : Active

                data class RevealAnswered(override val giveaway: Interaction.TriviaGiveaway) : Active
            }
        }

        fun toGiveawayUiState(): TriviaGiveawayUiState {
            return when (this) {
                is NoInteraction -> TriviaGiveawayUiState()

                is HasInteraction.Inactive.Minimize -> {
                    TriviaGiveawayUiState(
                        giveawayPrompt = giveaway.prompt,
                        isVisible = false,
                        isAnsweringEmail = false,
                    )
                }

                is HasInteraction.Active.AnsweringEmail -> {
                    TriviaGiveawayUiState(
                        isVisible = true,
                        giveawayPrompt = giveaway.prompt,
                        isSubmitEnable = isValidEmail(email),
                        isAnsweringEmail = true,
                        termsAndServices = giveaway.termsAndConditions,
                        isActive = true,
                    )
                }

                is HasInteraction.Active.AnsweringQuestion -> {
                    TriviaGiveawayUiState(
                        isVisible = true,
                        giveawayPrompt = giveaway.prompt,
                        isActive = true,
                        isAnsweringQuestion = true,
                        questions = giveaway.questions,
                        currentIndex = giveaway.currentIndex,
                    )
                }

                is HasInteraction.Active.AnswerAlreadyResponse -> {
                    TriviaGiveawayUiState(
                        isVisible = true,
                        giveawayPrompt = giveaway.prompt,
                        isSubmitEnable = isValidEmail(email),
                        isAnsweringEmail = true,
                        termsAndServices = giveaway.termsAndConditions,
                        isActive = true,
                        isAlreadyAnswer = true,
                    )
                }

                is HasInteraction.Active.Sending -> {
                    // Sending keeps submit enabled but the widget inactive, so the form stays on
                    // screen while the request runs.
                    TriviaGiveawayUiState(
                        isVisible = true,
                        giveawayPrompt = giveaway.prompt,
                        isAnsweringEmail = true,
                        termsAndServices = giveaway.termsAndConditions,
                        isActive = false,
                        isSubmitEnable = true,
                        isSending = true,
                    )
                }

                is HasInteraction.Active.Sent -> {
                    TriviaGiveawayUiState(
                        isVisible = true,
                        giveawayPrompt = giveaway.prompt,
                        isAnsweringEmail = true,
                        termsAndServices = giveaway.termsAndConditions,
                        isActive = false,
                        isSent = true,
                    )
                }

                is HasInteraction.Active.Entered -> {
                    TriviaGiveawayUiState(
                        isVisible = true,
                        nickName = nickName,
                        isActive = false,
                        isEntered = true,
                    )
                }

                is HasInteraction.Active.EnteredClosed -> {
                    // Only isEnteredClose is set here, so the prompt and visibility fall back to
                    // their defaults.
                    TriviaGiveawayUiState(
                        isEnteredClose = true,
                    )
                }

                is HasInteraction.Active.RevealAnswered -> {
                    TriviaGiveawayUiState(
                        isVisible = true,
                        giveawayPrompt = giveaway.prompt,
                        isActive = true,
                        isRevealedAnswer = true,
                        isFirstEmailFilled = giveaway.isFirstEmailFilled,
                        questions = giveaway.questions.map {
                            it.copy(displayMode = Interaction.TriviaGiveaway.TriviaGiveawayQuestion.DisplayMode.REVEAL_ANSWER)
                        },
                    )
                }

                is HasInteraction.Active.Wined -> {
                    TriviaGiveawayUiState(
                        isVisible = true,
                        giveawayPrompt = giveaway.prompt,
                        isActive = false,
                        winners = giveaway.winners.orEmpty(),
                        giveawayEmoji = giveaway.giveawayCelebrationEmoji,
                        isWined = true,
                        isWinnerProcess = giveaway.isWinnerProcess,
                        winnersCount = giveaway.winnersCount,
                    )
                }
            }
        }

        /**
         * Empty input is rejected before Android's EMAIL_ADDRESS pattern is tried.
         */
        private fun isValidEmail(email: String): Boolean =
            email.isNotEmpty() && Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * Every transition writes here, and uiState is derived from it, so the view never reads State
     * directly.
     */
    internal val state = MutableStateFlow<State>(State.NoInteraction)

    /**
     * Eagerly starts the mapping in viewModelScope when the view model is built. Collectors
     * therefore see a current value even before they subscribe.
     */
    val uiState: StateFlow<TriviaGiveawayUiState> =
        state
            .map { it.toGiveawayUiState() }
            .stateIn(viewModelScope, SharingStarted.Eagerly, TriviaGiveawayUiState())

    companion object {
        // These time the success path in sendGiveawayAnswer. The Sending view stays 2,000 ms, then
        // Sent shows for 2,500 ms.
        const val SENT_DELAY_TIME_MILLIS = 2_500L
        const val SENDING_DELAY_TIME_MILLIS = 2_000L
    }

    /**
     * Created with the default arguments, so there is no replay or extra buffer. Actions emitted
     * while nothing collects are lost, and emit suspends until the collectors take the value. That
     * is why sendUiAction emits from a launched coroutine.
     */
    internal val _uiAction = MutableSharedFlow<TriviaGiveawayUiAction>()
    val uiAction: SharedFlow<TriviaGiveawayUiAction> = _uiAction

    /**
     * Stays null until the repository's first value arrives. Every read uses orEmpty, so a missing
     * name becomes "".
     */
    internal var chatUsername: String? = null

    init {
        viewModelScope.launch {
            val liveTriviaGiveawayFlow = observeTriviaGiveawayUseCase()
            // Only giveaway events are kept from the restream source, so a Reset arriving from
            // there is dropped. Without a repository, emptyFlow leaves the merge forwarding the
            // live flow alone.
            val restreamGiveawayFlow =
                restreamTriviaGiveawayEventsRepository?.observeEvents()
                    ?.filter { it is TriviaGiveawayEvent.TriviaGiveaway }
                    ?: emptyFlow()
            // Event types other than the two handled here are ignored.
            merge(liveTriviaGiveawayFlow, restreamGiveawayFlow).collect { event ->
                when (event) {
                    is TriviaGiveawayEvent.TriviaGiveaway -> handle(event)
                    is TriviaGiveawayEvent.Reset -> handle(event)
                    else -> Unit
                }
            }
        }

        viewModelScope.launch {
            // Only caches the latest name. States built earlier keep the nickName they were given.
            usernameRepository.usernameStateFlow.collectLatest { chatUsername = it }
        }
    }

    /**
     * Each server event replaces the state whatever it was before. A user in the middle of
     * AnsweringEmail is moved, for example, to Entered on Answered or to RevealAnswered on
     * RevealAnswered.
     */
    internal fun handle(event: TriviaGiveawayEvent.TriviaGiveaway) {
        when (event) {
            is TriviaGiveawayEvent.TriviaGiveaway.Launched -> {
                sendUiAction(TriviaGiveawayUiAction.ShowGiveawayMini)
                state.value = State.HasInteraction.Inactive.Minimize(
                    giveaway = event.giveaway,
                )
            }

            is TriviaGiveawayEvent.TriviaGiveaway.Answered -> {
                sendUiAction(TriviaGiveawayUiAction.ShowGiveawayMini)
                state.value = State.HasInteraction.Active.Entered(event.giveaway, chatUsername.orEmpty())
            }

            is TriviaGiveawayEvent.TriviaGiveaway.RevealAnswered -> {
                sendUiAction(TriviaGiveawayUiAction.ShowGiveawayMini)
                state.value = State.HasInteraction.Active.RevealAnswered(event.giveaway)
            }

            is TriviaGiveawayEvent.TriviaGiveaway.Wined -> {
                // The mini view is hidden and the email field is cleared before the winners screen
                // replaces the state.
                sendUiAction(TriviaGiveawayUiAction.HideGiveawayMini)
                sendUiAction(TriviaGiveawayUiAction.ClearEmail)
                state.value = State.HasInteraction.Active.Wined(event.giveaway)
            }

            is TriviaGiveawayEvent.TriviaGiveaway.Ended -> {
                resetStates()
            }

        }
    }

    /**
     * A Reset that carries a pinned giveaway replays that event through the giveaway overload of
     * handle, so the widget resumes in that giveaway's state. Without one, everything is cleared.
     */
    internal fun handle(event: TriviaGiveawayEvent.Reset) {
        if (event.pinnedGiveaway != null) {
            // Safe call with let, because pinnedGiveaway is read again here rather than smart-cast
            // from the check above.
            event.pinnedGiveaway?.let { handle(it) }
        } else {
            resetStates()
        }
    }

    /**
     * The state is set first and the three actions follow from a coroutine, so collectors receive
     * ClearEmail, HideKeyboard and HideGiveawayMini after NoInteraction is already published.
     */
    private fun resetStates() {
        state.value = State.NoInteraction
        sendUiAction(
            TriviaGiveawayUiAction.ClearEmail,
            TriviaGiveawayUiAction.HideKeyboard,
            TriviaGiveawayUiAction.HideGiveawayMini
        )
    }

    /**
     * Each call launches its own coroutine. Within one call the actions are emitted in the order
     * given, and each emit waits for the collectors before the next.
     */
    private fun sendUiAction(vararg uiActions: TriviaGiveawayUiAction) {
        viewModelScope.launch {
            uiActions.forEach { _uiAction.emit(it) }
        }
    }

    /**
     * Whether every question of the giveaway held by the current state has a selected option. It
     * is false when there is no interaction.
     */
    private fun isAnswerAllQuestions(): Boolean {
        // Because all on an empty list returns true, a giveaway with no questions counts as fully
        // answered.
        return when (state.value) {
            is State.NoInteraction -> false
            is State.HasInteraction -> (state.value as State.HasInteraction).giveaway.questions.all { it.selectedIndex >= 0 }
        }
    }

    /**
     * Runs in the coroutine that onSubmitClicked launches when it stores Sending. Its result
     * writes a follow-up state, or resets everything on failure.
     */
    private suspend fun sendGiveawayAnswer(answering: State.HasInteraction.Active.AnsweringEmail) {
        // The answered notice goes out before the network call, so it is sent even when the call
        // later fails or reports a prior answer.
        sendUiAction(TriviaGiveawayUiAction.NotifyGiveawayAnswered)
        val id = answering.giveaway.id
        // Builds one SendAnswer per question, in question order, using the selected option's text.
        // For example, options A, B, C with selectedIndex 1 send "B". A question left at a
        // negative index sends "".
        val answers = answering.giveaway.questions.map {
            if (it.selectedIndex >= 0 && it.selectedIndex <= it.options.size) {
                TriviaGiveawayEventsRepository.SendAnswer(
                    optionSetId = it.id,
                    answer = it.options[it.selectedIndex].text,
                )
            } else {
                TriviaGiveawayEventsRepository.SendAnswer(
                    optionSetId = it.id,
                    answer = "",
                )
            }
        }
        val email = answering.email
        val nickName = answering.nickName

        // The use case's three outcomes decide the next state: already answered, success or
        // failure.
        when (sendGiveawayAnswerUseCase.invoke(id, answers, email, nickName)) {
            SendTriviaGiveawayAnswerUseCase.Result.AlreadyAnswered -> {
                // Keeps the submitted email so the form reopens with it and shows the
                // already-answered flag. The nickname is read again from chatUsername.
                state.value = State.HasInteraction.Active.AnswerAlreadyResponse(
                    giveaway = answering.giveaway,
                    email = email,
                    nickName = chatUsername.orEmpty(),
                    true,
                )
            }

            SendTriviaGiveawayAnswerUseCase.Result.Success -> {
                // On success the loading view stays for 2 s, then Sent shows for 2.5 s, and then
                // the entered card, about 4.5 s in all. Sent carries an empty email. Each write
                // happens only if the state is still the one this send left.
                delay(SENDING_DELAY_TIME_MILLIS)
                val sent = State.HasInteraction.Active.Sent(answering.giveaway, "")
                // The expected value is a freshly built Sending that equals, by data-class
                // equality, the one onSubmitClicked stored. A server event or a reset during the
                // delay therefore leaves the state alone.
                state.compareAndSet(State.HasInteraction.Active.Sending(answering.giveaway, answering.email), sent)
                delay(SENT_DELAY_TIME_MILLIS)
                state.compareAndSet(
                    sent,
                    State.HasInteraction.Active.Entered(answering.giveaway, chatUsername.orEmpty())
                )
            }

            is SendTriviaGiveawayAnswerUseCase.Result.Failed -> {
                // Failure clears the state and the email field and hides the mini view. No error
                // state is kept.
                resetStates()
            }
        }
    }

    /**
     * Acts only while questions are shown. first throws NoSuchElementException when no question
     * has optSetId. Answer text that matches no option gives index -1, which isAnswerAllQuestions
     * treats as unanswered.
     */
    fun selectAnswer(optSetId: String, answer: String) {
        val currentState = state.value as? State.HasInteraction.Active.AnsweringQuestion ?: return
        val giveaway = currentState.giveaway
        val questionModel = giveaway.questions.first { it.id == optSetId }
        val options = questionModel.options
        val optionIndex = options.indexOfFirst { it.text == answer }
        // The selection is written in place on the question object that the current state's
        // giveaway already holds. isAnswerAllQuestions and sendGiveawayAnswer see it without any
        // new state being emitted.
        questionModel.selectedIndex = optionIndex
        val currentIndex = giveaway.questions.indexOfFirst { it.id == optSetId }
        if (currentIndex < 0) {
            return
        }

        // The email step opens only when every question has a selection and the touched question
        // is the last one. For example, with 3 questions all answered, answering index 2 opens the
        // email form, while answering index 0 moves currentIndex to 1.
        if (isAnswerAllQuestions() && currentIndex == giveaway.questions.lastIndex) {
            viewModelScope.launch {
                // After the 600 ms pause, the update checks again that the questions are still
                // showing. A minimize or server event during the pause therefore wins.
                delay(600)
                state.update {
                    if (it is State.HasInteraction.Active.AnsweringQuestion) {
                        State.HasInteraction.Active.AnsweringEmail(giveaway, "", chatUsername.orEmpty())
                    } else {
                        it
                    }
                }
            }
        } else {
            state.update {
                if (it is State.HasInteraction.Active.AnsweringQuestion) {
                    it.copy(giveaway.copy(currentIndex = currentIndex + 1))
                } else {
                    it
                }
            }
        }
    }

    /**
     * Works only while questions are shown, and stores newIndex as given.
     */
    fun updateCurrentIndex(newIndex: Int) {
        state.update {
            if (it is State.HasInteraction.Active.AnsweringQuestion) {
                it.copy(it.giveaway.copy(currentIndex = newIndex))
            } else {
                it
            }
        }
    }

    /**
     * Returns true only when a touch closes the email form, from AnsweringEmail or
     * AnswerAlreadyResponse, into Minimize. Every other state is left as it is and returns false,
     * so the caller can pass the touch on.
     */
    fun onTouched(): Boolean {
        var isConsume = false
        when (val current = state.value) {
            State.NoInteraction -> Unit

            is State.HasInteraction.Inactive.Minimize -> Unit

            is State.HasInteraction.Active.AnsweringEmail,
            is State.HasInteraction.Active.AnswerAlreadyResponse,
                -> {
                sendUiAction(
                    TriviaGiveawayUiAction.ClearEmail,
                    TriviaGiveawayUiAction.HideKeyboard,
                    TriviaGiveawayUiAction.ShowGiveawayMini,
                )
                // The cast is needed because a branch that names two types gives no smart cast.
                // Both types are HasInteraction, so it holds.
                state.value = State.HasInteraction.Inactive.Minimize((current as State.HasInteraction).giveaway)
                isConsume = true
            }

            is State.HasInteraction.Active.AnsweringQuestion -> Unit

            is State.HasInteraction.Active.Entered -> Unit
            is State.HasInteraction.Active.EnteredClosed -> Unit

            is State.HasInteraction.Active.Sending -> Unit
            is State.HasInteraction.Active.Sent -> Unit
            is State.HasInteraction.Active.RevealAnswered -> Unit
            is State.HasInteraction.Active.Wined -> Unit
        }
        return isConsume
    }

    fun onEmailChanged(email: String) {
        val trimmedEmail = email.trim()
        state.update {
            when (it) {
                is State.NoInteraction -> {
                    it
                }

                is State.HasInteraction.Inactive.Minimize -> {
                    it
                }

                is State.HasInteraction.Active.AnswerAlreadyResponse -> {
                    State.HasInteraction.Active.AnsweringEmail(
                        giveaway = it.giveaway,
                        email = trimmedEmail,
                        nickName = it.nickName
                    )
                }

                is State.HasInteraction.Active.AnsweringEmail -> {
                    it.copy(email = trimmedEmail)
                }

                is State.HasInteraction.Active.Entered -> {
                    it
                }

                is State.HasInteraction.Active.EnteredClosed -> {
                    it
                }

                is State.HasInteraction.Active.AnsweringQuestion -> {
                    it
                }

                is State.HasInteraction.Active.Sending -> {
                    it
                }

                is State.HasInteraction.Active.Sent -> {
                    it
                }

                is State.HasInteraction.Active.RevealAnswered -> {
                    it
                }

                is State.HasInteraction.Active.Wined -> {
                    it
                }
            }
        }
    }

    /**
     * Only AnsweringEmail can submit. The state returned here becomes Sending in the same update,
     * which gives sendGiveawayAnswer the value it later compares against.
     */
    fun onSubmitClicked() {
        state.update {
            when (it) {
                is State.NoInteraction -> {
                    it
                }

                is State.HasInteraction.Inactive.Minimize -> {
                    it
                }

                is State.HasInteraction.Active.AnswerAlreadyResponse -> {
                    it
                }

                is State.HasInteraction.Active.AnsweringEmail -> {
                    val interactionListener = livestreamImpl.interactionListener
                    // A null host listener counts as not consuming the join. A listener that
                    // returns true keeps the form unchanged and sends nothing.
                    val consume = interactionListener?.onUserJoinGiveaway(
                        videoInfo,
                        Livestream.GiveawayInteraction(it.giveaway.prompt),
                    ) ?: false
                    if (!consume) {
                        viewModelScope.launch {
                            sendGiveawayAnswer(it)
                        }
                        sendUiAction(TriviaGiveawayUiAction.HideKeyboard)
                        State.HasInteraction.Active.Sending(it.giveaway, it.email)
                    } else {
                        it
                    }
                }

                is State.HasInteraction.Active.Entered -> {
                    it
                }

                is State.HasInteraction.Active.EnteredClosed -> {
                    it
                }

                is State.HasInteraction.Active.AnsweringQuestion -> {
                    it
                }

                is State.HasInteraction.Active.Sending -> {
                    it
                }

                is State.HasInteraction.Active.Sent -> it

                is State.HasInteraction.Active.RevealAnswered -> it

                is State.HasInteraction.Active.Wined -> it
            }
        }
    }

    /**
     * A host click listener, when set, takes the click with the trivia widget type. Otherwise the
     * view is asked to open the URL. A null prompt is passed as "".
     */
    fun onGiveawayTermsAndConditionsClicked(url: String?, prompt: String?) {
        if (livestreamImpl.giveawayTermsAndConditionsClickListener != null) {
            livestreamImpl.giveawayTermsAndConditionsClickListener?.onGiveawayTermsAndConditionsClick(
                giveawayType = WidgetType.TRIVIA_GIVEAWAY,
                prompt ?: "",
                url,
                videoInfo
            )
        } else {
            sendUiAction(TriviaGiveawayUiAction.OpenTermsAndConditions(url = url))
        }
    }

    /**
     * The form states minimize and tell the view to clear the email, hide the keyboard and show
     * the mini view. EnteredClosed reopens as Entered. Sending, Sent, Entered and Wined are left
     * as they are.
     */
    fun onMinimizeGiveawayClicked() {
        state.update {
            when (it) {
                is State.NoInteraction -> {
                    it
                }

                is State.HasInteraction.Inactive.Minimize -> {
                    it
                }

                is State.HasInteraction.Active.AnswerAlreadyResponse -> {
                    sendUiAction(
                        TriviaGiveawayUiAction.ClearEmail,
                        TriviaGiveawayUiAction.HideKeyboard,
                        TriviaGiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(it.giveaway)
                }

                is State.HasInteraction.Active.AnsweringEmail -> {
                    sendUiAction(
                        TriviaGiveawayUiAction.ClearEmail,
                        TriviaGiveawayUiAction.HideKeyboard,
                        TriviaGiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(it.giveaway)
                }

                is State.HasInteraction.Active.Entered -> {
                    it
                }

                is State.HasInteraction.Active.EnteredClosed -> {
                    State.HasInteraction.Active.Entered(it.giveaway, chatUsername.orEmpty())
                }

                is State.HasInteraction.Active.AnsweringQuestion -> {
                    sendUiAction(
                        TriviaGiveawayUiAction.ClearEmail,
                        TriviaGiveawayUiAction.HideKeyboard,
                        TriviaGiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(it.giveaway)
                }

                is State.HasInteraction.Active.Sending -> {
                    it
                }

                is State.HasInteraction.Active.Sent -> {
                    it
                }

                is State.HasInteraction.Active.RevealAnswered -> {
                    sendUiAction(
                        TriviaGiveawayUiAction.ClearEmail,
                        TriviaGiveawayUiAction.HideKeyboard,
                        TriviaGiveawayUiAction.ShowGiveawayMini
                    )
                    // The minimized giveaway is flagged isRevealedAnswer, so toggleCollapse later
                    // reopens the reveal screen rather than the questions.
                    State.HasInteraction.Inactive.Minimize(it.giveaway.copy(isRevealedAnswer = true))
                }

                is State.HasInteraction.Active.Wined -> {
                    it
                }
            }
        }
    }

    /**
     * Does nothing unless the entered card is showing.
     */
    fun onEnteredCloseClicked() {
        if (state.value is State.HasInteraction.Active.Entered) {
            val currentEntered = state.value as State.HasInteraction.Active.Entered
            state.update {
                State.HasInteraction.Active.EnteredClosed(currentEntered.giveaway, chatUsername.orEmpty())
            }
        }
    }

    /**
     * Closing the winners screen clears everything, as an Ended event would.
     */
    fun onWinedCloseClicked() {
        resetStates()
    }

    /**
     * The branches are tried in order and only the first match runs. From Minimize, the giveaway
     * reopens in one of three states: reveal when flagged, the email form with an InputTimeout
     * action when every question has a selection, or the questions otherwise. NoInteraction,
     * AnswerAlreadyResponse, Sending, Sent and Wined are not matched and stay unchanged.
     */
    fun toggleCollapse() {
        when {
            state.value is State.HasInteraction.Inactive.Minimize -> {
                val minimize = state.value as? State.HasInteraction.Inactive.Minimize
                val giveaway = minimize?.giveaway ?: return
                if (giveaway.isRevealedAnswer) {
                    state.value = State.HasInteraction.Active.RevealAnswered(giveaway)
                } else {
                    // The check still reads the Minimize state, which holds this same giveaway, so
                    // it sees the selections made before minimizing.
                    if (isAnswerAllQuestions()) {
                        sendUiAction(TriviaGiveawayUiAction.InputTimeout)
                        // The form reopens with an empty email, matching the ClearEmail sent when
                        // it was minimized.
                        state.value =
                            State.HasInteraction.Active.AnsweringEmail(giveaway, "", chatUsername.orEmpty())
                    } else {
                        state.value = State.HasInteraction.Active.AnsweringQuestion(giveaway)
                    }
                }
            }

            state.value is State.HasInteraction.Active.EnteredClosed -> {
                val currentEntered = state.value as State.HasInteraction.Active.EnteredClosed
                state.value = State.HasInteraction.Active.Entered(currentEntered.giveaway, chatUsername.orEmpty())
            }

            state.value is State.HasInteraction.Active.Entered -> {
                val currentEntered = state.value as State.HasInteraction.Active.Entered
                state.value = State.HasInteraction.Active.EnteredClosed(currentEntered.giveaway, chatUsername.orEmpty())
            }

            state.value is State.HasInteraction.Active.AnsweringEmail -> {
                sendUiAction(
                    TriviaGiveawayUiAction.ClearEmail,
                    TriviaGiveawayUiAction.HideKeyboard,
                    TriviaGiveawayUiAction.ShowGiveawayMini
                )
                val answering = state.value as State.HasInteraction.Active.AnsweringEmail
                state.value = State.HasInteraction.Inactive.Minimize(answering.giveaway)
            }

            state.value is State.HasInteraction.Active.AnsweringQuestion -> {
                // Minimizing from the questions sends only ShowGiveawayMini. The selections stay
                // on the question objects, so reopening keeps them.
                sendUiAction(TriviaGiveawayUiAction.ShowGiveawayMini)
                val answering = state.value as State.HasInteraction.Active.AnsweringQuestion
                state.value = State.HasInteraction.Inactive.Minimize(answering.giveaway)
            }
            state.value is State.HasInteraction.Active.RevealAnswered -> {
                sendUiAction(TriviaGiveawayUiAction.ShowGiveawayMini)
                val answering = state.value as State.HasInteraction.Active.RevealAnswered
                state.value = State.HasInteraction.Inactive.Minimize(answering.giveaway.copy(isRevealedAnswer = true))
            }
        }
    }

    /**
     * Works like onMinimizeGiveawayClicked with these differences: Entered collapses to
     * EnteredClosed, EnteredClosed stays, and Wined also minimizes.
     */
    fun onCollapse() {
        state.update {
            when (it) {
                is State.NoInteraction -> {
                    it
                }

                is State.HasInteraction.Inactive.Minimize -> {
                    it
                }

                is State.HasInteraction.Active.AnswerAlreadyResponse -> {
                    sendUiAction(
                        TriviaGiveawayUiAction.ClearEmail,
                        TriviaGiveawayUiAction.HideKeyboard,
                        TriviaGiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(it.giveaway)
                }

                is State.HasInteraction.Active.AnsweringEmail -> {
                    sendUiAction(
                        TriviaGiveawayUiAction.ClearEmail,
                        TriviaGiveawayUiAction.HideKeyboard,
                        TriviaGiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(it.giveaway)
                }

                is State.HasInteraction.Active.Entered -> {
                    State.HasInteraction.Active.EnteredClosed(it.giveaway, chatUsername.orEmpty())
                }

                is State.HasInteraction.Active.EnteredClosed -> {
                    it
                }

                is State.HasInteraction.Active.AnsweringQuestion -> {
                    sendUiAction(
                        TriviaGiveawayUiAction.ClearEmail,
                        TriviaGiveawayUiAction.HideKeyboard,
                        TriviaGiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(it.giveaway)
                }

                is State.HasInteraction.Active.Sending -> {
                    it
                }

                is State.HasInteraction.Active.Sent -> {
                    it
                }

                is State.HasInteraction.Active.RevealAnswered -> {
                    sendUiAction(
                        TriviaGiveawayUiAction.ClearEmail,
                        TriviaGiveawayUiAction.HideKeyboard,
                        TriviaGiveawayUiAction.ShowGiveawayMini
                    )
                    State.HasInteraction.Inactive.Minimize(it.giveaway.copy(isRevealedAnswer = true))
                }

                is State.HasInteraction.Active.Wined -> {
                    // The winners screen is minimized without sending any view actions. Because
                    // the giveaway is not flagged isRevealedAnswer, toggleCollapse later reopens
                    // it as the questions or the email form.
                    State.HasInteraction.Inactive.Minimize(it.giveaway)
                }
            }
        }
    }
}
