/*
 * Adapts LivestreamViewerCountDataSource to ViewerCountRepository. It passes the enabled flow
 * through unchanged and turns viewer count events into plain integers.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.data

import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ViewerCountRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.map

internal class ViewerCountRepositoryImpl(
    livestreamViewerCountDataSource: LivestreamViewerCountDataSource
) : ViewerCountRepository {

    override val viewerCountEnabledFlow: Flow<Boolean> =
        livestreamViewerCountDataSource.viewerCountEnabledFlow

    /**
     * Null events are dropped before mapping, so emissions null then an event with count 42 yield
     * just 42.
     */
    override val viewerCountFlow: Flow<Int> =
        livestreamViewerCountDataSource.viewerCountEventFlow.filterNotNull()
            .map { viewerCountEvent ->
                viewerCountEvent.viewerCount
            }
}
