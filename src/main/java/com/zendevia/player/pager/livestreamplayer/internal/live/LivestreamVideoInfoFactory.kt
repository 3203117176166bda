/*
 * Derives the analytics VideoInfo for the current stream by combining the bound Streamable with
 * the embed instance id and three values from FeedResourceInfoProvider, then delegating to the
 * toVideoInfo extension.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.feed.Streamable
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

/**
 * This factory is responsible for creating an instance of [VideoInfo] based on [Streamable].
 */
internal class LivestreamVideoInfoFactory(private val diModule: DiModule) : (ParametersHolder) -> VideoInfo {
    override fun invoke(params: ParametersHolder): VideoInfo {
        val streamable = diModule.provide(createKey("", Streamable::class.java), ParametersHolder()) as Streamable
        // Looked up by the "embedInstanceId" name, which is separate from the "feedElementId"
        // String the other factories use.
        val embedInstanceId = diModule.provide(createKey("embedInstanceId", String::class.java), ParametersHolder()) as String
        val feedResourceInfoProvider =
            diModule.provide(createKey("", FeedResourceInfoProvider::class.java), ParametersHolder()) as FeedResourceInfoProvider
        // Arguments are positional, so the order embed id, feed type, channel id, playlist id must
        // match the toVideoInfo parameter order.
        return streamable.toVideoInfo(
            embedInstanceId,
            feedResourceInfoProvider.feedType,
            feedResourceInfoProvider.channelId,
            feedResourceInfoProvider.playlistId
        )
    }
}
