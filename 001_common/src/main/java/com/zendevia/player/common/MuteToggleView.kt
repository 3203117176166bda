package com.zendevia.player.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.player.common.databinding.FwPlayerCommonViewMuteControlBinding
import com.zendevia.player.listeners.MuteListener
import com.zendevia.player.player.controller.PlayerMuteController

/**
 * [MuteToggleView] controls mute state and maintain the appropriate icon state.
 */
internal class MuteToggleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), MuteListener {

    private val binding =
        FwPlayerCommonViewMuteControlBinding.inflate(LayoutInflater.from(context), this)

    fun init(muteController: PlayerMuteController) {
        // A click anywhere on this view toggles mute. The icons change only through onMuteChanged.
        setOnClickListener { muteController.toggleMute() }
        muteController.addOnMuteListener(this)
        // Applies the current state right away so the icon is correct before any change is
        // reported.
        onMuteChanged(muteController.isMuted())
    }

    /**
     * Exactly one of the two icons is visible at a time.
     */
    override fun onMuteChanged(isMuted: Boolean) {
        binding.mute.isVisible = isMuted
        binding.unmute.isVisible = !isMuted
    }
}
