package com.zendevia.uikit.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.zendevia.imageloading.ImageLoader
import com.zendevia.imageloading.ImageLoaderConfig
import com.zendevia.imageloading.ImageViewShape
import com.zendevia.uikit.R

/**
 * A round creator logo with a small text badge across its bottom edge.
 */
abstract class BadgeLogoView internal constructor(
    context: Context,
    attrs: AttributeSet?,
    badgeText: Int,
    badgeBackground: Int,
) : FrameLayout(context, attrs) {

    protected val logo: ImageView = ImageView(context).apply {
        scaleType = ImageView.ScaleType.CENTER_CROP
        setImageResource(R.drawable.fw__logo_placeholder)
    }

    protected val badge: TextView = TextView(context).apply {
        setText(badgeText)
        setTextColor(Color.WHITE)
        setTextSize(TypedValue.COMPLEX_UNIT_SP, BADGE_TEXT_SP)
        gravity = Gravity.CENTER
        val padding = (BADGE_PADDING_DP * resources.displayMetrics.density).toInt()
        setPadding(padding * 2, 0, padding * 2, 0)
        background = ContextCompat.getDrawable(context, badgeBackground)
    }

    init {
        addView(logo, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        addView(
            badge,
            LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM or Gravity.CENTER_HORIZONTAL),
        )
    }

    /** Loads [logoUrl] into the round logo (the placeholder when there is none). */
    fun bind(imageLoader: ImageLoader, logoUrl: String?) {
        imageLoader.load(
            logoUrl,
            logo,
            ImageLoaderConfig.Builder()
                .placeholder(R.drawable.fw__logo_placeholder)
                .error(R.drawable.fw__logo_placeholder)
                .imageViewShape(ImageViewShape.Circular(true))
                .build(),
        )
    }

    private companion object {
        const val BADGE_TEXT_SP = 9f
        const val BADGE_PADDING_DP = 2
    }
}

/** The logo of a creator that is live now, badged "LIVE" in red. */
class LiveBadgeLogoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BadgeLogoView(context, attrs, R.string.fw__live_badge, R.drawable.fw__bg_live_badge)

/** The logo of a creator whose livestream has ended, badged "ENDED" in grey. */
class EndBadgeLogoView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    BadgeLogoView(context, attrs, R.string.fw__ended_badge, R.drawable.fw__bg_end_badge)
