/*
 * A username repository for replay in which nothing changes. Both flows stay null, updating
 * reports success without storing anything, and destroy has nothing to release.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.widget.username.data

import com.zendevia.channelconn.username.LivestreamUsername
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class UsernameRepositoryImpl : UsernameRepository {

    override val usernameEventStateFlow: StateFlow<LivestreamUsername?> = MutableStateFlow(null)

    override val usernameStateFlow: StateFlow<String?> = MutableStateFlow(null)

    /**
     * Returns Success without touching either flow, so usernameStateFlow stays null and observers
     * see no new name.
     */
    override suspend fun updateUsername(username: String): UpdateUsernameResult {
        return UpdateUsernameResult.Success
    }

    override fun destroy() {
        // no-op
    }

}
