/*
 * Supplies a LivestreamDataProxy that maps a feed element id to that element's id paired with its
 * livestream status as a payload value.
 */
package com.zendevia.player.pager

import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.toPayloadValue
import com.zendevia.datatracking.internal.utility.LivestreamDataProxy
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.PlayerFeedElementRepository

internal class LivestreamDataProxyProvider(private val module: DiModule) : (ParametersHolder) -> LivestreamDataProxy {
    override operator fun invoke(params: ParametersHolder): LivestreamDataProxy {
        // Resolved on each invoke, with an empty qualifier and empty parameters, then captured by
        // the returned lambda.
        val repo = module.provide<PlayerFeedElementRepository>(
            createKey("", PlayerFeedElementRepository::class.java),
            ParametersHolder()
        )
        return LivestreamDataProxy {
            val dataValue = repo.getFeedElementById(it)
            // Anything not Streamable, a null lookup result included, makes the lambda return
            // null.
            if (dataValue is Streamable) {
                dataValue.id to dataValue.status.toPayloadValue()
            } else {
                null
            }
        }
    }
}
