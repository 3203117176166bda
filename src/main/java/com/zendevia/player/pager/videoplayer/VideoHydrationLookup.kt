/*
 * Obtains the VideoHydration bound under the qualifier from the component's scope on each call,
 * handing over the stored parameters. A null result from the scope becomes an
 * IllegalStateException that names the type, never a null return.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.common.hydration.VideoHydration
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class VideoHydrationLookup(
    private val component: ScopeComponent,
    private val qualifier: kotlin.String,
    private val paramsHolder: ParametersHolder
) : Function0<VideoHydration> {
    public override operator fun invoke(): VideoHydration {
        val key = createKey(qualifier, VideoHydration::class.java)
        return (component.scope.provideOrNull(key, paramsHolder) as VideoHydration?) ?: throw
                kotlin.IllegalStateException("No value found for type ${VideoHydration::class.java}")
    }
}
