package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayPrivateMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository

internal class LivestreamReplayMessagesRepositoryProvider(
    private val module: DiModule
) : (ParametersHolder) -> LivestreamReplayMessagesRepository {
    override fun invoke(parameters: ParametersHolder): LivestreamReplayMessagesRepository {
        // guestId is read from the DEVICE_ID_QUALIFIER binding, so the device id serves as
        // the client id. Both String dependencies can only be told apart by their key names, so
        // renaming either key breaks the lookup. Both message APIs and the details repository must
        // also resolve.
        return LivestreamReplayMessagesRepositoryImpl(
            guestId = module.provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder()),
            livestreamId = module.provide(createKey("feedElementId", String::class.java), ParametersHolder()),
            apiGeneralMessage = module.provide(createKey("", LivestreamReplayMessagesApi::class.java), ParametersHolder()),
            apiPrivateMessage = module.provide(createKey("", LivestreamReplayPrivateMessagesApi::class.java), ParametersHolder()),
            detailRepository = module.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()),
        )
    }
}
