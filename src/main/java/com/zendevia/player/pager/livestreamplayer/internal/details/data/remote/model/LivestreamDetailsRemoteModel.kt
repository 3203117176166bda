/*
 * Gson-deserialized snapshot of one livestream's details: disabled entities, interactions,
 * products and deals, whether chat shows in replay, scheduled and start times, and video ids.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model

import com.zendevia.channelconn.deal.LivestreamProductDeal
import com.zendevia.channelconn.product.LivestreamProduct
import com.google.gson.annotations.SerializedName

/**
 * Only products, deals, startedAt and refVideoId are typed nullable, so callers must handle null
 * there; both timestamps stay unparsed strings.
 */
internal data class LivestreamDetailsRemoteModel(
    @SerializedName("disabled_entities")
    val disabledEntities: List<LivestreamDetailsDisabledEntityRemoteModel>,
    @SerializedName("interactions")
    val interactions: List<LivestreamDetailsInteractionRemoteModel>,
    @SerializedName("products")
    val products: List<LivestreamProduct>?,
    @SerializedName("deals")
    val deals: List<LivestreamProductDeal>?,
    @SerializedName("chat_in_replay_enabled")
    val chatInReplayEnabled: Boolean,
    @SerializedName("scheduled_at")
    val scheduledAt: String,
    @SerializedName("started_at")
    val startedAt: String?,
    @SerializedName("video_id")
    val videoId: String,
    @SerializedName("ref_video_id")
    val refVideoId: String?
)
