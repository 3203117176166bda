package com.zendevia.player.pager.internal.lazy

import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.feed.isAd
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

/**
 * Hands out the feed's elements with ad items placed between them as the ad settings say: after
 * offset regular elements (the origin counting as the first), then after every interval ones.
 * - [InVideoPagerAdSettings.Interstitial.Fwai]: an ad of the settings' tag between two elements.
 * - [InVideoPagerAdSettings.Interstitial.Ima]: an ad before the next video (none before a
 *   livestream; the ad then waits for the next video).
 * - [InVideoPagerAdSettings.PreRollIma]: an ad before the origin element, then its interstitial
 *   settings (none: no further ads).
 * - no settings: no ads.
 * An ad item is an element of its own; the element it stands before still follows it.
 */
internal class LazyLoaderImpl(
    private val firstNextItemSize: Int,
    private val feedRepository: FeedRepository,
    private val adsRepository: AdsRepository,
    private val adSettingsRepository: AdSettingsRepository,
) : LazyLoader {

    private val mutex = Mutex()
    private val firstAdWasInserted: AtomicBoolean = AtomicBoolean(false)
    private val currentIndex: AtomicInteger = AtomicInteger(-1)
    private val entireFeed: MutableList<FeedElement>  = mutableListOf()
    private val lastRegularElementsInserted: AtomicInteger = AtomicInteger(-1)

    private val regularFeeds: List<FeedElement>
        get() = feedRepository.feedElements.value

    private val next: FeedElement?
        get() {
            // Reading this property has side effects: it counts one more regular element since the
            // last ad and advances currentIndex, so each read moves one step forward. Past the end
            // of the loaded elements it stays put, so no element is skipped once more are loaded.
            val element = regularFeeds.getOrNull(currentIndex.get() + 1) ?: return null
            currentIndex.incrementAndGet()
            lastRegularElementsInserted.incrementAndGet()
            return element
        }

    private val current: FeedElement?
        get() = regularFeeds.getOrNull(currentIndex.get())

    /**
     * The origin element, after a pre-roll ad when the settings are PreRollIma and the ad service
     * has one. The origin counts as the first regular element shown (after the pre-roll ad, if
     * any), so with an offset of 3 an ad follows the origin and the next two elements.
     */
    private suspend fun originalFeedElements(): List<FeedElement> {
        val origin = current ?: return emptyList()
        lastRegularElementsInserted.set(1)
        val preRollAd = if (adSettings() is InVideoPagerAdSettings.PreRollIma) {
            adsRepository.createPreRollBeforeVideoAdFrom(origin)
        } else null
        // After a pre-roll ad the interval applies, not the offset.
        if (preRollAd != null) firstAdWasInserted.set(true)
        return listOfNotNull(preRollAd, origin)
    }

    private suspend fun fetchMoreFeedElements(): Boolean {
        var endOfFeeds = false
        do {
            val result = feedRepository.getMoreFeedElements()
            val fetchedElements = when (result) {
                is FeedResult.EndOfFeed -> {
                    endOfFeeds = true
                    emptyList()
                }
                is FeedResult.Error -> {
                    emptyList()
                }
                is FeedResult.Success -> {
                    notRepeatedFeedElements()
                }
            }
        } while (result is FeedResult.Success && fetchedElements.isEmpty())
        // True only when the repository reported EndOfFeed.
        return endOfFeeds
    }

    // Elements whose id occurs exactly once among the repository feed and the non-ad elements already loaded
    private fun notRepeatedFeedElements(): List<FeedElement> {
        val allFeedElements = feedRepository.feedElements.value + entireFeed.filterNot { it.isAd() }
        val grouped = allFeedElements.groupBy { it.id }
        val notRepeated = grouped.filter { it.value.size == 1 }
        return notRepeated.flatMap { it.value }
    }

    override suspend fun loadFirstFeedElements(originIndex: Int): List<FeedElement> {
        // An origin outside the regular feed yields nothing and leaves currentIndex unchanged.
        if (originIndex < 0 || originIndex >= regularFeeds.size) return emptyList()

        currentIndex.set(originIndex)

        val elementsBeforeOrigin = regularFeeds.subList(0, originIndex)

        val originalElements = originalFeedElements()
        val nextElements = mutableListOf<FeedElement>()

        // May return fewer than firstNextItemSize elements when the feed runs out.
        repeat(firstNextItemSize) {
            val next = loadNextFeedElement()
            if (next != null) nextElements.add(next)
        }

        // With a pre-roll ad, the ad takes the origin's index and the origin follows it.
        return elementsBeforeOrigin + originalElements + nextElements
    }

    override suspend fun loadNextFeedElement(): FeedElement? {
        return mutex.withLock {
            // Fetches ahead once within 5 of the end; for example, index 15 of 20 elements
            // triggers a fetch.
            val endOfFeeds = if (currentIndex.get() + LOAD_MORE_THRESHOLD >= regularFeeds.size) {
                fetchMoreFeedElements()
            } else false

            // Null only when no more can be fetched and the last regular element has already been
            // handed out.
            if(endOfFeeds && currentIndex.get() >= regularFeeds.lastIndex) return@withLock null

            val nextFeedElement = when (val settings = adSettings()) {
                is InVideoPagerAdSettings.Interstitial -> nextFeedElement(settings)
                is InVideoPagerAdSettings.PreRollIma -> {
                    settings.interstitialAdSettings?.let { interstitialAdSettings ->
                        nextFeedElement(interstitialAdSettings)
                    } ?: next
                }
                null -> next
            }

            // Ads are recorded too; notRepeatedFeedElements leaves them out.
            nextFeedElement?.let { entireFeed.add(it) }
            nextFeedElement
        }
    }

    private suspend fun nextFeedElement(settings: InVideoPagerAdSettings.Interstitial): FeedElement? {
        if (!shouldInsertAd()) return next
        val ad = when (settings) {
            is InVideoPagerAdSettings.Interstitial.Fwai -> adsRepository.createBetweenVideoAdFrom(settings.adTag)
            // Only a video gets an ad before it; the cursor stays, so the video follows the ad.
            is InVideoPagerAdSettings.Interstitial.Ima ->
                (regularFeeds.getOrNull(currentIndex.get() + 1) as? Video)?.let {
                    adsRepository.createBeforeVideoAdFrom(it)
                }
        } ?: return next
        // Resetting to 0 means the next ad comes after interval regular elements.
        lastRegularElementsInserted.set(0)
        firstAdWasInserted.set(true)
        return ad
    }

    private suspend fun shouldInsertAd(): Boolean {
        val lastRegularInserted = lastRegularElementsInserted.get()
        return lastRegularInserted >= interval()
    }

    private suspend fun adSettings(): InVideoPagerAdSettings? {
        return adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings
    }

    // The offset applies until the first ad has been inserted, the interval afterwards; a PreRollIma
    // without its own falls back to its interstitial settings'. At least 1, so no ad follows an ad.
    private suspend fun interval(): Int {
        val settings = adSettings()
        val inner = (settings as? InVideoPagerAdSettings.PreRollIma)?.interstitialAdSettings
        val count = if (!firstAdWasInserted.get()) {
            settings?.offset ?: inner?.offset
        } else {
            settings?.interval ?: inner?.interval
        }
        return (count ?: 0).coerceAtLeast(1)
    }

    companion object {

        private const val LOAD_MORE_THRESHOLD = 5

    }
}
