package com.zendevia.livestream

import com.zendevia.common.PlayerMode
import com.zendevia.common.livestream.LivestreamStreamer
import com.zendevia.player.common.Playable
import com.zendevia.player.player.controller.PlayerMuteController
import kotlinx.coroutines.flow.Flow

/**
 * The player of one livestream, as a live page drives it: [initialize] builds the engine and
 * returns the view that shows the stream, [joinChannel] starts watching, [leaveChannel] stops,
 * [destroy] releases it. States go to the [LivestreamStateListener]s; sound goes through the
 * [PlayerMuteController] members. Every member is called on the main thread.
 */
interface LivestreamPlayer : LivestreamStateObservable, PlayerMuteController {
    /** Joined and the stream is playing. */
    val isStreaming: Boolean

    /** A [joinChannel] is under way: the stream is coming up. */
    val isInitializing: Boolean

    /** [initialize] succeeded and the player is not destroyed. */
    val isInitialized: Boolean

    /** The player plays the streamable's playback URL, so it cannot start without one. */
    val isPlaybackUrlValidationRequired: Boolean

    /** Whether the stream has live captions to show; false means any caption shown is stale. */
    val isLiveCaptionAvailable: Flow<Boolean>

    fun initialize(mode: PlayerMode): LivestreamInitializationResult

    suspend fun joinChannel(): LivestreamJoinChannelResult

    fun leaveChannel(): LivestreamLeaveChannelResult

    fun destroy()

    fun setPlayerMode(mode: PlayerMode)

    /** How far behind the live edge playback is, in ms (0 when unknown). */
    fun liveLatency(): Long

    /**
     * Shows the stream's own captions in the player's view for as long as the caller's coroutine
     * runs (it suspends until cancelled).
     */
    suspend fun onTranscription(playable: Playable)
}

/**
 * A player of a stream with several hosts.
 */
interface LivestreamMultihostController {
    /** The hosts currently on the stream. */
    fun updateActiveStreamers(streamers: Set<LivestreamStreamer>)

    /** The live caption to show now; blank when there is none. */
    val transcriptionStringState: Flow<String>
}
