/*
 * Obtains a PlayInteractionTrackingViewModel for a fragment: a factory is summoned from the
 * injection scope for the qualified key, and an AndroidX ViewModelProvider over the fragment's
 * ViewModel store creates or returns the instance.
 */
package com.zendevia.player.common.videoPlayer

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.common.widget.playpause.PlayInteractionTrackingViewModel

internal class PlayInteractionTrackingViewModelLazy(
    private val fragment: ScopeAwareFragment,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> ViewModel {

    override fun invoke(): PlayInteractionTrackingViewModel {
        val key = createKey(qualifier, PlayInteractionTrackingViewModel::class.java)
        val factory = summonFactory(fragment, key, holder) as ViewModelProvider.Factory
        val provider = ViewModelProvider(fragment, factory)

        // Naming the entry by key and scope id makes repeated calls return the stored instance, so
        // the factory runs only when none exists yet.
        return provider.get(
            getViewModelKey(key, fragment.scope.scopeId),
            PlayInteractionTrackingViewModel::class.java
        )
    }
}
