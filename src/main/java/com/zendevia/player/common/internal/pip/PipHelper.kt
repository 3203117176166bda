/*
 * Coordinates picture-in-picture for one active player by combining AndroidPipUtils device checks
 * with the player's own flag. PiP mode is held in a state flow that callers set through
 * updateIsInPipMode. Callers register a player with setActivePlayer and reset all of this state
 * with removeActivePlayer. enterPip either reports an error or emits resume and enter events.
 * closePip emits a close event only when the targeted player is in PiP.
 */
package com.zendevia.player.common.internal.pip

import com.zendevia.error.player.PipEnterError
import com.zendevia.player.common.pip.PipCommander
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.pip.model.PipPlayer
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

internal class PipHelper(
    private val androidPipUtils: AndroidPipUtils
) : PipController, PipCommander, PipObservable {

    /**
     * Only one player is held, so setting another replaces it and every check uses the most recent
     * registration.
     */
    private var activePlayer: PipPlayer? = null

    private fun isPipSupported(): Boolean {
        return androidPipUtils.isPipSupported()
    }

    private fun isPipAllowedInSettings(): Boolean {
        return androidPipUtils.isPipAllowedInSettings()
    }

    /**
     * Recomputed on each read, so the device checks run every time; a missing or PiP-disabled
     * player skips the settings lookup.
     */
    override val isPipAllowed: Boolean get() {
        val player = activePlayer
        return isPipSupported() &&
            player != null &&
            player.isPipEnabledForActivePlayer &&
            isPipAllowedInSettings()
    }

    override var contentId: String? = null

    override val embedInstanceId: String?
        get() = activePlayer?.embedInstanceId

    private val _isInPipModeStateFlow: MutableStateFlow<Boolean> = MutableStateFlow(false)

    override val isInPipModeStateFlow: StateFlow<Boolean>
        get() = _isInPipModeStateFlow

    /**
     * A null id matches any player; a non-null id that differs from the active player's id,
     * including when none is registered, yields false.
     */
    override fun isInPipMode(embedInstanceId: String?): Boolean {
        if (embedInstanceId != null && embedInstanceId != activePlayer?.embedInstanceId) {
            return false
        }
        return isInPipModeStateFlow.value
    }

    override val resumePlayerEventFlow: MutableSharedFlow<Boolean> = SingleEventFlow()

    private val _enterPipEventFlow: MutableSharedFlow<Boolean> = SingleEventFlow()
    override val enterPipEventFlow: SharedFlow<Boolean> = _enterPipEventFlow

    private val _closePipEventFlow: MutableSharedFlow<Boolean> = SingleEventFlow()
    override val closePipEventFlow: SharedFlow<Boolean> = _closePipEventFlow

    override fun setActivePlayer(player: PipPlayer) {
        activePlayer = player
    }

    override fun updateIsInPipMode(isInPipMode: Boolean) {
        _isInPipModeStateFlow.value = isInPipMode
    }

    override var preventPipOnLeave: Boolean = false

    override fun removeActivePlayer() {
        _isInPipModeStateFlow.value = false
        activePlayer = null
        contentId = null
    }

    override fun enterPip(
        onSuccess: ((Boolean) -> Unit)?,
        onError: ((PipEnterError) -> Unit)?
    ) {
        val activePlayer = this.activePlayer

        // The order decides which error wins: on a device without PiP support and with no player,
        // NotSupported is reported rather than NoActivePlayer.
        val pipEnterError = if (!isPipSupported()) {
            PipEnterError.NotSupported
        } else if (!isPipAllowedInSettings()) {
            PipEnterError.DisabledByUser
        } else if (activePlayer == null) {
            PipEnterError.NoActivePlayer
        } else if (!activePlayer.isPipEnabledForActivePlayer) {
            PipEnterError.DisabledByClient
        } else {
            null
        }

        if (pipEnterError != null) {
            onError?.invoke(pipEnterError)
            return
        }

        // onSuccess gets true when PiP is already on and nothing is emitted; otherwise it gets
        // false after the resume and enter events are sent.
        if (isInPipModeStateFlow.value) {
            onSuccess?.invoke(true)
        } else {
            resumePlayerEventFlow.tryEmit(true)
            _enterPipEventFlow.tryEmit(true)
            onSuccess?.invoke(false)
        }
    }

    override fun closePip(embedInstanceId: String?) {
        if ((embedInstanceId == null && isInPipModeStateFlow.value) ||
            (embedInstanceId != null && isInPipMode(embedInstanceId))
        ) {
            _closePipEventFlow.tryEmit(true)
        }
    }
}
