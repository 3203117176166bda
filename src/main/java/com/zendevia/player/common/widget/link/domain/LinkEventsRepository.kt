/*
 * Declares a suspending source of link events, delivered as a flow.
 */
package com.zendevia.player.common.widget.link.domain

import com.zendevia.player.common.widget.link.domain.model.LinkEvent
import kotlinx.coroutines.flow.Flow

interface LinkEventsRepository {
    suspend fun observeEvents(): Flow<LinkEvent>
}
