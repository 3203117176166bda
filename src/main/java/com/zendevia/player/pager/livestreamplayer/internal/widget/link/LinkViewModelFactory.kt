/*
 * Builds LinkViewModel instances for the ViewModelProvider. Its three dependencies,
 * ObserveLinkUseCase, VideoInfo and LivestreamImpl, are resolved from the DI module on every
 * create call rather than held by the factory.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.link.domain.usecase.ObserveLinkUseCase
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation.LinkViewModel

internal class LinkViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) :
    ViewModelProvider.Factory {
    /**
     * Returns a LinkViewModel whatever modelClass is requested, cast to T. Each dependency is
     * looked up under its class key with a new ParametersHolder, in the order of LinkViewModel's
     * constructor parameters.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return LinkViewModel(
            module.provide(createKey("", ObserveLinkUseCase::class.java), ParametersHolder()) as ObserveLinkUseCase,
            module.provide(createKey("", VideoInfo::class.java), ParametersHolder()) as VideoInfo,
            module.provide(createKey("", LivestreamImpl::class.java), ParametersHolder()) as LivestreamImpl
        ) as T
    }
}
