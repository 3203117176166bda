/*
 * Builds the fragment's LiveViewModel on demand through a ViewModelProvider whose factory is
 * summoned from the DI layer for the qualified key.
 */
package com.zendevia.player.pager.livestreamplayer.live

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.pager.livestreamplayer.internal.live.LiveViewModel

class LiveFragmentV2LazyViewModel1(
    private val fragment: ScopeAwareFragment,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> ViewModel {

    override fun invoke(): ViewModel {
        val key = createKey(qualifier, LiveViewModel::class.java)
        // The cast throws ClassCastException if the summoned object is not a
        // ViewModelProvider.Factory.
        val factory = fragment.summonFactory(key, holder) as ViewModelProvider.Factory
        // An instance already stored under the same key is returned as is; the factory runs only
        // when none exists.
        val viewModelProvider = ViewModelProvider(fragment, factory)
        // The view model key is scoped to the fragment's DI scope
        return viewModelProvider[key.getViewModelKey(fragment.scope.scopeId), LiveViewModel::class.java]
    }
}
