package com.zendevia.player.pager

import android.os.Looper
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.common.*
import com.zendevia.di.functions.scope
import com.zendevia.feed.*
import com.zendevia.feed.websocket.FeedWebSocketService
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerFeedElementRepositoryResult
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.player.pager.internal.log.PlayerFeedElementRepositoryLogger
import com.zendevia.standin.backend.BackendServer
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class FeedElementRepositoryDiTest {
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    /** The whole feed (the pager's own lazy loader needs the ad service). */
    private class WholeFeed(val feed: FeedRepository) : LazyLoader {
        override suspend fun loadFirstFeedElements(originIndex: Int): List<FeedElement> {
            while (feed.getMoreFeedElements() is FeedResult.Success) Unit
            return feed.feedElements.value.drop(originIndex)
        }
        override suspend fun loadNextFeedElement(): FeedElement? = null
    }

    private fun repository(playlistId: String): PlayerFeedElementRepository {
        val resource = FeedResource.Playlist("demo_channel", playlistId)
        val options = ViewOptions.Builder().baseOption(BaseOption.Builder().feedResource(resource).build()).build()
        val diScope = scope {
            module { singleProvide<ViewOptions> { options } }
            module(FeedViewDataScopedModule)
            module(feedServiceScopedModule)
            module {
                // PlayerPagerFeatureScopedModuleDefinition's bindings, less the ad service's.
                singleProvide<FeedLogger>("FEED_WEB_SOCKET_LOGGER_QUALIFIER", PlayerFeedLoggerProvider)
                singleProvide<FeedWebSocketService>(definition = FeedWebSocketServiceProvider(this))
                singleProvide<PlayerFeedElementRepositoryLogger> { PlayerFeedElementRepositoryLogger() }
                singleProvide<LazyLoader> { WholeFeed(provide()) }
                singleProvide<PlayerFeedElementRepository>(definition = PlayerFeedElementRepositoryProvider(this))
            }
        }
        return diScope.provideOrNull(createKey("", PlayerFeedElementRepository::class.java), ParametersHolder())!!
    }

    @Test
    fun yieldsTheDataFileItemsInOrder() = runBlocking {
        val repository = repository("demo_playlist")
        assertEquals(PlayerFeedElementRepositoryResult.Success, repository.loadFirstFeedElements(0))
        shadowOf(Looper.getMainLooper()).idle() // combined on the main thread
        val ids = repository.feedElementsFlow.value.map { it.id }
        assertEquals(listOf("v_intro", "v_city", "v_recipe", "v_product", "v_dance"), ids)
    }

    @Test
    fun aBadFeedIdYieldsTheEmptyFeedError() = runBlocking {
        val result = repository("no_such_playlist").loadFirstFeedElements(0)
        assertEquals(PlayerFeedElementRepositoryResult.Error.EmptyFeed, result)
    }
}
