/*
 * Looks up a PlayerSharedViewModel in the component's scope, using a key built from the qualifier
 * and the class, plus the parameters holder. Each invoke repeats the lookup, and nothing is kept
 * here.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerSharedViewModel

internal class PlayerSharedViewModelProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : Function0<PlayerSharedViewModel> {
    /**
     * A null result becomes an IllegalStateException that names the type.
     */
    override fun invoke() = component.scope.provideOrNull<PlayerSharedViewModel>(createKey(qualifier, PlayerSharedViewModel::class.java), holder) ?: throw IllegalStateException("No value found for type ${PlayerSharedViewModel::class.java}")
}
