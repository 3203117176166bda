/*
 * Exercises the livestream channel connector end to end for the "ls_live" feed element. Each test
 * builds one or more viewer DI scopes and connects each one's websocket controller. It then checks
 * what the chat, heart, viewer count, poll, product, question, giveaway and username data sources
 * report, talking to a backend server started for the test. JUnit creates a new test instance per
 * test, so every test gets its own server, which is stopped afterwards. Bodies run blocking under
 * a ten-second timeout, so a flow that never emits fails the test instead of hanging.
 */
package com.zendevia.channelconn

import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.LivestreamChatSendResult
import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.poll.LivestreamPollDataSource
import com.zendevia.channelconn.poll.LivestreamPollHighlightEvent
import com.zendevia.channelconn.poll.LivestreamPollInteractResult
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductHighlightEvent
import com.zendevia.channelconn.question.LivestreamQuestionDataSource
import com.zendevia.channelconn.question.LivestreamQuestionInteractResult
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameStorage
import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.zendevia.authentication.Authenticator
import com.zendevia.di.common.ParametersHolder
import com.zendevia.network.http.HttpClient
import com.zendevia.player.common.widget.giveaway.data.datastore.GiveawayAnsweredDataStore
import com.zendevia.player.common.widget.giveaway.domain.SendGiveawayAnswerResult
import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.player.common.widget.triviagiveaway.data.service.TriviaGiveawayInteractionService
import com.zendevia.player.common.widget.triviagiveaway.domain.SendTriviaGiveawayAnswerResult
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository.SendAnswer
import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data.GiveawayEventsRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data.TriviaGiveawayEventsRepositoryLiveImpl
import com.zendevia.player.common.widget.question.data.datastore.QuestionAnsweredDataStore
import com.zendevia.player.common.widget.question.domain.SendQuestionAnswerResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.data.QuestionEventsRepositoryLiveImpl
import com.zendevia.storage.KeyValueStorage
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.WebSocketListener
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.UUID

/**
 * The livestream channel of "ls_live", through the data sources of the live scope (and a live
 * repository for answers), against the backend stand-in.
 */
@RunWith(RobolectricTestRunner::class)
class LivestreamChannelTest {
    /**
     * Started when the test instance is constructed. Because JUnit builds a fresh instance per
     * test method, each test talks to its own server, which stop() shuts down afterwards.
     */
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    /**
     * Builds a new, separate viewer scope. The first module supplies the feed element id, a random
     * device id per call (so two viewers in one test differ) and a username storage preset to
     * name, which may be null. channelConnectorScopedModule is added after it.
     */
    private fun viewer(name: String?) = scope {
        module {
            singleProvide<String>("feedElementId") { "ls_live" }
            singleProvide<String>("DEVICE_ID_QUALIFIER") { UUID.randomUUID().toString() }
            singleProvide { LivestreamUsernameStorage().apply { setUsername(name) } }
        }
        module(channelConnectorScopedModule)
    }

    /**
     * Looks a type up under the empty qualifier with no parameters. The !! turns a missing binding
     * into a NullPointerException that fails the test, instead of returning null.
     */
    private inline fun <reified T> DiScope.get(): T = provideOrNull<T>(createKey("", T::class.java), ParametersHolder())!!

    /**
     * Connects the scope's websocket controller and fails the test unless the result is Success.
     * It returns the same scope so calls chain, as in viewer("ana").join().
     */
    private suspend fun DiScope.join(): DiScope = apply {
        assertEquals(LivestreamWebSocketConnectResult.Success, get<LivestreamWebSocketController>().connect())
    }

    /**
     * Every test body runs blocking inside a 10 000 ms timeout. A first() on a flow that never
     * emits ends in a timeout cancellation rather than a hung build.
     */
    private fun test(block: suspend CoroutineScope.() -> Unit) = runBlocking { withTimeout(10_000) { block() } }

    /** The host highlights one entity, as its console does. */
    private fun highlight(id: String, type: String) = server.livestreamChannels.push("ls_live", "highlight_entity", JsonObject().apply {
        // The payload is an entities array holding a single object with entity_id and entity_type.
        // It is pushed on the ls_live channel as a highlight_entity event.
        add("entities", JsonArray().apply { add(JsonObject().apply { addProperty("entity_id", id); addProperty("entity_type", type) }) })
    })

    /**
     * A getter, not a stored value, so each use creates a new KeyValueStorage over the Robolectric
     * application context.
     */
    private val storage get() = KeyValueStorage(RuntimeEnvironment.getApplication())

