/*
 * Declares the domain contract for streaming poll events and for sending a poll answer by poll id
 * and chosen option.
 */
package com.zendevia.player.common.widget.poll.domain

import com.zendevia.player.common.widget.poll.domain.model.PollEvent
import kotlinx.coroutines.flow.Flow

internal interface PollEventsRepository {

    suspend fun observeEvents(): Flow<PollEvent>

    suspend fun pollInteract(id: String, selectedOption: String): SendPollInteractionResult
}
