package com.zendevia.player.pager.internal.lazy

import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.isAd
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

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
            // last ad and advances currentIndex, so each read moves one step forward.
            lastRegularElementsInserted.incrementAndGet()
            return regularFeeds.getOrNull(currentIndex.incrementAndGet())
        }

    private val current: FeedElement?
        get() = regularFeeds.getOrNull(currentIndex.get())

    private val originalFeedElement: FeedElement?
        get() {
            // The origin element counts as the first regular element shown, so with an offset of 3
            // an ad follows the origin and the next two elements.
            lastRegularElementsInserted.set(1)
            return current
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

        val originalElement = originalFeedElement
        val nextElements = mutableListOf<FeedElement>()

        // May return fewer than firstNextItemSize elements when the feed runs out.
        repeat(firstNextItemSize) {
            val next = loadNextFeedElement()
            if (next != null) nextElements.add(next)
        }

        return (elementsBeforeOrigin + listOf(originalElement) + nextElements).filterNotNull()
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
                is InVideoPagerAdSettings.Interstitial.Fwai -> nextFeedElement(settings)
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
        return when (settings) {
            is InVideoPagerAdSettings.Interstitial.Fwai -> {
                if (shouldInsertAd()) {
                    val adFeedElement = adsRepository.createBetweenVideoAdFrom(settings.adTag)
                        ?: return next

                    // Resetting to 0 means the next ad comes after interval regular elements.
                    lastRegularElementsInserted.set(0)
                    firstAdWasInserted.set(true)
                    return adFeedElement
                }

                next
            }
        }
    }

    private suspend fun shouldInsertAd(): Boolean {
        val lastRegularInserted = lastRegularElementsInserted.get()
        return lastRegularInserted >= interval()
    }

    private suspend fun adSettings(): InVideoPagerAdSettings? {
        return adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings
    }

    // The offset applies until the first ad has been inserted, the interval afterwards
    private suspend fun interval(): Int {
        return if (!firstAdWasInserted.get()) {
            adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings?.offset ?: 0
        } else {
            adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings?.interval ?: 0
        }
    }

    companion object {

        private const val LOAD_MORE_THRESHOLD = 5

    }
}
