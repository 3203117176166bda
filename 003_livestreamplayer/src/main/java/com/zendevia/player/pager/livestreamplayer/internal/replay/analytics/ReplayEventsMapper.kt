package com.zendevia.player.pager.livestreamplayer.internal.replay.analytics

import com.zendevia.datatracking.TrackingEvent

internal object ReplayEventsMapper {

    /**
     * Replay events reuse the livestream tracking types; only the highlighted-product click is
     * mapped.
     */
    fun ReplayEvent.toTrackingEvent(playId: String, livestreamPayload: Map<String, Any>): TrackingEvent.VisitorEvent.Livestream =
        when (this) {
            is ReplayEvent.ClickedHighlightedProduct -> TrackingEvent.VisitorEvent.Livestream.ClickedHighlightedProduct(
                playId,
                livestreamPayload,
                businessStoreId,
                currencyCode
            )
        }
}
