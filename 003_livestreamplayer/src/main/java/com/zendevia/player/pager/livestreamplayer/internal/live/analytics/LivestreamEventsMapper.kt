package com.zendevia.player.pager.livestreamplayer.internal.live.analytics

import com.zendevia.datatracking.TrackingEvent

internal object LivestreamEventsMapper {

    /**
     * The when must be exhaustive because its value is returned, so a new LivestreamEvent subtype
     * fails to compile until it is mapped here.
     */
    fun LivestreamEvent.toTrackingEvent(playId: String, livestreamPayload: Map<String, Any>): TrackingEvent.VisitorEvent.Livestream =
        when (this) {
            is LivestreamEvent.ClickedHighlightedProduct -> TrackingEvent.VisitorEvent.Livestream.ClickedHighlightedProduct(
                playId,
                livestreamPayload,
                businessStoreId,
                currencyCode
            )
            LivestreamEvent.SendChat -> TrackingEvent.VisitorEvent.Livestream.SendChat(
                playId,
                livestreamPayload
            )
            LivestreamEvent.SendHeart -> TrackingEvent.VisitorEvent.Livestream.SendHeart(
                playId,
                livestreamPayload
            )
            LivestreamEvent.StartActiveWatch -> TrackingEvent.VisitorEvent.Livestream.StartActiveWatch(
                playId,
                livestreamPayload
            )
            LivestreamEvent.CountDownImpression -> TrackingEvent.VisitorEvent.Livestream.CountDownImpression(
                playId,
                livestreamPayload
            )
            // The tracking type drops the "Clicked" suffix.
            LivestreamEvent.CountDownAddToCalendarClicked -> TrackingEvent.VisitorEvent.Livestream.CountDownAddToCalendar(
                playId,
                livestreamPayload
            )
        }
}
