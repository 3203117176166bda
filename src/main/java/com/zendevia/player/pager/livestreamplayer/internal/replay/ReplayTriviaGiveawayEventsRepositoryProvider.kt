/*
 * Supplies the replay trivia giveaway repository to the DI module. The module calls this function
 * object, and invoke assembles a new TriviaGiveawayEventsRepositoryReplayImpl from the feed
 * element id, the details repository and the replay actions repository found in that module, plus
 * a logger made on the spot.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data.TriviaGiveawayEventsRepositoryReplayImpl

/**
 * Wiring matches the giveaway provider. Only the implementation class and the "TriviaGiveaway" log
 * tag differ.
 */
internal class ReplayTriviaGiveawayEventsRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> TriviaGiveawayEventsRepository {

    /**
     * Each call constructs a new repository and a new logger; the id is looked up under the
     * "feedElementId" qualifier while the details and replay actions repositories use the empty
     * qualifier, so the module must hold those bindings.
     */
    override fun invoke(parametersHolder: ParametersHolder): TriviaGiveawayEventsRepository {
        // Dependencies are resolved from the module with empty parameters, so nothing passed to
        // invoke reaches the trivia giveaway repository.
        return TriviaGiveawayEventsRepositoryReplayImpl(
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
            logger = LivestreamLogger("Replay", "TriviaGiveaway")
        )
    }
}