    /**
     * Wraps the scope's looked-up source, whose type is inferred from the constructor, in the live
     * trivia repository. It adds an interaction service with a random id, a new Authenticator and
     * HttpClient, and an answered store on a new storage.
     */
    private fun DiScope.trivia() = TriviaGiveawayEventsRepositoryLiveImpl(
        get(), TriviaGiveawayInteractionService(UUID.randomUUID().toString(), Authenticator(), HttpClient()), TriviaGiveawayAnsweredDataStore(storage),
    )

    @Test
    fun joinGetsInitialStateThenHostEvents() = test {
        val viewer = viewer("ana").join()
        val polls = viewer.get<LivestreamPollDataSource>()
        // The first emission of the initial polls lists exactly one poll, poll_size.
        assertEquals(listOf("poll_size"), polls.initialPollsFlow.first().map { it.id })
        // The first highlight event after joining must be a ResetEvent; the cast fails the test if
        // any other event arrives first.
        val reset = polls.pollHighlightEventFlow.first() as LivestreamPollHighlightEvent.ResetEvent
        assertEquals("poll_size", reset.highlightedPollEntity?.id)
        val products = viewer.get<LivestreamProductDataSource>()
        assertEquals(listOf("p_jacket", "p_pan"), products.productsFlow.first().map { it.id })
        // The data file's timeline highlights a second product.
        val pushed = products.productHighlightEventFlow.first { it is LivestreamProductHighlightEvent.SingleEvent.Highlighted }
        assertEquals(LivestreamEntity.ProductEntity("p_pan"), (pushed as LivestreamProductHighlightEvent.SingleEvent.Highlighted).productEntity)
    }

    @Test
    fun chatMessageReachesOtherViewer() = test {
        val ana = viewer("ana").join()
        val ben = viewer("ben").join()
        // Started UNDISPATCHED so ben's collector is subscribed to chatEventFlow before ana sends.
        // A dispatched start could let the message pass before collection begins.
        val received = async(start = CoroutineStart.UNDISPATCHED) { ben.get<LivestreamChatDataSource>().chatEventFlow.first() }
        val sent = ana.get<LivestreamChatDataSource>().sendChatMessage(UUID.randomUUID(), "Hi all")
        assertEquals(LivestreamChatSendResult.Success, sent)
        // The event carries the sender's name from ana's username storage, so ben sees "ana"
        // alongside the text.
        assertEquals("ana" to "Hi all", received.await().let { it.username to it.text })
    }

    @Test
    fun heartAndViewerCountUpdate() = test {
        val ana = viewer("ana").join()
        // filterNotNull skips null states, so first() waits for a real count. With only ana
        // joined, that count is 1.
        val count = ana.get<LivestreamViewerCountDataSource>().viewerCountEventFlow.filterNotNull()
        assertEquals(1, count.first().viewerCount)
        // Another viewer, with a plain socket: joins, then sends a heart.
        val socket = OkHttpClient().newWebSocket(
            Request.Builder().url(server.baseUrl + "/api/live_streams/ls_live/channel").build(), object : WebSocketListener() {}
        )
        // The raw join frame uses the channel's ref, type and payload envelope. Waiting until the
        // count reaches 2 ensures the join is processed before the heart frame is sent.
        socket.send("""{"ref":"1","type":"join","payload":{"guest_id":"g2","username":"ben"}}""")
        count.first { it.viewerCount == 2 }
        socket.send("""{"ref":"2","type":"heart","payload":{"count":1}}""")
        // Skips heart events with an empty batch. The batch is the single heart just sent, and the
        // total is checked as 41.
        val heart = ana.get<LivestreamHeartDataSource>().heartEventFlow.filterNotNull().first { it.batchCount > 0 }
        assertEquals(1 to 41, heart.batchCount to heart.totalCount)
        // Closes the plain socket with the normal closure code 1000.
        socket.close(1000, null)
    }

    @Test
    fun pollVoteReturnsTally() = test {
        val polls = viewer("ana").join().get<LivestreamPollDataSource>()
        assertEquals(LivestreamPollInteractResult.Success, polls.pollInteract("poll_size", "M"))
        // The vote is answered by a Highlighted event whose poll entity carries a tally. After
        // this single vote, option M and the total are both 1.
        val event = polls.pollHighlightEventFlow.first { it is LivestreamPollHighlightEvent.SingleEvent.Highlighted }
        val tally = ((event as LivestreamPollHighlightEvent.SingleEvent.Highlighted).pollEntity as LivestreamEntity.PollEntity).tally!!
        assertEquals(1 to 1, tally.optionTally["M"] to tally.total)
    }

