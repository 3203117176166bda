/*
 * Declares the source of sold-out events for livestream products as a Flow of enable and disable
 * changes.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain

import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import kotlinx.coroutines.flow.Flow

internal interface SoldOutProductEventsRepository {

    val soldOutProductEventFlow: Flow<SoldOutProductEvent>
}
