/*
 * Builds the chat history messages API for the DI container and passes it an HTTP client resolved
 * from the module; the invocation parameters are not used.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryMessagesApi

internal class LivestreamHistoryMessagesApiFactory(private val module: DiModule) :
    Function1<ParametersHolder, LivestreamHistoryMessagesApi> {

    override fun invoke(params: ParametersHolder): LivestreamHistoryMessagesApi {
        return LivestreamHistoryMessagesApi(
            httpClient = module.provide()
        )
    }
}
