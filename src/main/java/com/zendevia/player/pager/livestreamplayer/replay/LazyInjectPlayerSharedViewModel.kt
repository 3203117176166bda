/*
 * Resolves the PlayerSharedViewModel from the component's scope on every call, keyed by the
 * qualifier and the PlayerSharedViewModel type, with no caching between calls.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerSharedViewModel

internal class LazyInjectPlayerSharedViewModel(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> PlayerSharedViewModel {
    override fun invoke(): PlayerSharedViewModel {
        val key = createKey(qualifier, PlayerSharedViewModel::class.java)
        // A missing binding throws IllegalStateException through error() rather than returning
        // null.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${PlayerSharedViewModel::class.java}")
    }
}
