/*
 * Maps each GeneralTrackingEvent to visitor or VAST events built from the context's playable and
 * play id. Pause, resume, mute, impression and full-screen changes send a legacy event through
 * trackOldVastEvent and then a VAST counterpart through trackNewVastEvent; the creative view sends
 * only the legacy event. Empty, CTA and engaged events go through trackCommonEvent. In
 * AutoPlayTrackingCommander all three context methods reach the same tracker call.
 */
package com.zendevia.player.common.tracking

import com.zendevia.datatracking.PlaybackEvent.OnVideoPaused
import com.zendevia.datatracking.PlaybackEvent.OnVideoResumed
import com.zendevia.datatracking.VastEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.datatracking.VisitorEvent.OnVideoCreativeView
import com.zendevia.datatracking.VisitorEvent.OnVideoEnterFullScreen
import com.zendevia.datatracking.VisitorEvent.OnVideoGoneFullScreen
import com.zendevia.datatracking.VisitorEvent.OnVideoImpression
import com.zendevia.datatracking.VisitorEvent.OnVideoMute
import com.zendevia.datatracking.analytics.GeneralTrackingEvent

internal class GeneralEventHandler : EventHandlingStrategy<GeneralTrackingEvent> {
    override fun handle(event: GeneralTrackingEvent, context: VastCommanderContext) {
        when (event) {
            GeneralTrackingEvent.Empty -> {
                context.trackCommonEvent(VisitorEvent.EmptyEvent(context.playable, context.playId))
            }

            GeneralTrackingEvent.CREATE_VIEW -> {
                context.trackOldVastEvent(OnVideoCreativeView(context.playable, context.playId))
            }

            GeneralTrackingEvent.IMPRESSION -> {
                context.trackOldVastEvent(OnVideoImpression(context.playable, context.playId))
                context.trackNewVastEvent(VastEvent.Impression(context.playable, context.playId))
            }

            GeneralTrackingEvent.VideoPaused -> {
                context.trackOldVastEvent(OnVideoPaused(context.playable, context.playId))
                context.trackNewVastEvent(VastEvent.Pause(context.playable, context.playId))
            }

            GeneralTrackingEvent.VideoResumed -> {
                context.trackOldVastEvent(OnVideoResumed(context.playable, context.playId))
                context.trackNewVastEvent(VastEvent.Resume(context.playable, context.playId))
            }

            is GeneralTrackingEvent.VideoMute -> {
                // The muted state is passed to both events, so a single event type covers both
                // muting and unmuting.
                context.trackOldVastEvent(OnVideoMute(context.playable, context.playId, event.isMuted))
                context.trackNewVastEvent(VastEvent.VideoMute(context.playable, context.playId, event.isMuted))
            }

            GeneralTrackingEvent.VideoEnterFullScreen -> {
                context.trackOldVastEvent(OnVideoEnterFullScreen(context.playable, context.playId))
                context.trackNewVastEvent(VastEvent.FullScreen(context.playable, context.playId))
            }

            GeneralTrackingEvent.VideoGoneFullScreen -> {
                context.trackOldVastEvent(OnVideoGoneFullScreen(context.playable, context.playId))
                context.trackNewVastEvent(VastEvent.ExitFullScreen(context.playable, context.playId))
            }

            GeneralTrackingEvent.CtaVisited -> {
                // Needs no call-to-action data, so it is sent even when CtaClicked would be
                // dropped.
                val action = VisitorEvent.CtaVisited(context.playable, context.playId)
                context.trackCommonEvent(action)
            }

            GeneralTrackingEvent.CtaClicked -> {
                // Sends nothing when there is no video, such as a Livestream without a trailer, or
                // when the video has no call to action; return only ends this call.
                val video = context.getVideoForCta() ?: return
                val cta = video.callToAction ?: return
                // Action URL, type and track URL are copied from the video's call to action.
                val action = VisitorEvent.CtaClicked(context.playable, context.playId, cta.actionUrl, cta.type, cta.trackUrl)
                context.trackCommonEvent(action)
            }

            GeneralTrackingEvent.EngagedV1 -> {
                // Goes through the repeatable common path, unlike the commander's own engaged
                // events, which use the non-repeat tracker method.
                context.trackCommonEvent(VisitorEvent.OnUserEngaged(context.playable, context.playId))
            }

            GeneralTrackingEvent.EngagedV2 -> {
                context.trackCommonEvent(VisitorEvent.OnUserEngagedV2(context.playable, context.playId))
            }
        }
    }
}
