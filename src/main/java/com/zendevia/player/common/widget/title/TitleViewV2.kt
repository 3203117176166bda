/*
 * Wraps an inflated title layout in a FrameLayout, like TitleView, but lets the caller choose the
 * unit of the text size.
 */
package com.zendevia.player.common.widget.title

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.player.common.databinding.FwPlayerCommonViewTitleV2Binding

/**
 * Title view V2.
 */
class TitleViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs) {
    private val binding: FwPlayerCommonViewTitleV2Binding =
        FwPlayerCommonViewTitleV2Binding.inflate(LayoutInflater.from(context), this, true)

    fun setTitle(title: String) {
        binding.title.text = title
    }

    /**
     * unit is a TypedValue complex unit constant, passed unchanged with size to the TextView.
     */
    fun setTitleSize(unit: Int, size: Float) {
        binding.title.setTextSize(unit, size)
    }
}
