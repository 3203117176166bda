/*
 * A playback URL becomes a stream on screen through steps that must come in order: initialize
 * builds the ExoPlayer, its PlayerView and a Handler on the player's looper; joinChannel loads the
 * URL and suspends on joinWaiter until the Player.Listener reports ready or an error; leaveChannel
 * stops playback and destroy releases everything. ExoPlayer callbacks all enter through the
 * listener object, and states leave only through emit, so listeners hear each change once before
 * subclasses get onStateChanged. joinGeneration ties cleanup to the join that scheduled it, so
 * late cleanup never touches a newer join.
 */
package com.zendevia.livestream

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.Tracks
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.common.PlayerMode
import com.zendevia.player.common.Playable
import com.zendevia.player.listeners.MuteListener
import kotlinx.coroutines.awaitCancellation
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withTimeoutOrNull
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.coroutines.resume

/**
 * The player of a provider that hands out a playback URL (an HLS playlist or a progressive file):
 * ExoPlayer plays the URL in the [PlayerView] that [initialize] returns. [joinChannel] starts
 * playback and returns once the stream is ready (or could not be played, or [joinTimeoutMs]
 * passed). ExoPlayer's playback becomes [LivestreamState]s: playing is Streaming; stopping
 * afterwards while the stream has not ended (a stall) is Paused; the end of the stream or leaving
 * it is Ended; a playback error is Failed. Used on the thread that calls [initialize].
 */
