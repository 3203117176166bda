/*
 * Registers the trivia giveaway bindings: both use cases through factoryProvide and the view model
 * through singleProvide. Each definition keeps this module and resolves its dependencies only when
 * invoked, so the view model definition can pull the use cases registered here.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway

import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.ObserveTriviaGiveawayUseCase
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.SendTriviaGiveawayAnswerUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation.TriviaGiveawayViewModel

internal object TriviaGiveawayModule : Function1<DiModule, Unit> {
    override fun invoke(module: DiModule) {
        module.factoryProvide<ObserveTriviaGiveawayUseCase>(definition = ObserveTriviaGiveawayUseCaseDefinition(module))
        module.factoryProvide<SendTriviaGiveawayAnswerUseCase>(definition = SendTriviaGiveawayAnswerUseCaseDefinition(module))
        module.singleProvide<TriviaGiveawayViewModel>(definition = TriviaGiveawayViewModelDefinition(module))
    }
}
