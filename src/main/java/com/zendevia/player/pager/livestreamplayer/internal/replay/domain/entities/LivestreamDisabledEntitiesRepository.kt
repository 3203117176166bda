/*
 * Domain-side contract for loading a livestream's disabled entity ids as a success-or-failure
 * result.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.entities

internal interface LivestreamDisabledEntitiesRepository {
    suspend fun getDisabledEntities(livestreamId: String): LivestreamDisabledEntitiesResult
}
