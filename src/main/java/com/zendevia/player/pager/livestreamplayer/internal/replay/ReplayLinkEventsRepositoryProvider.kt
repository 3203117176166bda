/*
 * Creates the replay link events repository when this function object is invoked. It pulls the
 * stream id registered under "feedElementId", the livestream details repository and the replay
 * actions repository from the held module. It then adds a logger tagged "Replay" and "Link". The
 * caller's ParametersHolder is not used, and each lookup receives a new one.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.data.LinkEventsRepositoryReplayImpl

internal class ReplayLinkEventsRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> LinkEventsRepository {

    /**
     * Returns a new LinkEventsRepositoryReplayImpl per call, with the lookups evaluated in the
     * written argument order before the constructor runs.
     */
    override fun invoke(parametersHolder: ParametersHolder): LinkEventsRepository {
        return LinkEventsRepositoryReplayImpl(
            streamableId = module.provide(
                createKey("feedElementId", String::class.java),
                ParametersHolder()
            ),
            livestreamDetailsRepository = module.provide(
                createKey("", LivestreamDetailsRepository::class.java),
                ParametersHolder()
            ),
            replayActionsRepository = module.provide(
                createKey("", LivestreamReplayActionsRepository::class.java),
                ParametersHolder()
            ),
            logger = LivestreamLogger("Replay", "Link")
        )
    }
}
