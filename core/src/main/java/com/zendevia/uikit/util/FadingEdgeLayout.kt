/*
 * Fades the children toward the top edge. Each draw renders the children into an offscreen layer,
 * then paints a vertical alpha gradient over the top band with DST_IN, so there the children keep
 * only the gradient's alpha. The gradient is rebuilt whenever the size or the fade length changes.
 */
package com.zendevia.uikit.util

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.PorterDuff
import android.graphics.PorterDuffXfermode
import android.graphics.Shader
import android.util.AttributeSet
import android.widget.LinearLayout

/**
 * A linear layout whose content fades out towards its top edge (over [fadeLength] pixels, 48dp by
 * default), so a list scrolling up under it disappears softly.
 */
open class FadingEdgeLayout(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    var fadeLength: Int = (FADE_DP * resources.displayMetrics.density).toInt()
        set(value) {
            field = value
            updateShader()
            invalidate()
        }

    private val fadePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        xfermode = PorterDuffXfermode(PorterDuff.Mode.DST_IN)
    }

    init {
        setWillNotDraw(false)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateShader()
    }

    private fun updateShader() {
        // Runs from the top padding (fully transparent) to fadeLength below it (fully opaque). For
        // example, with paddingTop 0 and fadeLength 144, row 72 keeps about half its alpha.
        fadePaint.shader = LinearGradient(
            0f, paddingTop.toFloat(), 0f, (paddingTop + fadeLength).toFloat(),
            0x00000000, 0xFF000000.toInt(), Shader.TileMode.CLAMP,
        )
    }

    override fun dispatchDraw(canvas: Canvas) {
        // A zero-sized view or a non-positive fade skips the layer and draws normally.
        if (width == 0 || height == 0 || fadeLength <= 0) {
            super.dispatchDraw(canvas)
            return
        }
        // The layer keeps DST_IN acting only on the children drawn into it, not on whatever lies
        // beneath the view.
        val layer = canvas.saveLayer(0f, 0f, width.toFloat(), height.toFloat(), null)
        super.dispatchDraw(canvas)
        if (fadePaint.shader == null) updateShader()
        canvas.drawRect(0f, 0f, width.toFloat(), (paddingTop + fadeLength).toFloat(), fadePaint)
        canvas.restoreToCount(layer)
    }

    private companion object {
        const val FADE_DP = 48
    }
}
