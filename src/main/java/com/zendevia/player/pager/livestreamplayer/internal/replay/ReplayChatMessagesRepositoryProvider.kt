/*
 * Chooses and builds the chat messages repository for livestream replay, acting as a factory
 * function that is handed a ParametersHolder. The boolean fixed at construction decides which
 * variant every call builds. When it is true, the chat-enabled variant also gets the live chat
 * data source, replay message sender, streamable and time helper. When it is false, the plain
 * variant gets only the replay messages, actions and details repositories. Each call fetches these
 * dependencies again from the given DiModule and casts each one to its expected type.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.channelconn.chat.LivestreamChatDataSource
import com.zendevia.channelconn.chat.ReplayChatMessageSender
import com.zendevia.common.feed.Streamable
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.ChatMessagesRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.ChatMessagesRepositoryReplayWithChatImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository

/**
 * The flag never changes after construction, so one provider always yields the same variant for
 * its whole lifetime.
 */
internal class ReplayChatMessagesRepositoryProvider(
    private val isReplayMessagingEnabled: Boolean,
    private val module: DiModule,
) : (ParametersHolder) -> ChatMessagesRepository {
    /**
     * The incoming parameters are not used, and each dependency lookup gets a fresh, empty
     * ParametersHolder instead. If a lookup returns an object of another type, its cast throws
     * ClassCastException.
     */
    override fun invoke(parameters: ParametersHolder): ChatMessagesRepository {
        return if (isReplayMessagingEnabled) {
            ChatMessagesRepositoryReplayWithChatImpl(
                messagesRepository = module.provide(createKey("", LivestreamReplayMessagesRepository::class.java), ParametersHolder()) as LivestreamReplayMessagesRepository,
                actionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()) as LivestreamReplayActionsRepository,
                detailsRepository = module.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()) as LivestreamDetailsRepository,
                livestreamChatDataSource = module.provide(createKey("", LivestreamChatDataSource::class.java), ParametersHolder()) as LivestreamChatDataSource,
                replayChatMessageSender = module.provide(createKey("", ReplayChatMessageSender::class.java), ParametersHolder()) as ReplayChatMessageSender,
                streamable = module.provide(createKey("", Streamable::class.java), ParametersHolder()) as Streamable,
                timeHelper = module.provide(createKey("", TimeHelper::class.java), ParametersHolder()) as TimeHelper,
            )
        } else {
            // This branch asks the module for the same first three dependencies as the
            // chat-enabled branch. It never requests the chat data source, sender, streamable or
            // time helper when the flag is false.
            ChatMessagesRepositoryReplayImpl(
                messagesRepository = module.provide(createKey("", LivestreamReplayMessagesRepository::class.java), ParametersHolder())
                        as LivestreamReplayMessagesRepository,
                actionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder())
                        as LivestreamReplayActionsRepository,
                detailsRepository = module.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder())
                        as LivestreamDetailsRepository,
            )
        }
    }
}
