/*
 * Coordinates sound across registered players. Each AudioStateObservable is watched on the main
 * dispatcher: when one unmutes, the manager requests audio focus and, with mutual exclusion on,
 * mutes the others; when one mutes and all are muted, focus is abandoned. Losing focus mutes every
 * registered player. Picture-in-picture state from a PipObservable resolved through DI decides
 * whether a newly added player starts muted and which feed players are spared. Callers own the Job
 * returned on add and must cancel it themselves.
 */
package com.zendevia.player.common

import android.content.Context
import android.media.AudioAttributes
import android.media.AudioFocusRequest
import android.media.AudioManager
import android.os.Build
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.player.common.pip.PipObservable
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

class GlobalAudioManager(
    context: Context,
    muteOnLaunch: Boolean,
    var isAudioMutualExclusionEnabled: Boolean = true
) {
    /**
     * Fallback returned by getMuteStateForEmbed when no registered player matches the embed.
     */
    var userMuteState: Boolean = muteOnLaunch
    /**
     * Collection and the mute calls it triggers run on the main thread.
     */
    private val audioManagerScope = CoroutineScope(Dispatchers.Main)
    private val audioManager: AudioManager = context.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    private val audioFocusChangeListener = AudioManager.OnAudioFocusChangeListener { focusChange ->
        when (focusChange) {
            // Only full or transient loss react here; other focus changes such as ducking are
            // ignored.
            AudioManager.AUDIOFOCUS_LOSS, AudioManager.AUDIOFOCUS_LOSS_TRANSIENT -> {
                audioStateObservables.forEach { it.mute() }
                abandonAudioRequest()
            }
        }
    }
    /**
     * Assigned only on API 26 and above, and read only in the branches for those versions.
     */
    private lateinit var focusRequest: AudioFocusRequest
    internal val audioStateObservables = mutableSetOf<AudioStateObservable>()

    // Resolved lazily from the global DI scope with an empty qualifier
    internal val pipObservable: PipObservable by SynchronizedLazyImpl({
        val provided: PipObservable? =
            GlobalDiScope.provide(createKey("", PipObservable::class.java), ParametersHolder())
        provided ?: throw IllegalStateException("No value found for type ${PipObservable::class.java}")
    }, null)

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val playbackAttributes = AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                .build()
            focusRequest = AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                .setAudioAttributes(playbackAttributes)
                .setAcceptsDelayedFocusGain(true)
                .setOnAudioFocusChangeListener(audioFocusChangeListener)
                .build()
        }
    }

    internal fun requestAudioFocus() {
        // Below API 26 the stream-based request with the listener is used; the granted or denied
        // result isn't checked in either branch.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManager.requestAudioFocus(
                audioFocusChangeListener,
                AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN
            )
        } else {
            audioManager.requestAudioFocus(focusRequest)
        }
    }

    internal fun abandonAudioRequest() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            audioManager.abandonAudioFocus(audioFocusChangeListener)
        } else {
            audioManager.abandonAudioFocusRequest(focusRequest)
        }
    }

    /**
     * True when the new player is audible while some player is in PiP but not this one. For
     * example, if A's embed is in PiP and an audible B is added, B gets toggled to muted.
     */
    private fun shouldToggleMute(
        audioState: AudioStateObservable,
        pipState: PipObservable
    ): Boolean {
        return !audioState.isMuted &&
            pipState.isInPipModeStateFlow.value &&
            !pipState.isInPipMode(audioState.embedInstanceId)
    }

    /**
     * Feed players that aren't in PiP are exempt from being muted when another player unmutes.
     */
    internal fun shouldSkipUnMuteHandling(
        audioState: AudioStateObservable,
        pipState: PipObservable
    ): Boolean {
        return audioState.audioWidgetType == AudioWidgetType.FEED &&
            !pipState.isInPipMode(audioState.embedInstanceId)
    }

    fun addAudioStateObservable(audioStateObservable: AudioStateObservable): Job {
        audioStateObservables.add(audioStateObservable)

        if (isAudioMutualExclusionEnabled && shouldToggleMute(audioStateObservable, pipObservable)) {
            audioStateObservable.toggleMute()
        }

        // collectLatest drops unfinished handling of an older value when a new one arrives.
        return audioManagerScope.launch {
            audioStateObservable.isMutedFlow.collectLatest { isMuted ->
                if (!isMuted) {
                    requestAudioFocus()

                    if (isAudioMutualExclusionEnabled) {
                        audioStateObservables
                            .filter { it != audioStateObservable }
                            .filter { !shouldSkipUnMuteHandling(it, pipObservable) }
                            .forEach { it.mute() }
                    }
                } else if (audioStateObservables.all { it.isMuted }) {
                    abandonAudioRequest()
                }
            }
        }
    }

    fun removeAudioStateObservable(audioStateObservable: AudioStateObservable) {
        // This doesn't cancel the collecting Job from addAudioStateObservable, which keeps running
        // until the caller cancels it.
        audioStateObservables.remove(audioStateObservable)
    }

    fun getMuteStateForEmbed(embedInstanceId: String): Boolean {
        // If several observables share an id, the first in set iteration order decides.
        val audioState =
            audioStateObservables.firstOrNull { it.embedInstanceId == embedInstanceId }
        return audioState?.isMuted ?: userMuteState
    }

    fun releaseAllForEmbed(embedInstanceId: String) {
        // Matching observables are released but stay in the set until removeAudioStateObservable
        // is called.
        audioStateObservables
            .filter { it.embedInstanceId == embedInstanceId }
            .forEach { it.release() }
    }
}
