/*
 * Supplies the poll view model on demand, resolving a factory from the component and reading the
 * instance from the view's nearest ViewModelStoreOwner.
 */
package com.zendevia.player.common.widget.poll.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.getViewModelKey
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey

/**
 * Resolves the [PollViewModelV2] from the view's nearest ViewModelStoreOwner,
 * keyed by the component's scope.
 */
internal class PollViewModelInitializer(
    private val component: ViewScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> ViewModel {
    override fun invoke(): ViewModel {
        val key = createKey(qualifier, PollViewModelV2::class.java)
        val factory = component.summonFactory(key, holder) as ViewModelProvider.Factory
        // A view with no owner up its hierarchy fails with IllegalArgumentException.
        return requireNotNull(component.view.findNearestViewModelStoreOwner()) {
            "Cannot find ViewModelStoreOwner"
        }.run {
            // Returns the instance already held by the owner under the scope-derived key, or
            // creates one with the factory.
            ViewModelProvider(this, factory).get(
                key.getViewModelKey(component.scope.scopeId),
                PollViewModelV2::class.java
            )
        }
    }
}
