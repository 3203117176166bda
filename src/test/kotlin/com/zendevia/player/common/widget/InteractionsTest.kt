/*
 * Drives the poll, question, gateway and trivia-giveaway features against a local backend. Each
 * test first fetches a feed item from the server. It builds a page scope from the feature modules
 * plus hand-made singles and binds it. It then binds a feature scope to the page's id and uses
 * that scope's ViewModelProvider.Factory to create the view model. Interactions start server calls
 * whose results land on the main looper, so waitFor advances that looper until a UI-state
 * condition holds. The SharedPreferences file backs each page's KeyValueStorage. Because of that,
 * a second page built in the same test sees what the first one stored, unless the tests clear it.
 */
package com.zendevia.player.common.widget

import android.os.Looper
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.google.gson.Gson
import com.zendevia.authentication.Authenticator
import com.zendevia.common.feed.FeedElement
import com.zendevia.di.common.*
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.*
import com.zendevia.feed.internal.FeedElementParser
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.video.di.videoModule
import com.zendevia.player.common.widget.gateway.*
import com.zendevia.player.common.widget.gateway.presentation.GatewayViewModel
import com.zendevia.player.common.widget.gateway.presentation.GatewayViewModel.UiState
import com.zendevia.player.common.widget.poll.*
import com.zendevia.player.common.widget.poll.data.PollEventsRepositoryVideoImpl
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.presentation.PollViewModelForVideoV2
import com.zendevia.player.common.widget.question.*
import com.zendevia.player.common.widget.question.data.QuestionEventsRepositoryVideoImpl
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.presentation.*
import com.zendevia.player.common.widget.question.presentation.QuestionUiStateForVideoV2.ErrorType
import com.zendevia.player.common.widget.triviagiveaway.TriviaGiveawayFeatureModule
import com.zendevia.player.common.widget.triviagiveaway.data.model.TriviaGiveawayInteractionResult as Trivia
import com.zendevia.player.common.widget.triviagiveaway.data.service.TriviaGiveawayInteractionService
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository.SendAnswer
import com.zendevia.standin.backend.BackendServer
import com.zendevia.storage.KeyValueStorage
import kotlinx.coroutines.*
import kotlinx.coroutines.flow.MutableStateFlow
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.*
import org.robolectric.Shadows.shadowOf
import java.lang.reflect.Proxy
import java.net.URL
import java.time.Duration

