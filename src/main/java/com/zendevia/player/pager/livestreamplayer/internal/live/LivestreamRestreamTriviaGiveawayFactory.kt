/*
 * Supplies the TriviaGiveawayEventsRepository for a livestream page. When isRestream is set it
 * builds TriviaGiveawayEventsRepositoryRestreamImpl; otherwise it returns null. Compared with the
 * giveaway factory, it also resolves a TriviaGiveawayAnsweredDataStore from thisModule and hands
 * it over as dataStore. All lookups run in declaration order, each with a freshly constructed
 * ParametersHolder, and the holder passed to invoke is not used.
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

internal class LivestreamRestreamTriviaGiveawayFactory(
    private val isRestream: Boolean,
    private val thisModule: DiModule
) : ((ParametersHolder) -> TriviaGiveawayEventsRepository?) {
    override fun invoke(parametersHolder: ParametersHolder): TriviaGiveawayEventsRepository? =
        if (isRestream) {
            // feedElementIdKey and replayEventsRepositoryKey hold resolved values, not keys. They
            // become streamableId and livestreamDetailsRepository.
            val feedElementIdKey = thisModule.provide<String>(
                createKey("feedElementId", String::class.java),
                ParametersHolder()
            )

            val replayEventsRepositoryKey = thisModule.provide<LivestreamDetailsRepository>(
                createKey("", LivestreamDetailsRepository::class.java),
                ParametersHolder()
            )

            val replayActionsRepository = thisModule.provide<LivestreamReplayActionsRepository>(
                createKey("", LivestreamReplayActionsRepository::class.java),
                ParametersHolder()
            )

            // This logger is tagged Replay, whereas the link and giveaway factories tag theirs
            // Restream, so trivia giveaway log lines carry a different first tag.
            val logger = LivestreamLogger(
                "Replay",
                "TriviaGiveaway"
            )

            // The module's binding for TriviaGiveawayAnsweredDataStore is used as is, whatever the
            // LiveImpl suffix in this variable name suggests.
            val triviaGiveawayAnsweredDataStoreLiveImpl =
                thisModule.provide<TriviaGiveawayAnsweredDataStore>(
                    createKey("", TriviaGiveawayAnsweredDataStore::class.java),
                    ParametersHolder()
                )

            TriviaGiveawayEventsRepositoryRestreamImpl(
                streamableId = feedElementIdKey,
                livestreamDetailsRepository = replayEventsRepositoryKey,
                replayActionsRepository = replayActionsRepository,
                logger = logger,
                dataStore = triviaGiveawayAnsweredDataStoreLiveImpl
            )
        } else {
            null
        }
}
