/*
 * Assembles the live trivia giveaway events repository from three dependencies resolved through
 * diModule: the trivia giveaway data source, the interaction service and the answered data store.
 * Unlike the restream factories, it takes no flag and never returns null, so every call yields a
 * live implementation.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.player.common.widget.triviagiveaway.data.service.TriviaGiveawayInteractionService
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data.TriviaGiveawayEventsRepositoryLiveImpl

/**
 * A factory responsible for initializing [TriviaGiveawayEventsRepositoryLiveImpl]
 */
internal class LiveTriviaGiveawayEventsRepositoryFactory(
    private val diModule: DiModule
) : (ParametersHolder) -> TriviaGiveawayEventsRepository {
    /**
     * Each invoke constructs a new TriviaGiveawayEventsRepositoryLiveImpl without reading params;
     * every dependency is fetched with its own empty ParametersHolder.
     */
    override fun invoke(params: ParametersHolder): TriviaGiveawayEventsRepository {
        val livestreamTriviaGiveawayEventsDataSource =
            diModule.provide(createKey("", LivestreamTriviaGiveawayDataSource::class.java), ParametersHolder()) as LivestreamTriviaGiveawayDataSource
        val triviaGiveawayInteractionService =
            diModule.provide(createKey("", TriviaGiveawayInteractionService::class.java), ParametersHolder()) as TriviaGiveawayInteractionService
        val triviaGiveawayAnsweredDataStore =
            diModule.provide(createKey("", TriviaGiveawayAnsweredDataStore::class.java), ParametersHolder()) as TriviaGiveawayAnsweredDataStore
        // Named arguments bind each dependency to its constructor slot, so reordering the lookups
        // above does not change the wiring.
        return TriviaGiveawayEventsRepositoryLiveImpl(
            livestreamGiveawayDataSource = livestreamTriviaGiveawayEventsDataSource,
            interactionService = triviaGiveawayInteractionService,
            dataStore = triviaGiveawayAnsweredDataStore
        )
    }
}
