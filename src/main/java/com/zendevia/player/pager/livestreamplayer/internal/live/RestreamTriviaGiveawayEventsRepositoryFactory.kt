/*
 * Returns a TriviaGiveawayEventsRepositoryRestreamImpl when the factory was created with
 * isRestream true, and null otherwise. In restream mode it resolves the feed element id, the
 * details repository, the replay actions repository and the trivia answered data store from
 * diModule, and it creates its own logger. It follows the restream giveaway factory but also
 * supplies the answered data store.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data.TriviaGiveawayEventsRepositoryRestreamImpl

/**
 * A factory responsible for initializing [TriviaGiveawayEventsRepositoryRestreamImpl]
 */
internal class RestreamTriviaGiveawayEventsRepositoryFactory(
    private val isRestream: Boolean,
    private val diModule: DiModule
) : (ParametersHolder) -> TriviaGiveawayEventsRepository? {
    override fun invoke(params: ParametersHolder): TriviaGiveawayEventsRepository? {
        return if (isRestream) {
            val feedElementId = diModule.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String
            val livestreamDetailsRepository =
                diModule.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()) as LivestreamDetailsRepository
            val livestreamReplayActionsRepository =
                diModule.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository
            // The logger is created directly instead of being resolved through diModule, so each
            // call gets its own instance with the "Replay"/"TriviaGiveaway" tags.
            val livestreamLogger = LivestreamLogger("Replay", "TriviaGiveaway")
            val triviaGiveawayAnsweredDataStore =
                diModule.provide(createKey("", TriviaGiveawayAnsweredDataStore::class.java), ParametersHolder()) as TriviaGiveawayAnsweredDataStore
            // Arguments are positional, so the order id, details repository, replay actions
            // repository, logger, data store must match the constructor.
            TriviaGiveawayEventsRepositoryRestreamImpl(
                feedElementId,
                livestreamDetailsRepository,
                livestreamReplayActionsRepository,
                livestreamLogger,
                triviaGiveawayAnsweredDataStore
            )
        } else {
            // With isRestream false no lookups happen, and callers receive null.
            null
        }
    }
}
