/*
 * Wraps the giveaway events repository taken from the DI module in a new ObserveGiveawayUseCase
 * each time it is invoked.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.giveaway.domain.GiveawayEventsRepository
import com.zendevia.player.common.widget.giveaway.domain.usecase.ObserveGiveawayUseCase

/**
 * DI factory for [ObserveGiveawayUseCase].
 * Dependency: [GiveawayEventsRepository].
 */
internal class ObserveGiveawayUseCaseFactory(
    private val module: DiModule,
) : (ParametersHolder) -> ObserveGiveawayUseCase {
    /**
     * Ignores params and resolves the repository with a new ParametersHolder. The cast throws if
     * the module supplies a value that is not a GiveawayEventsRepository.
     */
    override fun invoke(params: ParametersHolder): ObserveGiveawayUseCase {
        return ObserveGiveawayUseCase(
            module.provide(
                createKey("", GiveawayEventsRepository::class.java),
                ParametersHolder(),
            ) as GiveawayEventsRepository,
        )
    }
}
