/*
 * Builds a trailer scope for one livestream by binding a play id, the livestream id, a logger and
 * a time helper, then resolving those and other scope bindings into a TrailerViewModel and adding
 * the shopping feature module to the same scope.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer

import com.zendevia.di.functions.scope
import com.zendevia.player.pager.livestreamplayer.internal.eventtracking.LivestreamEventPayloadBuilder
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.common.util.TimeHelper
import com.zendevia.shopping.shoppingFeatureScopedModule
import java.util.UUID

internal fun livestreamTrailerScope(
    livestreamId: String
) = scope {
    module {
        // Each trailer scope gets its own random play id
        singleProvide(qualifier = "playId") { UUID.randomUUID().toString() }
        singleProvide(qualifier = "feedElementId") { livestreamId }
        singleProvide { LivestreamLogger() }
        factoryProvide { TimeHelper() }
        viewModel {
            TrailerViewModel(
                playId = provide(qualifier = "playId"),
                feedElementId = provide(qualifier = "feedElementId"),
                storyBlockStateProvider = provide(),
                storyBlockActionchannel = provide(),
                liveStreamCountDownOption = provide(),
                timeHelper = provide(),
                playerFeedElementRepository = provide(),
                eventTracker = provide(),
                eventPayloadBuilder = LivestreamEventPayloadBuilder,
                enableAutoPlay = provide(qualifier = "STORY_BLOCK_ENABLE_AUTO_PLAY_QUALIFIER")
            )
        }

        // The labeled receiver sends this call to the enclosing scope, not to the module block's
        // own receiver.
        this@scope.module(shoppingFeatureScopedModule)
    }
}
