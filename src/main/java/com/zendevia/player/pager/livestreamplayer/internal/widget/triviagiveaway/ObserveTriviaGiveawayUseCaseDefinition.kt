/*
 * Each invoke builds a new ObserveTriviaGiveawayUseCase, resolving its events repository from the
 * module at that moment; the passed parameters are not read.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.ObserveTriviaGiveawayUseCase

internal class ObserveTriviaGiveawayUseCaseDefinition(
    private val module: DiModule
) : Function1<ParametersHolder, ObserveTriviaGiveawayUseCase> {
    override fun invoke(parameters: ParametersHolder): ObserveTriviaGiveawayUseCase =
        ObserveTriviaGiveawayUseCase(
            triviaGiveawayEventsRepository = module.provide(),
        )
}
