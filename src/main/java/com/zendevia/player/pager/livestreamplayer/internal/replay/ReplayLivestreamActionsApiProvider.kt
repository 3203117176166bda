/*
 * Creates a LivestreamReplayActionsApi on every invoke. It builds the API around the HttpClient
 * bound under an empty qualifier in the module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApi

internal class ReplayLivestreamActionsApiProvider(
    private val module: DiModule,
) : (ParametersHolder) -> LivestreamReplayActionsApi {

    override fun invoke(params: ParametersHolder): LivestreamReplayActionsApi {
        // The caller's params are not forwarded. The client lookup always uses a fresh empty
        // ParametersHolder.
        val httpClient = module.provide<HttpClient>(
            createKey("", HttpClient::class.java), ParametersHolder()
        )
        return LivestreamReplayActionsApi(httpClient)
    }
}
