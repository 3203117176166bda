/*
 * Builds a new replay private-messages API on each call, fetching the HttpClient from the given
 * DiModule and casting it.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayPrivateMessagesApi

internal class ReplayPrivateMessagesApiProvider(
    private val module: DiModule,
) : (ParametersHolder) -> LivestreamReplayPrivateMessagesApi {
    /**
     * The passed parameters are ignored and the client is looked up with an empty
     * ParametersHolder. A result that is not an HttpClient throws ClassCastException at the cast.
     */
    override fun invoke(parameters: ParametersHolder): LivestreamReplayPrivateMessagesApi {
        return LivestreamReplayPrivateMessagesApi(
            httpClient = module.provide(createKey("", HttpClient::class.java), ParametersHolder()) as HttpClient,
        )
    }
}
