package com.zendevia.player.pager.optionmenu

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.drawable.Drawable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.AttributeSet
import android.view.Gravity
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.content.ContextCompat
import com.zendevia.player.pager.R
import com.zendevia.uikit.R as UikitR

/**
 * Single text view that reads the localized "Powered by %1$s" format string and
 * shows the Firework logo in place of the %1$s placeholder.
 */
internal class FireworkLogoView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : AppCompatTextView(context, attrs, defStyleAttr) {

    init {
        gravity = Gravity.CENTER
        includeFontPadding = false
        maxLines = 1
        // setTextSize(Float) is in sp, so the text and the logo, which is sized from textSize,
        // follow the font scale.
        setTextSize(TEXT_SIZE_SP)
        setTextColor(ContextCompat.getColor(context, UikitR.color.fw__gnt_white))
        setShadowLayer(SHADOW_RADIUS, 0f, SHADOW_DY, SHADOW_COLOR)
        // The logo is an image span, so the spoken label comes from this description.
        contentDescription = context.getString(R.string.fw_player_pager__talkback_powered_by_Firework)
        text = buildAttributionText()
    }

    /**
     * Reads R.string.fw_player_pager__powered_by_format and replaces the "%1$s"
     * segment with an image span of the logo. If the placeholder is missing the raw
     * string is returned.
     *
     * Spaces in the text around the logo are converted to non-breaking spaces (U+00A0)
     * so the line is not broken inside the label.
     */
    private fun buildAttributionText(): CharSequence {
        val raw = context.getString(R.string.fw_player_pager__powered_by_format)
        // Only the first placeholder is replaced; a second one would stay as literal text.
        val placeholderStart = raw.indexOf(PLACEHOLDER)
        if (placeholderStart < 0) return raw

        val beforeRaw = raw.substring(0, placeholderStart)
        val afterRaw = raw.substring(placeholderStart + PLACEHOLDER.length)
        val beforeText = beforeRaw.trimEnd().replace(' ', NBSP)
        val afterText = afterRaw.trimStart().replace(' ', NBSP)

        return SpannableStringBuilder().apply {
            append(beforeText)
            val start = length
            append(LOGO_PLACEHOLDER) // U+FFFC — standard Android idiom for an ImageSpan placeholder.
            // The span covers exactly the one replacement character.
            val endExclusive = length
            append(afterText)
            setSpan(
                CenteredImageSpan(loadLogoDrawable()),
                start,
                endExclusive,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE,
            )
        }
    }

    /**
     * Loads the Firework brand logo as a mutable Drawable; fails if the resource
     * cannot be loaded.
     */
    private fun loadLogoDrawable(): Drawable {
        // Throws during construction if the logo resource yields no drawable.
        return requireNotNull(ContextCompat.getDrawable(context, UikitR.drawable.fw__ic_firework_brand_logo)).mutate()
    }

    /**
     * ImageSpan subclass that:
     *  - Resizes the drawable to [LOGO_TO_TEXT_HEIGHT_RATIO] of the text size,
     *    preserving the drawable's intrinsic aspect ratio.
     *  - Adds a horizontal gap of [GAP_TO_TEXT_RATIO] × textSize on each side.
     *  - Centers the drawable vertically on the text by adjusting the span's
     *    ascent/descent.
     */
    class CenteredImageSpan(drawable: Drawable) : ImageSpan(drawable) {

        /**
         * Falls back to 1 when the drawable reports no positive intrinsic height, avoiding a
         * division by zero.
         */
        private val aspectRatio: Float =
            if (drawable.intrinsicHeight > 0) drawable.intrinsicWidth.toFloat() / drawable.intrinsicHeight
            else 1f

        private fun resizeToText(paint: Paint) {
            // With textSize 30px and aspectRatio 4, h is 30 and w is 120; both are truncated to
            // whole pixels.
            val h = (LOGO_TO_TEXT_HEIGHT_RATIO * paint.textSize).toInt()
            val w = (h * aspectRatio).toInt()
            // Both getSize and draw call this, so bounds are reset only when the text size
            // changed.
            if (drawable.bounds.width() != w || drawable.bounds.height() != h) {
                drawable.setBounds(0, 0, w, h)
            }
        }

        /** Per-side horizontal padding as a fraction of the text's font size. */
        private fun horizontalGap(paint: Paint): Int =
            (GAP_TO_TEXT_RATIO * paint.textSize).toInt()

        override fun getSize(
            paint: Paint,
            text: CharSequence?,
            start: Int,
            end: Int,
            fm: Paint.FontMetricsInt?,
        ): Int {
            resizeToText(paint)
            val bounds = drawable.bounds

            // fm is null when only the width is asked for; otherwise the line metrics are set to
            // the logo height centred on the font's mid-line.
            fm?.let {
                val fmPaint = paint.fontMetricsInt
                // With ascent -24 and descent 6, center is -9; a 30px logo then gives ascent -24
                // and descent 6.
                val center = (fmPaint.descent - fmPaint.ascent) / 2 + fmPaint.ascent
                val half = bounds.height() / 2
                it.ascent = center - half
                it.top = it.ascent
                it.descent = center + half
                it.bottom = it.descent
            }

            // With w 120 and textSize 30, each gap is 9, so the span is 138 wide.
            return bounds.width() + horizontalGap(paint) * 2
        }

        override fun draw(
            canvas: Canvas,
            text: CharSequence?,
            start: Int,
            end: Int,
            x: Float,
            top: Int,
            y: Int,
            bottom: Int,
            paint: Paint,
        ) {
            resizeToText(paint)

            // Skips the left gap so the logo sits inside the width reported by getSize.
            val transX = x + horizontalGap(paint)
            val fmPaint = paint.fontMetricsInt
            // Centers the drawable vertically on the middle of the font metrics.
            val transY = y + fmPaint.descent - (fmPaint.descent - fmPaint.ascent) / 2 - drawable.bounds.height() / 2

            // Restoring in finally keeps the translation from leaking into later drawing, even if
            // draw throws.
            val saveCount = canvas.save()
            try {
                canvas.translate(transX, transY.toFloat())
                drawable.draw(canvas)
            } finally {
                canvas.restoreToCount(saveCount)
            }
        }

        private companion object {
            /** Extra drawable footprint on each side of the logo, as a multiple of textSize. */
            const val GAP_TO_TEXT_RATIO = 0.3f

            /** Logo drawn height as a ratio of the text's font size. */
            const val LOGO_TO_TEXT_HEIGHT_RATIO = 1.0f
        }
    }

    private companion object {
        const val PLACEHOLDER = "%1\$s"
        const val LOGO_PLACEHOLDER = "\uFFFC" // OBJECT REPLACEMENT CHARACTER
        /** Non-breaking space (U+00A0). */
        const val NBSP = '\u00A0'
        const val TEXT_SIZE_SP = 10f

        const val SHADOW_RADIUS = 4f
        const val SHADOW_DY = 0.5f
        /**
         * ARGB with alpha 0x99, a semi-transparent black shadow.
         */
        const val SHADOW_COLOR = 0x99000000.toInt()
    }
}
