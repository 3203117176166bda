/*
 * Turns player lifecycle events, watch-timer callbacks, share clicks and shopping, interaction and
 * livestream events into VisitorEvent tracking calls for one feed element. Every event goes
 * through trackingEvent, which adds autoplay, video id, seconds watched, play id, variant, elapsed
 * time, play trigger, products and livestream fields, then hands it to the event tracker only if
 * PlaybackStateManager allows it for the current id. Playback position, watch time and repeat-play
 * checks live in that state manager, while VideoWatchTimer is started, paused and reset by player
 * events and calls back through onProgress, onEngaged and onEngagedV1. Construction registers this
 * object as share listener and timer listener, and onClear removes the share listener.
 */
package com.zendevia.player.common.tracking

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.common.FWLogger
import com.zendevia.common.feed.FeedElement
import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.common.feed.Video
import com.zendevia.common.livestream.LivestreamStatus
import com.zendevia.common.livestream.toPayloadValue
import com.zendevia.common.util.TimeHelper
import com.zendevia.common.util.millisToSeconds
import com.zendevia.common.util.millisToSecondsWithPrecision
import com.zendevia.datatracking.EventTracker
import com.zendevia.datatracking.LivestreamEvent
import com.zendevia.datatracking.PlaybackEvent
import com.zendevia.datatracking.ShoppingEvent
import com.zendevia.datatracking.VastEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.datatracking.analytics.InteractionTrackingEvent
import com.zendevia.datatracking.analytics.LivestreamEventsMapper
import com.zendevia.datatracking.analytics.LivestreamTrackingEvent
import com.zendevia.datatracking.analytics.toTrackingEvent
import com.zendevia.player.common.Playable
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.autoplay.AutoPlayStatusObservable
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.shopping.ShoppingEventsMapper
import com.zendevia.shopping.ShoppingTrackingEvent

