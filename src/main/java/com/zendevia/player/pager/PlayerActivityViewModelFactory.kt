/*
 * A ViewModelProvider.Factory that creates a PlayerActivityViewModel from a FeedRepository, a
 * HostAppAnalyticsReporter and a PipObservable. It looks these up in the given DiModule each time
 * create is called, so each view model gets whatever the module returns at that moment.
 */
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
    private val module: DiModule
): ViewModelProvider.Factory {
    /**
     * modelClass is not checked: the result is always a PlayerActivityViewModel cast unchecked to
     * T, so asking for another class fails with a ClassCastException where the caller uses it.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        val feedRepository = module.provide(
            createKey("", FeedRepository::class.java), ParametersHolder()
        ) as FeedRepository
        val analyticsReporter = module.provide(
            createKey("", HostAppAnalyticsReporter::class.java), ParametersHolder()
        ) as HostAppAnalyticsReporter
        val pipObservable = module.provide(
            createKey("", PipObservable::class.java), ParametersHolder()
        ) as PipObservable
        return PlayerActivityViewModel(
            feedRepository,
            analyticsReporter,
            pipObservable
        ) as T
    }
}
