/*
 * Maps the livestream status event stream to a flag that says whether the stream is paused.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.data

import com.zendevia.channelconn.status.LivestreamStatusDataSource
import com.zendevia.channelconn.status.LivestreamStatusEvent
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.domain.PausedRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

internal class PausedRepositoryImpl(livestreamStatusDataSource: LivestreamStatusDataSource) : PausedRepository {

    /**
     * Emits true for a Paused event and false for any other event, so any later non-paused status
     * clears it.
     */
    override val isPausedStatusEventFlow: Flow<Boolean> =
        livestreamStatusDataSource.statusEventFlow.map { statusEvent ->
            statusEvent is LivestreamStatusEvent.Paused
        }
}
