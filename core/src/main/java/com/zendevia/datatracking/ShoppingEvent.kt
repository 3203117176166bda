/*
 * Defines the shopping family of visitor events, each sent with type "shopping". Every one names
 * its playable, so EventTracker.track records it under that playable's id once its request
 * succeeds. The optional product is flattened by ProductPayload.toMap into the event's properties.
 * Without a product the properties are empty, and only fields added with putAdditionalNestedField
 * fill event_properties.
 */
package com.zendevia.datatracking

import com.zendevia.player.common.Playable

/**
 * What the visitor did with a video's or livestream's products, optionally about one [product].
 */
sealed class ShoppingEvent : VisitorEvent() {

    override val type: String get() = "shopping"

    abstract val product: ProductPayload?

    override fun properties(): Map<String, Any?> = product?.toMap().orEmpty()

    class ClickCustomCTAButton(
        override val playable: Playable,
        override val playId: String,
        override val product: ProductPayload? = null,
    ) : ShoppingEvent()

    class ClickProductCard(
        override val playable: Playable,
        override val playId: String,
        override val product: ProductPayload? = null,
    ) : ShoppingEvent()

    class ClickProductListItem(
        override val playable: Playable,
        override val playId: String,
        override val product: ProductPayload? = null,
    ) : ShoppingEvent()

    class ClickShoppingBag(
        override val playable: Playable,
        override val playId: String,
        override val product: ProductPayload? = null,
    ) : ShoppingEvent()

    class AddToCart(
        override val playable: Playable,
        override val playId: String,
        override val product: ProductPayload? = null,
    ) : ShoppingEvent()

    /** The product a shopping event is about. */
    data class ProductPayload(
        val productId: String,
        val productName: String?,
        val productSize: String,
        val txValue: String,
        val txCount: Double,
        val currency: String,
        val quantity: String,
        val customFields: Map<String, Any?>,
        val businessAccountId: String,
    ) {
        // Values go out exactly as given, so tx_value and quantity stay strings on the wire while
        // tx_count is a number. A null productName is still sent, as null, because the tracker's
        // Gson serializes nulls.
        internal fun toMap(): Map<String, Any?> = mapOf(
            "_product_id" to productId,
            "product_name" to productName,
            "product_size" to productSize,
            "tx_value" to txValue,
            "tx_count" to txCount,
            "currency" to currency,
            "quantity" to quantity,
            "custom_fields" to customFields,
            "_business_account_id" to businessAccountId,
        )
    }
}
