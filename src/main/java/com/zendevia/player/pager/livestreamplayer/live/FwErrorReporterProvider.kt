/*
 * Resolves the FwErrorReporter bound in a scope under an optional qualifier, either at once
 * through the extension or on each invoke of the provider. Both throw IllegalStateException if the
 * scope has none.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.error.FwErrorReporter

internal fun ScopeComponent.fwErrorReporter(qualifier: String?, paramsHolder: ParametersHolder): FwErrorReporter {
    val key = createKey(qualifier, FwErrorReporter::class.java)
    return checkNotNull(scope.provideOrNull<FwErrorReporter>(key, paramsHolder)) {
        "No value found for type " + FwErrorReporter::class.java
    }
}

/**
 * Holds what the lookup needs so it can run later, returning the instance typed as Any.
 */
class FwErrorReporterProvider(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        val key = createKey(qualifier, FwErrorReporter::class.java)
        val any = component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${FwErrorReporter::class.java}")
        return any
    }
}
