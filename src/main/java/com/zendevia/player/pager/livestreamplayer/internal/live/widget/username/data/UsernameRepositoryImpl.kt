/*
 * Holds a livestream's username as state flows and sends username changes to the data source.
 * Username events from the data source are collected on a main-thread scope. A successful
 * updateUsername stores the new name locally, and that name then takes precedence over event
 * values. destroy cancels the scope, which stops both flows.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.username.data

import com.zendevia.channelconn.username.LivestreamUsername
import com.zendevia.channelconn.username.LivestreamUsernameDataSource
import com.zendevia.channelconn.username.LivestreamUsernameUpdateResult
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UpdateUsernameResult
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.stateIn

internal class UsernameRepositoryImpl(
    private val livestreamId: String,
    private val livestreamUsernameDataSource: LivestreamUsernameDataSource,
    private val logger: LivestreamLogger
) : UsernameRepository {

    // CoroutineScope tied to the lifecycle of the RepositoryImpl
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)

    /**
     * Stays null until the data source emits its first event; eager sharing collects events from
     * construction, even with no subscribers.
     */
    override val usernameEventStateFlow: StateFlow<LivestreamUsername?> =
        livestreamUsernameDataSource.usernameEventFlow
            .stateIn(uiScope, SharingStarted.Eagerly, null)

    private val _usernameStateFlow = MutableStateFlow<String?>(null)
    /**
     * combine emits nothing until both sides have a value, and filterNotNull drops null events, so
     * this flow stays null until an event arrives, even after a successful update. Lazily starts
     * collecting only at the first subscriber.
     */
    override val usernameStateFlow: StateFlow<String?> = _usernameStateFlow
        .combine(
            usernameEventStateFlow.filterNotNull(),
        ) { usernameFromUpdate, usernameFromEvent  ->
            if (usernameFromUpdate != null) {
                usernameFromUpdate
            } else {
                usernameFromEvent.username
            }
        }
        .stateIn(uiScope, SharingStarted.Lazily, null)

    /**
     * Maps each data-source outcome to a domain result and logs it; only Success changes the local
     * username state.
     */
    override suspend fun updateUsername(username: String): UpdateUsernameResult {
        return when (val result = livestreamUsernameDataSource.updateUsername(username)) {
            is LivestreamUsernameUpdateResult.Success -> {
                logger.v("$livestreamId - Username updated - ${result.newUsername}")
                _usernameStateFlow.value = result.newUsername
                UpdateUsernameResult.Success
            }
            LivestreamUsernameUpdateResult.Failure.NoConnection -> {
                logger.e("$livestreamId - Error updating username - No connection")
                UpdateUsernameResult.Failed("No connection")
            }
            LivestreamUsernameUpdateResult.Failure.TimeOut -> {
                logger.e("$livestreamId - Error updating username - TimeOut")
                UpdateUsernameResult.Failed("TimeOut")
            }
            is LivestreamUsernameUpdateResult.Failure.UnknownError -> {
                logger.e("$livestreamId - Error updating username - Unknown error ${result.cause}")
                UpdateUsernameResult.Failed(result.cause)
            }
        }
    }

    override fun destroy() {
        uiScope.cancel()
    }
}
