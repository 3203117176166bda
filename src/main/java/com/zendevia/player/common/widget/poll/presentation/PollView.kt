package com.zendevia.player.common.widget.poll.presentation

import android.content.Context
import android.util.AttributeSet

/**
 * The poll of the V1 video page: a [PollViewV1] that stays on the page once answered (collapsed to
 * its thanks line), so the viewer can open the result again.
 */
class PollView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    PollViewV1(context, attrs) {

    /**
     * Starts the poll; call once the view is attached. The page's sheet ratio and orientation do
     * not change an inline poll.
     */
    @Suppress("UNUSED_PARAMETER")
    fun init(sheetMaxHeightRatio: Float, isHorizontalOrientation: Boolean) {
        init(isPermanent = true)
    }
}
