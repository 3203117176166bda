/*
 * The isRestream flag, set at construction, decides whether invoke yields a
 * PinMessagesRepositoryRestreamImpl backed by the replay actions repository or nothing at all.
 * Callers must handle the nullable result.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.replay.domain.actions.LivestreamReplayActionsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.data.PinMessagesRepositoryRestreamImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessageRepository

/**
 * DI factory for [PinMessageRepository].
 * Uses [PinMessagesRepositoryRestreamImpl] only when [isRestream] is true;
 * for live returns null. Dependency: [LivestreamReplayActionsRepository].
 */
internal class PinMessageRepositoryFactory(
    private val isRestream: Boolean,
    private val module: DiModule,
) : (ParametersHolder) -> PinMessageRepository? {
    override fun invoke(params: ParametersHolder): PinMessageRepository? {
        // isRestream is fixed for the factory's lifetime, so every call on one instance takes the
        // same branch.
        return if (isRestream) {
            PinMessagesRepositoryRestreamImpl(
                module.provide(
                    createKey("", LivestreamReplayActionsRepository::class.java),
                    ParametersHolder(),
                ) as LivestreamReplayActionsRepository,
            )
        } else {
            // The DI module is not touched on this path, so LivestreamReplayActionsRepository does
            // not need to be resolvable here.
            null
        }
    }
}
