/*
 * Builds the sequence of feed elements a pager shows, taking regular elements from the feed
 * repository and inserting ad elements from the ads repository according to the current in-video
 * pager ad settings. loadFirstFeedElements places the cursor at an origin index and returns the
 * elements before it, the origin element or a pre-roll ad for it, and then up to firstNextItemSize
 * further elements, each taken from loadNextFeedElement. loadNextFeedElement runs under a mutex:
 * it asks the repository for more elements when the cursor nears the end, then returns either an
 * ad or the next regular element. currentIndex, lastRegularElementsInserted and firstAdWasInserted
 * hold the cursor and the ad spacing between calls, and entireFeed records every element handed
 * out.
 */
package com.zendevia.player.pager.internal.lazy

import com.zendevia.ads.AdSettingsRepository
import com.zendevia.ads.AdsRepository
import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.feed.FeedRepository
import com.zendevia.feed.FeedResult
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger

internal class DefaultLazyLoader(
    private val firstNextItemSize: Int,
    private val feedRepository: FeedRepository,
    private val adsRepository: AdsRepository,
    private val adSettingsRepository: AdSettingsRepository,
) : LazyLoader {

    private val mutex = Mutex()
    private val firstAdWasInserted = AtomicBoolean(false)
    /**
     * Starts at -1 so that the first getNext, which increments before reading, returns index 0.
     */
    private val currentIndex = AtomicInteger(-1)
    /**
     * Holds every element returned by loadNextFeedElement, ads included; notRepeatedFeedElements
     * compares against its non-ad entries.
     */
    private val entireFeed = mutableListOf<FeedElement>()

    /* keeps track of regular feed elements (no ad) inserted since the last ad insertion.
     * It is reset to 0 whenever an ad is inserted. */
    private val lastRegularElementsInserted = AtomicInteger(-1)

    private val regularFeeds: List<FeedElement>
        private get() = feedRepository.feedElements.value

    /* This method returns the next feed element and should only be called from inside the loadNextFeedElement() method!.
     * The reason for this is that the variable lastRegularElementsInserted must be controlled under a lock. */
    private fun getNext(): FeedElement? {
        // The counter rises even when the index runs past the list and null is returned.
        lastRegularElementsInserted.incrementAndGet()
        return regularFeeds.getOrNull(currentIndex.incrementAndGet())
    }

    private fun getCurrent(): FeedElement? {
        return regularFeeds.getOrNull(currentIndex.get())
    }

    /**
     * With PreRollIma settings a successful pre-roll ad is returned in place of the origin element
     * and the counter becomes 0; otherwise the origin element itself counts as the first regular
     * element, so the counter becomes 1.
     */
    private suspend fun originalFeedElement(): FeedElement? {
        return when (val settings = adSettings()) {
            is InVideoPagerAdSettings.PreRollIma -> {
                (getCurrent()?.let { current ->
                    adsRepository.createPreRollBeforeVideoAdFrom(current)
                })?.also {
                    lastRegularElementsInserted.set(0)
                    firstAdWasInserted.set(true)
                } ?: run {
                    lastRegularElementsInserted.set(1)
                    getCurrent()
                }
            }

            else -> {
                lastRegularElementsInserted.set(1)
                getCurrent()
            }
        }
    }

    /**
     * Repeats the request while it succeeds but yields no new elements, and stops on new elements,
     * end of feed or error; it returns true only for end of feed.
     */
    private suspend fun fetchMoreFeedElements(): Boolean {
        var endOfFeed = false
        while (true) {
            val result = feedRepository.getMoreFeedElements()
            val feedElements = when (result) {
                is FeedResult.Success -> {
                    notRepeatedFeedElements()
                }

                is FeedResult.EndOfFeed -> {
                    endOfFeed = true
                    emptyList()
                }

                is FeedResult.Error -> emptyList()
            }
            if (result !is FeedResult.Success || feedElements.isNotEmpty()) {
                break
            }
        }
        return endOfFeed
    }

    /**
     * Keeps only ids that occur exactly once across the repository list and the regular elements
     * already handed out. For example, repository A, B, C with A and B handed out gives [C].
     */
    private fun notRepeatedFeedElements(): List<FeedElement> {
        return feedRepository.feedElements.value
            .plus(entireFeed.filter { !it.elementIsAd })
            .groupBy { it.elementId }
            .filterValues { it.size == 1 }
            .flatMap { it.value }
    }


    /**
     * Fwai builds an ad from its tag without using up a regular element. Ima wraps the upcoming
     * Video and advances currentIndex past it; if no element lies ahead, Ima returns null.
     */
    private suspend fun nextFeedElement(interstitial: InVideoPagerAdSettings.Interstitial): FeedElement? {
        return when (interstitial) {
            is InVideoPagerAdSettings.Interstitial.Fwai -> {
                if (shouldInsertAd()) {
                    adsRepository.createBetweenVideoAdFrom(interstitial.adTag)
                        ?.also {
                            lastRegularElementsInserted.set(0)
                            firstAdWasInserted.set(true)
                        }
                        ?: getNext()
                } else {
                    getNext()
                }
            }

            is InVideoPagerAdSettings.Interstitial.Ima -> {
                if (shouldInsertAd()) {
                    regularFeeds.getOrNull(currentIndex.get() + 1)?.let {
                        if (it is Video) {
                            adsRepository.createBeforeVideoAdFrom(it)
                                ?.also {
                                    lastRegularElementsInserted.set(0)
                                    firstAdWasInserted.set(true)
                                    currentIndex.incrementAndGet()
                                }
                                ?: getNext()
                        } else {
                            getNext()
                        }
                    }
                } else {
                    getNext()
                }
            }
        }
    }

    /**
     * Before any ad, offset is the threshold, and interval is used after that. For example, with
     * offset 3, an ad is tried once three regular elements have been counted; missing settings
     * give 0, so an ad is tried on every call.
     */
    private suspend fun shouldInsertAd(): Boolean {
        return lastRegularElementsInserted.get() >=
                interval()
    }

    private suspend fun adSettings(): InVideoPagerAdSettings? {
        return adSettingsRepository.getEffectiveAdSettings()
            ?.inVideoPagerAdSettings
    }

    private suspend fun interval(): Int {
        return if (!firstAdWasInserted.get()) {
            adSettingsRepository.getEffectiveAdSettings()
                ?.inVideoPagerAdSettings
                ?.offset ?: 0
        } else {
            adSettingsRepository.getEffectiveAdSettings()
                ?.inVideoPagerAdSettings
                ?.interval ?: 0
        }
    }

    override suspend fun loadFirstFeedElements(originIndex: Int): List<FeedElement> {
        if (originIndex < 0 || originIndex >= regularFeeds.size) {
            // Return emptyList when originIndex is not in the list of feed elements
            return emptyList()
        }
        currentIndex.set(originIndex)
        // Elements before the origin are returned as they are, with no ads inserted.
        val previousIndex = regularFeeds.subList(0, originIndex)
        val originalFeedElement = originalFeedElement()

        // Nulls are dropped, so fewer than firstNextItemSize elements may follow.
        val nextFeedElements = (1..firstNextItemSize).mapNotNull {
            loadNextFeedElement()
        }

        return (previousIndex + listOf(originalFeedElement) + nextFeedElements)
            .filterNotNull()
    }

    override suspend fun loadNextFeedElement(): FeedElement? {
        mutex.withLock {
            // Fetches when fewer than LOAD_MORE_THRESHOLD elements lie ahead; for example, with
            // size 10 and index 5, 5 + 5 >= 10 triggers a fetch.
            val reachedEnd = if (currentIndex.get() + LOAD_MORE_THRESHOLD >= regularFeeds.size) {
                fetchMoreFeedElements()
            } else {
                false
            }
            // Returns null only when the feed has ended and the cursor has reached the last
            // element.
            if (reachedEnd && currentIndex.get() >= regularFeeds.lastIndex) {
                return null
            }

            return when (val settings = adSettings()) {
                is InVideoPagerAdSettings.Interstitial.Fwai -> nextFeedElement(settings)

                is InVideoPagerAdSettings.Interstitial.Ima -> nextFeedElement(settings)

                is InVideoPagerAdSettings.PreRollIma ->
                    settings.interstitialAdSettings?.let { nextFeedElement(it) } ?: getNext()

                null -> getNext()
            }?.also {
                entireFeed.add(it)
            }
        }
    }

    companion object {
        private const val LOAD_MORE_THRESHOLD = 5
    }
}
