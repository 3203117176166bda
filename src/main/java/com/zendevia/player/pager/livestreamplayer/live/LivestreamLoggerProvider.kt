/*
 * Resolves the LivestreamLogger bound in a scope under an optional qualifier, eagerly through the
 * extension or lazily each time the provider is invoked. A missing binding throws
 * IllegalStateException naming the type.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger

internal fun ScopeComponent.livestreamLogger(qualifier: String?, paramsHolder: ParametersHolder): LivestreamLogger {
    val key = createKey(qualifier, LivestreamLogger::class.java)
    return checkNotNull(scope.provideOrNull<LivestreamLogger>(key, paramsHolder)) {
        "No value found for type " + LivestreamLogger::class.java
    }
}

class LivestreamLoggerProvider(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {
    /**
     * Each invoke rebuilds the key and queries the scope again, returning the result as Any.
     */
    override fun invoke(): Any {
        val key = createKey(qualifier, LivestreamLogger::class.java)
        val any = component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${LivestreamLogger::class.java}")
        return any
    }
}
