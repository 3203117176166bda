/*
 * Gson-deserialized trivia giveaway question identified by id, where both the prompt and the list
 * of answer options may be null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model

import com.google.gson.annotations.SerializedName

internal data class LivestreamDetailsTriviaGiveawayQuestionRemoteModel(
    @SerializedName("id")
    val id: String,
    @SerializedName("options")
    val options: List<LivestreamDetailsTriviaGiveawayQuestionOptionRemoteModel>?,
    @SerializedName("prompt")
    val prompt: String?
)
