/*
 * Supplies a new UsernameRepositoryImpl on each invocation. The replay username repository needs
 * nothing from the module or the parameters.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import com.zendevia.di.common.ParametersHolder
import com.zendevia.player.pager.livestreamplayer.internal.replay.widget.username.data.UsernameRepositoryImpl
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

internal object ReplayUsernameRepositoryProvider : (ParametersHolder) -> UsernameRepository {
    override fun invoke(params: ParametersHolder): UsernameRepository = UsernameRepositoryImpl()
}
