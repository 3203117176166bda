/*
 * Wraps a Player in a view and forwards every playback, seek and subtitle command to it, so each
 * command does nothing until a player is set. init has to come first. It binds DI to a parent
 * scope, attaches this view to the player as state listener and observer, and applies the stored
 * repeat mode and the resize mode. Player events come back through the two onPlayerEvent
 * overrides: an ended state calls the playback-ended listener, and start or resume events reach
 * the VAST callback and restore subtitles from the saved language. Visibility changes report
 * impressions, gated by story-block state read from the DI scope, and release frees the player and
 * unbinds DI.
 */
package com.zendevia.player.common.videoPlayer

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import com.google.android.exoplayer2.ui.AspectRatioFrameLayout
import com.google.android.exoplayer2.ui.PlayerView
import com.zendevia.common.ResizeMode
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.Progress
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonVideoPlayerViewBinding
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.lifecycle.PlayerEvent
import com.zendevia.player.listeners.ErrorListener
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.listeners.SubtitleListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.commander.PlayerPlaybackCommander
import com.zendevia.player.player.commander.PlayerSeekCommander
import com.zendevia.player.player.commander.PlayerSubtitleCommander
import com.zendevia.player.player.layout.FwPlayerView
import com.zendevia.player.player.observable.PlayerErrorObservable
import com.zendevia.player.player.observable.PlayerSubtitleObservable

class VideoPlayerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FwPlayerView(context, attrs), PlayerSubtitleCommander, PlayerSubtitleObservable,
    PlayerPlaybackCommander, PlayerSeekCommander, StateListener, PlayerErrorObservable,
    ScopeComponent {

    /**
     * Inflated into this view at construction, so getExoPlayerView works before init.
     */
    private val binding =
        FwPlayerCommonVideoPlayerViewBinding.inflate(LayoutInflater.from(context), this)

    /**
     * couldSendTrackingEvent reads its qualifier values from this scope.
     */
    override val scope: DiScope = EmptyScope()

    /**
     * Defaults to a no-op so an ended event can invoke it before setOnPlaybackEndedListener is
     * called.
     */
    private var onPlaybackEnded: (Playable) -> Unit = {}

    /**
     * Kept here so a mode set before init is applied to the player in setPlayerInstance.
     */
    private var repeatMode: RepeatMode = RepeatMode.NONE

    /**
     * Resolved lazily on first access rather than at construction.
     */
    private val playerOrchestrator: PlayerOrchestrator by lazyInject()

    private val subtitleHelper: SubtitleHelper by lazyInject()
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()

    private var onVastEvent: ((PlayerEvent) -> Unit)? = null
    private var onTrackingEvent: ((GeneralTrackingEvent) -> Unit)? = null

    /**
     * Queried on every read, so it reflects the provider's current state rather than a cached
     * value.
     */
    private val isInCompactStoryBlockView: Boolean
        get() = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    /**
     * The repeat mode is pushed last so that any earlier setRepeatMode call carries over to the
     * new player.
     */
    private fun setPlayerInstance(player: Player) {
        player.addPlayerStateListener(this)
        player.registerObserver(this)
        this.player = player
        player.setRepeatMode(repeatMode)
    }

    private fun updatePlayerSubtitle() {
        // Hidden first so subtitles stay off when the playable has none or no language was saved.
        changeSubtitleVisibility(false)

        val subtitles = player?.currentPlayable?.subtitles
        if (!subtitles.isNullOrEmpty()) {
            // A blank saved language counts as none, which leaves subtitles hidden.
            val savedLanguage = subtitleHelper.getSelectedLanguage()?.ifBlank { null }
            savedLanguage?.let { language ->
                val availableLanguages = subtitles.map { it.locale }
                val matchingLanguage = findMatchingLanguage(language, availableLanguages)

                if (matchingLanguage != null) {
                    changeSubtitleLanguage(matchingLanguage)
                    changeSubtitleVisibility(true)
                } else {
                    // Falls back to the first listed locale; first() cannot throw because the list
                    // was checked non-empty above.
                    val firstAvailableLanguage = availableLanguages.first()
                    changeSubtitleLanguage(firstAvailableLanguage)
                    changeSubtitleVisibility(true)
                }
            }
        }
    }

    /**
     * Finds a matching language from the available list, trying in order:
     * 1. Exact match
     * 2. Match by language code (ignoring country code)
     * 3. null if no match found
     */
    private fun findMatchingLanguage(
        storedLanguage: String,
        availableLanguages: List<String>
    ): String? {
        // Try exact match first
        availableLanguages.firstOrNull { it == storedLanguage }?.let { return it }

        // Try match by language code only (e.g., "en" matches "en-US")
        val storedLanguageCode = storedLanguage.substringBefore("-").lowercase()

        // Here the comparison ignores case, while the exact match above is case-sensitive: stored
        // "EN-gb" against ["fr-FR", "en-US"] finds no exact match, its code "en" matches, and
        // "en-US" is returned.
        return availableLanguages.firstOrNull { language ->
            language.substringBefore("-").lowercase() == storedLanguageCode
        }
    }

    /**
     * Returns false only when the compact story-block view is active, the expanded flag is true,
     * and no manual-appearance break is reported.
     */
    private fun couldSendTrackingEvent(): Boolean {
        // Throws IllegalStateException if the scope provides no Boolean for this qualifier.
        val isPlayerExpanded = scope.provideOrNull(
            createKey("MANUALLY_HANDLE_STORYBLOCK_APPEARANCE_QUALIFIER", Boolean::class.javaObjectType),
            ParametersHolder()
        ) as Boolean? ?: error("No value found for type " + Boolean::class.javaObjectType)
        // A missing observable counts as no break, which blocks tracking in the compact, expanded
        // case.
        val storyBlockObservable = scope.provideOrNull(
            createKey("", StoryBlockObservable::class.java),
            ParametersHolder()
        ) as StoryBlockObservable?
        val trackingEventNotSendForExpandedStoryBlock =
            storyBlockObservable?.isManuallyHandleAppearanceBreak() == true
        // For example, compact = true, expanded = true, break = false gives true here, so no
        // impression is sent; setting break to true allows it again.
        val cantSendTrackingForImpression =
            isInCompactStoryBlockView && isPlayerExpanded && !trackingEventNotSendForExpandedStoryBlock

        return !cantSendTrackingForImpression
    }

    fun init(
        parentScopeId: String,
        player: Player,
        resizeMode: ResizeMode,
        onVastEvent: ((PlayerEvent) -> Unit)? = null,
        onTrackingEvent: ((GeneralTrackingEvent) -> Unit)? = null
    ) {
        // DI is bound before the player is attached, and the callbacks are stored last, so they
        // see no event emitted while setPlayerInstance runs.
        bindDi(parentScopeId)
        setPlayerInstance(player)
        setResizeMode(resizeMode)
        this.onVastEvent = onVastEvent
        this.onTrackingEvent = onTrackingEvent
    }

    override fun addErrorListener(errorListener: ErrorListener) {
        player?.addErrorListener(errorListener)
    }

    override fun getExoPlayerView(): PlayerView = binding.videoPlayerView

    fun prepare(playable: Playable, playWhenReady: Boolean, skipsToSecond: Int?) {
        // The seek is issued right after prepare; 5 seconds becomes seekTo(5000).
        prepare(playable, playWhenReady)
        skipsToSecond?.let { seekToSecond(it) }
    }

    override fun prepare(playable: Playable, playWhenReady: Boolean) {
        player?.prepare(playable, playWhenReady)
    }

    override fun play() {
        player?.play()
    }

    override fun resume() {
        player?.resume()
    }

    /**
     * Asks the ExoPlayer view's attached player rather than the player field, and gives false when
     * none is attached.
     */
    override fun isPlaying() = getExoPlayerView().player?.isPlaying() ?: false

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
     * Gives an all-zero progress while no player is set.
     */
    override fun getCurrentProgress(): Progress = player?.getCurrentProgress() ?: Progress(0L, 0L, 0L)

    fun seekToSecond(skipsToSecond: Int) {
        seekTo(skipsToSecond.toLong() * ONE_SECOND_IN_MILLIS)
    }

    override fun seekTo(position: Long) {
        player?.seekTo(position)
    }

    override fun release() {
        // The player is released before DI is unbound.
        player?.release()
        unbindDi()
    }

    fun onVisibilityChanged(isVisible: Boolean, isUIVisible: Boolean, playable: Playable?) {
        // Acts only when the view and its UI are both visible and a playable is given.
        if (isVisible && null != playable && isUIVisible) {
            // Only non-autoplay items report an impression to the orchestrator.
            if (!playable.autoplay) {
                playerOrchestrator.onPlayerVideoImpression(playable)
            }
            // Sent on every qualifying visibility change, ahead of and independent of the tracking
            // gate.
            onTrackingEvent?.invoke(GeneralTrackingEvent.Empty)
            if (couldSendTrackingEvent()) {
                // When the gate allows, CREATE_VIEW is sent before IMPRESSION.
                onTrackingEvent?.invoke(GeneralTrackingEvent.CREATE_VIEW)
                onTrackingEvent?.invoke(GeneralTrackingEvent.IMPRESSION)
            }
        }
    }

    fun setRepeatMode(repeatMode: RepeatMode) {
        this.repeatMode = repeatMode
        player?.setRepeatMode(repeatMode)
    }

    fun setOnPlaybackEndedListener(listener: (Playable) -> Unit) {
        onPlaybackEnded = listener
    }

    fun setResizeMode(resizeMode: ResizeMode) {
        // Any mode other than FIT maps to zoom.
        if (resizeMode == ResizeMode.FIT) {
            binding.videoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT
        } else {
            binding.videoPlayerView.resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM
        }
    }

    override fun resetStartEvent() {
        player?.resetStartEvent()
    }

    override fun changeSubtitleVisibility(isVisible: Boolean) {
        player?.changeSubtitleVisibility(isVisible)
    }

    override fun changeSubtitleLanguage(language: String): Boolean =
        player?.changeSubtitleLanguage(language) ?: false

    override fun addOnSubtitleChangedListener(listener: SubtitleListener) {
        player?.addOnSubtitleChangedListener(listener)
    }

    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // Only the ended state is acted on here; other states are ignored.
        if (state is PlayerState.Ended) {
            onPlaybackEnded(playable)
        }
    }

    override fun onPlayerEvent(playerEvent: PlayerEvent) {
        // The base class handles the event first, then the VAST callback gets it.
        super<FwPlayerView>.onPlayerEvent(playerEvent)
        onVastEvent?.invoke(playerEvent)
        if (playerEvent is PlayerEvent.OnStarted || playerEvent is PlayerEvent.OnResumed) {
            // Subtitles are re-evaluated on each start and resume, so a different playable gets
            // its own language choice.
            updatePlayerSubtitle()
        }
    }

    companion object {
        /**
         * Converts whole seconds to the milliseconds that seekTo takes.
         */
        private const val ONE_SECOND_IN_MILLIS = 1000L
    }
}
