/*
 * Builds a LazyLoader through the pager's DI wiring over a local backend and checks where ad
 * elements land among the five playlist videos. loader assembles a scope with the given
 * ViewOptions, a FeedRepositoryImpl with two items a page, and the ads module. It then asks the
 * scope for the LazyLoader and runs the feed's first load before handing the loader out. Each test
 * reads the opening elements with loadFirstFeedElements and the remainder by calling
 * loadNextFeedElement until it returns null. Ads are labelled with an AD: prefix for comparison.
 */
package com.zendevia.player.pager.internal.lazy

import com.zendevia.ads.adsServiceScopedModule
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.ad.InVideoPagerAdSettings.Interstitial
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.FeedResource
import com.zendevia.common.feed.Video
import com.zendevia.common.video.Badge
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedRepositoryImpl
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.LazyLoaderProvider
import com.zendevia.standin.backend.BackendServer
import com.zendevia.viewoptions.AdOption
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Where LazyLoaderImpl puts the ad items of the ad service stand-in, over the backend stand-in. */
@RunWith(RobolectricTestRunner::class)
class LazyLoaderAdsTest {
    /**
     * One local server per test instance, stopped after each test by stop.
     */
    private val server = BackendServer.startLocal()

    @After
    fun stop() = server.stop()

    /**
     * Wraps the loader so that rest can be an extension on this type alone.
     */
    private class Loader(val lazy: LazyLoader)

    /** The pager's wiring: the playlist v_intro, v_city, v_recipe, v_product, v_dance, 2 a page. */
    private fun loader(ads: InVideoPagerAdSettings?): Loader {
        val options = ViewOptions.Builder().adOption(AdOption(ads)).build()
        val feed = FeedRepositoryImpl(FeedResource.Playlist("demo_channel", "demo_playlist"), HttpClient(), pageSize = 2)
        val diScope = scope {
            module {
                singleProvide<ViewOptions> { options }
                singleProvide<FeedRepository> { feed }
            }
            module(adsServiceScopedModule)
            module { singleProvide<LazyLoader>(definition = LazyLoaderProvider(this)) }
        }
        // The result of provideOrNull is unwrapped with !!, so a missing binding fails the test
        // here.
        val lazy: LazyLoader = diScope.provideOrNull(createKey("", LazyLoader::class.java), ParametersHolder())!!
        runBlocking { feed.getFeedElements() }
        return Loader(lazy)
    }

    private fun FeedElement.label() = if (elementIsAd) "AD:$id" else id

    /** The elements handed out one by one until the loader has no more. */
    private fun Loader.rest(): List<FeedElement> =
        generateSequence { runBlocking { lazy.loadNextFeedElement() } }.toList()

    @Test
    fun betweenVideoAdsFollowTheOffsetThenTheInterval() = runBlocking {
        val loader = loader(Interstitial.Fwai("demo_ads", offset = 2, interval = 2))
        val first = loader.lazy.loadFirstFeedElements(1)
        // With offset 2 and interval 2, the first ad follows v_recipe, and the rest holds no
        // second ad before the list ends.
        assertEquals(listOf("v_intro", "v_city", "v_recipe", "AD:ad_sneakers"), first.map { it.label() })
        assertEquals(listOf("v_product", "v_dance"), loader.rest().map { it.label() })

        val ad = first.last() as Video
        assertEquals(Badge.AD, ad.badge)
        assertEquals("Sneakers at half price this week", ad.caption)
        assertTrue(ad.playbackUrl!!.startsWith(server.baseUrl + "/media/"))
        // The ad comes back as a Video with the AD badge, the ad's caption and a media URL on the
        // local server, and its elementId differs from its id.
        assertNotEquals(ad.id, ad.elementId)
    }

    @Test
    fun withoutAdSettingsNoAdAppears() = runBlocking {
        val loader = loader(null)
        val all = loader.lazy.loadFirstFeedElements(0) + loader.rest()
        assertEquals(listOf("v_intro", "v_city", "v_recipe", "v_product", "v_dance"), all.map { it.label() })
    }

    @Test
    fun anUnknownAdTagGivesNoAd() = runBlocking {
        val loader = loader(Interstitial.Fwai("no_such_tag", offset = 1, interval = 1))
        val all = loader.lazy.loadFirstFeedElements(0) + loader.rest()
        // An unknown tag still yields all five videos and no ad at all.
        assertEquals(5, all.size)
        assertTrue(all.none { it.elementIsAd })
    }

    @Test
    fun preRollAdComesBeforeTheOriginAndImaAdsBeforeVideos() = runBlocking {
        val loader = loader(InVideoPagerAdSettings.PreRollIma(Interstitial.Ima("demo_ads"), interval = 2))
        val first = loader.lazy.loadFirstFeedElements(0)
        // The pre-roll ad precedes v_intro, and with interval 2 an IMA ad stands after two videos,
        // before v_recipe.
        assertEquals(listOf("AD:ad_sneakers", "v_intro", "v_city", "AD:ad_coffee"), first.map { it.label() })
        assertTrue(first[0].elementId.endsWith("preroll:v_intro"))
        // An IMA ad's elementId ends with before: and the id of the video it precedes.
        assertTrue(first[3].elementId.endsWith("before:v_recipe"))
        // The video the ad stands before follows it.
        assertEquals(listOf("v_recipe", "v_product", "AD:ad_sneakers", "v_dance"), loader.rest().map { it.label() })
    }
}
