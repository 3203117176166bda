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
        // Only Live shows the badge. Replay and None both hide it, so they look identical here.
        binding.fwPlayerCommonLive.isVisible = type == BadgeType.Live
    }

    enum class BadgeType {
        Live, Replay, None
    }
}
