/*
 * A contract for observing giveaway events and for sending a participant's email and name for a
 * giveaway id.
 */
package com.zendevia.player.common.widget.giveaway.domain

import com.zendevia.player.common.widget.giveaway.domain.model.GiveawayEvent
import kotlinx.coroutines.flow.Flow

internal interface GiveawayEventsRepository {
    suspend fun observeEvents(): Flow<GiveawayEvent>

    suspend fun sendGiveawayAnswer(
        id: String,
        email: String,
        name: String
    ): SendGiveawayAnswerResult
}
