/*
 * Models sold-out changes as a sealed hierarchy with a whole-list reset and per-product enable or
 * disable, with no batch variant.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model

import com.zendevia.common.livestream.LivestreamProduct

internal sealed interface SoldOutProductEvent {

    /**
     * Carries the full list of disabled products in one event, not a single change.
     */
    data class Reset(val disabledProducts: List<LivestreamProduct>) : SoldOutProductEvent

    sealed interface SingleProduct : SoldOutProductEvent {

        val product: LivestreamProduct

        data class Enabled(override val product: LivestreamProduct) : SingleProduct

        data class Disabled(override val product: LivestreamProduct) : SingleProduct
    }
}
