/*
 * Gson-deserialized answer option of a trivia giveaway question, with its text, an optional
 * confetti string and a correctness flag.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model

import com.google.gson.annotations.SerializedName

internal data class LivestreamDetailsTriviaGiveawayQuestionOptionRemoteModel(
    @SerializedName("text")
    val text: String,
    @SerializedName("confetti")
    val confetti: String?,
    @SerializedName("is_correct")
    val isCorrect: Boolean
)
