package com.zendevia.uikit.widget

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.ViewGroup
import android.widget.ProgressBar
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

/**
 * The player's progress bar: a spinner or a horizontal bar, as its layout style says.
 */
class FwProgressBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.progressBarStyle,
) : ProgressBar(context, attrs, defStyleAttr) {

    private var baseBottomMargin: Int? = null

    /** Tints the indeterminate (spinning) drawable. */
    fun setIndeterminateProgressColor(color: Int) {
        indeterminateTintList = ColorStateList.valueOf(color)
    }

    /**
     * Keeps the bar above the navigation bar when the player draws behind the system bars: the
     * bottom margin becomes the layout's margin plus the bottom system-bar inset.
     */
    fun adjustBottomMarginOnImmersiveMode() {
        ViewCompat.setOnApplyWindowInsetsListener(this) { view, insets ->
            val params = view.layoutParams as? ViewGroup.MarginLayoutParams
            if (params != null) {
                val base = baseBottomMargin ?: params.bottomMargin.also { baseBottomMargin = it }
                val inset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                if (params.bottomMargin != base + inset) {
                    params.bottomMargin = base + inset
                    view.layoutParams = params
                }
            }
            insets
        }
        ViewCompat.requestApplyInsets(this)
    }
}
