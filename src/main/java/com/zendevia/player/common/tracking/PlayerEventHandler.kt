/*
 * Turns progress events into quartile tracking. The first, second and third quartiles are each
 * sent twice: once through the old VAST path as a playback quartile event, and once through the
 * new path as the matching Comp25p, Comp50p or Comp75p event. The last-90-percent event and every
 * other progress event are dropped.
 */
package com.zendevia.player.common.tracking

import com.zendevia.datatracking.PlaybackEvent
import com.zendevia.datatracking.VastEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.player.lifecycle.PlayerEvent

internal class PlayerEventHandler : EventHandlingStrategy<PlayerEvent.OnProgress> {

    override fun handle(
        event: PlayerEvent.OnProgress,
        context: VastCommanderContext,
    ) {
        when (event) {
            is PlayerEvent.OnProgress.OnFirstQuartile -> handleQuartile(event, context, 25)
            is PlayerEvent.OnProgress.OnSecondQuartile -> handleQuartile(event, context, 50)
            is PlayerEvent.OnProgress.OnThirdQuartile -> handleQuartile(event, context, 75)
            is PlayerEvent.OnProgress.OnLast90PercentOfTheVideo -> { /* No action needed */
            }

            else -> {}
        }
    }

}

private fun handleQuartile(
    event: PlayerEvent.OnProgress,
    context: VastCommanderContext,
    percentage: Int
) {
    context.trackOldVastEvent(
        PlaybackEvent.OnPlaybackQuartile(
            context.playable,
            context.playId,
            event
        )
    )

    // The percentage picks the new event. Any value other than 25, 50 or 75 returns here, after
    // only the old event has been sent.
    val visitorEvent: VisitorEvent = when (percentage) {
        25 -> VastEvent.Comp25p(context.playable, context.playId)
        50 -> VastEvent.Comp50p(context.playable, context.playId)
        75 -> VastEvent.Comp75p(context.playable, context.playId)
        else -> return
    }
    context.trackNewVastEvent(visitorEvent)
}
