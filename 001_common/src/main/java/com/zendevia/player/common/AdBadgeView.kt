package com.zendevia.player.common

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdBadgeTextType
import com.zendevia.di.common.Key
import com.zendevia.di.mainFactories
import com.zendevia.di.parameter.ParametersHolder
import com.zendevia.player.common.databinding.FwPlayerCommonViewAdBadgeBinding

internal class AdBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = FwPlayerCommonViewAdBadgeBinding.inflate(
        LayoutInflater.from(context),
        this,
        true
    )

    fun init(embedInstanceId: String) {
        // Ad badge options registered for this embed instance; they must be present.
        val adBadgeOptionKey = Key(AdBadgeOption::class.java, "", embedInstanceId)
        // A missing registration yields null here, and the non-null cast then throws instead of
        // falling back to the defaults below.
        val adBadgeOption = mainFactories[adBadgeOptionKey]?.build(ParametersHolder()) as AdBadgeOption
        val isAdBadgeHidden = adBadgeOption.adBadgeIsHidden ?: false
        val adBadgeText = adBadgeOption.adBadgeLabel ?: AdBadgeOption.DEFAULT_AD_BADGE_LABEL
        val adBadgeTextColor = adBadgeOption.adBadgeTextColor ?: Color.WHITE
        // The hex literal exceeds Int range and so is a Long; toInt() keeps its low 32 bits as the
        // ARGB colour.
        val adBadgeBackgroundColor = adBadgeOption.adBadgeBackColor ?: 0xf65178ee.toInt()
        val adBadgeTypeface = adBadgeOption.adBadgeTypeface ?: AdBadgeOption.DEFAULT_AD_BADGE_FONT
        val label = when (adBadgeText) {
            AdBadgeTextType.SPONSORED -> R.string.fw__sponsored
            AdBadgeTextType.AD -> R.string.fw__ad
        }

        binding.adBadge.apply {
            // GONE, not INVISIBLE, so a hidden badge takes no layout space.
            visibility = if (isAdBadgeHidden) View.GONE else View.VISIBLE

            setText(label)
            // Screen readers announce the same string that is shown.
            contentDescription = context.getString(label)
            setTextColor(adBadgeTextColor)
            background = ColorDrawable(adBadgeBackgroundColor)
            typeface = adBadgeTypeface
        }
    }
}
