/*
 * Registers the heart widget's dependencies. It provides one shared HeartRepository over a
 * resolved data source, a HeartViewModel built from the version argument plus four resolved
 * dependencies, and a SendHeartUseCase.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.functions.module
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.data.HeartRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.HeartRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.usecase.SendHeartUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.presentation.HeartViewModel

/**
 * The viewModel lambda captures this version, so every HeartViewModel from this module gets the
 * same value: V1 unless the caller passes another.
 */
fun heartFeatureScopedModule(version: LivestreamPlayerVersion = LivestreamPlayerVersion.V1) = module {
    single<HeartRepository> {
        HeartRepositoryImpl(get())
    }

    viewModel {
        // Dependencies are resolved in this order before the view model is built
        val videoInfo: VideoInfo = get()
        val heartRepository: HeartRepository = get()
        val livestream: LivestreamImpl = get()
        val sendHeartUseCase: SendHeartUseCase = get()
        HeartViewModel(version, videoInfo, heartRepository, sendHeartUseCase, livestream)
    }

    factory {
        // Being a factory, each request builds a new SendHeartUseCase, with both constructor
        // arguments resolved by type.
        SendHeartUseCase(get(), get())
    }
}
