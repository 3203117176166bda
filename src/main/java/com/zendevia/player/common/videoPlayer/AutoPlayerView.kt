/*
 * Shows a Player for looping, muted, subtitle-free playback and reports playback to an
 * AutoPlayTrackingCommander. One of the init overloads must run first: it binds the DI scope that
 * the lazily injected commander factory uses and installs the player, without which the player?.
 * calls do nothing. prepare picks the commander and sends create-view and impression events, and
 * progress and player events reach the commander only during the first pass. After OnEnded the
 * repeat flag mutes tracking for later loops until the next prepare. Attaching to a window plays,
 * and detaching pauses.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.common.ResizeMode
import com.zendevia.common.feed.FeedElement
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonAutoPlayerViewBinding
import com.zendevia.player.common.tracking.AutoPlayTrackingCommander
import com.zendevia.player.common.tracking.AutoPlayVastCommanderFactory
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.commander.PlayerPlaybackCommander
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.observable.PlayerErrorObservable

/**
 *   This view is optimised for infinite muted playback.
 */
internal class AutoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FwPlayerView(context, attrs), PlayerPlaybackCommander, StateListener, ProgressListener,
    PlayerErrorObservable, ScopeComponent {

    private val binding = FwPlayerCommonAutoPlayerViewBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    override val scope: DiScope = EmptyScope()

    private var onPlayerStartPlay: () -> Unit = {}

    private var playable: Playable? = null

    private val commanderFactory: AutoPlayVastCommanderFactory by lazyInject()

    private var autoPlayCommander: AutoPlayTrackingCommander? = null
    private var commanderElement: FeedElement? = null

    private var isRepeatPlay: Boolean = false

    private fun setPlayerInstance(player: Player) {
        player.addPlayerStateListener(this)
        player.addProgressListener(this)
        player.registerObserver(this)
        // We need One repeat mode to have infinite autoplay.
        player.repeatMode = RepeatMode.ONE
        player.changeSubtitleVisibility(false)
        player.mute()
        // Sets the inherited player property last, after this view is registered as its state,
        // progress and error listener.
        this.player = player
    }

    @Suppress("unused")
    fun init(parentScopeId: String, player: Player, resizeMode: ResizeMode) {
        bindDi(parentScopeId)
        setPlayerInstance(player)
        setResizeMode(resizeMode)
    }

    @Suppress("unused")
    fun init(
        parentScopeId: String,
        player: Player,
        resizeMode: ResizeMode,
        autoPlayTrackingCommander: AutoPlayTrackingCommander?
    ) {
        bindDi(parentScopeId)
        setPlayerInstance(player)
        setResizeMode(resizeMode)
        // Enables the engaged pixel only on a commander passed in here, not on one built later by
        // the factory.
        autoPlayTrackingCommander?.enablePixelEngaged()
        autoPlayCommander = autoPlayTrackingCommander
        // Keeping this null makes prepare keep the supplied commander for every element, because
        // rebuilding needs a recorded element that differs from the new one.
        commanderElement = null
    }

    override fun addErrorListener(errorListener: ErrorListener) {
        player?.addErrorListener(errorListener)
    }

    override fun getExoPlayerView(): PlayerView {
        return binding.videoPlayerView
    }

    override fun prepare(playable: Playable, playWhenReady: Boolean) {
        this.playable = playable
        // A new playable is tracked from its first pass again.
        isRepeatPlay = false
        // The payload must be a FeedElement, otherwise this cast throws.
        val feedElement = playable.payload as FeedElement
        // A commander passed to init is kept. One is built from the feed element when none
        // was supplied, and built again when a different element is prepared.
        if (autoPlayCommander == null || (commanderElement != null && commanderElement != feedElement)) {
            autoPlayCommander =
                commanderFactory.createAutoPlayCommander(feedElement)
            commanderElement = feedElement
        }
        player?.prepare(playable, playWhenReady)
        // Both events are sent on every prepare call, after the player has been asked to prepare.
        autoPlayCommander?.onGeneralEvent(GeneralTrackingEvent.CREATE_VIEW)
        autoPlayCommander?.onGeneralEvent(GeneralTrackingEvent.IMPRESSION)
    }

    override fun play() {
        player?.play()
    }

    override fun resume() {
        player?.resume()
    }

    override fun isPlaying(): Boolean {
        // Asks the player attached to the ExoPlayer view rather than the player field, and gives
        // false when none is attached.
        return getExoPlayerView().player?.isPlaying ?: false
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

    @Suppress("unused")
    override fun getCurrentProgress(): Progress {
        // Without a player, progress is reported as all zeros.
        return player?.currentProgress ?: Progress(0, 0, 0)
    }

    override fun release() {
        player?.release()
        // The DI scope is unbound after the player is released, so init is needed again before
        // reuse.
        unbindDi()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        play()
    }

    fun setupOnPlayStartListener(l: () -> Unit) {
        onPlayerStartPlay = l
    }

    override fun onProgressChanged(progress: Progress) {
        // Do not count when it is looping or repeating
        if (!isRepeatPlay) {
            // Progress is reported only while isRepeatPlay is false, which prepare resets.
            autoPlayCommander?.onProgress(progress.current)
        }
    }

    override fun resetStartEvent() {
        // Do nothing
    }

    fun setResizeMode(resizeMode: ResizeMode) {
        // Every mode other than FIT falls back to zoom, which fills the view and may crop.
        if (resizeMode == ResizeMode.FIT) {
            binding.videoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else {
            binding.videoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }

    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // Not implemented
    }

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        // The FwPlayerView handling runs first for every event.
        super<FwPlayerView>.onPlayerEvent(playerEvent)
        if (playerEvent is PlayerEvent.OnStarted || playerEvent is PlayerEvent.OnResumed) {
            // The start callback fires on both start and resume, also during repeat loops.
            onPlayerStartPlay()
        }
        if (!isRepeatPlay) {
            // OnEnded itself still reaches the commander, since the repeat flag is set only after
            // this forwarding.
            autoPlayCommander?.onPlayerEvent(playerEvent)
        }
        // Internal state will be updated after onEnded event
        if (playerEvent is PlayerEvent.OnEnded) isRepeatPlay = true
    }
}
