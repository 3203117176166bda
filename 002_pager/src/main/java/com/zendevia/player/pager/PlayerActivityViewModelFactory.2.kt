package com.zendevia.player.pager

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedRepository
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.pager.internal.PlayerActivityViewModel

class PlayerActivityViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule,
) : ViewModelProvider.Factory {

    /**
     * Only valid for PlayerActivityViewModel: modelClass is not checked, and because the cast to T
     * is unchecked, a mismatch surfaces as ClassCastException where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T =
        PlayerActivityViewModel(
            module.provide(createKey("", FeedRepository::class.java), ParametersHolder()) as FeedRepository,
            module.provide(
                createKey("", HostAppAnalyticsReporter::class.java),
                ParametersHolder()
            ) as HostAppAnalyticsReporter,
            module.provide(createKey("", PipObservable::class.java), ParametersHolder()) as PipObservable,
        ) as T
}
