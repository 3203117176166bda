/*
 * Turns replay widget events into tracking events for the data-tracking module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.analytics

import com.zendevia.datatracking.LivestreamEvent

internal object ReplayEventsMapper {

    /**
     * Map plus returns a new payload, so the caller's map is left as it was, and an existing
     * _product_id key is overwritten.
     */
    fun ReplayEvent.toTrackingEvent(playId: String, livestreamPayload: Map<String, Any>): LivestreamEvent =
        when (this) {
            is ReplayEvent.ClickedHighlightedProduct -> LivestreamEvent.ClickedHighlightedProduct(
                playId,
                livestreamPayload + ("_product_id" to product.internalId),
                businessStoreId,
                currencyCode
            )
        }
}
