/*
 * Builds the analytics payload map that names the highlighted livestream entity. A launched poll
 * takes priority, then a launched question, then the last highlighted product. build nests the
 * chosen entity under the highlighted-entity key and leaves the map empty when nothing applies.
 * buildForHighlightProduct always adds a product entry.
 */
package com.zendevia.player.pager.livestreamplayer.internal.eventtracking

import com.zendevia.common.Interaction.Poll
import com.zendevia.common.Interaction.Question
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.product.Product

internal object LivestreamEventPayloadBuilder {

    private const val HIGHLIGHTED_ENTITY = "highlighted_entity"
    private const val HIGHLIGHTED_ENTITY_ID = "_entity_id"
    private const val HIGHLIGHTED_ENTITY_TYPE = "entity_type"

    private const val TYPE_PRODUCT = "product"
    private const val TYPE_POLL = "poll"
    private const val TYPE_QUESTION = "question"

    private fun getHighlightedEntityPayload(
        highlightedProducts: List<LivestreamProduct>,
        poll: Poll?,
        question: Question?,
    ): Map<String, Any>? {
        // Example: a poll with id p1 plus two products gives {_entity_id=p1, entity_type=poll},
        // because the products are never consulted once a poll is present.
        return when {
            poll != null -> createPayloadJson(poll.id, TYPE_POLL)
            question != null -> createPayloadJson(question.id, TYPE_QUESTION)
            highlightedProducts.isNotEmpty() -> {
                // Only the final list element is reported, so earlier highlighted products are
                // ignored.
                createPayloadJson(highlightedProducts.last().id, TYPE_PRODUCT)
            }
            else -> null
        }
    }

    private fun createPayloadJson(
        id: String,
        type: String,
    ): Map<String, Any> {
        // A new two-key map is created on every call, so callers can nest it without sharing
        // state.
        return mutableMapOf<String, Any>().apply {
            put(HIGHLIGHTED_ENTITY_ID, id)
            put(HIGHLIGHTED_ENTITY_TYPE, type)
        }
    }

    fun build(
        highlightedProducts: List<LivestreamProduct>,
        launchedPoll: Poll?,
        launchedQuestion: Question?,
    ): Map<String, Any> {
        val payload = mutableMapOf<String, Any>()
        // When no entity applies, the key is skipped entirely, so the result is an empty map and
        // never holds a null value.
        getHighlightedEntityPayload(
            highlightedProducts,
            launchedPoll,
            launchedQuestion,
        )?.let { payload[HIGHLIGHTED_ENTITY] = it }
        return payload
    }

    fun buildForHighlightProduct(
        product: Product,
    ): Map<String, Any> {
        val payload = mutableMapOf<String, Any>()
        // This path reads internalId, while the list path in getHighlightedEntityPayload reads id.
        payload[HIGHLIGHTED_ENTITY] = createPayloadJson(product.internalId, TYPE_PRODUCT)
        return payload
    }
}
