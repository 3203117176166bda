/*
 * Works as a factory function over a DiModule that assembles
 * LivestreamReplayMessagesRepositoryImpl from two identifier strings, the general and private
 * message APIs and the details repository. A new repository object is created on every invoke,
 * wired to whatever the module returns for each key.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayMessagesRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.replay.data.messages.LivestreamReplayPrivateMessagesApi
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.messages.LivestreamReplayMessagesRepository

/**
 * Builds the replay messages repository from dependencies resolved on every call; the incoming
 * parameters are not used.
 */
internal class ReplayMessagesRepositoryProvider(
    private val module: DiModule,
) : (ParametersHolder) -> LivestreamReplayMessagesRepository {
    override fun invoke(parameters: ParametersHolder): LivestreamReplayMessagesRepository {
        // guestId and livestreamId are both plain Strings told apart only by their qualifiers,
        // "DEVICE_ID_QUALIFIER" and "feedElementId", so swapping a qualifier would still compile
        // and cast but hand over the wrong id; the module must bind both keys.
        return LivestreamReplayMessagesRepositoryImpl(
            guestId = module.provide(createKey("DEVICE_ID_QUALIFIER", String::class.java), ParametersHolder()) as String,
            livestreamId = module.provide(createKey("feedElementId", String::class.java), ParametersHolder()) as String,
            apiGeneralMessage = module.provide(createKey("", LivestreamReplayMessagesApi::class.java), ParametersHolder()) as LivestreamReplayMessagesApi,
            apiPrivateMessage = module.provide(createKey("", LivestreamReplayPrivateMessagesApi::class.java), ParametersHolder()) as LivestreamReplayPrivateMessagesApi,
            detailRepository = module.provide(createKey("", LivestreamDetailsRepository::class.java), ParametersHolder()) as LivestreamDetailsRepository,
        )
    }
}
