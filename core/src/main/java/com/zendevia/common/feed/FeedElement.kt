package com.zendevia.common.feed

import com.zendevia.common.Interaction
import com.zendevia.common.cta.CallToAction
import com.zendevia.common.livestream.LivestreamKeyMoment
import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.livestream.LivestreamReplay
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.product.Product
import com.zendevia.common.video.Badge
import com.zendevia.common.video.ExternalMediaSource
import com.zendevia.common.video.VideoSubtitle
import java.io.Serializable

/**
 * One item of a feed: a [Video] or a [Livestream]. Both are data classes, so equal content gives
 * equal hash codes (the pager uses them as item ids). Serializable, as fragments take them as
 * arguments.
 */
sealed interface FeedElement : Serializable {
    /** Id of the content (video id or livestream id). */
    val id: String

    /** Id of this place in the feed; differs from [id] when the same content appears twice. */
    val elementId: String
    val elementIsAd: Boolean
    val caption: String
    val logo: String?
    val posterUrl: String?
    val shareUrl: String?
    val requiresAccessCode: Boolean
    val isVerticalAspectRatio: Boolean

    /** Experiment variant, passed through to tracking. */
    val variant: String?
    val products: List<Product>
    val videoSubtitles: List<VideoSubtitle>

    /** "aigc" for generated content. */
    val contentGenerationType: String?
}

/**
 * Content that is streamed live; a [Livestream] is the only kind.
 */
sealed interface Streamable : FeedElement {
    val playbackUrl: String?
    val status: LivestreamStatus
    val replay: LivestreamReplay?
    val providerInfo: LivestreamProviderInfo
    val startedAtStr: String?
    val keyMoments: List<LivestreamKeyMoment>
}

data class Video(
    override val id: String,
    override val elementId: String = id,
    override val caption: String = "",
    /** [duration] in seconds. */
    val duration: Double = 0.0,
    val playbackUrl: String? = null,
    override val posterUrl: String? = null,
    override val logo: String? = null,
    override val shareUrl: String? = null,
    override val elementIsAd: Boolean = false,
    override val requiresAccessCode: Boolean = false,
    override val isVerticalAspectRatio: Boolean = true,
    override val variant: String? = null,
    override val products: List<Product> = emptyList(),
    override val videoSubtitles: List<VideoSubtitle> = emptyList(),
    override val contentGenerationType: String? = null,
    val callToAction: CallToAction? = null,
    val interactions: List<Interaction> = emptyList(),
    /** "reminder" for a livestream trailer whose button sets a reminder. */
    val ctaButtonType: String? = null,
    val badge: Badge? = null,
    val externalMedia: ExternalMedia? = null,
) : FeedElement {

    /** The caption of this feed element. */
    val elementCaption: String get() = caption

    /**
     * Where a video was first posted, when it comes from a social platform.
     */
    data class ExternalMedia(
        val source: ExternalMediaSource?,
        val username: String?,
        val url: String?,
    ) : Serializable
}

data class Livestream(
    override val id: String,
    /** The video shown before the stream starts (and after it, when there is no replay). */
    val trailer: Video,
    override val status: LivestreamStatus,
    override val providerInfo: LivestreamProviderInfo,
    override val elementId: String = id,
    /** Id of the video record behind this livestream, used in tracking. */
    val videoId: String = id,
    override val caption: String = "",
    override val playbackUrl: String? = null,
    override val replay: LivestreamReplay? = null,
    val replayEnabled: Boolean = false,
    /** UTC, in the form TimeHelper.parseUTCDate reads. */
    val scheduledAtStr: String? = null,
    override val startedAtStr: String? = null,
    /** Whether this is a recording re-broadcast as if live. */
    val isReStreamEvent: Boolean = false,
    private val displayChatInReplay: Boolean = false,
    private val replayMessagingEnabled: Boolean = false,
    val announcement: String = "",
    override val keyMoments: List<LivestreamKeyMoment> = emptyList(),
    override val posterUrl: String? = null,
    override val logo: String? = null,
    override val shareUrl: String? = null,
    override val elementIsAd: Boolean = false,
    override val requiresAccessCode: Boolean = false,
    override val isVerticalAspectRatio: Boolean = true,
    override val variant: String? = null,
    override val products: List<Product> = emptyList(),
    override val videoSubtitles: List<VideoSubtitle> = emptyList(),
    override val contentGenerationType: String? = null,
) : Streamable {

    fun isDisplayChatInReplay(): Boolean = displayChatInReplay

    fun isReplayMessagingEnabled(): Boolean = replayMessagingEnabled
}

/**
 * Id of the video record behind the element: the video itself, or the livestream's video.
 */
val FeedElement.videoId: String
    get() = when (this) {
        is Video -> id
        is Livestream -> videoId
    }

fun FeedElement.isAd(): Boolean = elementIsAd