internal class TrackingCommander(
    private val videoWatchTimer: VideoWatchTimer,
    private val context: PlaybackContext,
    private val tracking: TrackingConfig,
    private val player: PlayerDependencies,
    private val timeHelper: TimeHelper,
    private val shareTracker: ShareTracker,
    private val generalEventHandler: GeneralEventHandler = GeneralEventHandler(),
    private val playerEventHandler: PlayerEventHandler = PlayerEventHandler()
) : VideoWatchTimerListener, VastCommanderContext, ShareTracker.ShareListener {

    /**
     * Keyed on this element's id; it holds the position, saved watch time and repeat-play and
     * event-filter decisions that the methods below read and write.
     */
    private val stateManager = PlaybackStateManager(
        feedElementId = context.feedElement.id,
        playerIdRepository = player.playerIdRepository,
        eventFilterDataStore = tracking.eventFilterDataStore
    )

    override val feedElement = context.feedElement
    override val playable = context.playable
    override val livestreamId = context.livestreamId
    override val videoId = context.videoId
    private val livestreamStatus = context.livestreamStatus
    private val playerIdRepository = player.playerIdRepository
    private val eventTracker = tracking.eventTracker
    private val hostAppAnalyticsReporter = tracking.hostAppAnalyticsReporter
    private val analyticsEventsMapper = tracking.analyticsEventsMapper
    private val autoPlayStatusObservable = player.autoPlayStatusObservable

    /**
     * Chooses whether trackingEvent gates on livestreamId or videoId.
     */
    private val isLivestream = context.isLivestream

    // Names of the events that additionally count as a user engagement
    private val engagedActionList = setOf(
        ShoppingEvent.ClickCustomCTAButton::class.simpleName,
        VisitorEvent.ShareButtonClicked::class.simpleName,
        VisitorEvent.CtaClicked::class.simpleName,
        InteractionTrackingEvent.SubmitQuestionResponse::class.simpleName,
        InteractionTrackingEvent.SubmitPollResponse::class.simpleName,
        ShoppingEvent.ClickProductCard::class.simpleName,
        ShoppingEvent.ClickProductListItem::class.simpleName,
        ShoppingEvent.ClickShoppingBag::class.simpleName,
        LivestreamEvent.ClickedHighlightedProduct::class.simpleName,
        LivestreamEvent.CountDownAddToCalendar::class.simpleName,
        ShoppingEvent.AddToCart::class.simpleName,
        LivestreamEvent.SendChat::class.simpleName,
        LivestreamEvent.SendHeart::class.simpleName
    ).filterNotNull().toSet()

    /**
     * Has no backing field: every assignment in onPlayerEvent goes to stateManager, and
     * getElapsedTime reads it back from there.
     */
    private var currentPosition: Long
        get() = stateManager.currentPosition
        set(value) {
            stateManager.updatePosition(value)
        }

    /**
     * Registration happens on construction, so onClear must run when this element is done or the
     * share tracker keeps a reference to it.
     */
    init {
        shareTracker.addShareListener(this)
        videoWatchTimer.setListener(this)
    }

    /**
     * The V2 engaged event only goes to the event tracker, while V1 also reports a mapped event to
     * the host app analytics reporter.
     */
    private fun handleV2Engaged() {
        trackingEvent(VisitorEvent.OnUserEngagedV2(playable, playId))
    }

    private fun handleV1Engaged() {
        hostAppAnalyticsReporter.report(analyticsEventsMapper.mapEngagedEvent(playable))
        trackingEvent(VisitorEvent.OnUserEngaged(playable, playId))
    }

    /**
     * with(event) makes the putAdditional calls write into the event; this@TrackingCommander
     * forces the commander's playable and playId even if the event has members with the same
     * names.
     */
    private fun trackingEvent(event: VisitorEvent) = with(event) {
        FWLogger.i("PlayTriggerType ${event::class.simpleName} ${playerIdRepository.playTriggerType}")

        // A livestream is gated by its livestream id, anything else by its video id.
        val currentId = if (isLivestream) livestreamId else videoId
        val autoPlay: Boolean = autoPlayStatusObservable.autoPlayStatus

        // Autoplay, video id and duration go into the root payload; several of them repeat in the
        // nested payload.
        putAdditionalRootField("autoplay", autoPlay)
        putAdditionalRootField("_video_id", videoId)
        putAdditionalRootField("duration", this@TrackingCommander.playable.duration)

        putAdditionalNestedField("autoplay", autoPlay)
        // The timer's elapsed milliseconds are converted to seconds for the payload.
        putAdditionalNestedField("seconds_watched", millisToSeconds(videoWatchTimer.getElapsedTime()))
        putAdditionalNestedField("_video_id", videoId)
        putAdditionalNestedField("video_play_id", this@TrackingCommander.playId)
        putAdditionalNestedField("variant", feedElement.variant)
        putAdditionalNestedField("elapsed_time", getElapsedTime())
        putAdditionalNestedField("play_trigger", playerIdRepository.playTriggerType.key)

        putProductsPayload(feedElement, livestreamStatus)

        // Livestream fields are added only when a livestream id exists; is_active is false when
        // the status is null or not ACTIVE.
        livestreamId?.let {
            putAdditionalNestedField("_live_stream_id", it)
            livestreamStatus?.let { status -> putAdditionalNestedField("live_stream_status", status.toPayloadValue()) }
            putAdditionalNestedField("is_active", livestreamStatus == LivestreamStatus.ACTIVE)
        }

        // Enrichment happens before this check, so a filtered event is fully built and then
        // dropped without being tracked.
        if (stateManager.shouldTrackEvent(currentId)) {
            eventTracker.track(this)
        }
    }

    /**
     * A non-active element reports the player position, an active livestream reports wall-clock
     * time since start; e.g. a stream started 300000 ms ago passes 300000 to the conversion.
     */
    private fun getElapsedTime(): Double {
        return if (livestreamStatus != LivestreamStatus.ACTIVE) {
            millisToSecondsWithPrecision(currentPosition)
        } else {
            millisToSecondsWithPrecision(getLiveDuration())
        }
    }

    /**
     * Returns 0 when the element is not Streamable, has no start string or the string fails to
     * parse; otherwise current time minus parsed start time.
     */
    private fun getLiveDuration(): Long {
        val startedAtStr = (feedElement as? Streamable)?.startedAtStr
        val startedAtDate = startedAtStr?.let { timeHelper.parseUTCDate(startedAtStr) }
        return if (startedAtStr == null || startedAtDate == null) {
            0
        } else {
            val currentDateMillis = timeHelper.currentTimeMillis()
            currentDateMillis - startedAtDate.time
        }
    }

    /**
     * Each timer progress tick sends a playback progress event and a VAST progress event, both
     * skipped on repeat play.
     */
    private fun handleProgressEvent(elapsedTimeMillis: Long) = with(playable) {
        if (!isRepeatPlay) {
            trackingEvent(PlaybackEvent.OnPlaybackProgress(playable, playId, elapsedTimeMillis))
            trackingEvent(VastEvent.Progress(playable, playId))
        }
    }

    /**
     * Matching is by simple class name, so a class with no simple name (anonymous or local) never
     * counts as engagement.
     */
    private fun shouldInvokeEngaged(event: VisitorEvent): Boolean {
        val name = event::class.simpleName ?: return false
        return engagedActionList.contains(name)
    }

    /**
     * Read from the repository on every access, so events always carry the repository's current
     * play id.
     */
    override val playId: String get() = playerIdRepository.playId

    override val isRepeatPlay: Boolean get() = stateManager.isRepeatPlay(playable.id)

    /**
     * Routed through trackCommonEvent so mapped shopping events in engagedActionList also fire a
     * V2 engaged event.
     */
    fun handleShoppingEvent(event: ShoppingTrackingEvent) {
        trackCommonEvent(
            ShoppingEventsMapper.toTrackingEvent(event, feedElement, playId)
        )
    }

    fun handleInteractionsEvent(event: InteractionTrackingEvent, livestreamPayload: Map<String, Any>? = null) {
        val playable = playable
        trackCommonEvent(event.toTrackingEvent(playId, livestreamPayload, playable))
    }

    /**
     * with(LivestreamEventsMapper) brings that mapper's toTrackingEvent extension into scope for
     * the call below.
     */
    fun handleLivestreamEvent(event: LivestreamTrackingEvent, livestreamPayload: Map<String, Any>) =
        with(LivestreamEventsMapper) {
            val playable = playable
            trackCommonEvent(event.toTrackingEvent(playId, livestreamPayload, playable))
        }

    /**
     * Same repeat-play guard as trackNewVastEvent; both let VAST-style events fire once per play.
     */
    override fun trackOldVastEvent(event: VisitorEvent) {
        if (!isRepeatPlay) {
            trackingEvent(event)
        }
    }

    override fun trackNewVastEvent(event: VisitorEvent) {
        if (!isRepeatPlay) {
            trackingEvent(event)
        }
    }

    /**
     * An event named in engagedActionList is tracked twice in effect: e.g. ShareButtonClicked
     * sends itself and then OnUserEngagedV2.
     */
    override fun trackCommonEvent(event: VisitorEvent) {
        trackingEvent(event)

        if (shouldInvokeEngaged(event)) {
            handleV2Engaged()
        }
    }

    /**
     * A livestream uses its trailer video for CTA handling.
     */
    override fun getVideoForCta(): Video =
        when (val feedElement = feedElement) {
            is Video -> feedElement
            is Livestream -> feedElement.trailer
        }

    fun onGeneralEvent(event: GeneralTrackingEvent) {
        generalEventHandler.handle(event, this)
    }

    /**
     * Resets before starting so a fresh play counts from the state manager's initial watch time,
     * whereas startForLivestream keeps the timer's existing state.
     */
    fun start() {
        videoWatchTimer.reset()
        val startTime = stateManager.getInitialWatchTime()
        videoWatchTimer.start(startTime)
    }

    fun startForLivestream() {
        val startTime = stateManager.getInitialWatchTime()
        videoWatchTimer.start(startTime)
    }

    fun reset() {
        videoWatchTimer.reset()
    }

    fun onClear() {
        shareTracker.removeShareListener(this)
        reset()
    }

    /**
     * Saves the elapsed time before pausing so the next start can continue from it.
     */
    fun stop() {
        FWLogger.i("===============stop tracking")
        stateManager.updateWatchTime(videoWatchTimer.getElapsedTime())
        videoWatchTimer.pause()
    }

    fun onPlayerEvent(event: PlayerEvent) {
        when (event) {
            is PlayerEvent.OnStarted -> {
                // A repeat play leaves position, timer and start events untouched.
                if (isRepeatPlay) return
                currentPosition = event.progress.current
                start()

                // Both wrappers check isRepeatPlay again before tracking.
                trackOldVastEvent(PlaybackEvent.OnVideoStartedPlaying(playable, playId))
                trackNewVastEvent(VastEvent.Comp0(playable, playId))
            }

            is PlayerEvent.OnPaused -> {
                // The timer is paused first, then its elapsed time is saved as watch time.
                videoWatchTimer.pause()
                stateManager.updateWatchTime(videoWatchTimer.getElapsedTime())
                currentPosition = event.progress.current
            }

            is PlayerEvent.OnResumed -> {
                if (isRepeatPlay) return
                // When the state manager reports the element as visible, the timer continues from
                // the repository's saved watch time; otherwise it starts with its own default.
                val shouldResumeFromWatchedTime = stateManager
                    .isCurrentElementVisible()
                if (shouldResumeFromWatchedTime) {
                    videoWatchTimer.start(playerIdRepository.currentWatchTime)
                } else {
                    videoWatchTimer.start()
                }
                currentPosition = event.progress.current
            }

            is PlayerEvent.OnEnded -> {
                // Completion events are sent, an engaged event is forced with a 10000 ms
                // threshold, then saved watch time is cleared and the timer paused.
                currentPosition = event.progress.current

                trackNewVastEvent(VastEvent.Comp100p(playable, playId))
                trackOldVastEvent(PlaybackEvent.PlaybackEnded(playable, playId, event.progress.current))
                onEngaged(10000L)
                stateManager.resetWatchTime()
                videoWatchTimer.pause()
            }

            is PlayerEvent.OnProgress.OnFirstQuartile,
            is PlayerEvent.OnProgress.OnSecondQuartile,
            is PlayerEvent.OnProgress.OnThirdQuartile -> {
                // The cast holds because this branch matches only the three OnProgress quartile
                // subtypes.
                playerEventHandler.handle(event as PlayerEvent.OnProgress, this)
            }

            is PlayerEvent.OnRepeat -> {
            }

            is PlayerEvent.OnPlaybackProgressChanged -> {
                currentPosition = event.progress.current
            }

            else -> {}
        }
    }

    /**
     * Timer callback: the watch time is saved before progress events are sent.
     */
    override fun onProgress(elapsedTime: Long) {
        stateManager.updateWatchTime(elapsedTime)
        handleProgressEvent(elapsedTime)
    }

    /**
     * Skips repeat plays and active livestreams, otherwise sends only the V2 engaged event.
     */
    override fun onEngaged(threshold: Long) {
        if (isRepeatPlay) return

        // Do not send engaged for an active livestream
        if (livestreamStatus == LivestreamStatus.ACTIVE) return

        handleV2Engaged()
    }

    override fun onEngagedV1(threshold: Long) {
        if (isRepeatPlay) {
            return
        }

        // The VAST engaged-view event is sent even for an active livestream; only the V1 engaged
        // events are suppressed there.
        trackingEvent(VastEvent.EngagedView(playable, playId))

        // Do not send engaged for an active livestream
        if (livestreamStatus == LivestreamStatus.ACTIVE) return

        handleV1Engaged()
    }

    /**
     * The share tracker may notify for any element, so only clicks for this element's id are
     * tracked.
     */
    override fun onClickShareVideo(feedElementId: String) {
        if (feedElementId != feedElement.id) return

        trackCommonEvent(VisitorEvent.ShareButtonClicked(playable, playId))
    }
}
