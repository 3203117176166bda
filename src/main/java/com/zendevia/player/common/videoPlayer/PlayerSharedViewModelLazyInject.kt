/*
 * Resolves the PlayerSharedViewModel when invoked, from the component's scope, using a key built
 * from the qualifier and the PlayerSharedViewModel class along with the held parameters.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.PlayerSharedViewModel

private class PlayerSharedViewModelLazyInject(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> PlayerSharedViewModel {
    /**
     * Nothing is cached here, so each call asks the scope again; a null result ends in
     * IllegalStateException that names the missing type.
     */
    override fun invoke(): PlayerSharedViewModel = component.scope.provideOrNull(qualifier.createKey(PlayerSharedViewModel::class.java), holder)
        ?: error("No value found for type ${PlayerSharedViewModel::class.java}")
}
