/*
 * Wraps an inflated title layout in a FrameLayout and exposes setters for the title text and its
 * size.
 */
package com.zendevia.player.common.widget.title

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.common.databinding.FwPlayerCommonViewTitleBinding

/**
 * Title view.
 */
class TitleView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private val binding: FwPlayerCommonViewTitleBinding =
        FwPlayerCommonViewTitleBinding.inflate(LayoutInflater.from(context), this, true)

    fun setTitle(title: String) {
        binding.title.text = title
    }

    /**
     * Set title size.
     * @param sizeSp Font size in sp units
     */
    fun setTextSize(sizeSp: Float) {
        // The size is always taken as scaled pixels, so it follows the user's font scale setting.
        binding.title.setTextSize(TypedValue.COMPLEX_UNIT_SP, sizeSp)
    }
}
