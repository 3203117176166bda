/*
 * Builds the replay giveaway events repository on demand, as a function from ParametersHolder that
 * the DI module can call. Each call looks up the stream id registered under "feedElementId", the
 * livestream details repository and the replay actions repository from the held DiModule. It then
 * adds a logger tagged "Replay" and "Giveaway". The caller's parameters are ignored, and every
 * lookup gets its own new ParametersHolder.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data.GiveawayEventsRepositoryReplayImpl

internal class ReplayGiveawayEventsRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> GiveawayEventsRepository {

    /**
     * Returns a new implementation on every call. The lookups run in the written argument order,
     * so any failure from one surfaces before the constructor runs.
     */
    override fun invoke(parametersHolder: ParametersHolder): GiveawayEventsRepository {
        return GiveawayEventsRepositoryReplayImpl(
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
            logger = LivestreamLogger("Replay", "Giveaway")
        )
    }
}
