/*
 * Shows a muted, looping video for a deck screen by wrapping an injected Player, passing playback
 * and subtitle commands to it and sending tracking events through an auto-play tracking commander.
 * One of the init overloads must run first: it binds the DI scope, registers this view as the
 * player's state, progress and event listener, and stores the player. prepare then picks the
 * tracking commander and emits create-view and impression events. Player events fire the start
 * callback and choose subtitles. After the first OnEnded, the isRepeatPlay flag keeps progress and
 * player events of the looped replays from reaching the commander until the next prepare.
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
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.ProgressListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.commander.PlayerPlaybackCommander
import com.zendevia.player.player.commander.PlayerSubtitleCommander
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.observable.PlayerErrorObservable
import com.zendevia.player.player.observable.PlayerSubtitleObservable

/**
 * Auto player for deck screen.
 */
class DeckAutoPlayerView @JvmOverloads constructor(
    context: Context,
    attributeSet: AttributeSet? = null
) : FwPlayerView(context, attributeSet),
    PlayerPlaybackCommander,
    PlayerSubtitleCommander,
    PlayerSubtitleObservable,
    StateListener,
    ProgressListener,
    PlayerErrorObservable,
    ScopeComponent {
    private val binding =
        FwPlayerCommonAutoPlayerViewBinding.inflate(LayoutInflater.from(context), this)

    override val scope: DiScope = EmptyScope()

    /**
     * Does nothing by default, so OnStarted or OnResumed events before setupOnPlayStartListener
     * have no callback effect.
     */
    private var onPlayerStartPlay: () -> Unit = {}
    private var playable: Playable? = null

    private val commanderFactory: AutoPlayVastCommanderFactory by lazyInject()
    private val subtitleHelper: SubtitleHelper by lazyInject()
    private var autoPlayCommander: AutoPlayTrackingCommander? = null
    private var commanderElement: FeedElement? = null
    /**
     * Set by the first OnEnded and cleared by prepare; with repeat mode ONE this limits commander
     * tracking to the first pass of each prepared item.
     */
    private var isRepeatPlay = false

    /**
     * Listeners, repeat mode ONE and mute are applied to the player before it is stored in the
     * player field that every forwarding method reads.
     */
    private fun setPlayerInstance(player: Player) {
        player.addPlayerStateListener(this)
        player.addProgressListener(this)
        player.registerObserver(this)
        player.setRepeatMode(RepeatMode.ONE)
        player.mute()
        this.player = player
    }

    private fun updatePlayerSubtitle() {
        // Hidden first, so subtitles stay off when there are none or when no usable stored
        // language exists.
        changeSubtitleVisibility(false)
        val subtitles = player?.currentPlayable?.subtitles ?: return
        if (subtitles.isEmpty()) return

        // A null or blank stored language ends here and leaves subtitles hidden.
        subtitleHelper.getSelectedLanguage()?.let { storedLanguage ->
            val cleanLanguage = storedLanguage.takeIf { it.isNotBlank() } ?: return

            val availableLanguages = subtitles.map { it.locale }
            val matchedLanguage = findMatchingLanguage(cleanLanguage, availableLanguages)

            matchedLanguage?.let { language ->
                changeSubtitleLanguage(language)
                changeSubtitleVisibility(true)
            } ?: run {
                // If no matching language found, use first available
                changeSubtitleLanguage(availableLanguages.first())
                changeSubtitleVisibility(true)
            }
        }
    }

    /**
     * Example: stored "en-US" with available ["en-CA", "fr"] has no exact match, but base "en"
     * matches "en-CA". Only the base-code step ignores case, and the first match in list order
     * wins.
     */
    private fun findMatchingLanguage(storedLanguage: String, availableLanguages: List<String>): String? {
        // First try exact match
        availableLanguages.find { it == storedLanguage }?.let { return it }

        // Then try matching base language code (e.g., "en" matches "en-CA")
        val storedBaseLanguage = storedLanguage.substringBefore("-").lowercase()
        return availableLanguages.find {
            it.substringBefore("-").lowercase() == storedBaseLanguage
        }
    }

    fun init(
        parentScopeId: String,
        player: Player,
        resizeMode: ResizeMode
    ) {
        bindDi(parentScopeId)

        setPlayerInstance(player)
        setResizeMode(resizeMode)
    }

    /**
     * commanderElement is set to null to mark the commander as supplied by the caller, which makes
     * prepare's rebuild condition false for it.
     */
    internal fun init(
        parentScopeId: String,
        player: Player,
        resizeMode: ResizeMode,
        autoPlayTrackingCommander: AutoPlayTrackingCommander?
    ) {
        bindDi(parentScopeId)

        setPlayerInstance(player)
        setResizeMode(resizeMode)
        autoPlayTrackingCommander?.enablePixelEngaged()
        autoPlayCommander = autoPlayTrackingCommander
        commanderElement = null
    }

    override fun addErrorListener(errorListener: ErrorListener) {
        player?.addErrorListener(errorListener)
    }

    override fun getExoPlayerView(): PlayerView = binding.videoPlayerView

    override fun prepare(playable: Playable, playWhenReady: Boolean) {
        this.playable = playable
        isRepeatPlay = false
        // The cast throws ClassCastException when the payload is not a FeedElement.
        val liveStream = playable.payload as FeedElement
        // A commander passed to init is kept. One is built from the feed element when none
        // was supplied, and built again when a different element is prepared.
        if (autoPlayCommander == null || (commanderElement != null && commanderElement != liveStream)) {
            // Example: preparing element A and then element B builds a new commander for B, while
            // preparing A again keeps the existing one.
            autoPlayCommander = commanderFactory.createAutoPlayCommander(liveStream)
            commanderElement = liveStream
        }
        player?.prepare(playable, playWhenReady)
        // Both events are sent on every prepare, after the player has been asked to prepare.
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
        // Reads the ExoPlayer attached to the PlayerView rather than the player field, and returns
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

    override fun getCurrentProgress(): Progress {
        // Returns an all-zero progress when no player has been set.
        return player?.currentProgress ?: Progress(0L, 0L, 0L)
    }

    override fun release() {
        player?.release()
        // The player is released before the DI scope is unbound.
        unbindDi()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Leaving the window pauses playback, and attaching starts it again through
        // onAttachedToWindow.
        pause()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        play()
    }

    fun setupOnPlayStartListener(listener: () -> Unit) {
        onPlayerStartPlay = listener
    }

    override fun onProgressChanged(progress: Progress) {
        // Progress from looped replays is not reported to the commander.
        if (!isRepeatPlay) {
            autoPlayCommander?.onProgress(progress.current)
        }
    }

    override fun resetStartEvent() {
    }

    fun setResizeMode(resizeMode: ResizeMode) {
        // Any mode other than FIT maps to zoom.
        val mode = if (resizeMode == ResizeMode.FIT) {
            AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else {
            AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
        binding.videoPlayerView.resizeMode = mode
    }

    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // No action needed for this state
    }

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        // The parent's handling runs before this view's own reactions.
        super<FwPlayerView>.onPlayerEvent(playerEvent)
        when (playerEvent) {
            is PlayerEvent.OnStarted,
            is PlayerEvent.OnResumed -> {
                onPlayerStartPlay()
                // Subtitle choice is redone on every start or resume, so a stored language change
                // takes effect on the next resume.
                updatePlayerSubtitle()
            }
            else -> {
                // Other events can be ignored
            }
        }
        // The flag is checked before OnEnded sets it, so the first OnEnded still reaches the
        // commander and only later events are held back.
        if (!isRepeatPlay) {
            autoPlayCommander?.onPlayerEvent(playerEvent)
        }
        if (playerEvent is PlayerEvent.OnEnded) {
            isRepeatPlay = true
        }
    }

    override fun changeSubtitleVisibility(isVisible: Boolean) {
        player?.changeSubtitleVisibility(isVisible)
    }

    override fun changeSubtitleLanguage(language: String): Boolean {
        // Reports false when no player is set.
        return player?.changeSubtitleLanguage(language) ?: false
    }

    override fun addOnSubtitleChangedListener(listener: SubtitleListener) {
        player?.addOnSubtitleChangedListener(listener)
    }
}
