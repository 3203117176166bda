/*
 * Describes the JSON shapes of livestream interactions, read through Gson's SerializedName keys
 * into variants of one sealed interface: trivia giveaway, link, poll, question, giveaway and a
 * field-less Unknown object. Question alone adds behaviour, checking its email setting against a
 * constant kept in the private companion.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model

import com.google.gson.annotations.SerializedName

internal sealed interface LivestreamDetailsInteractionRemoteModel {

    object Unknown : LivestreamDetailsInteractionRemoteModel

    /**
     * Because every parameter has a default, Kotlin generates a no-argument constructor, so Gson
     * can build this class and keys missing from the JSON keep these defaults instead of becoming
     * null.
     */
    data class Trivia_Giveaway(
        @SerializedName("id") val id: String = "",
        @SerializedName("prompt") val prompt: String = "",
        @SerializedName("description") val description: String? = null,
        @SerializedName("giveaway_celebration_emoji") val giveawayCelebrationEmoji: String = "",
        @SerializedName("terms_and_conditions_url") val termsAndConditions: String? = null,
        @SerializedName("giveaway_winners_count") val winnersCount: Int = 0,
        @SerializedName("interaction_results") val winners: List<LivestreamDetailsGiveawayWinnerRemoteModel> = emptyList(),
        @SerializedName("option_sets") val questions: List<LivestreamDetailsTriviaGiveawayQuestionRemoteModel> = emptyList(),
    ) : LivestreamDetailsInteractionRemoteModel

    data class Link(
        @SerializedName("id") val id: String,
        @SerializedName("prompt") val prompt: String,
        @SerializedName("interactive_url") val url: String?,
    ) : LivestreamDetailsInteractionRemoteModel

    data class Poll(
        @SerializedName("id") val id: String,
        @SerializedName("options") val options: List<LivestreamDetailsPollOptionRemoteModel>,
        @SerializedName("prompt") val prompt: String,
        @SerializedName("tally") val tally: Map<String, Int>,
    ) : LivestreamDetailsInteractionRemoteModel

    data class Question(
        @SerializedName("id") val id: String,
        @SerializedName("prompt") val prompt: String,
        @SerializedName("collect_email") val collectEmail: String,
        @SerializedName("terms_and_conditions_url") val termsAndConditions: String?,
    ) : LivestreamDetailsInteractionRemoteModel {
        /**
         * The match is exact and case-sensitive: "required" gives true, while "Required" or any
         * other string gives false.
         */
        fun isEmailRequired() = collectEmail == VALUE_INTERACTION_QUESTION_COLLECT_EMAIL_REQUIRED
    }

    data class Giveaway(
        @SerializedName("id") val id: String,
        @SerializedName("interaction_results") val winners: List<LivestreamDetailsGiveawayWinnerRemoteModel>,
        @SerializedName("prompt") val prompt: String,
        @SerializedName("giveaway_celebration_emoji") val giveawayCelebrationEmoji: String,
    ) : LivestreamDetailsInteractionRemoteModel

    /**
     * Being private, the constant is visible only inside this interface, to the Question check.
     */
    private companion object {
        private const val VALUE_INTERACTION_QUESTION_COLLECT_EMAIL_REQUIRED = "required"
    }
}
