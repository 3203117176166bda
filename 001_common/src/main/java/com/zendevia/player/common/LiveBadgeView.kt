package com.zendevia.player.common

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.view.isVisible
import com.zendevia.player.common.databinding.FwPlayerCommonViewLiveBadgeBinding

internal class LiveBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = FwPlayerCommonViewLiveBadgeBinding.inflate(
        LayoutInflater.from(context),
        this
    )

    /**
     * Both views are set on every call, so switching types never leaves a stale badge. None hides
     * both.
     */
    fun setBadgeType(type: BadgeType) {
        binding.fwPlayerCommonLive.isVisible = type == BadgeType.Live
        binding.fwPlayerCommonReplay.isVisible = type == BadgeType.Replay
    }

    internal enum class BadgeType {
        Live, Replay, None
    }
}