internal open class PlaybackUrlLivestreamPlayer(
    context: Context,
    protected val streamableId: String,
    private val playbackUrl: String?,
    private val joinTimeoutMs: Long = DEFAULT_JOIN_TIMEOUT_MS,
) : LivestreamPlayer {

    private val viewContext = context
    /**
     * The engine gets the application context, falling back to the given one when that is null;
     * only the view is built with the given context.
     */
    private val appContext = context.applicationContext ?: context

    /**
     * Copy-on-write lists: emit and setMuted iterate a snapshot, so a listener that adds another
     * during a callback causes no ConcurrentModificationException, and the new one is first called
     * on the next change.
     */
    private val stateListeners = CopyOnWriteArrayList<LivestreamStateListener>()
    private val muteListeners = CopyOnWriteArrayList<MuteListener>()
    private val captionAvailable = MutableStateFlow(false)

    protected var exoPlayer: ExoPlayer? = null
        private set
    private var playerView: PlayerView? = null
    private var handler: Handler? = null
    private var destroyed = false
    private var joined = false
    private var muted = false
    /**
     * Null until the first emit; emit compares against it, so a state is told only when it differs
     * from the last one.
     */
    private var state: LivestreamState? = null

    /** Resumed with true when the joining stream is ready, false when it failed. */
    private var joinWaiter: ((Boolean) -> Unit)? = null
    /**
     * Each join takes the next number and destroy bumps it too; abandonJoin acts only for the
     * current number. Example: join 1 is cancelled and its cleanup is posted, join 2 starts and
     * sets 2, then abandonJoin(1) runs and returns without stopping join 2.
     */
    private var joinGeneration = 0

    override val isStreaming: Boolean get() = joined && state == LivestreamState.Streaming
    override val isInitializing: Boolean get() = joinWaiter != null
    override val isInitialized: Boolean get() = exoPlayer != null
    /**
     * The factory does not refuse a missing URL; joinChannel answers a missing or blank one with
     * ErrorJoining without touching the engine.
     */
    override val isPlaybackUrlValidationRequired: Boolean = true
    override val isLiveCaptionAvailable: Flow<Boolean> = captionAvailable

    override fun initialize(mode: PlayerMode): LivestreamInitializationResult {
        // A second call, or a call after destroy, builds nothing.
        if (destroyed || exoPlayer != null) return LivestreamInitializationResult.Error.WrongState
        return try {
            val player = ExoPlayer.Builder(
                appContext,
                // Synchronous codec queueing on every API level, as the video engine does.
                DefaultRenderersFactory(appContext).forceDisableMediaCodecAsynchronousQueueing(),
            ).build()
            // Mute set before initialize is applied here; until then setMuted only changes the
            // flag.
            player.volume = if (muted) 0f else 1f
            // Text tracks start off; onTranscription turns them on only while its caller runs.
            player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
                .build()
            player.addListener(listener)
            val view = PlayerView(viewContext).apply {
                useController = false
                this.player = player
                resizeMode = mode.resizeMode()
            }
            // Fields are assigned only after every step succeeded, so an exception leaves the
            // player uninitialized and initialize may be called again.
            exoPlayer = player
            playerView = view
            // onPlayerThread posts cleanup through this handler, onto the looper the player
            // reports its events on.
            handler = Handler(player.applicationLooper)
            LivestreamInitializationResult.Success(view)
        } catch (e: RuntimeException) {
            LivestreamInitializationResult.Error.EngineFailed(e)
        }
    }

    override suspend fun joinChannel(): LivestreamJoinChannelResult {
        val player = exoPlayer ?: return LivestreamJoinChannelResult.Error.WrongState
        // Checked in this order: already joined gives AlreadyJoined, a join still waiting gives
        // WrongState, and a missing or blank URL gives ErrorJoining before any media is set.
        if (joined) return LivestreamJoinChannelResult.Error.AlreadyJoined
        if (joinWaiter != null) return LivestreamJoinChannelResult.Error.WrongState
        val url = playbackUrl?.takeIf { it.isNotBlank() } ?: return LivestreamJoinChannelResult.Error.ErrorJoining
        val generation = ++joinGeneration
        player.setMediaItem(MediaItem.fromUri(url))
        // playWhenReady is set before prepare so playback begins as soon as the stream is ready,
        // and reaching READY is what resumes the waiter.
        player.playWhenReady = true
        player.prepare()
        // Null means the timeout passed, false means a playback error or destroy; both go to
        // abandonJoin below.
        val ready = withTimeoutOrNull(joinTimeoutMs) {
            suspendCancellableCoroutine { continuation ->
                joinWaiter = { ok ->
                    joinWaiter = null
                    if (continuation.isActive) continuation.resume(ok)
                }
                // Runs at once when the caller gives up (or the timeout passes), so a new join
                // may start right away: this one is undone.
                continuation.invokeOnCancellation { onPlayerThread { abandonJoin(generation) } }
            }
        }
        // The destroyed check keeps a ready answer that arrived just before destroy from being
        // reported as success.
        if (ready == true && !destroyed) {
            joined = true
            onJoined()
            return LivestreamJoinChannelResult.Success
        }
        // On a timeout this runs next to the cancellation handler's call, and the second call
        // finds an idle player. When the caller itself is cancelled, this line is not reached and
        // only the handler cleans up.
        abandonJoin(generation)
        return LivestreamJoinChannelResult.Error.ErrorJoining
    }

    override fun leaveChannel(): LivestreamLeaveChannelResult {
        val player = exoPlayer ?: return LivestreamLeaveChannelResult.Error.WrongState
        if (!joined) return LivestreamLeaveChannelResult.Error.NotJoined
        joined = false
        // The subclass hook runs before the media is stopped and cleared.
        onLeft()
        player.stop()
        player.clearMediaItems()
        // Ended is told only when the stream had been Streaming or Paused, so leaving after Failed
        // or Ended tells nothing new.
        if (state == LivestreamState.Streaming || state == LivestreamState.Paused) emit(LivestreamState.Ended)
        return LivestreamLeaveChannelResult.Success
    }

    override fun destroy() {
        if (destroyed) return
        destroyed = true
        // Bumping the generation turns any posted abandonJoin into a no-op; resuming the waiter
        // with false lets a waiting joinChannel return ErrorJoining.
        joinGeneration++
        joinWaiter?.invoke(false)
        if (joined) onLeft()
        joined = false
        // The view is detached before the engine is released.
        playerView?.player = null
        exoPlayer?.removeListener(listener)
        exoPlayer?.release()
        exoPlayer = null
        playerView = null
        captionAvailable.value = false
        // States raised after this reach no listener.
        stateListeners.clear()
    }

    override fun setPlayerMode(mode: PlayerMode) {
        playerView?.resizeMode = mode.resizeMode()
    }

    /**
     * currentLiveOffset is C.TIME_UNSET when there is no live offset; that and any negative offset
     * read as 0, so TIME_UNSET gives 0 and 3500 gives 3500.
     */
    override fun liveLatency(): Long = exoPlayer?.currentLiveOffset?.takeIf { it != C.TIME_UNSET }?.coerceAtLeast(0L) ?: 0L

    override suspend fun onTranscription(playable: Playable) {
        setCaptionsShown(true)
        try {
            awaitCancellation()
        } finally {
            // The coroutine may end on another thread, so captions are turned off on the player's
            // looper; after destroy there is no engine and this does nothing.
            onPlayerThread { setCaptionsShown(false) }
        }
    }

    override fun addLivestreamStateListener(listener: LivestreamStateListener) {
        // A listener added twice is told once.
        if (listener !in stateListeners) stateListeners += listener
    }

    override fun mute() = setMuted(true)

    override fun unmute() = setMuted(false)

    override fun toggleMute() = setMuted(!muted)

    override fun isMuted(): Boolean = muted

    override fun addOnMuteListener(listener: MuteListener) {
        muteListeners += listener
    }

    /** Joined: the stream is ready. */
    protected open fun onJoined() {}

    /** Left, or destroyed while joined. */
    protected open fun onLeft() {}

    /** The listeners were told [state]. */
    protected open fun onStateChanged(state: LivestreamState) {}

    /** Playback position in the stream, in ms (0 before a join). */
    protected val positionMs: Long get() = exoPlayer?.currentPosition ?: 0L

    private fun setMuted(value: Boolean) {
        // Equal values are ignored, so mute listeners hear only real changes; toggleMute flips the
        // current flag through here.
        if (muted == value) return
        muted = value
        exoPlayer?.volume = if (value) 0f else 1f
        muteListeners.forEach { it.onMuteChanged(value) }
    }

    private fun setCaptionsShown(shown: Boolean) {
        val player = exoPlayer ?: return
        // Captions prefer the device language and also accept tracks with no language tag.
        player.trackSelectionParameters = player.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !shown)
            .setPreferredTextLanguage(Locale.getDefault().language)
            .setSelectUndeterminedTextLanguage(true)
            .build()
    }

    private fun abandonJoin(generation: Int) {
        // Stale generations and a join that already succeeded are left alone.
        if (generation != joinGeneration || joined) return
        joinWaiter = null
        exoPlayer?.let {
            it.stop()
            it.clearMediaItems()
        }
    }

    private fun onPlayerThread(block: () -> Unit) {
        val h = handler ?: return
        // Runs inline on the player's looper and is posted from any other thread; before
        // initialize there is no handler and the block is dropped.
        if (Looper.myLooper() == h.looper) block() else h.post(block)
    }

    private fun emit(newState: LivestreamState) {
        if (newState == state) return
        state = newState
        // Listeners hear the state before the subclass hook runs.
        stateListeners.forEach { it.onLivestreamEvent(newState, streamableId) }
        onStateChanged(newState)
    }

    private val listener = object : Player.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) {
            when (playbackState) {
                // Only a waiting join reacts to READY; a later READY after a rebuffer finds no
                // waiter.
                Player.STATE_READY -> joinWaiter?.invoke(true)
                Player.STATE_ENDED -> if (joined) emit(LivestreamState.Ended)
                else -> {}
            }
        }

        override fun onIsPlayingChanged(isPlaying: Boolean) {
            val player = exoPlayer ?: return
            when {
                isPlaying -> emit(LivestreamState.Streaming)
                // Paused needs a join, a previous Streaming and a player that is neither ended nor
                // idle. Example: a rebuffer turns READY to BUFFERING, isPlaying goes false and
                // Paused is told; leaving clears joined and stop moves to IDLE, so no Paused is
                // told then.
                joined && state == LivestreamState.Streaming &&
                    player.playbackState != Player.STATE_ENDED && player.playbackState != Player.STATE_IDLE ->
                    emit(LivestreamState.Paused)
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // An error during a join fails that join as well as telling Failed.
            joinWaiter?.invoke(false)
            emit(LivestreamState.Failed(error))
        }

        override fun onTracksChanged(tracks: Tracks) {
            // True while the current tracks hold any text group.
            captionAvailable.value = tracks.containsType(C.TRACK_TYPE_TEXT)
        }
    }

    /**
     * FIT shows the whole frame inside the view; FULL_BLEED zooms to fill it and crops the
     * overflow.
     */
    private fun PlayerMode.resizeMode(): Int = when (this) {
        PlayerMode.FIT_MODE -> AspectRatioFrameLayout.RESIZE_MODE_FIT
        PlayerMode.FULL_BLEED_MODE -> AspectRatioFrameLayout.RESIZE_MODE_ZOOM
    }

    companion object {
        /**
         * 20 seconds for a join to reach READY before it is given up.
         */
        const val DEFAULT_JOIN_TIMEOUT_MS = 20_000L
    }
}
