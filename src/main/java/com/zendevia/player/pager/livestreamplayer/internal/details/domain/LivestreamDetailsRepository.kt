/*
 * Contract for livestream details, offered both as a stream of updates and as a one-shot
 * suspending fetch.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.domain

import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetail
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.model.LivestreamDetailResult
import kotlinx.coroutines.flow.Flow

internal interface LivestreamDetailsRepository {

    /**
     * Unlike getLivestreamDetail, it carries bare LivestreamDetail values, with no Failed case to
     * report errors.
     */
    val livestreamDetailFlow: Flow<LivestreamDetail>

    suspend fun getLivestreamDetail(): LivestreamDetailResult
}
