/*
 * Exposes the stream of viewer counts and a separate stream saying whether the count is enabled.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain

import kotlinx.coroutines.flow.Flow

internal interface ViewerCountRepository {
    val viewerCountFlow: Flow<Int>
    val viewerCountEnabledFlow: Flow<Boolean>
}
