/*
 * Serves as a DI factory that builds the live announcement repository each time it is invoked, and
 * ignores the parameters it is passed.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.announcement.data.AnnouncementRepositoryLiveImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository

internal class AnnouncementRepositoryFactory(private val module: DiModule) : (ParametersHolder) -> AnnouncementRepository {
    override fun invoke(params: ParametersHolder): AnnouncementRepository {
        // The single constructor argument is resolved from the module by its inferred type.
        return AnnouncementRepositoryLiveImpl(module.provide())
    }
}
