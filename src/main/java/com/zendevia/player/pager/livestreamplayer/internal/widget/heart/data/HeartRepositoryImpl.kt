/*
 * Adapts a livestream heart data source to HeartRepository by passing its heart events and
 * count-enabled flag through as flows.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.data

import com.zendevia.channelconn.heart.LivestreamHeartDataSource
import com.zendevia.channelconn.heart.LivestreamHeartEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.HeartRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filterNotNull

class HeartRepositoryImpl(
    private val livestreamHeartDataSource: LivestreamHeartDataSource,
) : HeartRepository {

    /**
     * filterNotNull drops null events, so collectors of heartFlow never receive null.
     */
    override val heartFlow: Flow<LivestreamHeartEvent> = livestreamHeartDataSource.heartEventFlow.filterNotNull()
    override val heartCountEnabledFlow: Flow<Boolean> = livestreamHeartDataSource.heartCountEnabledFlow
}
