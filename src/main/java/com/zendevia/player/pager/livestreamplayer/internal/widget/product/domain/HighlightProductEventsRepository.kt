/*
 * Declares the source of highlight events for livestream products as a cold-or-hot Kotlin Flow
 * that callers collect to react.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain

import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import kotlinx.coroutines.flow.Flow

internal interface HighlightProductEventsRepository {

    val highlightProductEventsFlow: Flow<HighlightProductEvent>
}
