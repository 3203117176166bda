package com.zendevia.player.pager

import com.zendevia.common.NetworkMonitor
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import com.zendevia.feed.feedServiceScopedModule
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerFeedElementRepositoryResult
import com.zendevia.player.pager.internal.lazy.LazyLoader
import com.zendevia.standin.backend.BackendServer
import com.zendevia.viewoptions.BaseOption
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class FeedElementRepositoryDiTest {
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    /** Hands out the whole feed; the pager's own lazy loader also needs the ad service. */
    private class WholeFeed(val feed: FeedRepository) : LazyLoader {
        override suspend fun loadFirstFeedElements(originIndex: Int): List<FeedElement> {
            while (feed.getMoreFeedElements() is FeedResult.Success) Unit
            return feed.feedElements.value.drop(originIndex)
        }
        override suspend fun loadNextFeedElement(): FeedElement? = null
    }

    private fun repository(playlistId: String): PlayerFeedElementRepository {
        val options = ViewOptions.Builder().baseOption(
            BaseOption.Builder().feedResource(FeedResource.Playlist("demo_channel", playlistId)).build()
        ).build()
        val network = object : NetworkMonitor { override val networkAvailableStateFlow = MutableStateFlow(true) }
        val diScope = scope {
            module { singleProvide<ViewOptions> { options } }
            module(FeedViewDataScopedModule)
            module(feedServiceScopedModule)
            module {
                singleProvide<NetworkMonitor> { network }
                singleProvide<LazyLoader> { WholeFeed(provide()) }
                PlayerPagerFeatureScopedModuleDefinition.invoke(this)
            }
        }
        return diScope.provide()
    }

    @Test
    fun yieldsTheDataFileItemsInOrder() = runBlocking {
        val repository = repository("demo_playlist")
        assertEquals(PlayerFeedElementRepositoryResult.Success, repository.loadFirstFeedElements(0))
        val ids = listOf("v_intro", "v_city", "v_recipe", "v_product", "v_dance")
        assertEquals(ids, repository.feedElementsFlow.value.map { it.id })
    }

    @Test
    fun aBadFeedIdYieldsTheEmptyFeedError() = runBlocking {
        val result = repository("no_such_playlist").loadFirstFeedElements(0)
        assertEquals(PlayerFeedElementRepositoryResult.Error.EmptyFeed, result)
    }
}
