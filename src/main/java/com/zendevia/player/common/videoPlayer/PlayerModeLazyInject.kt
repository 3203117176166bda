/*
 * Supplies a PlayerMode on demand from the component's scope, looking it up by a key made from the
 * qualifier and the PlayerMode class, with the held parameters.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.common.PlayerMode
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

private class PlayerModeLazyInject(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> PlayerMode {
    /**
     * Every call queries the scope again; a null result throws IllegalStateException naming the
     * type, so callers never receive null.
     */
    override fun invoke(): PlayerMode = component.scope.provideOrNull(qualifier.createKey(PlayerMode::class.java), holder)
        ?: error("No value found for type ${PlayerMode::class.java}")
}
