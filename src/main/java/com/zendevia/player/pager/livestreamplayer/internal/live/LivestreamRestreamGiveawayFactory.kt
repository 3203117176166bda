/*
 * Supplies the GiveawayEventsRepository for a livestream page. It returns the restream
 * implementation when isRestream is set and null otherwise, so the return type is nullable and
 * consumers must handle a missing repository. On the restream path it resolves three dependencies
 * from thisModule in sequence. It passes them, with a new logger, to
 * GiveawayEventsRepositoryRestreamImpl.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.data.GiveawayEventsRepositoryRestreamImpl

internal class LivestreamRestreamGiveawayFactory(
    private val isRestream: Boolean,
    private val thisModule: DiModule
) : ((ParametersHolder) -> GiveawayEventsRepository?) {
    override fun invoke(parametersHolder: ParametersHolder): GiveawayEventsRepository? {
        return if (isRestream) {
            // Despite its name, this holds the resolved feed element id string, not a key, and it
            // becomes streamableId.
            val feedElementIdKey = thisModule.provide<String>(
                createKey("feedElementId", String::class.java),
                ParametersHolder()
            )

            // This holds the resolved LivestreamDetailsRepository itself, which is passed on as
            // livestreamDetailsRepository.
            val replayEventsRepositoryKey = thisModule.provide<LivestreamDetailsRepository>(
                createKey("", LivestreamDetailsRepository::class.java),
                ParametersHolder()
            )

            val replayActionsRepository = thisModule.provide<LivestreamReplayActionsRepository>(
                createKey("", LivestreamReplayActionsRepository::class.java),
                ParametersHolder()
            )

            GiveawayEventsRepositoryRestreamImpl(
                streamableId = feedElementIdKey,
                livestreamDetailsRepository = replayEventsRepositoryKey,
                replayActionsRepository = replayActionsRepository,
                logger = LivestreamLogger(
                    "Restream",
                    "Giveaway"
                )
            )
        } else {
            // No lookups happen on this path, so a live stream requires none of the restream
            // bindings from this factory.
            null
        }
    }
}
