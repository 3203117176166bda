/*
 * Looks up a ScrollingOrientation in the component's scope, using a key built from the qualifier
 * and the class, plus the parameters holder. Each invoke repeats the lookup, and nothing is kept
 * here.
 */
package com.zendevia.player.pager.livestreamplayer.replay

import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class ScrollingOrientationProvider(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : Function0<ScrollingOrientation> {
    /**
     * A null result becomes an IllegalStateException that names the type.
     */
    override fun invoke() = component.scope.provideOrNull<ScrollingOrientation>(createKey(qualifier, ScrollingOrientation::class.java), holder) ?: throw IllegalStateException("No value found for type ${ScrollingOrientation::class.java}")
}
