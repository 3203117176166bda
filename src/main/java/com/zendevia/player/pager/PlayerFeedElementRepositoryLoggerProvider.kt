/*
 * Supplies a PlayerFeedElementRepositoryLogger to the container, creating a new instance on every
 * call and ignoring the parameters passed in.
 */
package com.zendevia.player.pager

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.pager.internal.log.PlayerFeedElementRepositoryLogger

internal object PlayerFeedElementRepositoryLoggerProvider :
    (ParametersHolder) -> PlayerFeedElementRepositoryLogger {
    override fun invoke(params: ParametersHolder): PlayerFeedElementRepositoryLogger {
        return PlayerFeedElementRepositoryLogger()
    }
}
