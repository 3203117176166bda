/*
 * Wraps an event flow as a flow of announcement text; each collect subscribes to the source again
 * and routes its events through a new AnnouncementTextCollector.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.announcement.data

import com.zendevia.channelconn.announcement.LivestreamAnnouncementEvent
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class AnnouncementTextFlow(
    private val flow: Flow<LivestreamAnnouncementEvent>
) : Flow<String?> {

    override suspend fun collect(collector: FlowCollector<String?>) {
        flow.collect(AnnouncementTextCollector(collector))
    }
}
