package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.channelconn.channelConnectorScopedModule
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.tracking.di.vastCommanderModule
import com.zendevia.player.pager.livestreamplayer.internal.live.streamer.streamerFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.announcementFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.livestreamChatFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.heart.heartFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.usernameFeatureScopedModule
import com.zendevia.shopping.shoppingFeatureScopedModule

/**
 * Builds the DI scope for one live player. The version defaults to V1 and is passed on to every
 * module below that depends on it.
 */
internal fun livestreamLiveScope(
    videoId: String,
    streamableId: String,
    isRestream: Boolean,
    version: LivestreamPlayerVersion = LivestreamPlayerVersion.V1
): DiScope = scope {
    // liveModule takes streamableId before videoId, the reverse of this function's parameters.
    // Both are Strings, so swapping them still compiles.
    module(liveModule(streamableId, videoId, isRestream, version))
    module(vastCommanderModule)

    module(streamerFeatureScopedModule)
    module(heartFeatureScopedModule(version))
    module(usernameFeatureScopedModule)
    module(announcementFeatureScopedModule)

    module(livestreamChatFeatureScopedModule(version))

    module(channelConnectorScopedModule(version))

    // Shopping gets a Boolean instead of the version: true only for V2, so V1 gets false.
    module(shoppingFeatureScopedModule(version == LivestreamPlayerVersion.V2))
}
