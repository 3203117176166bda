package com.zendevia.channelconn

import com.zendevia.channelconn.poll.LivestreamPollTally

/**
 * A livestream element the host can highlight, enable or disable, named by its [id].
 */
sealed class LivestreamEntity {
    abstract val id: String

    data class ProductEntity(override val id: String) : LivestreamEntity()

    /** [tally] is the live vote count when the channel sends one. */
    data class PollEntity(override val id: String, val tally: LivestreamPollTally?) : LivestreamEntity()

    data class QuestionEntity(override val id: String) : LivestreamEntity()

    data class LinkEntity(override val id: String) : LivestreamEntity()

    /** [winners] is null while the giveaway is open. */
    data class GiveawayEntity(override val id: String, val winners: List<String>?) : LivestreamEntity()

    data class TriviaGiveawayEntity(override val id: String, val winners: List<String>) : LivestreamEntity()

    data class TriviaGiveawayQuestionEntity(override val id: String) : LivestreamEntity()

    data class TriviaGiveawayRevealAnswerEntity(override val id: String) : LivestreamEntity()
}
