/*
 * Looks up a PlayerMode in the component's scope, using a key built from the qualifier and the
 * PlayerMode class, plus the parameters holder. Each invoke repeats the lookup.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.common.PlayerMode
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class PlayerModeProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : Function0<PlayerMode> {
    /**
     * If provideOrNull returns null, an IllegalStateException naming the type is thrown.
     */
    override fun invoke() = component.scope.provideOrNull<PlayerMode>(createKey(qualifier, PlayerMode::class.java), holder) ?: throw IllegalStateException("No value found for type ${PlayerMode::class.java}")
}
