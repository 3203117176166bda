/*
 * Supplies the private replay messages API. Like the general messages API provider, it wraps the
 * module's HttpClient.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayPrivateMessagesApi

internal class LivestreamReplayPrivateMessagesApiProvider(
    private val module: DiModule
) : (ParametersHolder) -> LivestreamReplayPrivateMessagesApi {
    override fun invoke(parameters: ParametersHolder): LivestreamReplayPrivateMessagesApi {
        // The given parameters are dropped, and the client is requested with an empty
        // ParametersHolder.
        return LivestreamReplayPrivateMessagesApi(
            httpClient = module.provide(createKey("", HttpClient::class.java), ParametersHolder()),
        )
    }
}
