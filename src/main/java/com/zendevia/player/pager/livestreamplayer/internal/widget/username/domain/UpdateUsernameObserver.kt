/*
 * Keeps process-wide username state for the livestream widget in two StateFlows, one for the
 * current username and one for its display settings. Writers push changes through the notify
 * methods, and readers collect the read-only views.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain

import com.zendevia.player.pager.livestreamplayer.Livestream

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

object UpdateUsernameObserver {

    /**
     * Starts with no username and isCustomize false, which tells an unset username apart from one
     * explicitly set to null.
     */
    private val _updateUsernameFlow = MutableStateFlow(
        UsernameState(
            username = null,
            isCustomize = false
        )
    )
    val updateUsernameFlow: StateFlow<UsernameState> = _updateUsernameFlow

    private val _updateUsernameConfigFlow = MutableStateFlow(
        UsernameConfigState(
            isEditable = true,
            isHidden = false
        )
    )

    val updateUsernameConfigFlow: StateFlow<UsernameConfigState> = _updateUsernameConfigFlow

    fun notifyUpdateUsername(username: String?) {
        // Any call, even with null, sets isCustomize to true, and nothing here resets it;
        // StateFlow skips equal values, so repeating the same name emits nothing.
        _updateUsernameFlow.value = _updateUsernameFlow.value.copy(
            username = username,
            isCustomize = true
        )
    }

    fun notifyUpdateUsernameConfig(config: Livestream.UsernameConfiguration) {
        _updateUsernameConfigFlow.value = _updateUsernameConfigFlow.value.copy(
            isEditable = config.isEditable,
            isHidden = config.isHidden
        )
    }
}
