/*
 * Builds the replay repositories by hand over one HttpClient and one Gson, and points them all at
 * a locally started backend. It then moves the playback position through
 * ProceedReplayEventsPositionUseCase. The same actions repository feeds chat, highlights, polls
 * and both use cases. The same details repository feeds messages, chat and polls, so each one
 * reads a single shared state. The caches are loaded first, and all three flows are subscribed
 * before the position moves, so no released event can be missed.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.google.gson.Gson
import com.google.gson.GsonBuilder
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.poll.data.datastore.PollInteractedDataStore
import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import com.zendevia.storage.KeyValueStorage
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.details.data.LivestreamDetailsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.LivestreamDetailsApi
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.mapper.LivestreamDetailMapper
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayPrivateMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.LoadReplayCachesUseCase
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.usecase.ProceedReplayEventsPositionUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.ChatMessagesRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.poll.data.PollEventsRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.data.HighlightProductEventsRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.player.pager.livestreamplayer.livestreamTypeAdapterFactories
import com.zendevia.standin.backend.BackendServer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/**
 * The replay item's chat, highlighted product and poll come back in step with the video: wired as
 * the replay scope's providers wire them (details, actions and messages from the stand-in), the
 * chat messages at 0.2 s and 1.2 s and the jacket highlighted at 1.0 s are released once the
 * position passes 1.5 s, and the poll highlighted at 2.0 s (shown ended, as a replay cannot vote)
 * once it passes 2.2 s.
 */
@RunWith(RobolectricTestRunner::class)
class ReplayChatAndProductTimelineTest {
    /**
     * Each test gets a new server, because JUnit 4 makes a new instance for every test method;
     * stop() shuts it down after the test.
     */
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    /**
     * The JUnit timeout bounds the whole method. The inner withTimeout bounds the coroutine work
     * at 20 s, so a flow that never emits fails with a timeout instead of hanging.
     */
    @Test(timeout = 60_000)
    fun chatAndHighlightFollowThePosition() = runBlocking<Unit> {
        withTimeout(20_000) {
            val http = HttpClient()
            // Folds each factory from livestreamTypeAdapterFactories into one GsonBuilder, in list
            // order. The details API then parses with the same adapter set the livestream module
            // provides.
            val gson = livestreamTypeAdapterFactories.fold(GsonBuilder()) { b, f -> b.registerTypeAdapterFactory(f) }.create()
            // This single details instance is passed to messages, chat and polls, so all of them
            // see the same ls_replay details.
            val details = LivestreamDetailsRepositoryImpl(
                api = LivestreamDetailsApi(http, gson),
                mapper = LivestreamDetailMapper(),
                streamableId = "ls_replay",
                coroutineScope = CoroutineScope(Dispatchers.IO),
            )
            // This single actions instance is what LoadReplayCachesUseCase fills and what
            // ProceedReplayEventsPositionUseCase advances. Chat, highlights and polls all read
            // from it.
            val actions = LivestreamReplayActionsRepositoryImpl("ls_replay", LivestreamReplayActionsApi(http))
            // Combines the general and private message APIs and reads livestream details from the
            // shared details repository.
            val messages = LivestreamReplayMessagesRepositoryImpl(
                guestId = "device",
                livestreamId = "ls_replay",
                apiGeneralMessage = LivestreamReplayMessagesApi(http),
                apiPrivateMessage = LivestreamReplayPrivateMessagesApi(http),
                detailRepository = details,
            )
            val chat = ChatMessagesRepositoryReplayImpl(messages, actions, details)
            val highlights = HighlightProductEventsRepositoryReplayImpl(actions)
            // observeEvents() is called once and its flow is collected below. The interacted-poll
            // store sits on the Robolectric application's key-value storage.
            val polls = PollEventsRepositoryReplayImpl(
                streamableId = "ls_replay",
                livestreamDetailsRepository = details,
                pollInteractedDataStore = PollInteractedDataStore(
                    KeyValueStorage(RuntimeEnvironment.getApplication()), Gson(), PlayerLogger("Poll"),
                ),
                replayActionsRepository = actions,
                logger = LivestreamLogger("Replay", "Poll"),
            ).observeEvents()

            // Success here gates the rest of the test, because the proceed calls below act on what
            // this load put into the actions and messages repositories.
            assertEquals(LoadReplayCachesUseCase.Result.Success, LoadReplayCachesUseCase(actions, messages)())
            // first() suspends until chatEnabledFlow emits, and that first value must be true for
            // this item.
            assertEquals(true, chat.chatEnabledFlow.first())

            // UNDISPATCHED runs each collector at once, up to its first suspension, so all three
            // are subscribed before proceed runs. A default start would only queue them on
            // runBlocking's single thread, behind the proceed calls. take(2) ends the collection
            // after two messages.
            val chatMessages = async(start = CoroutineStart.UNDISPATCHED) { chat.chatMessagesFlow.take(2).toList() }
            val highlight = async(start = CoroutineStart.UNDISPATCHED) { highlights.highlightProductEventsFlow.first() }
            val poll = async(start = CoroutineStart.UNDISPATCHED) { polls.first() }
            val proceed = ProceedReplayEventsPositionUseCase(actions, messages)
            proceed(100) // nothing is due yet
            // Moving from 100 to 1,500 ms crosses 200, 1,000 and 1,200 ms but not 2,000 ms. Chat
            // and highlight can therefore complete while the poll keeps waiting.
            proceed(1_500)

            assertEquals(listOf("First!", "Here is the jacket"), chatMessages.await().map { it.messageText })
            // The cast throws if the first highlight event is of any other kind, which fails the
            // test.
            val highlighted = highlight.await() as HighlightProductEvent.SingleProduct.Highlighted
            assertEquals("p_jacket", highlighted.product.id)
            // isCompleted is read without waiting, so this checks that nothing reached the poll
            // flow at 1,500 ms.
            assertTrue(!poll.isCompleted)

            // 2,200 ms passes the poll's 2,000 ms mark, so its first event now arrives and must be
            // the Ended form.
            proceed(2_200)
            assertEquals("poll_color", (poll.await() as PollEvent.Poll.Ended).poll.id)
        }
    }
}