/** Video interactions through their view models and services, against the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class InteractionsTest {
    /**
     * JUnit creates a new instance for each test method, so each test gets its own server; stop()
     * shuts it down afterwards.
     */
    private val server = BackendServer.startLocal()
    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("t", 0)

    @After
    fun stop() = server.stop()

    /**
     * Reads the item's page straight from the server's feed_items endpoint and keeps only the
     * first element; first() throws if the page is empty.
     */
    private fun item(id: String): FeedElement =
        FeedElementParser.parsePage(URL("${server.baseUrl}/api/feed_items/$id").readText()).elements.first()

    /** The video page's scope, as the pager and the video page bind it. */
    private fun page(id: String, guest: String = "g1"): DiScope {
        // Both collaborators below are dynamic proxies. The feed proxy answers getFeedElementById
        // with the fetched video and null for every other method. The PiP proxy returns a flow of
        // false, the id "e", or false for any other method.
        val video = item(id)
        val feed = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PlayerFeedElementRepository::class.java)) { _, m, _ ->
            if (m.name == "getFeedElementById") video else null
        } as PlayerFeedElementRepository
        val pip = Proxy.newProxyInstance(javaClass.classLoader, arrayOf(PipObservable::class.java)) { _, m, _ ->
            when (m.name) { "isInPipModeStateFlow" -> MutableStateFlow(false); "getEmbedInstanceId" -> "e"; else -> false }
        } as PipObservable
        return scope {
            module(getPollFeatureModule()); module(questionFeatureModule); module(videoModule)
            module { gatewayFeatureModule(); TriviaGiveawayFeatureModule(this) }
            module {
                // Both qualifiers are bound to the same id, so the element id and the video id are
                // one value on this page.
                listOf("feedElementId", "feedElementVideoId").forEach { single<String>(it) { id } }
                single<String>("embedInstanceId") { "e" }
                // The guest parameter becomes the device id; every caller here uses the default,
                // so all pages in a test share g1.
                single<String>("DEVICE_ID_QUALIFIER") { guest }
                single { HttpClient() }; single { Authenticator() }; single { Gson() }; single { pip }
                single { KeyValueStorage(prefs) }; single { feed }
                // Each events repository takes the video id plus dependencies resolved by get()
                // from this same scope: four for polls, three for questions.
                single<PollEventsRepository> { PollEventsRepositoryVideoImpl(id, get(), get(), get(), get()) }
                single<QuestionEventsRepository> { QuestionEventsRepositoryVideoImpl(id, get(), get(), get()) }
            }
        }.also { s -> object : ScopeComponent { override val scope = s }.bindDi() }
    }

    /**
     * Binds the feature scope against the page's scope id. It then resolves the Factory under an
     * empty qualifier keyed by the view model's class and creates the view model from that
     * factory. reified lets VM::class.java name the concrete type.
     */
    private inline fun <reified VM : ViewModel> vm(feature: DiScope, page: DiScope): VM {
        object : ScopeComponent { override val scope = feature }.bindDi(page.scopeId)
        val f = feature.provideOrNull<ViewModelProvider.Factory>(createKey("", VM::class.java), ParametersHolder())!!
        return f.create(VM::class.java)
    }

    /**
     * Each of up to 1500 rounds advances the main looper by 50 ms, checks the condition, and only
     * then sleeps 10 ms. A condition already met after the first idle therefore returns without
     * any real wait.
     */
    private fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1500) { // 15 s of real time for the stand-in's answers on a busy machine
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("timed out: $what")
    }

    @Test
    fun aPollShowsThenSendsTheVoteAndShowsTheServersTallyAndStaysAnswered() {
        val page = page("v_intro")
        val poll = vm<PollViewModelForVideoV2>(videoPollFeatureScopeV2(true), page)
        waitFor("poll shown") { poll.uiState.value.isVisible }
        assertEquals("Which color do you like?", poll.uiState.value.prompt)
        assertEquals(false, poll.uiState.value.isTally)
        // Index 1 is the second of three options, so after the vote the tallies are expected as 0,
        // 1, 0 with a total of 1.
        poll.onPollOptionClicked(1)
        waitFor("tally") { poll.uiState.value.isTally }
        assertEquals(listOf(0, 1, 0), poll.uiState.value.options.map { it.tally })
        assertEquals(1, poll.uiState.value.total)
        assertTrue(poll.uiState.value.options[1].isSelected)
        // Shown again (a new page of the same video): the stored answer brings the tally back.
        val again = vm<PollViewModelForVideoV2>(videoPollFeatureScopeV2(true), page("v_intro"))
        waitFor("answered poll") { again.uiState.value.isTally }
        assertTrue(again.uiState.value.options[1].isSelected)
    }

    @Test
    fun aCorruptStoredPollListIsDroppedAndThePollShowsUnanswered() {
        // commit() writes synchronously, so the malformed value is already stored before the
        // page's KeyValueStorage reads it.
        prefs.edit().putString("polls_interacted", "not json").commit()
        val poll = vm<PollViewModelForVideoV2>(videoPollFeatureScopeV2(true), page("v_intro"))
        waitFor("poll shown") { poll.uiState.value.isVisible }
        assertEquals(false, poll.uiState.value.isTally)
        assertTrue(poll.uiState.value.options.none { it.isSelected })
    }

    @Test
    fun aQuestionTakesAnAnswerAndSendsItAndOffersItsTermsLink() {
        val q = vm<QuestionViewModelForVideoV2>(questionForVideoFeatureScopeV2(), page("v_city"))
        val actions = mutableListOf<QuestionUiAction>()
        // Actions are collected on MainScope, so they arrive only while waitFor is idling the main
        // looper.
        MainScope().launch { q.uiAction.collect { actions += it } }
        waitFor("question shown") { q.uiState.value.isVisible }
        // Leading and trailing spaces are expected to be trimmed from the answer kept in the
        // state.
        q.onAnswerChanged("  More pasta ")
        assertEquals("More pasta", q.uiState.value.answer)
        // Two submit clicks are needed before the question reports sent; on v_recipe the same two
        // clicks lead to the email step instead.
        q.onSubmitClicked(); q.onSubmitClicked()
        waitFor("sent") { q.uiState.value.isSent }
        assertTrue(actions.any { it is QuestionUiAction.NotifyQuestionAnswered && it.payload.answer == "More pasta" })
        waitFor("hidden after the thanks") { !q.uiState.value.isVisible }
        q.onQuestionTermsAndConditionsClicked("https://shop.example.com/terms", "p")
        waitFor("terms") { actions.any { it is QuestionUiAction.OpenTermsAndConditions } }
    }

    @Test
    fun anEmailStepRejectsABadEmailAndARepeatedAnswerReachesTheErrorState() {
        val page = page("v_recipe")
        val q = vm<QuestionViewModelForVideoV2>(questionForVideoFeatureScopeV2(), page)
        waitFor("question shown") { q.uiState.value.isVisible }
        q.onAnswerChanged("Soup"); q.onSubmitClicked(); q.onSubmitClicked()
        // Asserted without waiting: reaching the email step and rejecting a malformed address are
        // expected to happen synchronously in the view model.
        assertTrue(q.uiState.value.isAddingEmail)
        q.onEmailChanged("not-an-email"); q.onSubmitClicked()
        assertEquals(ErrorType.INVALID_EMAIL, q.uiState.value.isErrorType)
        // All three of a valid address, accepted terms and a submit are needed before anything is
        // sent.
        q.onEmailChanged("a@b.co"); q.onTermsAcceptanceChanged(true); q.onSubmitClicked()
        waitFor("sent") { q.uiState.value.isSent }
        // The same guest again with its store cleared: the server refuses it.
        prefs.edit().clear().commit()
        val other = vm<QuestionViewModelForVideoV2>(questionForVideoFeatureScopeV2(), page("v_recipe"))
        waitFor("shown again") { other.uiState.value.isVisible }
        other.onAnswerChanged("Soup"); other.onSubmitClicked(); other.onSubmitClicked()
        other.onEmailChanged("a@b.co"); other.onTermsAcceptanceChanged(true); other.onSubmitClicked()
        // With no local record left, the second page submits again and must surface the server's
        // refusal as ALREADY_ANSWERED.
        waitFor("error") { other.uiState.value.isError }
        assertEquals(ErrorType.ALREADY_ANSWERED, other.uiState.value.isErrorType)
    }

    @Test
    fun theV1QuestionKeepsSendDisabledForAnEmptyAnswer() {
        val q = vm<QuestionViewModelV1>(questionFeatureScopeV1(), page("v_city"))
        waitFor("question shown") { q.uiState.value.isVisible }
        q.onKeyboardVisibilityChanged(true)
        // A whitespace-only answer counts as empty, so send stays disabled until the answer has a
        // non-blank character.
        q.onAnswerChanged("   ")
        assertEquals(false, q.uiState.value.isSendEnable)
        q.onAnswerChanged("Yes")
        assertTrue(q.uiState.value.isSendEnable)
        q.onSendClicked()
        waitFor("thanks") { q.uiState.value.isCollapsed }
    }

    @Test
    fun aGatedVideoRefusesAWrongCodeAndOpensWithTheRightOne() {
        val gate = vm<GatewayViewModel>(gatewayFeatureScope, page("v_product"))
        assertEquals(UiState.Locked(isPip = false), gate.uiState.value)
        // An empty code is expected to be refused at once, with no waiting.
        gate.onEnterClicked("")
        assertEquals(UiState.Error.WrongPassword, gate.uiState.value)
        gate.onEnterClicked("0000")
        waitFor("refused") { gate.uiState.value == UiState.Error.WrongPassword }
        gate.onEnterClicked("4321")
        // wasUnlockedBefore is false because this page had never been opened before.
        waitFor("opened") { gate.uiState.value == UiState.Unlocked(wasUnlockedBefore = false) }
    }

    @Test
    fun aTriviaGiveawayTakesItsAnswersOnceAndAFailedSubmitIsAFailure() = runBlocking {
        val service = page("v_intro").provideOrNull<TriviaGiveawayInteractionService>(
            createKey("", TriviaGiveawayInteractionService::class.java), ParametersHolder())!!
        val answers = listOf(SendAnswer("q1", "Blue"), SendAnswer("q2", "Four"))
        assertTrue(service.submitInteraction("trivia_colors", answers, "a@b.co", "Ann") is Trivia.Success)
        assertEquals(Trivia.AlreadyAnswered,
            service.submitInteraction("trivia_colors", answers, "a@b.co", "Ann"))
        assertTrue(service.submitInteraction("nope", answers, "a@b.co", "Ann") is Trivia.Failure)
    }

}
