/*
 * Shows one icon (fullscreen, picture-in-picture or close) chosen from the view model's UI state,
 * and turns taps into caller callbacks. `init` throws if no LifecycleOwner is reachable from this
 * view. It binds DI, sends root clicks to the view model, registers this view with an optional
 * livestream or video source, renders the UI state once, and collects the view model's actions in
 * that lifecycle's scope. Events from either source are reduced to one isPlaying flag for the view
 * model.
 */
package com.zendevia.player.common.widget.close

import android.content.Context
import android.graphics.drawable.Drawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.core.content.ContextCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.widget.WidgetImage
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.livestream.LivestreamState
import com.zendevia.livestream.LivestreamStateListener
import com.zendevia.livestream.LivestreamStateObservable
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewCloseBinding
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player
import com.zendevia.player.player.observable.PlayerPlaybackObservable
import com.zendevia.uikit.R.drawable.fw__ic_close
import com.zendevia.uikit.R.drawable.fw__ic_down
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

class PlayerControlView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs),
    ViewScopeComponent,
    StateListener,
    LivestreamStateListener {

    override val view: View = this

    override val scope: DiScope = getPlayerControlFeatureScope()

    private val binding: FwPlayerCommonViewCloseBinding =
        FwPlayerCommonViewCloseBinding.inflate(LayoutInflater.from(context), this, true)

    private val viewModel by lazyViewModel<PlayerControlViewModel>()

    /**
     * The variant decides which observable this view registers with, and so which listener
     * callback, `onLivestreamEvent` or `onPlayerEvent`, reaches the view model.
     */
    sealed interface PlaybackSource {
        data class Livestream(val stateListener: LivestreamStateObservable) : PlaybackSource
        data class Video(val stateListener: PlayerPlaybackObservable) : PlaybackSource
    }

    fun init(
        onCloseClickListener: () -> Unit = { },
        onFullscreenClickListener: () -> Unit = { },
        onPipClickListener: () -> Unit = { },
        playbackSource: PlaybackSource?,
    ) {
        // The owner's lifecycleScope bounds the action collection below, so callbacks stop firing
        // once that lifecycle is destroyed.
        val viewLifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        bindDiToViewLifecycle()

        binding.root.setOnClickListener { viewModel.onClicked() }

        // With a null source, no playback events arrive, and the view model only hears clicks.
        playbackSource?.let { subscribeToPlaybackSource(playbackSource = it) }

        // This reads a single snapshot of the state, and nothing here renders it again later.
        renderUiState(binding = binding, uiState = viewModel.uiState)

        // Each action runs exactly one of the three supplied callbacks; unset callbacks default to
        // no-ops.
        viewModel
            .uiActionFlow
            .onEach { action ->
                when (action) {
                    PlayerControlUiAction.OnCloseClicked -> onCloseClickListener()
                    PlayerControlUiAction.OnFullscreenClicked -> onFullscreenClickListener()
                    PlayerControlUiAction.OnPipClicked -> onPipClickListener()
                }
            }
            .launchIn(viewLifecycleOwner.lifecycleScope)
    }

    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        // The state and playable are ignored; only the player's current isPlaying value is
        // forwarded.
        viewModel.onPlayingStateChanged(isPlaying = player.isPlaying)
    }

    override fun onLivestreamEvent(state: LivestreamState, livestreamId: String) {
        // Only Streaming counts as playing; every other livestream state reports false.
        viewModel.onPlayingStateChanged(isPlaying = state is LivestreamState.Streaming)
    }

    private fun subscribeToPlaybackSource(playbackSource: PlaybackSource) {
        when (playbackSource) {
            is PlaybackSource.Livestream -> playbackSource.stateListener.addLivestreamStateListener(this)
            is PlaybackSource.Video -> playbackSource.stateListener.addPlayerStateListener(this)
        }
    }

    private fun renderUiState(binding: FwPlayerCommonViewCloseBinding, uiState: PlayerControlUiState) {
        // The flag hides the whole view, not just the icon, and the early return skips loading any
        // drawable.
        val visibility = if (uiState.hideFullScreenIcon) GONE else VISIBLE
        this.isVisible = visibility == VISIBLE

        if (uiState.hideFullScreenIcon) return

        // The first true flag wins: with isPipVisible and isCloseVisible both true, the pip icon
        // is shown. When no flag is set, the default close icon is used untinted.
        val icon = when {
            uiState.isFullScreenVisible -> {
                ContextCompat.getDrawable(context, R.drawable.fw_player_common_fullscreen)
            }

            uiState.isPipVisible -> getPipIcon(uiState.customPipIcon)

            uiState.isCloseVisible -> getCloseIcon(uiState.customCloseIcon)

            else -> ContextCompat.getDrawable(context, fw__ic_close)
        }

        binding.imgClose.setImageDrawable(icon)
    }

    private fun getCloseIcon(customCloseIcon: WidgetImage?): Drawable? {
        // mutate() gives this drawable its own state, so setTint below does not recolor other
        // users of the same resource.
        val drawable =
            ContextCompat.getDrawable(context, customCloseIcon?.drawableRes ?: fw__ic_close)?.mutate()

        // A tint is applied only when a color is given. A null custom image yields the default
        // close icon untinted.
        customCloseIcon?.tintColor?.let { drawable?.setTint(it) }

        return drawable
    }

    private fun getPipIcon(customPipIcon: WidgetImage?): Drawable? {
        // Falls back to the down-arrow icon when no custom pip image is supplied, then tints it
        // the same way as the close icon.
        val drawable =
            ContextCompat.getDrawable(context, customPipIcon?.drawableRes ?: fw__ic_down)?.mutate()

        customPipIcon?.tintColor?.let { drawable?.setTint(it) }

        return drawable
    }
}
