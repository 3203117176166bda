package com.zendevia.common.livestream

import java.io.Serializable
import com.zendevia.common.product.Product

/**
 * The recording of a finished livestream. [skipsTo] is where playback starts, in seconds.
 */
data class LivestreamReplay(
    val replayUrl: String?,
    val skipsTo: Int? = null,
) : Serializable

/**
 * A moment of a replay where [product] was presented; [startOffset] in seconds from the start.
 */
data class LivestreamKeyMoment(
    val startOffset: Number,
    val product: Product,
) : Serializable

/**
 * A product highlighted during a livestream, known only by id.
 */
data class LivestreamProduct(
    val id: String,
) : Serializable
