/*
 * Converts each player-side LivestreamEvent into the same-named data-tracking event, passing the
 * play id and payload map through. The highlighted-product click is the one exception: it sends a
 * new map that is the payload plus the product's internal id under "_product_id", so the caller's
 * map is left as it was.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.analytics

/**
 * Holds no state, so the same event and arguments always map to an equal result.
 */
internal object LivestreamEventsMapper {

    /**
     * The when must be exhaustive because its value is returned, so a new LivestreamEvent subtype
     * fails to compile until it is mapped here.
     */
    fun LivestreamEvent.toTrackingEvent(playId: String, livestreamPayload: Map<String, Any>): com.zendevia.datatracking.LivestreamEvent =
        when (this) {
            is LivestreamEvent.ClickedHighlightedProduct -> com.zendevia.datatracking.LivestreamEvent.ClickedHighlightedProduct(
                playId,
                livestreamPayload + ("_product_id" to product.internalId),
                businessStoreId,
                currencyCode
            )
            // Data-less events such as SendChat are matched by equality rather than with is, and
            // they carry only the play id and the payload, both unchanged.
            LivestreamEvent.SendChat -> com.zendevia.datatracking.LivestreamEvent.SendChat(
                playId,
                livestreamPayload
            )
            LivestreamEvent.SendHeart -> com.zendevia.datatracking.LivestreamEvent.SendHeart(
                playId,
                livestreamPayload
            )
            LivestreamEvent.StartActiveWatch -> com.zendevia.datatracking.LivestreamEvent.StartActiveWatch(
                playId,
                livestreamPayload
            )
            LivestreamEvent.CountDownImpression -> com.zendevia.datatracking.LivestreamEvent.CountDownImpression(
                playId,
                livestreamPayload
            )
            // The tracking type drops the "Clicked" suffix.
            LivestreamEvent.CountDownAddToCalendarClicked -> com.zendevia.datatracking.LivestreamEvent.CountDownAddToCalendar(
                playId,
                livestreamPayload
            )
            LivestreamEvent.OnUserEngagedWithLiveStream -> com.zendevia.datatracking.LivestreamEvent.OnUserEngagedWithLiveStream(
                playId,
                livestreamPayload
            )
        }
}
