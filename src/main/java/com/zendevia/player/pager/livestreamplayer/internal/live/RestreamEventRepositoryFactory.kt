/*
 * Wraps the replay actions repository resolved from diModule in a RestreamEventRepository; it is
 * the only dependency.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamEventRepository

/**
 * A factory responsible for initializing RestreamEventRepository
 */
internal class RestreamEventRepositoryFactory(
    private val diModule: DiModule
) : (ParametersHolder) -> RestreamEventRepository {
    override fun invoke(params: ParametersHolder): RestreamEventRepository {
        // This factory has no isRestream check, so it builds the repository on every call, and the
        // replay actions repository binding must resolve even outside restream mode or the cast
        // throws.
        val livestreamReplayActionsRepository =
            diModule.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository
        return RestreamEventRepository(
            livestreamReplayActionsRepository = livestreamReplayActionsRepository
        )
    }
}
