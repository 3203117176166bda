/*
 * Assembles the analytics VideoInfo for a replay from three module lookups: the Streamable, the id
 * bound under "embedInstanceId", and the feed resource info provider. The streamable is then
 * converted by toVideoInfo, using the provider's feed type, channel id and playlist id.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.toVideoInfo
import com.zendevia.common.feed.Streamable
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

internal class ReplayVideoInfoProvider(
    private val module: DiModule,
) : (ParametersHolder) -> VideoInfo {

    override fun invoke(parametersHolder: ParametersHolder): VideoInfo {
        val streamable = module.provide<Streamable>(createKey("", Streamable::class.java), ParametersHolder())
        val embedInstanceId = module.provide<String>(createKey("embedInstanceId", String::class.java), ParametersHolder())
        val feedResourceInfoProvider = module.provide<FeedResourceInfoProvider>(createKey("", FeedResourceInfoProvider::class.java), ParametersHolder())
        // These properties are read only when invoke runs, so each call uses the values the
        // provider holds at that moment.
        return streamable.toVideoInfo(
            embedInstanceId,
            feedResourceInfoProvider.feedType,
            feedResourceInfoProvider.channelId,
            feedResourceInfoProvider.playlistId,
        )
    }
}
