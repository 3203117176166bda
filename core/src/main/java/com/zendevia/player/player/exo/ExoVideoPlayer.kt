/*
 * Drives one ExoPlayer for one playable at a time and turns its callbacks into state listener
 * calls, progress updates, mute and subtitle notifications, and PlayerEvents for observers.
 * prepare resets the per-preparation flags and milestones and loads the media. ExoPlayer's state
 * and is-playing callbacks then start and stop a handler-posted ticker, which polls progress every
 * 250 ms, fires the percentage milestones and sends a playback-progress event about once a second.
 * A pass that ends, through STATE_ENDED or a repeat transition, reports any milestones not yet
 * seen, then OnEnded. After release, commands return early and the position and progress getters
 * return zero.
 */
package com.zendevia.player.player.exo

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.view.SurfaceView
import android.view.View
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultRenderersFactory
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.text.CueGroup
import com.google.android.exoplayer2.util.MimeTypes
import com.google.android.exoplayer2.video.VideoSize
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.MuteListener
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.player.LightPlayer
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.state.StartEventStateContainer
import java.util.concurrent.CopyOnWriteArrayList
import com.google.android.exoplayer2.Player as Exo

/**
 * The video player, handing playback to ExoPlayer. It shows its video in the [FwPlayerView] it was
 * built for (or in a SurfaceView given to [setDisplay]) and turns ExoPlayer's callbacks into the
 * player's states, progress and events. Everything runs on the looper it was created on.
 */
