/*
 * Derives the channel id, the playlist id and the effective FeedResource from the ViewOptions
 * bound in the same module. Each binding looks up ViewOptions again when it is built.
 */
package com.zendevia.player.pager

import com.zendevia.common.feed.FeedResource
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.viewoptions.ViewOptions

internal object FeedViewDataScopedModule: (DiModule) -> Unit {
    override fun invoke(module: DiModule) {
        module.singleProvide(String::class.java, "CHANNEL_ID_QUALIFIER") {
            val viewOptions = module.provide(createKey("", ViewOptions::class.java), ParametersHolder()) as ViewOptions
            // Channel, Playlist and DynamicContent all carry a channelId; any other kind,
            // including a null resource, falls to else and yields an empty string.
            viewOptions.baseOption.feedResource.let { feedResource ->
                when(feedResource) {
                    is FeedResource.Channel -> feedResource.channelId
                    is FeedResource.Playlist -> feedResource.channelId
                    is FeedResource.DynamicContent -> feedResource.channelId
                    else -> ""
                }
            }
        }
        module.singleProvide(String::class.java, "PLAYLIST_ID_QUALIFIER") {
            val viewOptions = module.provide(createKey("", ViewOptions::class.java), ParametersHolder()) as ViewOptions
            // Only a Playlist has a playlist id; a Channel resource, for example, gives an empty
            // string.
            viewOptions.baseOption.feedResource.let { feedResource ->
                (feedResource as? FeedResource.Playlist)?.playlistId ?: ""
            }
        }
        module.singleProvide(FeedResource::class.java, "") {
            val viewOptions = module.provide(createKey("", ViewOptions::class.java), ParametersHolder()) as ViewOptions
            // A null resource is replaced by ViewOptions.DEFAULT_FEED_RESOURCE, whereas the two
            // String bindings above fall back to empty strings.
            viewOptions.baseOption.feedResource ?: ViewOptions.DEFAULT_FEED_RESOURCE
        }
    }
}
