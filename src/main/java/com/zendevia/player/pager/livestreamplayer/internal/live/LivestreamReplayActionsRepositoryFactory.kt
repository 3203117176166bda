/*
 * Creates the replay actions repository for the DI graph.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

internal class LivestreamReplayActionsRepositoryFactory(private val module: DiModule) :
    Function1<ParametersHolder, LivestreamReplayActionsRepository> {
    override fun invoke(params: ParametersHolder): LivestreamReplayActionsRepository {
        // The first argument is looked up under the name "feedElementId" rather than by type
        // alone, so that named binding must be registered before this factory runs; the second is
        // resolved by type.
        return LivestreamReplayActionsRepositoryImpl(
            module.provide("feedElementId"),
            module.provide()
        )
    }
}
