/*
 * Defines the livestream family of visitor events, all sent with type "livestream". Each event
 * carries its play id and the stream's payload, and by default its properties on the wire are that
 * payload, so the payload's keys land inside event_properties. Because playable is optional, an
 * event without one is sent with a null _playable_id and only the scope context fields.
 * EventTracker also never records such an event as sent, since it records by the playable's id.
 */
package com.zendevia.datatracking

import com.zendevia.player.common.Playable

/**
 * What the visitor did in a livestream. [livestreamPayload] describes what the stream showed at
 * that moment (the highlighted entity); [playable] is the stream's content when the sender knows it.
 */
sealed class LivestreamEvent : VisitorEvent() {

    override val type: String get() = "livestream"

    abstract val livestreamPayload: Map<String, Any>

    override fun properties(): Map<String, Any?> = livestreamPayload

    class ClickedHighlightedProduct(
        override val playId: String,
        override val livestreamPayload: Map<String, Any>,
        val businessStoreId: String,
        val currencyCode: String,
        override val playable: Playable? = null,
    ) : LivestreamEvent() {
        /**
         * Adds the store id and currency to the payload. With Kotlin's map plus, the right-hand
         * map wins on a key clash, so these two values replace any payload entries under the same
         * keys.
         */
        override fun properties(): Map<String, Any?> =
            livestreamPayload + mapOf("_business_store_id" to businessStoreId, "currency" to currencyCode)
    }

    class SendChat(
        override val playId: String,
        override val livestreamPayload: Map<String, Any>,
        override val playable: Playable? = null,
    ) : LivestreamEvent()

    class SendHeart(
        override val playId: String,
        override val livestreamPayload: Map<String, Any>,
        override val playable: Playable? = null,
    ) : LivestreamEvent()

    class StartActiveWatch(
        override val playId: String,
        override val livestreamPayload: Map<String, Any>,
        override val playable: Playable? = null,
    ) : LivestreamEvent()

    class CountDownImpression(
        override val playId: String,
        override val livestreamPayload: Map<String, Any>,
        override val playable: Playable? = null,
    ) : LivestreamEvent()

    class CountDownAddToCalendar(
        override val playId: String,
        override val livestreamPayload: Map<String, Any>,
        override val playable: Playable? = null,
    ) : LivestreamEvent()

    class OnUserEngagedWithLiveStream(
        override val playId: String,
        override val livestreamPayload: Map<String, Any>,
        override val playable: Playable? = null,
    ) : LivestreamEvent()
}
