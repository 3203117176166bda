/*
 * Wraps the link events repository so callers make one suspending call and receive its event flow
 * unchanged.
 */
package com.zendevia.player.common.widget.link.domain.usecase

import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.common.widget.link.domain.model.LinkEvent
import kotlinx.coroutines.flow.Flow

internal class ObserveLinkUseCase(
    private val linkEventsRepository: LinkEventsRepository
) {

    /**
     * Elements of the flow may be null.
     */
    suspend operator fun invoke(): Flow<LinkEvent?> {
        return linkEventsRepository.observeEvents()
    }
}
