package com.zendevia.common.ad

import android.graphics.Typeface

/**
 * Look of the badge shown on ads; a `null` field keeps the badge's default.
 */
data class AdBadgeOption(
    val adBadgeIsHidden: Boolean? = null,
    val adBadgeLabel: AdBadgeTextType? = null,
    val adBadgeTextColor: Int? = null,
    val adBadgeBackColor: Int? = null,
    val adBadgeTypeface: Typeface? = null,
) {
    companion object {
        val DEFAULT_AD_BADGE_LABEL: AdBadgeTextType = AdBadgeTextType.AD
        val DEFAULT_AD_BADGE_FONT: Typeface = Typeface.DEFAULT_BOLD
    }
}

/**
 * The text of the ad badge.
 */
enum class AdBadgeTextType {
    SPONSORED,
    AD,
}
