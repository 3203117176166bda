/*
 * Resolves the SubtitleHelper bound in a scope under an optional qualifier, either directly
 * through the extension or deferred through the provider, which repeats the lookup on each invoke.
 * Either path throws IllegalStateException when the binding is missing.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.widget.subtitle.SubtitleHelper

internal fun ScopeComponent.subtitleHelper(qualifier: String?, paramsHolder: ParametersHolder): SubtitleHelper {
    val key = createKey(qualifier, SubtitleHelper::class.java)
    return checkNotNull(scope.provideOrNull<SubtitleHelper>(key, paramsHolder)) {
        "No value found for type " + SubtitleHelper::class.java
    }
}

/**
 * Captures the component, qualifier and parameters at construction; the lookup itself waits until
 * invoke and returns Any.
 */
class SubtitleHelperProvider(
    private val component: ScopeComponent,
    private val qualifier: String?,
    private val holder: ParametersHolder
) : () -> Any {
    override fun invoke(): Any {
        val key = createKey(qualifier, SubtitleHelper::class.java)
        val any = component.scope.provideOrNull(key, holder)
            ?: error("No value found for type ${SubtitleHelper::class.java}")
        return any
    }
}
