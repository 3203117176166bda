/*
 * Keeps a mute flag for the embed instance it is created with, in a state flow seeded from
 * muteOnLaunch; construction registers it with the global audio manager and keeps the returned
 * job, which release cancels after unregistering.
 */
package com.zendevia.player.common

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow

class AudioStateObservable(
    muteOnLaunch: Boolean,
    private val globalAudioManager: GlobalAudioManager,
    val embedInstanceId: String,
    val audioWidgetType: AudioWidgetType
) {
    private val _isMutedFlow = MutableStateFlow(muteOnLaunch)
    val isMuted: Boolean
        get() = _isMutedFlow.value

    val isMutedFlow: Flow<Boolean> = _isMutedFlow

    private var job: Job? = null

    /**
     * Placed after the field initialisers, so the manager is handed a ready flow and the stored
     * job is not reset to null afterwards.
     */
    init {
        job = globalAudioManager.addAudioStateObservable(this)
    }

    fun toggleMute() {
        this._isMutedFlow.value = !this._isMutedFlow.value
    }

    fun mute() {
        this._isMutedFlow.value = true
    }

    fun unMute() {
        this._isMutedFlow.value = false
    }

    fun release() {
        globalAudioManager.removeAudioStateObservable(this)
        job?.cancel()
    }
}
