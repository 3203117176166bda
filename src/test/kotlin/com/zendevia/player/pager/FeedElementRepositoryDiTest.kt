/*
 * Builds a PlayerFeedElementRepository from DI modules alone, with ViewOptions pointing at a
 * playlist on the local backend. The repository is resolved by class under an empty qualifier from
 * a scope used without bindDi. The tests run its suspend loaders under runBlocking. The element
 * list is read from feedElementsFlow only after the main looper has been idled.
 */
package com.zendevia.player.pager

import android.os.Looper
import com.zendevia.ads.adsServiceScopedModule
import com.zendevia.common.feed.FeedResource
import com.zendevia.di.common.*
import com.zendevia.di.functions.scope
import com.zendevia.feed.*
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.common.PlayerFeedElementRepositoryResult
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
    /**
     * JUnit makes a new instance per test method, so each test starts and stops its own server.
     */
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    /**
     * Only the playlist id varies between calls; the channel is always demo_channel.
     */
    private fun repository(playlistId: String): PlayerFeedElementRepository {
        val resource = FeedResource.Playlist("demo_channel", playlistId)
        val options = ViewOptions.Builder().baseOption(BaseOption.Builder().feedResource(resource).build()).build()
        val diScope = scope {
            module { singleProvide<ViewOptions> { options } }
            module(feedViewDataScopedModule)
            module(feedServiceScopedModule)
            module(adsServiceScopedModule)
            module(playerPagerFeatureScopedModule)
        }
        return diScope.provideOrNull(createKey("", PlayerFeedElementRepository::class.java), ParametersHolder())!!
    }

    @Test
    fun yieldsTheDataFileItemsInOrder() = runBlocking {
        val repository = repository("demo_playlist")
        assertEquals(PlayerFeedElementRepositoryResult.Success, repository.loadFirstFeedElements(0))
        repeat(3) { repository.loadNextFeedElement() } // one past the end appends nothing
        shadowOf(Looper.getMainLooper()).idle() // combined on the main thread
        val ids = repository.feedElementsFlow.value.map { it.id }
        // The five ids of the data file are expected exactly once each, in file order.
        assertEquals(listOf("v_intro", "v_city", "v_recipe", "v_product", "v_dance"), ids)
    }

    @Test
    fun aBadFeedIdYieldsTheEmptyFeedError() = runBlocking {
        // An unknown playlist is expected to map to EmptyFeed rather than to any other error.
        val result = repository("no_such_playlist").loadFirstFeedElements(0)
        assertEquals(PlayerFeedElementRepositoryResult.Error.EmptyFeed, result)
    }
}
