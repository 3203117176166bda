/*
 * Holds a replaceable PipState snapshot and publishes whether picture-in-picture is active through
 * a state flow, plus one-shot enter and close events for a collector to act on. Callers push
 * snapshots with updatePipState and report real mode changes with updateIsInPipMode. enterPip
 * validates the snapshot and either reports an error, reports that PiP is already on, or emits an
 * enter request. closePip emits a close request only when PiP is open and the instance id matches.
 */
package com.zendevia.player.common

import com.zendevia.error.player.PipEnterError
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow

internal class PipHelper {

    private var pipState: PipState = PipState()

    private val _isInPipModeStateFlow = MutableStateFlow(false)
    private val _enterPipEventFlow = SingleEventFlow<Boolean>()
    private val _closePipEventFlow = SingleEventFlow<Boolean>()

    /**
     * Counts as open only when all three capability flags hold and the mode flow is true;
     * isPlayerActive is not consulted here.
     */
    private val isPipOpen: Boolean
        get() = with(pipState) {
            isPipModeSupported && isPipModeEnabledBySdk && isPipModeAllowedInSettings && isInPipModeStateFlow.value
        }

    val embedInstanceId: String? get() = pipState.embedInstanceId

    val isInPipModeStateFlow: StateFlow<Boolean> get() = _isInPipModeStateFlow

    val enterPipEventFlow: SharedFlow<Boolean> get() = _enterPipEventFlow

    val closePipEventFlow: SharedFlow<Boolean> get() = _closePipEventFlow

    fun updatePipState(pipState: PipState) {
        this.pipState = pipState
    }

    fun updateIsInPipMode(isInPipMode: Boolean) {
        _isInPipModeStateFlow.value = isInPipMode
    }

    fun enterPip(onSuccess: ((Boolean) -> Unit)?, onError: ((PipEnterError) -> Unit)?) {
        when {
            // Checks run in this order, so a default PipState reports NoActivePlayer first.
            !pipState.isPlayerActive -> onError?.invoke(PipEnterError.NoActivePlayer)
            !pipState.isPipModeSupported -> onError?.invoke(PipEnterError.NotSupported)
            !pipState.isPipModeEnabledBySdk -> onError?.invoke(PipEnterError.DisabledByClient)
            !pipState.isPipModeAllowedInSettings -> onError?.invoke(PipEnterError.DisabledByUser)
            isInPipModeStateFlow.value -> onSuccess?.invoke(true)
            else -> {
                _enterPipEventFlow.tryEmit(true)
                // false means entry was only requested; true above means PiP was already on.
                onSuccess?.invoke(false)
            }
        }
    }

    fun closePip(embedInstanceId: String? = null) {
        // A null id skips the instance check; a non-null id must equal the current snapshot's.
        if (embedInstanceId != null && embedInstanceId != pipState.embedInstanceId) return
        if (isPipOpen) {
            _closePipEventFlow.tryEmit(true)
        }
    }

    /** Resets the PiP state to its defaults and marks PiP mode as inactive */
    fun updatePipState() {
        pipState = PipState()
        _isInPipModeStateFlow.value = false
    }

    /**
     * Defaults leave PiP unsupported and inactive, yet allowed in settings.
     */
    data class PipState(
        val isPlayerActive: Boolean = false,
        val embedInstanceId: String? = null,
        val isPipModeSupported: Boolean = false,
        val isPipModeEnabledBySdk: Boolean = false,
        val isPipModeAllowedInSettings: Boolean = true,
    )
}
