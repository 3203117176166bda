/*
 * STAND-IN for the ad service behind com.zendevia.ads: ad items are the "ads" of the backend
 * stand-in's data file, asked for over HTTP (GET /api/ads?ad_tag=, see BackendRoutes.kt) through
 * com.zendevia.network like the feed; nothing is fetched from an ad network. An ad item is a
 * video marked as an ad (elementIsAd, badge AD), so the pager plays it as an element of its own,
 * shows the ad badge on it and tracks it as an ad.
 */
package com.zendevia.ads

import com.zendevia.common.ad.InVideoPagerAdSettings
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Video
import com.zendevia.common.video.Badge
import com.zendevia.feed.internal.FeedElementParser
import com.zendevia.network.http.HttpClient
import com.zendevia.network.http.HttpRequest
import com.zendevia.network.http.RequestState
import java.util.concurrent.atomic.AtomicInteger

/** Makes the ad items the pager puts between, or before, the feed's elements. */
interface AdsRepository {
    /** An ad to show between two elements, for the ad tag of the settings; null when none. */
    suspend fun createBetweenVideoAdFrom(adTag: String): FeedElement?

    /** An ad to show right before [video]; null when none. */
    suspend fun createBeforeVideoAdFrom(video: Video): FeedElement?

    /** An ad to show before the element the player opens on; null when none. */
    suspend fun createPreRollBeforeVideoAdFrom(feedElement: FeedElement): FeedElement?
}

/**
 * Asks the backend (stand-in) for the ads of a tag and hands them out in turn. Before-video and
 * pre-roll ads use the tag of the IMA settings in effect (all ads when it has none). Each item
 * handed out gets its own elementId, so the same ad shown twice is two pager items.
 */
class BackendAdsRepository(
    private val httpClient: HttpClient,
    private val adSettingsRepository: AdSettingsRepository,
) : AdsRepository {

    private val served = AtomicInteger(0)

    override suspend fun createBetweenVideoAdFrom(adTag: String): FeedElement? =
        nextAd(adTag, "between")

    override suspend fun createBeforeVideoAdFrom(video: Video): FeedElement? =
        nextAd(imaAdTag(), "before:${video.elementId}")

    override suspend fun createPreRollBeforeVideoAdFrom(feedElement: FeedElement): FeedElement? =
        nextAd(imaAdTag(), "preroll:${feedElement.elementId}")

    private suspend fun imaAdTag(): String? =
        when (val settings = adSettingsRepository.getEffectiveAdSettings()?.inVideoPagerAdSettings) {
            is InVideoPagerAdSettings.Interstitial.Ima -> settings.adTag
            is InVideoPagerAdSettings.PreRollIma ->
                (settings.interstitialAdSettings as? InVideoPagerAdSettings.Interstitial.Ima)?.adTag
            else -> null
        }

    private suspend fun nextAd(adTag: String?, place: String): FeedElement? {
        val request = HttpRequest.Builder(ENDPOINT)
            .method(HttpRequest.Method.GET)
            .queryParameters(adTag?.let { mapOf("ad_tag" to it) } ?: emptyMap())
            .build()
        val body = (httpClient.execute(request) as? RequestState.Success)?.value ?: return null
        val ads = try {
            FeedElementParser.parsePage(body).elements.filterIsInstance<Video>()
        } catch (e: RuntimeException) {
            return null
        }
        if (ads.isEmpty()) return null
        val n = served.getAndIncrement()
        return ads[n % ads.size].let {
            it.copy(elementId = "${it.id}#$n@$place", elementIsAd = true, badge = Badge.AD)
        }
    }

    companion object {
        const val ENDPOINT = "/api/ads"
    }
}
