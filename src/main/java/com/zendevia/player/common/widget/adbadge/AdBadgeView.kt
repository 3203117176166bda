/*
 * Shows an ad label over player content. Calling init binds this view's DI scope to the given
 * parent scope id, reads an AdBadgeOption from that scope, and applies its visibility, label, text
 * color, background color and typeface to the inflated badge. Each unset option falls back to its
 * own default, so a partly filled AdBadgeOption still gives a complete badge. Call destroy after
 * init to release the DI binding.
 */
package com.zendevia.player.common.widget.adbadge

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdBadgeTextType
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.R
import com.zendevia.player.common.databinding.FwPlayerCommonViewAdBadgeBinding

internal class AdBadgeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ScopeComponent {

    override val scope: DiScope = EmptyScope()

    private val binding: FwPlayerCommonViewAdBadgeBinding =
        FwPlayerCommonViewAdBadgeBinding.inflate(LayoutInflater.from(context), this, true)

    fun init(parentScopeId: String) {
        bindDi(parentScopeId)

        // A missing AdBadgeOption makes error throw an IllegalStateException, so init fails at
        // once instead of drawing an unstyled badge.
        val adSettings: AdBadgeOption =
            scope.provideOrNull(createKey("", AdBadgeOption::class.java), ParametersHolder())
                ?: error("No value found for type ${AdBadgeOption::class.java}")
        val adBadgeIsHidden: Boolean = adSettings.adBadgeIsHidden ?: false
        val adBadgeLabel: AdBadgeTextType = adSettings.adBadgeLabel ?: AdBadgeOption.DEFAULT_AD_BADGE_LABEL
        // This when is an expression over an enum, so the compiler forces it to cover every
        // AdBadgeTextType entry; adding an entry without a string here won't compile.
        val adBadgeLabelRes: Int = when (adBadgeLabel) {
            AdBadgeTextType.SPONSORED -> R.string.fw_player_common__sponsored
            AdBadgeTextType.AD -> R.string.fw_player_common__ad
        }
        val adBadgeTextColor: Int = adSettings.adBadgeTextColor ?: Color.WHITE
        // The hex literal is larger than Int.MAX_VALUE, so Kotlin types it as a Long; toInt()
        // keeps the same 32 ARGB bits as a color Int.
        val adBadgeBackColor: Int = adSettings.adBadgeBackColor ?: 0xF65178EE.toInt()
        val adBadgeTextTypeface: Typeface = adSettings.adBadgeTypeface ?: AdBadgeOption.DEFAULT_AD_BADGE_FONT

        // GONE, not INVISIBLE, so a hidden badge takes no layout space.
        visibility = if (adBadgeIsHidden) GONE else VISIBLE
        binding.adBadge.apply {
            setText(adBadgeLabelRes)
            // The same string resource feeds the content description, so screen readers speak
            // exactly the visible label.
            contentDescription = context.getString(adBadgeLabelRes)
            setTextColor(adBadgeTextColor)
            background = ColorDrawable(adBadgeBackColor)
            typeface = adBadgeTextTypeface
        }
    }

    fun destroy() {
        unbindDi()
    }
}
