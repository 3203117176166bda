package com.zendevia.common.ad

import android.graphics.Typeface

/**
 * How the badge on ads looks; null fields fall back to the defaults of the badge view.
 */
data class AdBadgeOption(
    val adBadgeIsHidden: Boolean? = null,
    val adBadgeLabel: AdBadgeTextType? = null,
    val adBadgeTextColor: Int? = null,
    val adBadgeBackColor: Int? = null,
    val adBadgeTypeface: Typeface? = null,
) {
    companion object {
        val DEFAULT_AD_BADGE_LABEL: AdBadgeTextType = AdBadgeTextType.SPONSORED
        val DEFAULT_AD_BADGE_FONT: Typeface = Typeface.DEFAULT_BOLD
    }
}

enum class AdBadgeTextType {
    SPONSORED,
    AD,
}
