/*
 * Fetches the FeedRepository registered under the qualifier from the component's scope each time
 * it is invoked, passing the held parameters along. A missing binding raises IllegalStateException
 * naming the type, so the result is never null.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.feed.FeedRepository

internal class FeedRepositoryLookup(
    private val component: ScopeComponent,
    private val qualifier: kotlin.String,
    private val paramsHolder: ParametersHolder
) : Function0<FeedRepository> {
    public override operator fun invoke(): FeedRepository {
        val key = createKey(qualifier, FeedRepository::class.java)
        return (component.scope.provideOrNull(key, paramsHolder) as
                FeedRepository?) ?: throw kotlin.IllegalStateException(
                    "No value found for type ${FeedRepository::class.java}")
    }
}
