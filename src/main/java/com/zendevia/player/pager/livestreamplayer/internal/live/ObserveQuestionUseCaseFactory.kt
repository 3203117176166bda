/*
 * Returns a new ObserveQuestionUseCase per invoke, wrapping the QuestionEventsRepository resolved
 * from the DI module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.question.domain.QuestionEventsRepository
import com.zendevia.player.common.widget.question.domain.usecase.ObserveQuestionUseCase

/**
 * DI factory for [ObserveQuestionUseCase].
 * Dependency: [QuestionEventsRepository].
 */
internal class ObserveQuestionUseCaseFactory(
    private val module: DiModule,
) : (ParametersHolder) -> ObserveQuestionUseCase {
    /**
     * Nothing is read from params. Because the lookup and cast run inside invoke, a value of the
     * wrong type causes an exception when invoke is called, not when the factory is constructed.
     */
    override fun invoke(params: ParametersHolder): ObserveQuestionUseCase {
        return ObserveQuestionUseCase(
            module.provide(
                createKey("", QuestionEventsRepository::class.java),
                ParametersHolder(),
            ) as QuestionEventsRepository,
        )
    }
}
