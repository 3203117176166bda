/*
 * Each invoke builds a new SendTriviaGiveawayAnswerUseCase, taking the feed element id from the
 * module binding named "feedElementId" and the repository and logger from unnamed bindings; the
 * passed parameters are not read.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.triviagiveaway.domain.usecase.SendTriviaGiveawayAnswerUseCase

internal class SendTriviaGiveawayAnswerUseCaseDefinition(
    private val module: DiModule
) : Function1<ParametersHolder, SendTriviaGiveawayAnswerUseCase> {
    override fun invoke(parameters: ParametersHolder): SendTriviaGiveawayAnswerUseCase =
        SendTriviaGiveawayAnswerUseCase(
            feedElementId = module.provide("feedElementId"),
            giveawayEventsRepository = module.provide(),
            logger = module.provide(),
        )
}
