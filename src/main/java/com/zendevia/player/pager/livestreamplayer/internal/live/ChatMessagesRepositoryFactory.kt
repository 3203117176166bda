/*
 * Builds the live chat repository on each invoke. It takes two String values and four data sources
 * from the DI module and passes them by position to ChatMessagesRepositoryLiveImpl, so the module
 * must be able to supply all six before the factory is called.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.pinmessage.LivestreamPinMessageDataSource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.ChatMessagesRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.messages.LivestreamHistoryPrivateMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository

/**
 * DI factory for [ChatMessagesRepository].
 *
 * Dependency: [LivestreamChatDataSource], [LivestreamPinMessageDataSource], [LivestreamHistoryMessagesApi],
 * [LivestreamHistoryPrivateMessagesApi], "feedElementId", "DEVICE_ID_QUALIFIER".
 */
internal class ChatMessagesRepositoryFactory(
    private val module: DiModule,
) : (ParametersHolder) -> ChatMessagesRepository {
    /**
     * The incoming params are ignored and every lookup gets its own new ParametersHolder, so a
     * caller cannot pass per-call values through this factory.
     */
    override fun invoke(params: ParametersHolder): ChatMessagesRepository {
        // Arguments are positional and the first two are both String, so swapping the
        // DEVICE_ID_QUALIFIER and feedElementId lookups would still compile but hand each value to
        // the wrong parameter. Each cast throws if the module returns a value of another type.
        return ChatMessagesRepositoryLiveImpl(
            module.provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder()) as String,
            module.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String,
            module.provide(
                createKey("", LivestreamChatDataSource::class.java),
                ParametersHolder(),
            ) as LivestreamChatDataSource,
            module.provide(
                createKey("", LivestreamPinMessageDataSource::class.java),
                ParametersHolder(),
            ) as LivestreamPinMessageDataSource,
            module.provide(
                createKey("", LivestreamHistoryMessagesApi::class.java),
                ParametersHolder(),
            ) as LivestreamHistoryMessagesApi,
            module.provide(
                createKey("", LivestreamHistoryPrivateMessagesApi::class.java),
                ParametersHolder(),
            ) as LivestreamHistoryPrivateMessagesApi,
        )
    }
}
