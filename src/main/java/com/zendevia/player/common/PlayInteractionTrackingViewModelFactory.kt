/*
 * Builds a PlayInteractionTrackingViewModel from the analytics events mapper and the
 * VideoAnalystsReporter. Both are resolved from the DI module under an empty qualifier, with a
 * fresh empty ParametersHolder each.
 */
package com.zendevia.player.common

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.common.widget.playpause.PlayInteractionTrackingViewModel

internal class PlayInteractionTrackingViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // modelClass is never checked, so any requested type receives this view model through the
        // unchecked cast to T.
        return PlayInteractionTrackingViewModel(
            module.provide(createKey("", AnalyticsEventsMapper::class.java), ParametersHolder()) as AnalyticsEventsMapper,
            module.provide(createKey("", VideoAnalystsReporter::class.java), ParametersHolder()) as VideoAnalystsReporter
        ) as T
    }
}
