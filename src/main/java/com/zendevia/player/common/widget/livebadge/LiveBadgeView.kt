package com.zendevia.player.common.widget.livebadge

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

    private val binding = FwPlayerCommonViewLiveBadgeBinding.inflate(LayoutInflater.from(context), this)

    fun setBadgeType(type: BadgeType) {
        // Both badges are set on every call, so switching types never leaves a stale one; None
        // hides both.
        binding.fwPlayerCommonLive.isVisible = type == BadgeType.Live
        binding.fwPlayerCommonReplay.isVisible = type == BadgeType.Replay
    }

    enum class BadgeType {
        Live, Replay, None
    }
}
