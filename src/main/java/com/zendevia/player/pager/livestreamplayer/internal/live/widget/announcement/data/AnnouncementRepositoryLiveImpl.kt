/*
 * Exposes the pinned announcement text for a live stream by adapting the data source's event flow
 * into a flow of text or null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.announcement.data

import com.zendevia.channelconn.announcement.LivestreamAnnouncementDataSource
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

internal class AnnouncementRepositoryLiveImpl(
    livestreamAnnouncementDataSource: LivestreamAnnouncementDataSource
) : AnnouncementRepository {

    /**
     * Null events are dropped before adapting, so a null reaching collectors always comes from an
     * unpin, not from a missing event.
     */
    override val announcementTextFlow: Flow<String?> = AnnouncementTextFlow(
        livestreamAnnouncementDataSource
            .announcementEventFlow
            .filterNotNull()
    )
}
