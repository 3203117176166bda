/*
 * Produces a fresh ObserveTriviaGiveawayUseCase each time it is invoked, backed by the
 * TriviaGiveawayEventsRepository obtained from the DI module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.domain.TriviaGiveawayEventsRepository
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.ObserveTriviaGiveawayUseCase

/**
 * DI factory for [ObserveTriviaGiveawayUseCase].
 * Dependency: [TriviaGiveawayEventsRepository].
 */
internal class ObserveTriviaGiveawayUseCaseFactory(
    private val module: DiModule,
) : (ParametersHolder) -> ObserveTriviaGiveawayUseCase {
    /**
     * The params argument is unused and the dependency is looked up with a new ParametersHolder.
     * Resolution happens here rather than in the constructor, so a mistyped binding only fails
     * when invoke runs.
     */
    override fun invoke(params: ParametersHolder): ObserveTriviaGiveawayUseCase {
        return ObserveTriviaGiveawayUseCase(
            module.provide(
                createKey("", TriviaGiveawayEventsRepository::class.java),
                ParametersHolder(),
            ) as TriviaGiveawayEventsRepository,
        )
    }
}
