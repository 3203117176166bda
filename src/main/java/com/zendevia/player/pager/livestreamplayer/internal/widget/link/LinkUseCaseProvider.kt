/*
 * Creates an ObserveLinkUseCase on each request, resolving its LinkEventsRepository from the
 * module given at construction. The parameters passed to invoke are not forwarded; the repository
 * lookup uses a new ParametersHolder instead.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.link.domain.LinkEventsRepository
import com.zendevia.player.common.widget.link.domain.usecase.ObserveLinkUseCase

internal class LinkUseCaseProvider(
    private val module: DiModule
): (ParametersHolder) -> ObserveLinkUseCase {
    override fun invoke(parameters: ParametersHolder): ObserveLinkUseCase {
        return ObserveLinkUseCase(
            module.provide(createKey("", LinkEventsRepository::class.java), ParametersHolder()) as LinkEventsRepository
        )
    }
}
