/*
 * On every invocation, resolves a FeedResourceInfoProvider from the component's scope using a key
 * built from the qualifier and the provider class, with the stored parameters. If the scope yields
 * null, it throws IllegalStateException that names the missing type, so no null is ever returned.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent

internal class FeedResourceInfoLookup(
    private val component: ScopeComponent,
    private val qualifier: kotlin.String,
    private val paramsHolder: ParametersHolder
) : Function0<FeedResourceInfoProvider> {
    public override operator fun invoke(): FeedResourceInfoProvider {
        val key = createKey(qualifier, FeedResourceInfoProvider::class.java)
        return (component.scope.provideOrNull(key, paramsHolder) as
                FeedResourceInfoProvider?) ?: throw kotlin.IllegalStateException(
                    "No value found for type ${FeedResourceInfoProvider::class.java}")
    }
}
