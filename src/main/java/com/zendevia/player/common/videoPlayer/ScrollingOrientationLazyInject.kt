/*
 * Provides a ScrollingOrientation on demand from the component's scope, keyed by the qualifier
 * combined with the ScrollingOrientation class, with the held parameters passed along.
 */
package com.zendevia.player.common.videoPlayer

import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

private class ScrollingOrientationLazyInject(
    private val component: ScopeComponent,
    private val qualifier: String,
    private val holder: ParametersHolder
) : () -> ScrollingOrientation {
    /**
     * Each call repeats the lookup; when the scope returns null, this throws IllegalStateException
     * that names the type instead of yielding null.
     */
    override fun invoke(): ScrollingOrientation = component.scope.provideOrNull(qualifier.createKey(ScrollingOrientation::class.java), holder)
        ?: error("No value found for type ${ScrollingOrientation::class.java}")
}
