/*
 * Unwraps livestream viewer count events into bare numbers, emitting each event's viewerCount to
 * the wrapped collector in the order the events arrive.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.data

import com.zendevia.channelconn.viewercount.LivestreamViewerCountEvent
import kotlinx.coroutines.flow.FlowCollector

internal class ViewerCountRepositoryImplMapCollector(
    private val collector: FlowCollector<Int>
) : FlowCollector<LivestreamViewerCountEvent> {

    override suspend fun emit(value: LivestreamViewerCountEvent) {
        collector.emit(value.viewerCount)
    }
}
