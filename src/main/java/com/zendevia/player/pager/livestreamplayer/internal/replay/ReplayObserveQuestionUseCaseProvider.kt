/*
 * Factory function the DI module calls to get an ObserveQuestionUseCase, built around a repository
 * looked up in that module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase

/**
 * Wraps whatever QuestionEventsRepository the module binds under the empty qualifier. No
 * replay-specific repository is constructed here.
 */
internal class ReplayObserveQuestionUseCaseProvider(
    private val module: DiModule,
) : (ParametersHolder) -> ObserveQuestionUseCase {
    /**
     * parametersHolder is ignored; the single lookup gets a new empty ParametersHolder.
     */
    override fun invoke(parametersHolder: ParametersHolder): ObserveQuestionUseCase {
        // Each invoke constructs a new use case instance.
        return ObserveQuestionUseCase(
            questionEventsRepository = module.provide(
                createKey("", QuestionEventsRepository::class.java),
                ParametersHolder(),
            )
        )
    }
}
