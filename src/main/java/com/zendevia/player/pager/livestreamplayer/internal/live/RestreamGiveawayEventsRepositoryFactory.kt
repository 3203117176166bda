/*
 * Supplies a nullable GiveawayEventsRepository. In restream mode it builds
 * GiveawayEventsRepositoryRestreamImpl from the feed element id, the details repository and the
 * replay actions repository, plus a logger tagged "Restream"/"Giveaway"; otherwise it returns
 * null. The flag is fixed at construction, so consumers of this binding must handle null when the
 * factory was created with isRestream false.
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

/**
 * A factory responsible for initializing [GiveawayEventsRepositoryRestreamImpl]
 */
internal class RestreamGiveawayEventsRepositoryFactory(
    private val isRestream: Boolean,
    private val diModule: DiModule
) : (ParametersHolder) -> GiveawayEventsRepository? {
    override fun invoke(params: ParametersHolder): GiveawayEventsRepository? {
        // Dependencies are resolved only inside this branch, so in live mode none of these three
        // bindings is touched.
        return if (isRestream) {
            val feedElementId = diModule.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String
            val livestreamDetailsRepository =
                diModule.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()) as LivestreamDetailsRepository
            val livestreamReplayActionsRepository =
                diModule.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository
            GiveawayEventsRepositoryRestreamImpl(
                streamableId = feedElementId,
                livestreamDetailsRepository = livestreamDetailsRepository,
                replayActionsRepository = livestreamReplayActionsRepository,
                logger = LivestreamLogger("Restream", "Giveaway")
            )
        } else {
            // null means no restream giveaway source applies; the live giveaway repository comes
            // from a separate factory.
            null
        }
    }
}
