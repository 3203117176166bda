package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.tracking.di.vastCommanderModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.announcementFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.livestreamChatFeatureScopedModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.usernameFeatureScopedModule
import com.zendevia.shopping.shoppingFeatureScopedModule

/**
 * The shopping module gets true only for V2. Because the default is V1, callers that omit version
 * get false.
 */
fun livestreamReplayScope(
    videoId: String,
    streamableId: String,
    version: LivestreamPlayerVersion = LivestreamPlayerVersion.V1
): DiScope = scope {
    // livestreamReplayModule takes streamableId before videoId, the reverse of this function's
    // parameter order.
    module(livestreamReplayModule(streamableId, videoId))
    module(vastCommanderModule)
    module(usernameFeatureScopedModule)
    module(announcementFeatureScopedModule)
    module(livestreamChatFeatureScopedModule())
    module(shoppingFeatureScopedModule(version == LivestreamPlayerVersion.V2))
}

const val LIVESTREAM_IS_REPLAY_QUALIFIER: String = "LIVESTREAM_IS_REPLAY_QUALIFIER"
