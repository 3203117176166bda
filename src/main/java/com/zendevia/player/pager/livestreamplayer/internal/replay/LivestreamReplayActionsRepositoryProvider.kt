/*
 * Creates the replay actions repository from two module lookups: the replay actions API, and the
 * livestream id. The id is a String resolved under the "feedElementId" key name. Because other
 * String bindings share the class, that key name is the only thing that picks this one.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository

internal class LivestreamReplayActionsRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> LivestreamReplayActionsRepository {
    override fun invoke(parameters: ParametersHolder): LivestreamReplayActionsRepository {
        // Both lookups get a fresh empty ParametersHolder, so the id comes only from the module's
        // binding and never from invoke's parameters.
        return LivestreamReplayActionsRepositoryImpl(
            livestreamId = module.provide(createKey("feedElementId", String::class.java), ParametersHolder()),
            api = module.provide(createKey("", LivestreamReplayActionsApi::class.java), ParametersHolder())
        )
    }
}
