/*
 * Gson-deserialized record holding one giveaway winner's name, read from the JSON key "name".
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model

import com.google.gson.annotations.SerializedName

internal data class LivestreamDetailsGiveawayWinnerRemoteModel(
    @SerializedName("name")
    val name: String
)
