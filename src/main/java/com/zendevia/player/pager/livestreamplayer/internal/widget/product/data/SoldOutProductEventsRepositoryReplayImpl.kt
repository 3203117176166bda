/*
 * Supplies sold-out product state for a replayed livestream by fetching the livestream detail and
 * turning its disabled entities into one reset event. The flow emits a single
 * SoldOutProductEvent.Reset and then completes. A failed fetch is logged and still yields a reset,
 * with an empty list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.withContext

internal class SoldOutProductEventsRepositoryReplayImpl(
    private val streamableId: String,
    private val livestreamDetailsRepository: LivestreamDetailsRepository,
    private val logger: LivestreamLogger
) : SoldOutProductEventsRepository {

    /**
     * The flow is cold, so each collection calls getLivestreamDetail again and emits its own
     * single reset.
     */
    override val soldOutProductEventFlow: Flow<SoldOutProductEvent> = flow {
        emit(loadDisabledHighlightProducts())
    }

    private suspend fun loadDisabledHighlightProducts(): SoldOutProductEvent =
        withContext(Dispatchers.IO) {
            return@withContext when (val livestreamDetail = livestreamDetailsRepository.getLivestreamDetail()) {
                is LivestreamDetailResult.Failed -> {
                    logger.e(
                        message = "Error fetching livestream detail",
                        throwable = livestreamDetail.throwable
                    )
                    // The failure is not rethrown, so collectors receive an empty reset instead of
                    // an exception.
                    SoldOutProductEvent.Reset(emptyList())
                }
                is LivestreamDetailResult.Success -> {
                    // Each disabled entity's id becomes a LivestreamProduct, in source order; for
                    // example, disabled entities with ids a and b give a reset listing products a
                    // then b.
                    SoldOutProductEvent.Reset(
                        disabledProducts = livestreamDetail.livestreamDetail.disabledEntities.map { it.entityId }
                            .map { LivestreamProduct(it) }
                    )
                }
            }
        }
}
