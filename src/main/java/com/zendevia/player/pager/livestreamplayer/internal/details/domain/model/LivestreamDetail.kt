/*
 * Immutable snapshot of one livestream's details: disabled entities, interactions, optional
 * products and deals, a replay chat flag, times kept as plain strings, and video identifiers.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.domain.model

import com.zendevia.channelconn.deal.LivestreamProductDeal
import com.zendevia.channelconn.product.LivestreamProduct
import com.zendevia.common.Interaction

/**
 * Null products or deals are kept apart from an empty list; the other two lists are never null.
 */
internal data class LivestreamDetail(
    val disabledEntities: List<LivestreamDetailEntity>,
    val interactions: List<Interaction>,
    val products: List<LivestreamProduct>?,
    val deals: List<LivestreamProductDeal>?,
    val chatInReplayEnabled: Boolean,
    val scheduledAt: String,
    val startedAt: String?,
    val videoId: String,
    val refVideoId: String?,
)
