/*
 * Turns player lifecycle events, control clicks and shopping tracking events into analytics event
 * objects. Each public method first builds a VideoInfo from the playable's payload and then hands
 * off to a private when-based dispatcher or builds the event directly. The VideoInfo combines the
 * embed instance id, the feed type, channel id and playlist id from the feed resource info
 * provider, and the current autoplay status. The class keeps no mutable state, and the provider
 * and autoplay values are read fresh on every call, so events reflect the context at the moment
 * they are mapped.
 */
package com.zendevia.player.common.analytics

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.player.PlayerLifecycleAnalyticsEvent
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent
import com.zendevia.analyticsevents.player.VideoEngagedEvent
import com.zendevia.analyticsevents.shopping.ShoppingAnalyticsEvent
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Streamable
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.player.common.Playable
import com.zendevia.player.common.autoplay.AutoPlayStatusObservable
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.shopping.ShoppingTrackingEvent
import kotlin.reflect.KClass

/**
 * The three constructor values are the only inputs besides the event itself. The provider's feed
 * type, channel and playlist and the autoplay status are read on each call rather than cached, so
 * a change in them shows up in the next mapped event.
 */
internal class AnalyticsEventsMapper(
    private val feedResourceInfoProvider: FeedResourceInfoProvider,
    private val embedInstanceId: String,
    private val autoPlayStatusObservable: AutoPlayStatusObservable
) {

    /**
     * Only started, ended and the progress milestone events have a video-analytics counterpart.
     * Every other player event yields null, so callers must be ready to drop the event.
     */
    private fun mapInternalVideoAnalyticsEvent(
        playerEvent: PlayerEvent,
        videoInfo: VideoInfo?,
        progress: Double
    ): VideoAnalyticsEvent? {
        return when (playerEvent) {
            is PlayerEvent.OnStarted -> VideoAnalyticsEvent.OnStarted(videoInfo, progress)
            is PlayerEvent.OnProgress -> {
                mapVideoAnalyticsProgressEvent(playerEvent, videoInfo, progress)
            }

            is PlayerEvent.OnEnded -> {
                VideoAnalyticsEvent.OnEnded(videoInfo, progress)
            }

            else -> {
                return null
            }
        }
    }

    /**
     * This when has no else branch, so it must be exhaustive over the OnProgress subtypes. A new
     * milestone subtype fails to compile until a branch is added here and in mapProgressEvent.
     */
    private fun mapVideoAnalyticsProgressEvent(
        playerEvent: PlayerEvent.OnProgress,
        videoInfo: VideoInfo?,
        progress: Double
    ): VideoAnalyticsEvent {
        return when (playerEvent) {
            is PlayerEvent.OnProgress.OnFirstQuartile -> {
                VideoAnalyticsEvent.OnFirstQuartile(videoInfo, progress)
            }

            is PlayerEvent.OnProgress.OnLast90PercentOfTheVideo -> {
                VideoAnalyticsEvent.OnLast90PercentOfTheVideo(videoInfo, progress)
            }

            is PlayerEvent.OnProgress.OnSecondQuartile -> {
                VideoAnalyticsEvent.OnSecondQuartile(videoInfo, progress)
            }

            is PlayerEvent.OnProgress.OnThirdQuartile -> {
                VideoAnalyticsEvent.OnThirdQuartile(videoInfo, progress)
            }
        }
    }

    /**
     * Unlike the video-analytics mapper, this when covers every PlayerEvent subtype with no else
     * branch, so every player event yields a lifecycle event. Adding a PlayerEvent subtype breaks
     * compilation until it is mapped here. All branches pass progress as timePosition.
     */
    private fun mapInternal(
        playerEvent: PlayerEvent,
        videoInfo: VideoInfo?,
        progress: Double
    ): PlayerLifecycleAnalyticsEvent {
        return when (playerEvent) {
            is PlayerEvent.OnStarted -> PlayerLifecycleAnalyticsEvent.OnStarted(videoInfo, progress)
            is PlayerEvent.OnPrepared -> {
                PlayerLifecycleAnalyticsEvent.OnPrepared(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnPaused -> {
                PlayerLifecycleAnalyticsEvent.OnPaused(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnResumed -> {
                PlayerLifecycleAnalyticsEvent.OnResumed(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnBuffering -> {
                PlayerLifecycleAnalyticsEvent.OnBuffering(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnIdle -> {
                PlayerLifecycleAnalyticsEvent.OnIdle(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnRepeat -> {
                PlayerLifecycleAnalyticsEvent.OnRepeat(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnEnded -> {
                PlayerLifecycleAnalyticsEvent.OnEnded(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnError -> {
                // The error detail is whatever the player error's toString produces, so the
                // reported text changes if that type's toString changes.
                PlayerLifecycleAnalyticsEvent.OnError(
                    videoInfo = videoInfo,
                    errorInfo = playerEvent.playerError.toString(),
                    timePosition = progress
                )
            }

            is PlayerEvent.OnSeek -> {
                PlayerLifecycleAnalyticsEvent.OnSeek(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnVideoSizeChanged -> {
                PlayerLifecycleAnalyticsEvent.OnVideoSizeChanged(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnPlaybackProgressChanged -> {
                PlayerLifecycleAnalyticsEvent.OnPlaybackProgressChanged(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnProgress -> {
                mapProgressEvent(playerEvent, videoInfo, progress)
            }
        }
    }

    /**
     * This mirrors mapVideoAnalyticsProgressEvent branch for branch but builds lifecycle events
     * with named timePosition arguments. Both must be kept in step when milestones change.
     */
    private fun mapProgressEvent(
        playerEvent: PlayerEvent.OnProgress,
        videoInfo: VideoInfo?,
        progress: Double
    ): PlayerLifecycleAnalyticsEvent {
        return when (playerEvent) {
            is PlayerEvent.OnProgress.OnFirstQuartile -> {
                PlayerLifecycleAnalyticsEvent.OnFirstQuartile(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnProgress.OnLast90PercentOfTheVideo -> {
                PlayerLifecycleAnalyticsEvent.OnLast90PercentOfTheVideo(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnProgress.OnSecondQuartile -> {
                PlayerLifecycleAnalyticsEvent.OnSecondQuartile(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            is PlayerEvent.OnProgress.OnThirdQuartile -> {
                PlayerLifecycleAnalyticsEvent.OnThirdQuartile(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }
        }
    }

    /**
     * If the payload is not a FeedElement, the safe cast gives null and videoInfo stays null. The
     * event is still produced, just without video details.
     */
    fun map(event: PlayerEvent): PlayerLifecycleAnalyticsEvent {
        val videoInfo =
            (event.playable.payload as? FeedElement)?.toVideoInfo(
                embedInstanceId,
                this.feedResourceInfoProvider.feedType,
                this.feedResourceInfoProvider.channelId,
                this.feedResourceInfoProvider.playlistId,
                this.autoPlayStatusObservable.autoPlayStatus
            )
        // Position is converted before dispatch, for example a current value of 12500 becomes
        // 12.5.
        return this.mapInternal(
            playerEvent = event,
            videoInfo = videoInfo,
            progress = event.progress.current / MILLIS_IN_SECOND
        )
    }

    /**
     * An impression carries only videoInfo, with no time position, because nothing here reads the
     * playable's progress.
     */
    fun mapImpressionEvent(playable: Playable): PlayerLifecycleAnalyticsEvent {
        val videoInfo =
            (playable.payload as? FeedElement)?.toVideoInfo(
                embedInstanceId,
                this.feedResourceInfoProvider.feedType,
                this.feedResourceInfoProvider.channelId,
                this.feedResourceInfoProvider.playlistId,
                this.autoPlayStatusObservable.autoPlayStatus
            )

        return PlayerLifecycleAnalyticsEvent.OnImpression(videoInfo)
    }

    /**
     * The two casts are independent, so a payload that is both a FeedElement and a Streamable
     * fills both fields. A plain FeedElement leaves livestreamStatus null, and a non-FeedElement
     * Streamable leaves videoInfo null.
     */
    fun mapEngagedEvent(playable: Playable): VideoEngagedEvent {
        val videoInfo =
            (playable.payload as? FeedElement)?.toVideoInfo(
                embedInstanceId,
                this.feedResourceInfoProvider.feedType,
                this.feedResourceInfoProvider.channelId,
                this.feedResourceInfoProvider.playlistId,
                this.autoPlayStatusObservable.autoPlayStatus
            )

        return VideoEngagedEvent(
            videoInfo = videoInfo,
            livestreamStatus = (playable.payload as? Streamable)?.status
        )
    }

    /**
     * This overload, taking only the playable, always returns a non-null impression event, unlike
     * the two nullable overloads below.
     */
    fun mapVideoAnalyticsEvent(playable: Playable): VideoAnalyticsEvent.OnImpression {
        val videoInfo =
            (playable.payload as? FeedElement)?.toVideoInfo(
                embedInstanceId,
                this.feedResourceInfoProvider.feedType,
                this.feedResourceInfoProvider.channelId,
                this.feedResourceInfoProvider.playlistId,
                this.autoPlayStatusObservable.autoPlayStatus
            )

        return VideoAnalyticsEvent.OnImpression(videoInfo)
    }

    /**
     * This overload selects the event by the requested class. progress is used only for the
     * click-to-play, click-to-pause and click-to-resume events, and the other four ignore it. Any
     * class not listed, including OnStarted or OnImpression, returns null, although videoInfo has
     * already been built.
     */
    fun mapVideoAnalyticsEvent(
        eventType: KClass<out VideoAnalyticsEvent>,
        playable: Playable,
        progress: Double? = null
    ): VideoAnalyticsEvent? {
        val videoInfo =
            (playable.payload as? FeedElement)?.toVideoInfo(
                embedInstanceId,
                this.feedResourceInfoProvider.feedType,
                this.feedResourceInfoProvider.channelId,
                this.feedResourceInfoProvider.playlistId,
                this.autoPlayStatusObservable.autoPlayStatus
            )

        // Branch conditions on KClass values are compared by equality, so only the exact class
        // matches. A subclass of a listed event would fall to the else branch.
        return when (eventType) {
            VideoAnalyticsEvent.OnClickMute::class -> {
                VideoAnalyticsEvent.OnClickMute(
                    videoInfo = videoInfo
                )
            }

            VideoAnalyticsEvent.OnClickUnMute::class -> {
                VideoAnalyticsEvent.OnClickUnMute(
                    videoInfo = videoInfo
                )
            }

            VideoAnalyticsEvent.OnClickToPlay::class -> {
                VideoAnalyticsEvent.OnClickToPlay(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            VideoAnalyticsEvent.OnClickToPause::class -> {
                VideoAnalyticsEvent.OnClickToPause(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            VideoAnalyticsEvent.OnClickToResume::class -> {
                VideoAnalyticsEvent.OnClickToResume(
                    videoInfo = videoInfo,
                    timePosition = progress
                )
            }

            VideoAnalyticsEvent.OnClickToFullScreen::class -> {
                VideoAnalyticsEvent.OnClickToFullScreen(
                    videoInfo = videoInfo
                )
            }

            VideoAnalyticsEvent.OnClickToQuitFullScreen::class -> {
                VideoAnalyticsEvent.OnClickToQuitFullScreen(
                    videoInfo = videoInfo
                )
            }

            else -> {
                null
            }
        }
    }

    /**
     * The result is nullable because mapInternalVideoAnalyticsEvent only maps started, ended and
     * progress milestone events. Other player events, such as pauses or errors, return null.
     */
    fun mapVideoAnalyticsEvent(event: PlayerEvent): VideoAnalyticsEvent? {
        val videoInfo =
            (event.playable.payload as? FeedElement)?.toVideoInfo(
                embedInstanceId,
                this.feedResourceInfoProvider.feedType,
                this.feedResourceInfoProvider.channelId,
                this.feedResourceInfoProvider.playlistId,
                this.autoPlayStatusObservable.autoPlayStatus
            )
        // Uses the same millisecond-to-second conversion as map, so both analytics streams report
        // identical positions for one event.
        return this.mapInternalVideoAnalyticsEvent(
            playerEvent = event,
            videoInfo = videoInfo,
            progress = event.progress.current / MILLIS_IN_SECOND
        )
    }

    /**
     * Here the FeedElement is passed in directly instead of being cast from a playable payload, so
     * no cast can fail. The video details always come from the caller's element.
     */
    fun mapShoppingAnalyticsEvent(
        event: ShoppingTrackingEvent,
        feedElement: FeedElement
    ): ShoppingAnalyticsEvent? {
        val videoInfo =
            feedElement.toVideoInfo(
                embedInstanceId,
                this.feedResourceInfoProvider.feedType,
                this.feedResourceInfoProvider.channelId,
                this.feedResourceInfoProvider.playlistId,
                this.autoPlayStatusObservable.autoPlayStatus
            )

        // Product list, highlighted card and product card impressions are mapped. Any other
        // shopping tracking event returns null.
        return when (event) {
            is ShoppingTrackingEvent.ProductListImpression -> {
                // The product list is passed positionally as the second constructor argument.
                ShoppingAnalyticsEvent.OnProductListImpression(videoInfo, event.productList)
            }

            is ShoppingTrackingEvent.HighLightProductCardImpression -> {
                ShoppingAnalyticsEvent.OnHighLightProductImpression(
                    videoInfo = videoInfo,
                    productInfo = event.product
                )
            }

            is ShoppingTrackingEvent.ProductCardImpression -> {
                // A regular product card impression produces the same highlight-product event type
                // as the highlighted card branch above.
                ShoppingAnalyticsEvent.OnHighLightProductImpression(
                    videoInfo = videoInfo,
                    productInfo = event.product
                )
            }

            else -> {
                null
            }
        }
    }

    companion object {
        /**
         * The divisor is a Double, so the division is floating point whatever the numeric type of
         * progress.current. A value of 1500 gives 1.5 rather than being truncated to 1.
         */
        const val MILLIS_IN_SECOND = 1000.0
    }
}
