/*
 * Records autoplay playback analytics for one feed element, turning player lifecycle, progress,
 * shopping and general events into tracking events. Every outgoing event passes through
 * trackingEventInternal, which stamps it with autoplay, video, play and livestream fields before
 * it goes to the EventTracker. Quartile and general events are handed to strategy handlers, which
 * call back into this class through its VastCommanderContext methods. Across calls the class keeps
 * the last progress value, a played-once flag that drives isRepeatPlay, a one-shot flag for the
 * 3-second engaged view, and an opt-in flag for the pixel engaged events.
 */
package com.zendevia.player.common.tracking

import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.toPayloadValue
import com.zendevia.common.util.millisToSeconds
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.PlayTriggerType
import com.zendevia.datatracking.PlaybackEvent.OnPlaybackProgress
import com.zendevia.datatracking.PlaybackEvent.OnVideoStartedPlaying
import com.zendevia.datatracking.PlaybackEvent.PlaybackEnded
import com.zendevia.datatracking.VastEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.lifecycle.PlayerEvent.OnEnded
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress.OnFirstQuartile
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress.OnSecondQuartile
import com.zendevia.player.lifecycle.PlayerEvent.OnProgress.OnThirdQuartile
import com.zendevia.player.lifecycle.PlayerEvent.OnResumed
import com.zendevia.player.lifecycle.PlayerEvent.OnStarted
import com.zendevia.shopping.ShoppingEventsMapper
import com.zendevia.shopping.ShoppingTrackingEvent
import java.util.UUID
import kotlin.time.Duration.Companion.seconds

/**
 * The context and tracking config are read only while fields are initialised; the two handlers
 * default to fresh instances and can be replaced.
 */
