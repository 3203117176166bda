/*
 * Implements the domain repository by calling the details API and mapping its result one-to-one
 * into the domain result type. This keeps the API's remote model out of the domain layer.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.data.entities

import com.zendevia.player.pager.livestreamplayer.internal.details.LivestreamDetailsApi
import com.zendevia.player.pager.livestreamplayer.internal.details.LivestreamDetailsApiResult
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.entities.LivestreamDisabledEntitiesRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.entities.LivestreamDisabledEntitiesResult

internal class LivestreamDisabledEntitiesRepositoryImpl(val api: LivestreamDetailsApi) :
    LivestreamDisabledEntitiesRepository {

    override suspend fun getDisabledEntities(livestreamId: String): LivestreamDisabledEntitiesResult {
        // The when is exhaustive over the sealed API result, so a new API variant must be mapped
        // here before this compiles. The throwable is passed through unchanged, including null.
        return when (val result = api.getDetails(livestreamId)) {
            is LivestreamDetailsApiResult.Success -> LivestreamDisabledEntitiesResult.Success(disabledEntities = result.livestreamDetailsRemoteModel.disabledEntityIds)
            is LivestreamDetailsApiResult.Failed -> LivestreamDisabledEntitiesResult.Failed(result.throwable)
        }
    }
}
