/*
 * Builds a dependency module that registers the chat view models for a livestream player:
 * messages, input, emojis and pinned messages. Each view model gets its dependencies from the
 * module's provide calls. The version argument picks which emoji view model is registered and is
 * also handed to the input view model.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat

import com.zendevia.common.feed.Streamable
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.functions.module
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji.EmojisViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji.EmojisViewModelV2
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.input.ChatInputViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages.ChatMessagesViewModel
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage.PinMessageViewModel

/**
 * The version defaults to V1 when the caller passes none, so callers that omit it get the non-V2
 * emoji view model.
 */
internal fun livestreamChatFeatureScopedModule(
    version: LivestreamPlayerVersion = LivestreamPlayerVersion.V1
) = module {
    viewModel {
        // The replay flag is looked up under a named string qualifier rather than by type. The
        // restream repository is looked up with provideOrNull, not provide.
        ChatMessagesViewModel(
            streamable = provide<Streamable>(),
            chatMessagesRepository = provide(),
            detailRepository = provide(),
            localeProvider = provide(),
            reStreamRepository = provideOrNull(),
            isReplay = provide("LIVESTREAM_IS_REPLAY_QUALIFIER"),
            timeHelper = provide(),
        )
    }

    viewModel {
        // This receives the same version value that chooses the emoji view model below.
        ChatInputViewModel(
            playerVersion = version,
            videoInfo = provide(),
            usernameRepository = provide(),
            chatMessagesRepository = provide(),
            logger = provide(),
            hostAppAnalyticsReporter = provide(),
            livestreamImpl = provide(),
        )
    }

    // Only one emoji view model is registered per module. V2 gets EmojisViewModelV2, which also
    // takes livestreamImpl. V1 and any other version fall to the else branch.
    when (version) {
        LivestreamPlayerVersion.V2 -> {
            viewModel {
                EmojisViewModelV2(
                    videoInfo = provide(),
                    usernameRepository = provide(),
                    chatMessagesRepository = provide(),
                    logger = provide(),
                    hostAppAnalyticsReporter = provide(),
                    livestreamImpl = provide(),
                )
            }
        }
        else -> {
            viewModel {
                EmojisViewModel(
                    videoInfo = provide(),
                    usernameRepository = provide(),
                    chatMessagesRepository = provide(),
                    logger = provide(),
                    hostAppAnalyticsReporter = provide(),
                )
            }
        }
    }

    viewModel {
        // The pin events repository is looked up with provideOrNull under its own restream
        // qualifier.
        PinMessageViewModel(
            streamable = provide<Streamable>(),
            localeProvider = provide(),
            chatMessagesRepository = provide(),
            pinMessagesEventsRepository = provideOrNull("PIN_MESSAGE_EVENTS_RESTREAM_REPOSITORY"),
            livestreamDetailsRepository = provide(),
        )
    }
}
