/*
 * Turns each LivestreamTrackingEvent into the VisitorEvent that gets tracked, passing the play id,
 * the livestream payload and the playable through unchanged; only the highlighted-product click
 * adds to the payload and carries fields of its own.
 */
package com.zendevia.datatracking.analytics

import com.zendevia.datatracking.LivestreamEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.player.common.Playable

object LivestreamEventsMapper {

    /**
     * The tracked event of a livestream action. The calendar click drops its "Clicked" suffix;
     * the highlighted product's id joins the payload.
     */
    fun LivestreamTrackingEvent.toTrackingEvent(
        playId: String,
        livestreamPayload: Map<String, Any>,
        playable: Playable,
    ): VisitorEvent = when (this) {
        is LivestreamTrackingEvent.ClickedHighlightedProduct -> LivestreamEvent.ClickedHighlightedProduct(
            playId = playId,
            livestreamPayload = livestreamPayload + ("_product_id" to product.internalId),
            businessStoreId = businessId,
            currencyCode = currency,
            playable = playable,
        )

        // Actions without data map onto the LivestreamEvent of the same name, with the same three
        // arguments in the same order.
        LivestreamTrackingEvent.SendChat -> LivestreamEvent.SendChat(playId, livestreamPayload, playable)
        LivestreamTrackingEvent.SendHeart -> LivestreamEvent.SendHeart(playId, livestreamPayload, playable)
        LivestreamTrackingEvent.StartActiveWatch -> LivestreamEvent.StartActiveWatch(playId, livestreamPayload, playable)
        LivestreamTrackingEvent.CountDownImpression -> LivestreamEvent.CountDownImpression(playId, livestreamPayload, playable)
        // The when has no else branch, so a new subclass fails to compile until it is mapped here.
        LivestreamTrackingEvent.CountDownAddToCalendarClicked ->
            LivestreamEvent.CountDownAddToCalendar(playId, livestreamPayload, playable)
    }
}
