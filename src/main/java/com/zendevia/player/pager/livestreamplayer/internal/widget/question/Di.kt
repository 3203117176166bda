/*
 * Registers, in one DI module, the question feature's two use cases and the view model that
 * receives them, each resolved from the scope.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question

import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase
import com.zendevia.player.common.widget.question.domain.usecase.SendQuestionAnswerUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation.QuestionViewModelV2

internal val questionFeatureScopeV2: DiScope.() -> Unit = {
    module {
        factory<ObserveQuestionUseCase> {
            ObserveQuestionUseCase(
                questionEventsRepository = get()
            )
        }
        // Unlike the observer, this use case also needs the "feedElementId" qualified binding and
        // a logger.
        factory<SendQuestionAnswerUseCase> {
            SendQuestionAnswerUseCase(
                feedElementId = get("feedElementId"),
                questionEventsRepository = get(),
                logger = get()
            )
        }
        // Resolving this view model requires video info and livestreamImpl to be bound in the
        // scope.
        viewModel<QuestionViewModelV2> {
            QuestionViewModelV2(
                videoInfo = get(),
                observeQuestionUseCase = get(),
                sendQuestionAnswerUseCase = get(),
                livestreamImpl = get()
            )
        }
    }
}