internal class ExoVideoPlayer(
    context: Context,
    private val playerView: FwPlayerView?,
    profile: BufferProfile,
    private val startEventStateContainer: StartEventStateContainer,
) : LightPlayer {

    /**
     * Built on the application context, or on the given context when that is null, with the
     * profile's buffer durations.
     */
    private val exoPlayer: ExoPlayer = (context.applicationContext ?: context).let { appContext ->
        ExoPlayer.Builder(
            appContext,
            // Synchronous codec queueing (ExoPlayer's default below API 31) on every API level:
            // one code path for all devices and for Robolectric's codec shadows.
            DefaultRenderersFactory(appContext).forceDisableMediaCodecAsynchronousQueueing(),
        )
            .setLoadControl(profile.loadControl())
            .build()
    }

    /**
     * Posts to ExoPlayer's application looper, where its listener callbacks arrive, so the ticker
     * and every callback run on one thread.
     */
    private val handler = Handler(exoPlayer.applicationLooper)

    /**
     * Copy-on-write lists let a listener register or remove listeners during a notification
     * without breaking the iteration. Every add uses addIfAbsent, so registering the same listener
     * twice still delivers once.
     */
    private val stateListeners = CopyOnWriteArrayList<StateListener>()
    private val progressListeners = CopyOnWriteArrayList<ProgressListener>()
    private val observers = CopyOnWriteArrayList<PlaybackEventObserver>()
    private val muteListeners = CopyOnWriteArrayList<MuteListener>()
    private val subtitleListeners = CopyOnWriteArrayList<SubtitleListener>()
    private val errorListeners = CopyOnWriteArrayList<ErrorListener>()

    /**
     * The playable of the last prepare call. While it is null, each callback that would report an
     * event returns early.
     */
    private var playable: Playable? = null
    /**
     * Stored here so prepare can apply it to each new media item.
     */
    private var repeatMode: RepeatMode = RepeatMode.NONE
    /**
     * Applied as volume 0 or 1; no other volume level is used.
     */
    private var muted = false
    /**
     * Read by onCues. While it is false, every cue update is reported as an empty string.
     */
    private var subtitlesVisible = false
    /**
     * Set once by release and never cleared; most commands check it first because a released
     * ExoPlayer must not be used.
     */
    private var released = false

    // State of the current preparation / pass.
    private var preparedReported = false
    /**
     * False until the first isPlaying=true of this preparation, which decides between OnStarted
     * and OnResumed.
     */
    private var playedInThisPreparation = false
    /**
     * Set when playback stops with playWhenReady false outside ENDED and IDLE, so the next play
     * reports OnResumed. A stall leaves it false.
     */
    private var pausedByUser = false
    /**
     * One flag per MILESTONES entry, set once that milestone's event has gone out in the current
     * pass. It is cleared by prepare, by play from ENDED and by onLoop.
     */
    private val reachedMilestones = BooleanArray(MILESTONES.size)
    /**
     * elapsedRealtime of the last OnPlaybackProgressChanged. Starting at 0 lets the first playing
     * tick send one.
     */
    private var lastPlaybackProgressEventAt = 0L

    /**
     * Runs onTick, then reposts itself 250 ms later only while ExoPlayer is playing and not
     * released, so the chain ends on its own once playback stops.
     */
    private val ticker = object : Runnable {
        override fun run() {
            onTick()
            if (!released && exoPlayer.isPlaying) handler.postDelayed(this, PROGRESS_INTERVAL_MS)
        }
    }

    private val exoListener = object : Exo.Listener {
        override fun onPlaybackStateChanged(playbackState: Int) = onExoStateChanged(playbackState)

        override fun onIsPlayingChanged(isPlaying: Boolean) = onExoIsPlayingChanged(isPlaying)

        override fun onMediaItemTransition(mediaItem: MediaItem?, reason: Int) {
            // Only a repeat transition counts as a loop. Under REPEAT_MODE_ONE the content wraps
            // this way without reaching STATE_ENDED.
            if (reason == Exo.MEDIA_ITEM_TRANSITION_REASON_REPEAT) onLoop()
        }

        override fun onPositionDiscontinuity(oldPosition: Exo.PositionInfo, newPosition: Exo.PositionInfo, reason: Int) {
            // Only seek discontinuities emit OnSeek, including the seekToDefaultPosition in play.
            // Progress listeners get the new position at once instead of at the next tick.
            if (reason == Exo.DISCONTINUITY_REASON_SEEK) {
                val current = playable ?: return
                emit(PlayerEvent.OnSeek(current, getCurrentProgress()))
                notifyProgress()
            }
        }

        override fun onPlayerError(error: PlaybackException) {
            // An error that arrives before any prepare is dropped.
            playable?.let { reportError(it, error) }
        }

        override fun onVideoSizeChanged(videoSize: VideoSize) {
            val current = playable ?: return
            // A zero width or height means the size is not known yet, so it is skipped.
            if (videoSize.width == 0 || videoSize.height == 0) return
            emit(PlayerEvent.OnVideoSizeChanged(current, getCurrentProgress(), videoSize.width, videoSize.height))
        }

        override fun onCues(cueGroup: CueGroup) {
            // Cue texts are joined with newlines: two cues "Hi" and "there" give "Hi\nthere". Cues
            // without text are dropped.
            val text = if (subtitlesVisible) {
                cueGroup.cues.mapNotNull { it.text?.toString() }.joinToString("\n")
            } else {
                ""
            }
            subtitleListeners.forEach { it.onSubtitleChanged(text) }
        }
    }

    init {
        exoPlayer.addListener(exoListener)
        // Text tracks start disabled, which matches subtitlesVisible being false, until
        // changeSubtitleVisibility(true) enables them.
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, true)
            .build()
        attachToView()
    }

    private fun attachToView() {
        // With no view, video shows only through setDisplay.
        val exoView = playerView?.getExoPlayerView() ?: return
        exoView.useController = false
        // Cue text goes to the SubtitleListeners, which the player's own widgets show.
        exoView.subtitleView?.visibility = View.GONE
        exoView.player = exoPlayer
    }

    // region Playback

    override fun prepare(playable: Playable, playWhenReady: Boolean) {
        if (released) return
        this.playable = playable
        // Per-preparation state is reset before loading, so the new content's first play is judged
        // afresh and every milestone can fire again.
        preparedReported = false
        playedInThisPreparation = false
        pausedByUser = false
        reachedMilestones.fill(false)
        // Attaching again here takes the view back if another player was attached to it in
        // between.
        attachToView()
        val uri = playable.mediaUri()
        // With no usable address, the old media is cleared so the previous content stops, and the
        // failure goes to observers and error listeners. No OnPrepared follows.
        if (uri == null) {
            exoPlayer.stop()
            exoPlayer.clearMediaItems()
            reportError(playable, IllegalArgumentException("No media address for playable ${playable.id}"))
            return
        }
        exoPlayer.setMediaItem(playable.toMediaItem(uri))
        // Repeat mode and volume come from the stored fields, so settings made before this prepare
        // apply.
        exoPlayer.repeatMode = repeatMode.toExo()
        exoPlayer.volume = if (muted) 0f else 1f
        exoPlayer.playWhenReady = playWhenReady
        exoPlayer.prepare()
    }

    override fun play() {
        if (released || playable == null) return
        // From IDLE (after a stop or an error) the media is prepared again. From ENDED, play alone
        // would not restart, so the player seeks to the default position and clears the
        // milestones.
        when (exoPlayer.playbackState) {
            Exo.STATE_IDLE -> exoPlayer.prepare()
            Exo.STATE_ENDED -> {
                reachedMilestones.fill(false)
                exoPlayer.seekToDefaultPosition()
            }
        }
        exoPlayer.play()
    }

    override fun resume() = play()

    override fun pause() {
        if (released) return
        exoPlayer.pause()
    }

    override fun playPause() {
        // At ENDED playWhenReady can still be true, so an ended player goes to play() and restarts
        // instead of pausing.
        if (exoPlayer.playWhenReady && exoPlayer.playbackState != Exo.STATE_ENDED) pause() else play()
    }

    override fun stop() {
        if (released) return
        exoPlayer.stop()
    }

    override fun release() {
        if (released) return
        released = true
        // The ticker is cancelled first so it never touches the released ExoPlayer. The view is
        // detached only while it still shows this player.
        handler.removeCallbacks(ticker)
        playerView?.getExoPlayerView()?.let { if (it.player === exoPlayer) it.player = null }
        exoPlayer.removeListener(exoListener)
        exoPlayer.release()
    }

    override fun seekTo(position: Long) {
        if (released) return
        // Negative positions are clamped, so seekTo(-500) seeks to 0.
        exoPlayer.seekTo(position.coerceAtLeast(0L))
    }

    override fun resetStartEvent() {
        // Only the shared container is cleared; playedInThisPreparation stays set, so OnStarted
        // can come again only after the next prepare.
        playable?.let { startEventStateContainer.release(it.id) }
    }

    override fun setDisplay(view: SurfaceView) {
        if (released) return
        exoPlayer.setVideoSurfaceView(view)
    }

    // endregion

    // region State

    override fun isPlaying(): Boolean = !released && exoPlayer.isPlaying

    /**
     * An unknown duration (C.TIME_UNSET) becomes 0, and position and buffer are capped at a known
     * duration. With duration 10000 and position 10030, the progress reads 10000.
     */
    override fun getCurrentProgress(): Progress {
        if (released) return Progress(0L, 0L, 0L)
        val duration = exoPlayer.duration.takeIf { it != C.TIME_UNSET } ?: 0L
        val position = exoPlayer.currentPosition.let { if (duration > 0) it.coerceAtMost(duration) else it }
        val buffered = exoPlayer.bufferedPosition.let { if (duration > 0) it.coerceAtMost(duration) else it }
        return Progress(position, duration, buffered)
    }

    /**
     * Unlike getCurrentProgress, this position is not capped at the duration.
     */
    override fun getCurrentPosition(): Long = if (released) 0L else exoPlayer.currentPosition

    override fun getCurrentPlayable(): Playable? = playable

    override fun getRepeatMode(): RepeatMode = repeatMode

    override fun setRepeatMode(repeatMode: RepeatMode) {
        this.repeatMode = repeatMode
        // After release only the stored value changes.
        if (!released) exoPlayer.repeatMode = repeatMode.toExo()
    }

    // endregion

    // region Mute

    override fun mute() = setMuted(true)

    override fun unmute() = setMuted(false)

    override fun toggleMute() = setMuted(!muted)

    override fun isMuted(): Boolean = muted

    private fun setMuted(value: Boolean) {
        // Volume is written on every call, but listeners hear only real changes: calling mute()
        // twice notifies once.
        if (!released) exoPlayer.volume = if (value) 0f else 1f
        if (muted == value) return
        muted = value
        muteListeners.forEach { it.onMuteChanged(value) }
    }

    override fun addOnMuteListener(listener: MuteListener) {
        muteListeners.addIfAbsent(listener)
    }

    // endregion

    // region Subtitles

    override fun changeSubtitleVisibility(isVisible: Boolean) {
        // Set first, because onCues reads this flag.
        subtitlesVisible = isVisible
        if (!released) {
            exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
                .setTrackTypeDisabled(C.TRACK_TYPE_TEXT, !isVisible)
                .build()
        }
        // Hiding sends an empty string at once, so a cue on screen disappears without waiting for
        // the next cue update.
        if (!isVisible) subtitleListeners.forEach { it.onSubtitleChanged("") }
    }

    override fun changeSubtitleLanguage(language: String): Boolean {
        // Only locales listed among the playable's subtitle tracks are accepted, compared as exact
        // strings, so "en" does not match "en-US". The choice is only a preferred language, so
        // text tracks stay disabled while subtitles are hidden.
        val available = playable?.subtitleTracks().orEmpty().any { it.locale == language }
        if (!available || released) return false
        exoPlayer.trackSelectionParameters = exoPlayer.trackSelectionParameters.buildUpon()
            .setPreferredTextLanguage(language)
            .build()
        return true
    }

    override fun addOnSubtitleChangedListener(listener: SubtitleListener) {
        subtitleListeners.addIfAbsent(listener)
    }

    // endregion

    // region Listeners

    override fun addPlayerStateListener(listener: StateListener) {
        stateListeners.addIfAbsent(listener)
    }

    override fun addProgressListener(listener: ProgressListener) {
        progressListeners.addIfAbsent(listener)
    }

    override fun addErrorListener(errorListener: ErrorListener) {
        errorListeners.addIfAbsent(errorListener)
    }

    override fun registerObserver(observer: PlaybackEventObserver) {
        observers.addIfAbsent(observer)
    }

    override fun deregisterObserver(observer: PlaybackEventObserver) {
        observers.remove(observer)
    }

    // endregion

    // region ExoPlayer callbacks

    private fun onExoStateChanged(playbackState: Int) {
        // Callbacks that arrive before any prepare are ignored.
        val current = playable ?: return
        when (playbackState) {
            Exo.STATE_BUFFERING -> emit(PlayerEvent.OnBuffering(current, getCurrentProgress()))
            // READY comes again after each stall and seek. preparedReported makes Prepared and
            // OnPrepared go out once per preparation.
            Exo.STATE_READY -> if (!preparedReported) {
                preparedReported = true
                notifyState(PlayerState.Prepared, current)
                emit(PlayerEvent.OnPrepared(current, getCurrentProgress()))
            }
            Exo.STATE_ENDED -> {
                // The ticker stops and one last tick runs, so progress listeners see the final
                // position and milestones fire with real progress. completePass then fills in any
                // missed milestones and sends OnEnded, and only after that do listeners get Ended.
                handler.removeCallbacks(ticker)
                onTick()
                completePass(current)
                notifyState(PlayerState.Ended, current)
            }
            Exo.STATE_IDLE -> emit(PlayerEvent.OnIdle(current, getCurrentProgress()))
        }
    }

    private fun onExoIsPlayingChanged(isPlaying: Boolean) {
        val current = playable ?: return
        if (isPlaying) {
            // Playing(true) goes out on every start of playback, including after a stall.
            notifyState(PlayerState.Playing(true), current)
            if (!playedInThisPreparation) {
                playedInThisPreparation = true
                // The first play of a preparation sends OnStarted only if the shared container had
                // not marked this id yet. Content replayed in the same scope, by another player or
                // after a new prepare, gets OnResumed.
                val event = if (startEventStateContainer.markStartEventSent(current.id)) {
                    PlayerEvent.OnStarted(current, getCurrentProgress())
                } else {
                    PlayerEvent.OnResumed(current, getCurrentProgress())
                }
                emit(event)
            } else if (pausedByUser) {
                emit(PlayerEvent.OnResumed(current, getCurrentProgress()))
            }
            pausedByUser = false
            // Removing the ticker before posting keeps a single chain running even if isPlaying
            // turns true again while one is pending.
            handler.removeCallbacks(ticker)
            handler.post(ticker)
        } else {
            handler.removeCallbacks(ticker)
            // Progress listeners get the position where playback stopped.
            notifyProgress()
            notifyState(PlayerState.Playing(false), current)
            val state = exoPlayer.playbackState
            // A stop counts as a pause only when playWhenReady is false and the state is neither
            // ENDED nor IDLE. With playWhenReady still true it is a stall, and ENDED and IDLE have
            // their own events.
            if (!exoPlayer.playWhenReady && state != Exo.STATE_ENDED && state != Exo.STATE_IDLE) {
                pausedByUser = true
                notifyState(PlayerState.Paused(exoPlayer.currentPosition), current)
                emit(PlayerEvent.OnPaused(current, getCurrentProgress()))
            }
        }
    }

    /**
     * With [RepeatMode.ONE] the content started over: the pass ended, and the next one begins.
     */
    private fun onLoop() {
        val current = playable ?: return
        val duration = exoPlayer.duration.takeIf { it != C.TIME_UNSET } ?: 0L
        // The ended pass is reported at full progress, because the position has already wrapped to
        // 0. For example, a duration of 30000 gives Progress(30000, 30000, 30000).
        completePass(current, Progress(duration, duration, duration))
        // Cleared after completePass, so the new pass fires every milestone again, and OnRepeat
        // then carries the new pass's progress.
        reachedMilestones.fill(false)
        emit(PlayerEvent.OnRepeat(current, getCurrentProgress()))
    }

    /**
     * Reports the milestones a finished pass went through without a tick seeing them, then its end.
     */
    private fun completePass(current: Playable, progress: Progress = getCurrentProgress()) {
        // Missed milestones go out in order with the pass's end progress. For example, if the last
        // tick before a loop saw 85%, the 90% event comes from here.
        MILESTONES.indices.forEach { index ->
            if (!reachedMilestones[index]) {
                reachedMilestones[index] = true
                emit(milestoneEvent(index, current, progress))
            }
        }
        emit(PlayerEvent.OnEnded(current, progress))
    }

    private fun onTick() {
        val current = playable ?: return
        if (released) return
        val progress = notifyProgress()
        // With duration 0 no milestone fires. Otherwise each fires once per pass when current >=
        // max × fraction: for 40000 ms, 25% at 10000 and 90% at 36000. A seek past several fires
        // each, in order, on the next tick.
        if (progress.max > 0) {
            MILESTONES.forEachIndexed { index, fraction ->
                if (!reachedMilestones[index] && progress.current >= progress.max * fraction) {
                    reachedMilestones[index] = true
                    emit(milestoneEvent(index, current, progress))
                }
            }
        }
        val now = android.os.SystemClock.elapsedRealtime()
        // Ticks come every 250 ms, so this event goes out at most once per 1000 ms and only while
        // playing. The tick run at ENDED sends none.
        if (exoPlayer.isPlaying && now - lastPlaybackProgressEventAt >= PLAYBACK_PROGRESS_EVENT_INTERVAL_MS) {
            lastPlaybackProgressEventAt = now
            emit(PlayerEvent.OnPlaybackProgressChanged(current, progress, muted))
        }
    }

    // endregion

    private fun reportError(current: Playable, error: Throwable) {
        // Observers get OnError before the error listeners do.
        handler.removeCallbacks(ticker)
        emit(PlayerEvent.OnError(current, getCurrentProgress(), error))
        errorListeners.forEach { it.onError(current, error) }
    }

    /**
     * Progress is read once, so the listeners and the caller share one snapshot.
     */
    private fun notifyProgress(): Progress {
        val progress = getCurrentProgress()
        progressListeners.forEach { it.onProgressChanged(progress) }
        return progress
    }

    private fun notifyState(state: PlayerState, current: Playable) {
        // Listeners get the three-argument form, which StateListener by default forwards to the
        // two-argument one.
        stateListeners.forEach { it.onPlayerEvent(state, current, this) }
    }

    private fun emit(event: PlayerEvent) {
        observers.forEach { it.onPlayerEvent(event) }
    }

    /**
     * Indexes follow MILESTONES: 0 is 25%, 1 is 50%, 2 is 75%, and any other index is 90%.
     */
    private fun milestoneEvent(index: Int, current: Playable, progress: Progress): PlayerEvent = when (index) {
        0 -> PlayerEvent.OnProgress.OnFirstQuartile(current, progress)
        1 -> PlayerEvent.OnProgress.OnSecondQuartile(current, progress)
        2 -> PlayerEvent.OnProgress.OnThirdQuartile(current, progress)
        else -> PlayerEvent.OnProgress.OnLast90PercentOfTheVideo(current, progress)
    }

    private fun Playable.toMediaItem(uri: String): MediaItem {
        // Each track becomes a side-loaded WebVTT configuration tagged with its locale, which
        // changeSubtitleLanguage can later prefer.
        val subtitles = subtitleTracks().map { track ->
            MediaItem.SubtitleConfiguration.Builder(Uri.parse(track.url))
                .setMimeType(MimeTypes.TEXT_VTT)
                .setLanguage(track.locale)
                .build()
        }
        // The playable's id becomes the media id.
        return MediaItem.Builder()
            .setMediaId(id)
            .setUri(uri)
            .setSubtitleConfigurations(subtitles)
            .build()
    }

    /**
     * Every mode other than ONE turns repetition off.
     */
    private fun RepeatMode.toExo(): Int = if (this == RepeatMode.ONE) Exo.REPEAT_MODE_ONE else Exo.REPEAT_MODE_OFF

    /**
     * The 250 ms tick interval bounds how late a milestone can fire. Playback-progress events are
     * limited to one per 1000 ms. MILESTONES indexes match milestoneEvent.
     */
    private companion object {
        const val PROGRESS_INTERVAL_MS = 250L
        const val PLAYBACK_PROGRESS_EVENT_INTERVAL_MS = 1_000L
        val MILESTONES = doubleArrayOf(0.25, 0.5, 0.75, 0.9)
    }
}
