/*
 * Resolves an AutoPlayVastCommanderFactory from the component's scope on every call, keyed by the
 * qualifier together with the class and given the stored parameters. When the scope provides
 * nothing, the call throws IllegalStateException instead of returning null, so callers get either
 * a factory or a failure.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.tracking.AutoPlayVastCommanderFactory

internal class AutoPlayVastCommanderLookup(
    private val component: ScopeComponent,
    private val qualifier: kotlin.String,
    private val paramsHolder: ParametersHolder
) : Function0<AutoPlayVastCommanderFactory> {
    public override operator fun invoke(): AutoPlayVastCommanderFactory {
        val key = createKey(qualifier, AutoPlayVastCommanderFactory::class.java)
        return (component.scope.provideOrNull(key, paramsHolder) as
                AutoPlayVastCommanderFactory?) ?: throw kotlin.IllegalStateException(
                    "No value found for type ${AutoPlayVastCommanderFactory::class.java}")
    }
}
