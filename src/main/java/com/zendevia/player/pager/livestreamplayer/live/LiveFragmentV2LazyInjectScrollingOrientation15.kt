/*
 * Looks up a ScrollingOrientation for the given qualifier in the component's scope each time it is
 * invoked, handing the holder's parameters to the lookup.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

class LiveFragmentV2LazyInjectScrollingOrientation15(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder,
) : () -> Any {

    override fun invoke(): Any {
        val key = createKey(qualifier, ScrollingOrientation::class.java)
        // When no value is provided, error() throws IllegalStateException, so callers never
        // receive null.
        return component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${ScrollingOrientation::class.java}")
    }
}
