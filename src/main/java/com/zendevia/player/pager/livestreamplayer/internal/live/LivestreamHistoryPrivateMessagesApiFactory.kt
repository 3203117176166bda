/*
 * Builds the API for private chat history messages and wires in an HTTP client resolved from the
 * module; like the other factories here, it ignores its ParametersHolder.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryPrivateMessagesApi

internal class LivestreamHistoryPrivateMessagesApiFactory(private val module: DiModule) :
    Function1<ParametersHolder, LivestreamHistoryPrivateMessagesApi> {

    override fun invoke(params: ParametersHolder): LivestreamHistoryPrivateMessagesApi {
        return LivestreamHistoryPrivateMessagesApi(
            httpClient = module.provide()
        )
    }
}
