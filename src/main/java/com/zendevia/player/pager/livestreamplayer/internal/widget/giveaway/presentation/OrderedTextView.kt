/*
 * Text view that centres bold gray text and paints a one-dp horizontal gradient strip along its
 * bottom edge. The constructor converts the strip height to pixels, styles the text and grows the
 * bottom padding by that height so text stays clear of the strip. onSizeChanged rebuilds the
 * gradient for the new width, and onDraw fills the strip after the text.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation

import android.content.Context
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.graphics.Typeface
import android.os.Build
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.uikit.R.color
import com.zendevia.uikit.R.dimen

class OrderedTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    private val borderPaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG)
    /**
     * Strip thickness in pixels, set in init before setupTextStyle reads it for the padding.
     */
    private val borderHeight: Float

    init {
        borderHeight = TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP, 1f, context.resources.displayMetrics
        )
        setupTextStyle()
        setupBorderPaint()
    }

    private fun setupTextStyle() {
        gravity = Gravity.CENTER
        setTextColor(ContextCompat.getColor(context, color.fw__gray))
        setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimen.fw__font_size_16))
        typeface = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // Weight 600 needs API 28 or later; older versions fall back to the plain bold style.
            Typeface.create(typeface, 600, false)
        } else {
            Typeface.create(typeface, Typeface.BOLD)
        }
        // Reserve room below the text for the gradient border line
        setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom + borderHeight.toInt())
    }

    private fun setupBorderPaint() {
        borderPaint.style = Paint.Style.FILL
    }

    public override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)

        val startColor = ContextCompat.getColor(context, color.fw__bg_toolbar_end)
        val middleColor = ContextCompat.getColor(context, color.fw__gnt_white_border)
        val endColor = startColor

        // Colors run from start at x 0 to middle at half width and back to start at w, so at w 200
        // the lightest point is x 100.
        borderPaint.shader = LinearGradient(
            0f, h.toFloat() - borderHeight, w.toFloat(), h.toFloat() - borderHeight,
            intArrayOf(startColor, middleColor, endColor), floatArrayOf(0.0f, 0.5f, 1.0f),
            Shader.TileMode.CLAMP
        )
    }

    public override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        canvas.drawRect(
            0f, height.toFloat() - borderHeight, width.toFloat(), height.toFloat(), borderPaint
        )
    }

    fun setOrderedText(order: Int, content: String) {
        // Format arguments go in order: the number first, then the content string.
        text = context.getString(R.string.fw_livestream_player__ordered_text_format, order, content)
    }
}
