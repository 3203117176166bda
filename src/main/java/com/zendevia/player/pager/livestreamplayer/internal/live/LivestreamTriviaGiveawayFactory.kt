/*
 * Builds the live trivia giveaway repository from three bindings in one DI module and passes them
 * to the live implementation. Each call to invoke repeats all three lookups, so instance sharing
 * depends on how thisModule binds them.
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
 * Always builds the live trivia giveaway repository. It takes no isRestream flag and never returns
 * null.
 */
internal class LivestreamTriviaGiveawayFactory(
    private val thisModule: DiModule
) : ((ParametersHolder) -> TriviaGiveawayEventsRepository) {

    /**
     * The incoming parameters are unused. Each dependency is resolved from thisModule with an
     * empty ParametersHolder.
     */
    override fun invoke(parameters: ParametersHolder): TriviaGiveawayEventsRepository {
        // Every key here has an empty name, so each dependency is found by its type alone.
        val livestreamTriviaGiveawayDataSource =
            thisModule.provide<LivestreamTriviaGiveawayDataSource>(
                createKey("", LivestreamTriviaGiveawayDataSource::class.java),
                ParametersHolder()
            )

        // The interaction service has no counterpart in the restream trivia factory.
        val triviaGiveawayInteractionService =
            thisModule.provide<TriviaGiveawayInteractionService>(
                createKey("", TriviaGiveawayInteractionService::class.java),
                ParametersHolder()
            )

        // This is the same answered-state key the restream trivia factory resolves, so both
        // repositories read one binding.
        val triviaGiveawayAnsweredDataStoreLiveImpl =
            thisModule.provide<TriviaGiveawayAnsweredDataStore>(
                createKey("", TriviaGiveawayAnsweredDataStore::class.java),
                ParametersHolder()
            )

        // Unlike the restream factories, no feed element id or logger is passed, so this path
        // needs no "feedElementId" binding.
        return TriviaGiveawayEventsRepositoryLiveImpl(
            livestreamGiveawayDataSource = livestreamTriviaGiveawayDataSource,
            interactionService = triviaGiveawayInteractionService,
            dataStore = triviaGiveawayAnsweredDataStoreLiveImpl
        )
    }
}
