/*
 * Outcome of observing a viewer count: success carries a flow of counts, failure an optional
 * message.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain

import kotlinx.coroutines.flow.Flow

internal sealed interface ObserveViewerCountResult {
    data class Success(val viewerCountFlow: Flow<Int>) : ObserveViewerCountResult
    /**
     * The message can be null.
     */
    data class Failed(val errorMessage: String?) : ObserveViewerCountResult
}
