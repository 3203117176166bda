/*
 * Registers the link widget's per-scope bindings: ObserveLinkUseCase through a factory that builds
 * it from LinkEventsRepository, and the ViewModelProvider.Factory for LinkViewModel, whose
 * provider caches the first factory it builds.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link

import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.link.domain.usecase.ObserveLinkUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation.LinkViewModel

internal object LinkScopeModule : (DiModule) -> Unit {
    override fun invoke(diModule: DiModule) {
        diModule.factoryProvide(ObserveLinkUseCase::class.java, "", LinkUseCaseProvider(diModule))
        diModule.factories[createKey("", LinkViewModel::class.java)] = LinkViewModelFactoryProvider(diModule)
    }
}
