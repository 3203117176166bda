/*
 * Shows a play/pause button that sends taps to a PlayerController and redraws itself from a view
 * model's UI state flow. init must run first: it binds DI to the view lifecycle, wires the click
 * handler, registers this view as a player state listener, stores the caption and playable, and
 * then starts collecting state. Player events, talkback changes and freeze calls go into the view
 * model, whose emitted PlayButtonUiState is applied by render. The caption is set before
 * collection starts, so render can read it safely.
 */
package com.zendevia.player.common.widget.playpause

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import androidx.annotation.VisibleForTesting
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope

import com.zendevia.common.isTalkbackEnabled
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.databinding.FwPlayerCommonViewPlayButtonBinding
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.videoPlayer.PlayerController
import com.zendevia.player.common.widget.TalkbackSupport
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player

import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class PlayButtonView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), StateListener, PlayPauseController, TalkbackSupport, ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    private val viewModel: PlayButtonViewModel by lazyViewModel()

    private var storyBlockCommander: StoryBlockCommander? = null

    private lateinit var caption: String
    private lateinit var playable: Playable

    @VisibleForTesting
    internal val binding = FwPlayerCommonViewPlayButtonBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    private fun setupPlayButtonStateListener() {
        // Throws if neither this view nor any ancestor has a LifecycleOwner, so init needs the
        // view to be in such a tree.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) {
            "Cannot find LifecycleOwner"
        }
        lifecycleOwner.lifecycleScope.launch {
            // collectLatest drops an unfinished render when a newer state arrives, and collection
            // ends when the owner's lifecycleScope is cancelled.
            viewModel.playButtonUiState.collectLatest { viewState ->
                render(binding, viewState)
            }
        }
    }

    @VisibleForTesting
    internal fun render(
        playButtonBinding: FwPlayerCommonViewPlayButtonBinding,
        playButtonUiState: PlayButtonUiState
    ) {
        // This toggles the whole widget, while the lines below toggle only the inner button, so
        // either can hide it.
        visibility = if (playButtonUiState.isWidgetVisible) View.VISIBLE else View.GONE
        alpha = playButtonUiState.buttonAlpha

        // The string resource is formatted with the caption, so the spoken label names the item.
        val newContDescription = getContext().getString(playButtonUiState.contentDescriptionResource, caption)
        val oldContDescription = playButtonBinding.btnPlayPause.contentDescription
        playButtonBinding.btnPlayPause.contentDescription = newContDescription
        // Announcing only on a change means repeated emissions of the same state stay silent; a
        // switch from the play label to the pause label is spoken once.
        if (newContDescription != oldContDescription) {
            playButtonBinding.btnPlayPause.announceForAccessibility(newContDescription)
        }

        playButtonBinding.btnPlayPause.setImageResource(playButtonUiState.buttonDrawable)
        playButtonBinding.btnPlayPause.visibility = when (playButtonUiState.isButtonVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        playButtonBinding.btnPlayPause.setColorFilter(playButtonUiState.buttonTint)
    }

    private fun setPlaybackController(
        pc: PlayerController,
        playPauseClickListener: (() -> Unit)? = null,
        generalEventCallback: (GeneralTrackingEvent) -> Unit
    ) {
        (viewModel as PlayInteractionTrackingViewModel).registerPlaybackLifeCycle(pc.player)
        // On each tap, the analytics event is built before the optional listener runs and playback
        // toggles, and the story block is notified last.
        binding.btnPlayPause.setOnClickListener {
            (viewModel as PlayInteractionTrackingViewModel).makeAnalyticsEventAndCallback(pc.player, playable, generalEventCallback)
            playPauseClickListener?.invoke()
            pc.performPlayPause()
            storyBlockCommander?.onUserPlayVideo()
        }

        // Subscribe to playback state to change UI
        pc.player.addPlayerStateListener(this)
    }

    /**
     * Needs to be called once on view init.
     */
    override fun init(
        playerController: PlayerController,
        playable: Playable,
        caption: String,
        storyBlockCommander: StoryBlockCommander?,
        playPauseClickListener: (() -> Unit)?,
        generalEventCallback: (GeneralTrackingEvent) -> Unit
    ) {
        bindDiToViewLifecycle()
        this.storyBlockCommander = storyBlockCommander

        // Sets visibility from the current state value right away, before the collector's first
        // render replaces it.
        visibility = when (viewModel.playButtonState.value.isPlayButtonVisible) {
            true -> View.VISIBLE
            false -> View.GONE
        }
        // The player must be wired before the caption and playable are stored, and
        // setupPlayButtonStateListener must come last, after the caption it renders with is set.
        setPlaybackController(playerController, playPauseClickListener, generalEventCallback)
        this.caption = caption
        this.playable = playable
        viewModel.setIsAd(playable.isAd())
        setupPlayButtonStateListener()
    }

    fun freeze() {
        viewModel.onFreeze(freeze = true)
    }

    fun unfreeze() {
        viewModel.onFreeze(freeze = false)
    }

    override fun setTalkbackMode(isTalkbackOn: Boolean) {
        viewModel.onTalkbackMode(isTalkbackOn)
    }

    /**
     * Only the player's isPlaying flag and the system talkback setting, read fresh on each event,
     * reach the view model.
     */
    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        val isTalkBackOn = context.isTalkbackEnabled()
        viewModel.onPlayEvent(player.isPlaying(), isTalkBackOn)
    }
}
