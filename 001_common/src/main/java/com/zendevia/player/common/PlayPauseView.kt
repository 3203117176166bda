package com.zendevia.player.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zendevia.di.common.Key
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.mainFactories
import com.zendevia.di.parameter.ParametersHolder
import com.zendevia.player.common.databinding.FwPlayerCommonViewPlayPauseBinding
import com.zendevia.player.listeners.StateListener
import com.zendevia.player.player.Player
import kotlin.jvm.JvmOverloads

internal class PlayPauseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), StateListener {

    private val binding = FwPlayerCommonViewPlayPauseBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    // Resolved per embed instance, so it may only be read after init has set embedInstanceId
    private val isPlayPauseButtonVisible: Boolean by SynchronizedLazyImpl({
        val key = Key(Boolean::class.javaObjectType, "PLAY_PAUSE_BUTTON_VISIBILITY_QUALIFIER", embedInstanceId)
        // The cast throws on first read when no factory is registered for this key.
        mainFactories[key]?.build(ParametersHolder()) as Boolean
    }, null)

    private lateinit var embedInstanceId: String

    private fun setPlayer(player: Player) {
        player.addPlayerStateListener(this)
        setOnClickListener {
            player.playPause()
        }
    }

    fun init (embedInstanceId: String, player: Player) {
        this.embedInstanceId = embedInstanceId

        // This first read of the lazy flag needs embedInstanceId, so the assignment above must
        // stay first.
        visibility = if (isPlayPauseButtonVisible) View.VISIBLE else View.GONE

        // The icon only changes after this registration, so it keeps its layout default until the
        // first Playing event.
        setPlayer(player = player)
    }

    override fun onPlayerEvent(
        state: PlayerState,
        playable: Playable,
    ) {
        // Other states leave the icon and description unchanged.
        if (state is PlayerState.Playing) {
            // While playing, the button shows the pause action a tap would perform.
            if (state.isPlaying) {
                binding.btnPlayPause.contentDescription =
                    context.getString(R.string.fw_player_common__talkback_playback_pause_btn)
                binding.btnPlayPause.setImageResource(R.drawable.fw_player_common__ic_pause)
            } else {
                binding.btnPlayPause.contentDescription =
                    context.getString(R.string.fw_player_common__talkback_playback_play_btn)
                binding.btnPlayPause.setImageResource(R.drawable.fw_player_common__ic_play)
            }
        }
    }
}
