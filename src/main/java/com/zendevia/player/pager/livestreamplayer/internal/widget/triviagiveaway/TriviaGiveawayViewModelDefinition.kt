/*
 * Builds TriviaGiveawayViewModel, resolving video info, both use cases, the username repository
 * and the livestream implementation from the module with plain provide. The restream repository
 * alone uses a qualifier and provideOrNull, so the view model is still built when that binding is
 * absent.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation.TriviaGiveawayViewModel

internal class TriviaGiveawayViewModelDefinition(
    private val module: DiModule
) : Function1<ParametersHolder, TriviaGiveawayViewModel> {

    override fun invoke(parameters: ParametersHolder): TriviaGiveawayViewModel = TriviaGiveawayViewModel(
        videoInfo = module.provide(),
        observeTriviaGiveawayUseCase = module.provide(),
        // Optional: only present when a restream repository is registered
        restreamTriviaGiveawayEventsRepository = module.provideOrNull(
            qualifier = "TRIVIAL_GIVEAWAY_EVENTS_RESTREAM_REPOSITORY"
        ),
        sendGiveawayAnswerUseCase = module.provide(),
        usernameRepository = module.provide(),
        livestreamImpl = module.provide()
    )
}
