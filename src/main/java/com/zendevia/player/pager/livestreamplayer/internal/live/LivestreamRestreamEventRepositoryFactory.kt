/*
 * Builds a new RestreamEventRepository on each call by resolving the
 * LivestreamReplayActionsRepository from thisModule. Unlike the sibling factories it has no
 * isRestream flag, so it returns a repository for every stream.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamEventRepository

internal class LivestreamRestreamEventRepositoryFactory(
    private val thisModule: DiModule
) : ((ParametersHolder) -> RestreamEventRepository) {
    /**
     * The holder passed in is ignored, and a newly constructed ParametersHolder is used for the
     * lookup.
     */
    override fun invoke(parametersHolder: ParametersHolder): RestreamEventRepository =

        RestreamEventRepository(
            livestreamReplayActionsRepository = thisModule.provide<LivestreamReplayActionsRepository>(
                createKey("", LivestreamReplayActionsRepository::class.java),
                ParametersHolder()
            )
        )
}
