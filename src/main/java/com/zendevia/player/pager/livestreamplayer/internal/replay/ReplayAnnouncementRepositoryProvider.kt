/*
 * Builds the announcement repository used during replay. When invoked, it resolves the Streamable
 * bound under an empty qualifier in the given DI module and wraps it in
 * AnnouncementRepositoryReplayImpl.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.common.feed.Streamable
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.widget.announcement.data.AnnouncementRepositoryReplayImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository

internal class ReplayAnnouncementRepositoryProvider(
    private val module: DiModule,
) : (ParametersHolder) -> AnnouncementRepository {
    override fun invoke(params: ParametersHolder): AnnouncementRepository {
        // The incoming params are not used here. A new empty ParametersHolder is passed, so which
        // Streamable comes back depends only on the module's own binding for this key.
        val streamable = module.provide<Streamable>(
            createKey("", Streamable::class.java), ParametersHolder()
        )
        return AnnouncementRepositoryReplayImpl(streamable)
    }
}
