/*
 * Supplies the general replay messages API, built around the HttpClient that the module resolves.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesApi

internal class LivestreamReplayMessagesApiProvider(
    private val module: DiModule
) : (ParametersHolder) -> LivestreamReplayMessagesApi {
    override fun invoke(parameters: ParametersHolder): LivestreamReplayMessagesApi {
        // Parameters given to invoke are not forwarded; the client lookup gets a new empty holder.
        return LivestreamReplayMessagesApi(
            httpClient = module.provide(createKey("", HttpClient::class.java), ParametersHolder()),
        )
    }
}
