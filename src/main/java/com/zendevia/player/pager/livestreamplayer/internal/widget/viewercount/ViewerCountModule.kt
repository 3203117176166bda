/*
 * Registers the viewer count repository and view model with a DI module. The repository wraps a
 * LivestreamViewerCountDataSource from the module. The view model factory later resolves that
 * repository using a key built the same way as the one used here.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount

import com.zendevia.channelconn.viewercount.LivestreamViewerCountDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.data.ViewerCountRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ViewerCountRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation.ViewerCountViewModel

internal object ViewerCountModule : (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        // The data source is looked up through module.provide with a fresh ParametersHolder. It is
        // handed to ViewerCountRepositoryImpl, whose flows all read from it, so it must be
        // resolvable from this module.
        module.singleProvide(ViewerCountRepository::class.java, "") {
            ViewerCountRepositoryImpl(
                livestreamViewerCountDataSource = module.provide(
                    createKey("", LivestreamViewerCountDataSource::class.java),
                    ParametersHolder()
                )
            )
        }

        // The view model is registered through a cached ViewModelProvider.Factory
        module.factories[createKey("", ViewerCountViewModel::class.java)] =
            ViewerCountViewModelFactoryProvider(module)
    }
}
