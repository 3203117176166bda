package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.triviagiveaway.LivestreamTriviaGiveawayDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.data.datastore.TriviaGiveawayAnsweredDataStore
import com.zendevia.player.common.widget.triviagiveaway.data.service.TriviaGiveawayInteractionService
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.sync.LivestreamSyncTimerEngine
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.data.TriviaGiveawayEventsRepositoryLiveImpl
import kotlinx.coroutines.CoroutineScope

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
        val livestreamTriviaGiveawayDataSource =
            thisModule.provide<LivestreamTriviaGiveawayDataSource>(
                createKey("", LivestreamTriviaGiveawayDataSource::class.java),
                ParametersHolder()
            )

        val triviaGiveawayInteractionService =
            thisModule.provide<TriviaGiveawayInteractionService>(
                createKey("", TriviaGiveawayInteractionService::class.java),
                ParametersHolder()
            )

        val triviaGiveawayAnsweredDataStoreLiveImpl =
            thisModule.provide<TriviaGiveawayAnsweredDataStore>(
                createKey("", TriviaGiveawayAnsweredDataStore::class.java),
                ParametersHolder()
            )

        val livestreamSyncTimerEngine = thisModule.provide<LivestreamSyncTimerEngine>(
            createKey("", LivestreamSyncTimerEngine::class.java),
            ParametersHolder()
        )

        // The scope is looked up by the COROUTINE_SCOPE_IO_QUALIFIER name, so this string must
        // match the one the scope was registered with.
        val coroutineScopeIO = thisModule.provide<CoroutineScope>(
            createKey("COROUTINE_SCOPE_IO_QUALIFIER", CoroutineScope::class.java),
            ParametersHolder()
        )

        return TriviaGiveawayEventsRepositoryLiveImpl(
            fireworkTriviaGiveawayDataSource = livestreamTriviaGiveawayDataSource,
            fireworkTriviaGiveawayInteractionService = triviaGiveawayInteractionService,
            triviaGiveawayAnsweredDataStore = triviaGiveawayAnsweredDataStoreLiveImpl,
            livestreamSyncTimerEngine = livestreamSyncTimerEngine,
            coroutineScopeIO = coroutineScopeIO
        )
    }
}
