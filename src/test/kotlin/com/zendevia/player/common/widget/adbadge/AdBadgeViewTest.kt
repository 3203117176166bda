/*
 * Checks how AdBadgeView renders an AdBadgeOption. badge() builds ViewOptions holding only that
 * option and places it in a fresh scope next to viewOptionsScopedModule. It binds that scope and
 * inits a new badge with the scope id, so the view reads its options through DI rather than from
 * arguments. Tests then inspect the view's visibility and the ad_badge TextView inside it.
 */
package com.zendevia.player.common.widget.adbadge

import android.graphics.Color
import android.view.View
import android.widget.TextView
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.ad.AdBadgeTextType
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.di.scope.ScopeComponent
import com.zendevia.player.common.R
import com.zendevia.viewoptions.ViewOptions
import com.zendevia.viewoptions.viewOptionsScopedModule
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The ad badge as the ViewOptions' AdBadgeOption says. */
@RunWith(RobolectricTestRunner::class)
class AdBadgeViewTest {

    private fun badge(option: AdBadgeOption): AdBadgeView {
        val options = ViewOptions.Builder().adBadgeOption(option).build()
        val host = object : ScopeComponent {
            override val scope: DiScope = scope {
                module { singleProvide<ViewOptions> { options } }
                module(viewOptionsScopedModule)
            }
        }
        host.bindDi()
        return AdBadgeView(RuntimeEnvironment.getApplication()).apply { init(host.scope.scopeId) }
    }

    /**
     * The !! fails the test if the inflated badge has no ad_badge TextView.
     */
    private val AdBadgeView.label: TextView get() = findViewById<TextView>(R.id.ad_badge)!!

    @Test
    fun defaultsToSponsored() {
        val view = badge(AdBadgeOption())
        assertEquals(View.VISIBLE, view.visibility)
        assertEquals("Sponsored", view.label.text.toString())
        // With nothing set, the label text and colour are expected to default to Sponsored and
        // white.
        assertEquals(Color.WHITE, view.label.currentTextColor)
    }

    @Test
    fun followsTheOption() {
        val view = badge(AdBadgeOption(adBadgeLabel = AdBadgeTextType.AD, adBadgeTextColor = Color.RED))
        assertEquals("Ad", view.label.text.toString())
        assertEquals(Color.RED, view.label.currentTextColor)
        // A hidden badge must be GONE rather than INVISIBLE, so it takes no layout space.
        assertEquals(View.GONE, badge(AdBadgeOption(adBadgeIsHidden = true)).visibility)
    }
}
