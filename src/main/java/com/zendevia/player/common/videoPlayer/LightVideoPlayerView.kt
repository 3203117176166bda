/*
 * A SurfaceView that hosts a LightPlayer and passes playback commands through to it. Until init
 * supplies a player, every command does nothing and every query returns a default. Once init has
 * run, the view listens to the player: state changes go to its own callbacks, and playback events
 * go to the orchestrator and the event tracker. Surface callbacks reattach the player's display
 * whenever the surface is created or changes. release releases the player and unbinds DI.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.util.AttributeSet
import android.view.SurfaceHolder
import android.view.SurfaceView
import com.zendevia.datatracking.EventTracker
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.lifecycle.PlaybackEventObserver
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.LightPlayer
import com.zendevia.player.player.Player
import com.zendevia.player.player.commander.PlayerPlaybackCommander
import com.zendevia.player.player.observable.PlayerErrorObservable

class LightVideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : SurfaceView(context, attrs), PlayerPlaybackCommander, StateListener, PlayerErrorObservable,
    ScopeComponent,
    PlaybackEventObserver, SurfaceHolder.Callback {

    override val scope: DiScope = EmptyScope()

    /**
     * Injected lazily and first read inside player callbacks, which only start after init has
     * called bindDi.
     */
    private val eventTracker: EventTracker by lazyInject()
    private val playerLogger: PlayerLogger by lazyInject()
    private val playerOrchestrator: PlayerOrchestrator by lazyInject()

    private var player: LightPlayer? = null

    /**
     * Runs only for an Ended state while repeatMode is NONE.
     */
    private var onPlaybackEnded: ((Playable) -> Unit) = {}

    private var onPlayerStatusChanges: ((playable: Playable, isShowingPlayer: Boolean) -> Unit) = { _, _ ->
    }

    private var repeatMode: RepeatMode = RepeatMode.NONE

    /**
     * Forces the player's repeat mode to ONE, then registers this view for state changes and
     * playback events before storing it.
     */
    private fun setPlayerInstance(player: LightPlayer) {
        player.setRepeatMode(RepeatMode.ONE)
        player.addPlayerStateListener(this@LightVideoPlayerView)
        player.registerObserver(this@LightVideoPlayerView)
        this.player = player
    }

    /**
     * bindDi comes first, so injected fields can be resolved once the player starts calling back;
     * the surface callback keeps the display attached across surface recreation.
     */
    fun init(parentScopeId: String, player: LightPlayer) {
        bindDi(parentScopeId)

        setPlayerInstance(player)

        holder.addCallback(this)
        player.setDisplay(this)
    }

    override fun addErrorListener(errorListener: ErrorListener) {
        player?.addErrorListener(errorListener)
    }

    fun prepare(
        playable: Playable,
        playWhenReady: Boolean
    ) {
        player?.prepare(playable, playWhenReady)
    }

    override fun play() {
        player?.play()
    }

    override fun resume() {
        player?.resume()
    }

    override fun isPlaying(): Boolean = player?.isPlaying() ?: false

    override fun getCurrentProgress(): Progress {
        // With no player, progress is reported as all zeros.
        return player?.getCurrentProgress() ?: Progress(0, 0, 0)
    }

    override fun pause() {
        player?.pause()
    }

    override fun playPause() {
        player?.playPause()
    }

    override fun stop() {
        player?.stop()
    }

    /**
     * Releases the player before unbinding DI.
     */
    fun release() {
        player?.release()
        unbindDi()
    }

    /**
     * Any state other than Ended or Playing is ignored; Playing always reports the player as
     * showing.
     */
    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        if (state is PlayerState.Ended && repeatMode == RepeatMode.NONE) {
            onPlaybackEnded.invoke(playable)
        }

        if (state is PlayerState.Playing) {
            onPlayerStatusChanges.invoke(playable, true)
        }
    }

    /**
     * OnStarted also records a video impression; events that map to no tracking event (null) are
     * not tracked.
     */
    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        if (playerEvent is PlayerEvent.OnStarted) {
            playerOrchestrator.onPlayerVideoImpression(playerEvent.playable)
        }

        playerEvent.toTrackingEvent()
            ?.let { eventTracker.track(it) }
    }

    override fun surfaceCreated(display: SurfaceHolder) {
        player?.setDisplay(this@LightVideoPlayerView)
    }

    override fun surfaceChanged(
        display: SurfaceHolder,
        format: Int,
        width: Int,
        height: Int
    ) {
        player?.setDisplay(this@LightVideoPlayerView)
    }

    /**
     * Only logs this; the player's display is left as it is.
     */
    override fun surfaceDestroyed(display: SurfaceHolder) {
        playerLogger.d("Display destroyed in light player")
    }
}
