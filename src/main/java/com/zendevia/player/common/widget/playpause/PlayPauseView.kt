/*
 * A play/pause button view that toggles a player when clicked and redraws its icon and
 * accessibility label whenever the player reports a state change. init must run first. It binds DI
 * to the view lifecycle, sets visibility from an injected flag, and stores the playable and
 * commander before wiring the player. Both the click handler and onPlayerEvent read the stored
 * playable. A click goes through the view model for analytics, then the optional listener, the
 * controller's toggle and the commander.
 */
package com.zendevia.player.common.widget.playpause

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zendevia.datatracking.analytics.GeneralTrackingEvent
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.Playable
import com.zendevia.player.common.PlayerState
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewPlayPauseBinding
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.videoPlayer.PlayerController
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player

/**
 * A view that control play/pause of video and rendering the button according to state.
 * It display play button if player is pause. and display pause button if player play.
 */
internal class PlayPauseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs),
    StateListener, PlayPauseController, ViewScopeComponent {

    override val scope: DiScope = EmptyScope()
    override val view: View = this
    /**
     * Inflated with attachToParent true, so the button becomes this FrameLayout's child during
     * construction.
     */
    private val binding: FwPlayerCommonViewPlayPauseBinding =
        FwPlayerCommonViewPlayPauseBinding.inflate(LayoutInflater.from(context), this, true)
    private val viewModel by lazyViewModel<PlayInteractionTrackingViewModel>()
    /**
     * Resolved lazily on first read, which happens in init after bindDiToViewLifecycle has run.
     */
    private val isPlayPauseButtonVisible: Boolean by lazyInject(
        "PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER"
    )

    private var storyBlockCommander: StoryBlockCommander? = null
    /**
     * Assigned in init before the state listener and click handler are registered, and both read
     * it; keep that order or they can hit an uninitialized lateinit.
     */
    private lateinit var playable: Playable

    private fun setPlaybackController(
        playerController: PlayerController,
        playPauseClickListener: (() -> Unit)? = null,
        generalEventCallback: (GeneralTrackingEvent) -> Unit
    ) {
        // Each call to init registers the lifecycle, the state listener and the click listener
        // again.
        viewModel.registerPlaybackLifeCycle(playerController.player)
        playerController.player.addPlayerStateListener(this)
        setOnClickListener {
            // Runs before performPlayPause, so the analytics event sees the player's state from
            // before the toggle.
            viewModel.makeAnalyticsEventAndCallback(
                playerController.player,
                playable,
                generalEventCallback
            )
            playPauseClickListener?.invoke()
            // The icon is not changed here; it updates only when the player calls back into
            // onPlayerEvent.
            playerController.performPlayPause()
            storyBlockCommander?.onUserPlayVideo()
        }
    }

    /**
     * Initialize the play/pause view with player and listener.
     * @param playerController player controller of main content video
     * @param playable - content playable
     * @param storyBlockCommander - notified when the user plays the video
     * @param playPauseClickListener action for play/pause click
     * @param generalEventCallback analytics callback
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
        // When the flag is false the view is GONE, but the click and state wiring below still
        // happens.
        visibility = if (isPlayPauseButtonVisible) VISIBLE else GONE
        this.playable = playable
        this.storyBlockCommander = storyBlockCommander
        setPlaybackController(
            playerController = playerController,
            playPauseClickListener = playPauseClickListener,
            generalEventCallback = generalEventCallback
        )
    }

    /**
     * Ignores the state and playable arguments and decides only from player.isPlaying() and the
     * playable stored by init.
     */
    override fun onPlayerEvent(state: PlayerState, playable: Playable, player: Player) {
        val ad = this.playable.isAd()
        // Captured before the update so an announcement is made only on a real change. For
        // example, a second event while still playing leaves the pause label unchanged, so nothing
        // is announced.
        val contentDescription = binding.btnPlayPause.contentDescription
        val icon = if (player.isPlaying()) {
            binding.btnPlayPause.contentDescription = context.getString(
                if (ad) {
                    R.string.fw_player_common__talkback_playback_pause_ad_video_btn
                } else {
                    R.string.fw_player_common__talkback_playback_pause_btn
                }
            )
            R.drawable.fw_player_common__ic_pause
        } else {
            binding.btnPlayPause.contentDescription = context.getString(
                if (ad) {
                    R.string.fw_player_common__talkback_playback_play_ad_video_btn
                } else {
                    R.string.fw_player_common__talkback_playback_play_btn
                }
            )
            R.drawable.fw_player_common__ic_play
        }

        binding.btnPlayPause.setImageResource(icon)

        // Compares the new label with the captured one, which differs after a play/pause switch or
        // when the ad flag picks a different string.
        if (binding.btnPlayPause.contentDescription != contentDescription) {
            binding.btnPlayPause.announceForAccessibility(binding.btnPlayPause.contentDescription)
        }
    }
}
