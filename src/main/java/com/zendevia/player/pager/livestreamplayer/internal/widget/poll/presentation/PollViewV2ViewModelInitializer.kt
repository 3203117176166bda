/*
 * Creates the poll view model when invoked. A key built from the qualifier and class selects a
 * factory from the view's component. A provider bound to the view's nearest store owner then
 * resolves the instance.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.poll.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver

internal class PollViewV2ViewModelInitializer(
    private val component: ViewScopeComponent,
    private val qualifier: String,
    private val paramsHolder: ParametersHolder
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        val key =  createKey(qualifier, PollViewModelV2::class.java)
        // The summoned factory must be a ViewModelProvider.Factory, or the cast throws.
        val factory = component.summonFactory(key, paramsHolder) as ViewModelProvider.Factory
        // When no store owner is found for the view, creation fails with IllegalArgumentException.
        val viewModelStoreOwner = findNearestViewModelStoreOwner(component.view)
            ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")

        val provider = ViewModelProvider(viewModelStoreOwner, factory)
        // The key that selected the factory is also passed to the resolver.
        return ViewModelResolver.getViewModel(component, key, provider, PollViewModelV2::class.java)
    }

}
