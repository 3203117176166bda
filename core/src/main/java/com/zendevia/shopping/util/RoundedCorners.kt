package com.zendevia.shopping.util

import android.graphics.Outline
import android.view.View
import android.view.ViewOutlineProvider

/**
 * Clips the view to a rounded rectangle whose corner radius is 10% of its shorter side.
 */
internal fun View.applyRoundedCorners10Percent() {
    outlineProvider = object : ViewOutlineProvider() {
        override fun getOutline(view: View, outline: Outline) {
            val radius = minOf(view.width, view.height) * 0.1f
            outline.setRoundRect(0, 0, view.width, view.height, radius)
        }
    }
    clipToOutline = true
}
