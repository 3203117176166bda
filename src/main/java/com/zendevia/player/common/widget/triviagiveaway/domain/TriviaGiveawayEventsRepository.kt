/*
 * Declares a trivia giveaway data source: callers collect a stream of giveaway events and submit a
 * participant's answers with their email and name.
 */
package com.zendevia.player.common.widget.triviagiveaway.domain

import com.zendevia.player.common.widget.triviagiveaway.domain.model.TriviaGiveawayEvent
import kotlinx.coroutines.flow.Flow

interface TriviaGiveawayEventsRepository {

    /**
     * One selected answer, tied to the option set it belongs to.
     */
    data class SendAnswer(val optionSetId: String, val answer: String)

    suspend fun observeEvents(): Flow<TriviaGiveawayEvent>

    suspend fun sendTriviaGiveawayAnswer(
        id: String,
        answers: List<SendAnswer>,
        email: String,
        name: String,
    ): SendTriviaGiveawayAnswerResult
}
