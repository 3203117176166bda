/*
 * Builds the replay version of the chat messages repository. Each call resolves three repositories
 * from the module: replay messages, replay actions and livestream details. It passes them by name
 * to the replay implementation. The provider itself holds only the module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.ChatMessagesRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository

internal class ChatMessagesRepositoryProvider(private val module: DiModule) :
    (ParametersHolder) -> ChatMessagesRepository {
    override fun invoke(parameters: ParametersHolder): ChatMessagesRepository {
        // The incoming parameters are ignored. Each dependency is requested with its own new,
        // empty ParametersHolder, so nothing a caller passes to invoke reaches these lookups.
        return ChatMessagesRepositoryReplayImpl(
            messagesRepository = module.provide(createKey("", LivestreamReplayMessagesRepository::class.java), ParametersHolder()),
            actionsRepository = module.provide(createKey("", LivestreamReplayActionsRepository::class.java), ParametersHolder()),
            detailsRepository = module.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()),
        )
    }
}
