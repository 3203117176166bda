/*
 * Reports play, pause and resume clicks to analytics and tells the caller which tracking event
 * happened. registerPlaybackLifeCycle must run first so that onPlayerEvent keeps pauseFlag in step
 * with the player. A click then goes through makeAnalyticsEventAndCallback. It reads whether the
 * controller is playing and whether the last state was Paused, maps the matching
 * VideoAnalyticsEvent, reports it if the mapping succeeded, and passes a GeneralTrackingEvent to
 * the callback.
 */
package com.zendevia.player.common.widget.playpause

import androidx.lifecycle.ViewModel
import com.zendevia.analyticsevents.player.VideoAnalyticsEvent
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.controller.PlayerPlaybackController

internal open class PlayInteractionTrackingViewModel(
    private val analyticsEventsMapper: AnalyticsEventsMapper,
    private val videoAnalystsReporter: VideoAnalystsReporter
) : ViewModel(),
    StateListener {

    /**
     * False until a Paused state arrives, so a click before any pause counts as a first play.
     */
    private var pauseFlag: Boolean = false

    /**
     * Without this registration pauseFlag never changes, and every click while not playing is
     * reported as a first play.
     */
    fun registerPlaybackLifeCycle(playbackController: PlayerPlaybackController) {
        playbackController.addPlayerStateListener(this)
    }

    fun makeAnalyticsEventAndCallback(
        playbackController: PlayerPlaybackController,
        playable: Playable,
        callback: (GeneralTrackingEvent) -> Unit
    ) {
        // Divides by 1000.0 to give a Double, for example 12500 becomes 12.5.
        val currentPosition = playbackController.currentProgress.current / 1000.0
        // Playback state is read before the click acts on the player, so playing now means this
        // click pauses.
        if (playbackController.isPlaying()) {
            // A null mapping skips the report, but the callback below still fires.
            analyticsEventsMapper
                .mapVideoAnalyticsEvent(
                    VideoAnalyticsEvent.OnClickToPause::class,
                    playable,
                    currentPosition
                )?.let {
                    videoAnalystsReporter.report(it)
                }

            callback.invoke(GeneralTrackingEvent.VideoPaused)
        } else {
            // Not playing and last seen Paused means resume. Not playing without a pause, for
            // example before the first start, means play.
            if (pauseFlag) {
                analyticsEventsMapper
                    .mapVideoAnalyticsEvent(
                        VideoAnalyticsEvent.OnClickToResume::class,
                        playable,
                        currentPosition
                    )?.let {
                        videoAnalystsReporter.report(it)
                    }
                callback.invoke(GeneralTrackingEvent.VideoResumed)
            } else {
                analyticsEventsMapper.mapVideoAnalyticsEvent(
                    VideoAnalyticsEvent.OnClickToPlay::class,
                    playable,
                    currentPosition
                )?.let {
                    videoAnalystsReporter.report(it)
                }
                // A first play is passed to the callback as IMPRESSION, not as a separate play
                // event.
                callback.invoke(GeneralTrackingEvent.IMPRESSION)
            }
        }
    }

    /**
     * Each event replaces the flag, so any state other than Paused clears it.
     */
    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // Remembers the paused state so a later play click is reported as a resume
        pauseFlag = state is PlayerState.Paused
    }
}
