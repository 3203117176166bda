/*
 * Creates a new ObservePollUseCase on every invoke, around the PollEventsRepository that the DI
 * module provides.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.poll.domain.PollEventsRepository
import com.zendevia.player.common.widget.poll.domain.usecase.ObservePollUseCase

/**
 * DI factory for [ObservePollUseCase].
 * Dependency: [PollEventsRepository].
 */
internal class ObservePollUseCaseFactory(
    private val module: DiModule,
) : (ParametersHolder) -> ObservePollUseCase {
    /**
     * params is not used, and the lookup always passes a fresh ParametersHolder. The cast fails at
     * runtime if the provided value has another type.
     */
    override fun invoke(params: ParametersHolder): ObservePollUseCase {
        return ObservePollUseCase(
            module.provide(createKey("", PollEventsRepository::class.java), ParametersHolder()) as PollEventsRepository,
        )
    }
}