internal class AutoPlayTrackingCommander(
    context: PlaybackContext,
    tracking: TrackingConfig,
    private val generalEventHandler: GeneralEventHandler = GeneralEventHandler(),
    private val playerEventHandler: PlayerEventHandler = PlayerEventHandler()
):VastCommanderContext {

    /**
     * All three context track methods share the repeatable path through trackAutoPlayEvent, so the
     * old, new and common split does not change how this class sends an event.
     */
    override fun trackOldVastEvent(event: VisitorEvent) {
        trackingEvent(event)
    }

    override fun trackNewVastEvent(event: VisitorEvent) {
        trackingEvent(event)
    }

    override fun trackCommonEvent(event: VisitorEvent) {
        trackingEvent(event)
    }

    override val feedElement = context.feedElement
    override val playable = context.playable
    override val livestreamId = context.livestreamId
    override val videoId: String = context.videoId
    private val livestreamStatus: LivestreamStatus? = context.livestreamStatus
    /**
     * Set by the first OnEnded, so that a later start or resume marks the play as a repeat.
     */
    private var isPlayOnce = false

    /**
     * Once set to true it is never reset within this instance.
     */
    override var isRepeatPlay: Boolean = false
        private set

    /**
     * Makes the 3-second engaged view fire at most once per commander, replays included.
     */
    private var hasEngagedV1CallbackFired = false

    /**
     * One random id per commander, attached to every event it sends so that they can be grouped
     * into one play.
     */
    override val playId = UUID.randomUUID().toString()
    /**
     * Last elapsed time in milliseconds from onProgress; it stays 0 until the first tick, so
     * earlier events report no time watched.
     */
    private var progress: Long = 0


    private val eventTracker: EventTracker = tracking.eventTracker

    /**
     * Off by default; while it is false, handlePixelEngaged sends nothing.
     */
    private var isNeedPixelEngaged =false

    /**
     * Differs from trackingNoneRepeatEvent only in the EventTracker method that receives the
     * stamped event.
     */
    private fun trackingEvent(event: VisitorEvent) {
        trackingEventInternal(event)
        eventTracker.trackAutoPlayEvent(event)
    }

    private fun trackingNoneRepeatEvent(event: VisitorEvent) {
        trackingEventInternal(event)
        eventTracker.track(event)
    }

    /**
     * Mutates the event in place; seconds_watched and elapsed_time both carry the same value,
     * converted from the stored progress.
     */
    private fun trackingEventInternal(event: VisitorEvent) {
        event.putAdditionalRootField("autoplay", true)
        event.putAdditionalRootField("duration", playable.duration)
        event.putAdditionalRootField("_video_id", videoId)

        event.putAdditionalNestedField("autoplay", true)
        val secondsWatched = progress.millisToSeconds()
        event.putAdditionalNestedField("seconds_watched", secondsWatched)
        event.putAdditionalNestedField("_video_id", videoId)
        event.putAdditionalNestedField("video_play_id", playId)
        event.putAdditionalNestedField("variant", feedElement.variant)
        event.putAdditionalNestedField("elapsed_time", secondsWatched)
        event.putAdditionalNestedField("play_trigger", PlayTriggerType.AUTOPLAY.key)

        event.putProductsPayload(feedElement, livestreamStatus)

        // Livestream fields are added only when there is a livestream id; is_active is false when
        // the status is null or anything other than ACTIVE.
        livestreamId?.let { livestreamId ->
            event.putAdditionalNestedField("_live_stream_id", livestreamId)
            livestreamStatus?.let { status ->
                event.putAdditionalNestedField("live_stream_status", status.toPayloadValue())
            }
            event.putAdditionalNestedField("is_active", livestreamStatus == LivestreamStatus.ACTIVE)
        }
    }

    /**
     * Each progress tick sends two events: a playback progress event carrying the elapsed time and
     * a VAST progress event.
     */
    private fun handleProgressEvent(elapsedTime: Long) {
        trackingEvent(OnPlaybackProgress(playable, playId, elapsedTime))
        trackingEvent(VastEvent.Progress(playable, playId))
    }

    fun getCurrentProgress(): Long {
        return progress
    }

    // Return video only for Livestream with trailer or FeedElement Video
    override fun getVideoForCta(): Video? {
        // A Video is returned as itself, while a Livestream yields its trailer, which may be null
        // and then disables CtaClicked tracking.
        return when (val feedElement = feedElement) {
            is Video -> feedElement
            is Livestream -> feedElement.trailer
        }
    }

    /**
     * Has no effect on past events; it must be called before the 3-second mark or an end for those
     * points to send the pixel events.
     */
    fun enablePixelEngaged() {
        isNeedPixelEngaged = true
    }

    fun handleShoppingEvent(event: ShoppingTrackingEvent) {
        trackCommonEvent(ShoppingEventsMapper.toTrackingEvent(event, feedElement, playId))
    }

    fun onGeneralEvent(event: GeneralTrackingEvent) {
        generalEventHandler.handle(event, this)
    }

    fun onPlayerEvent(event: PlayerEvent) {
        when (event) {
            is OnStarted, is OnResumed -> {
                // A first start leaves isRepeatPlay false; any start or resume after an OnEnded
                // sets it.
                if (isPlayOnce) isRepeatPlay = true
                trackOldVastEvent(OnVideoStartedPlaying(playable, playId))
                trackNewVastEvent(VastEvent.Comp0(playable, playId))
            }

            is OnEnded -> {
                trackNewVastEvent(VastEvent.Comp100p(playable, playId))
                // Uses the progress carried by the end event, not the stored progress field.
                trackOldVastEvent(PlaybackEnded(playable, playId, event.progress.current))
                isPlayOnce = true
                // Runs on every OnEnded, so with the pixel flag on, the engaged pair is sent again
                // on each completed loop as well as at 3 seconds.
                handlePixelEngaged()
            }

            is OnFirstQuartile, is OnSecondQuartile, is OnThirdQuartile -> {
                // The three quartile types are nested under OnProgress, so the cast holds for this
                // branch.
                playerEventHandler.handle(event as OnProgress, this)
            }

            else -> {}
        }
    }

    /**
     * Progress is stored before tracking so the events of this tick already carry the new seconds
     * watched.
     */
    fun onProgress(elapsedTime: Long) {
        progress = elapsedTime
        handleProgressEvent(elapsedTime)

        if (hasEngagedV1CallbackFired.not()) {
            // The threshold is 3000 ms: a tick at 2999 does nothing, and a tick at 3000 fires
            // once.
            if (elapsedTime >= 3.seconds.inWholeMilliseconds) {
                hasEngagedV1CallbackFired = true
                onEngagedV1()
                handlePixelEngaged()
            }
        }
    }

    /**
     * Public, so calling it directly bypasses the one-shot flag checked in onProgress.
     */
    fun onEngagedV1() {
        trackingNoneRepeatEvent(VastEvent.EngagedView(playable, playId))
    }

    /**
     * Sends both the V1 and V2 engaged events through the non-repeat path, but only after
     * enablePixelEngaged.
     */
    fun handlePixelEngaged() {
        if (isNeedPixelEngaged.not()) {
            return
        }

        trackingNoneRepeatEvent(VisitorEvent.OnUserEngaged(playable, playId))
        trackingNoneRepeatEvent(VisitorEvent.OnUserEngagedV2(playable, playId))
    }
}
