package com.zendevia.player.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.di.common.Key
import com.zendevia.di.mainFactories
import com.zendevia.di.parameter.ParametersHolder
import com.zendevia.player.common.databinding.FwPlayerCommonViewCloseBinding

internal class CloseView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = FwPlayerCommonViewCloseBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    private var embedInstanceId: String? = null

    /**
     * Picks the button icon and click target from per-instance flags. The default listeners do
     * nothing.
     */
    fun init(
        embedInstanceId: String,
        onCloseClickListener: () -> Unit = {},
        onPipClickListener: () -> Unit = {},
        onFullscreenClickListener: () -> Unit = {}
    ) {
        this.embedInstanceId = embedInstanceId
        // Story block flags are optional; a missing registration counts as false.
        val isStoryBlockKey = Key(Boolean::class.javaObjectType, "IS_STORY_BLOCK", embedInstanceId)
        val isStoryBlock = (
            if (mainFactories.containsKey(isStoryBlockKey)) {
                mainFactories[isStoryBlockKey]?.build(ParametersHolder()) as Boolean
            } else {
                null
            }
            ) == true

        val isStoryBlockInFullscreenKey =
            Key(Boolean::class.javaObjectType, "IS_STORY_BLOCK_FULL_SCREEN", embedInstanceId)
        val isStoryBlockInFullscreen = (
            if (mainFactories.containsKey(isStoryBlockInFullscreenKey)) {
                mainFactories[isStoryBlockInFullscreenKey]?.build(ParametersHolder()) as Boolean
            } else {
                null
            }
            ) == true

        // Unlike the story block flags, this one has no containsKey check, so a missing
        // registration makes the cast throw.
        val isPipModeEnableKey =
            Key(Boolean::class.javaObjectType, "ENABLE_PIP_MODE_QUALIFIER", embedInstanceId)
        val isPipModeEnable = mainFactories[isPipModeEnableKey]?.build(ParametersHolder()) as Boolean

        // Order matters: story block states win over PiP. A fullscreen story block shows the close
        // icon but still calls the fullscreen listener.
        if (isStoryBlock && isStoryBlockInFullscreen) {
            binding.imgClose.setImageResource(R.drawable.fw__ic_close)
            binding.imgClose.setOnClickListener {
                onFullscreenClickListener.invoke()
            }
        } else if (isStoryBlock) {
            binding.imgClose.setImageResource(R.drawable.fw_player_common_fullscreen)
            binding.imgClose.setOnClickListener {
                onFullscreenClickListener.invoke()
            }
        } else if (isPipModeEnable) {
            binding.imgClose.setImageResource(R.drawable.fw__ic_down)
            binding.imgClose.setOnClickListener {
                onPipClickListener.invoke()
            }
        } else {
            binding.imgClose.setImageResource(R.drawable.fw__ic_close)
            // The fullscreen flag without the story block flag leaves the icon with no click
            // listener.
            if (!isStoryBlockInFullscreen) {
                binding.imgClose.setOnClickListener {
                    onCloseClickListener.invoke()
                }
            }
        }
    }
}
