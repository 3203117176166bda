/*
 * Provides the announcement text for a replay. A Livestream gives a state flow that holds its
 * announcement, and nothing here ever changes that value.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.widget.announcement.data

import com.zendevia.common.feed.Livestream
import com.zendevia.common.feed.Streamable
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

internal class AnnouncementRepositoryReplayImpl(
    streamable: Streamable
) : AnnouncementRepository {

    /**
     * The when names only Livestream, so the value is taken from the streamable once, when the
     * object is built.
     */
    override val announcementTextFlow: Flow<String> = when (streamable) {
        is Livestream -> MutableStateFlow(streamable.announcement)
    }
}
