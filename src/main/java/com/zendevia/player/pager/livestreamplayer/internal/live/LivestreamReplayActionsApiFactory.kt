/*
 * Builds LivestreamReplayActionsApi from the single HttpClient resolved through diModule.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.network.http.HttpClient
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.actions.LivestreamReplayActionsApi

/**
 * A factory responsible for initializing LivestreamReplayActionsApi.
 */
internal class LivestreamReplayActionsApiFactory(
    private val diModule: DiModule
) : (ParametersHolder) -> LivestreamReplayActionsApi {
    override fun invoke(params: ParametersHolder): LivestreamReplayActionsApi {
        // The client is looked up by type with an empty ParametersHolder instead of params, and
        // the cast throws if the binding is not an HttpClient.
        val httpClient = diModule.provide(createKey("", HttpClient::class.java), ParametersHolder()) as HttpClient
        return LivestreamReplayActionsApi(httpClient = httpClient)
    }
}