    @Test
    fun secondAnswerIsAlreadyResponded() = test {
        val source = viewer("ana").join().get<LivestreamQuestionDataSource>()
        val store = QuestionAnsweredDataStore(KeyValueStorage(RuntimeEnvironment.getApplication()))
        // The live repository sends through the scope's question source and keeps answered state
        // in a store over a new KeyValueStorage.
        val questions = QuestionEventsRepositoryLiveImpl(source, store)
        assertEquals(SendQuestionAnswerResult.Success, questions.sendQuestionAnswer("question_visit", "Boots", null))
        // The repository reports the repeat answer as AlreadyAnswered. Calling the data source
        // directly instead yields UnknownError carrying the message "Already responded".
        assertEquals(SendQuestionAnswerResult.AlreadyAnswered, questions.sendQuestionAnswer("question_visit", "Hats", null))
        assertEquals(
            LivestreamQuestionInteractResult.Failure.UnknownError("Already responded"),
            source.questionInteract("question_visit", "Socks", null),
        )
    }

    @Test
    fun aTriviaGiveawayHighlightedWithoutWinnersIsOpenForAViewerWhoJoins() = test {
        // The highlight is pushed before the viewer joins, so the trivia state must come from what
        // joining delivers. The first observed event must be a Reset.
        highlight("trivia_colors", "trivia_giveaway")
        val reset = viewer("ana").join().trivia().observeEvents().first() as TriviaGiveawayEvent.Reset
        // The message argument prints the pinned giveaway if the assertion fails.
        assertTrue("${reset.pinnedGiveaway}", reset.pinnedGiveaway is TriviaGiveawayEvent.TriviaGiveaway.Launched)
    }

    @Test
    fun aRefusedTriviaEntryLeavesTheGiveawayOpen() = test {
        val trivia = viewer("ana").join().trivia()
        val answers = listOf(SendAnswer("q1", "Blue"), SendAnswer("q2", "Four"))
        // An entry whose third argument is an empty string comes back Failed.
        assertTrue(trivia.sendTriviaGiveawayAnswer("trivia_colors", answers, "", "Ann") is SendTriviaGiveawayAnswerResult.Failed)
        // The collector is subscribed UNDISPATCHED before the highlight is pushed, so the
        // resulting event cannot be missed. Launched shows the refused entry left the giveaway
        // open.
        val event = async(start = CoroutineStart.UNDISPATCHED) { trivia.observeEvents().first { it is TriviaGiveawayEvent.TriviaGiveaway } }
        highlight("trivia_colors", "trivia_giveaway")
        assertTrue("${event.await()}", event.await() is TriviaGiveawayEvent.TriviaGiveaway.Launched)
    }

    @Test
    fun aRefusedGiveawayEntryLeavesTheGiveawayOpen() = test {
        // The live giveaway repository takes the scope's looked-up source, with its type inferred,
        // and an answered store on a new storage.
        val giveaways = GiveawayEventsRepositoryLiveImpl(viewer("ana").join().get(), GiveawayAnsweredDataStore(storage))
        assertTrue(giveaways.sendGiveawayAnswer("giveaway_jacket", "", "Ann") is SendGiveawayAnswerResult.Failed)
        // Subscribed before the highlight below, for the same reason as in the trivia test.
        val event = async(start = CoroutineStart.UNDISPATCHED) { giveaways.observeEvents().first { it is GiveawayEvent.Giveaway } }
        highlight("giveaway_jacket", "giveaway")
        assertTrue("${event.await()}", event.await() is GiveawayEvent.Giveaway.Launched)
    }

    @Test
    fun lostConnectionGivesNoConnection() = test {
        val viewer = viewer("ana").join()
        // Stopping the server drops the viewer's socket. Sending is then retried every 100 ms
        // until the chat source returns NoConnection, after which a fresh connect also fails with
        // NoConnectionError.
        server.stop()
        val chat = viewer.get<LivestreamChatDataSource>()
        while (chat.sendChatMessage(UUID.randomUUID(), "still there?") != LivestreamChatSendResult.Failure.NoConnection) delay(100)
        assertEquals(LivestreamWebSocketConnectResult.Failure.NoConnectionError, viewer.get<LivestreamWebSocketController>().connect())
    }

    @Test
    fun usernameChangeReconnectsUnderNewName() = test {
        val ana = viewer("ana").join()
        // filterNotNull skips empty states; the first real event names "ana".
        val names = ana.get<LivestreamUsernameDataSource>().usernameEventFlow.filterNotNull()
        assertEquals("ana", names.first().username)
        // As the live screen does on a customized name: store it, drop the socket, connect again.
        ana.get<LivestreamUsernameStorage>().setUsername("anna")
        val controller = ana.get<LivestreamWebSocketController>()
        assertEquals(LivestreamWebSocketDisconnectResult.Success, controller.disconnect())
        ana.join()
        // Skips the earlier "ana" event. The reconnect's event reports "anna" with isSame true.
        val name = names.first { it.username != "ana" }
        assertTrue(name.isSame)
        assertEquals("anna", name.username)
    }
}
