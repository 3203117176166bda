/*
 * Wraps whatever LinkEventsRepository the module resolves in a new ObserveLinkUseCase. The use
 * case therefore observes the repository the module has bound for link events. The
 * ParametersHolder passed in is ignored.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.common.widget.link.domain.usecase.ObserveLinkUseCase

internal class ReplayObserveLinkUseCaseProvider(
    private val module: DiModule
) : (ParametersHolder) -> ObserveLinkUseCase {

    override fun invoke(parametersHolder: ParametersHolder): ObserveLinkUseCase {
        return ObserveLinkUseCase(
            linkEventsRepository = module.provide(
                createKey("", LinkEventsRepository::class.java),
                ParametersHolder()
            )
        )
    }
}
