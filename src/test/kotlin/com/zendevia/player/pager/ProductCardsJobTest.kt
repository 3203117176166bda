/*
 * Drives the player from its start to the third pager item and checks its product card strip.
 * firstCard waits for the pager to have more than two items, jumps to index 2, then waits until
 * the strip is shown and holds a first card. The V2 test checks the card's name, price and a
 * loaded bitmap. It then taps the card and waits for the shopping overlay and a ClickProductCard
 * tracking body naming p_pan, and taps shop-now to check the URL of the started activity. The V1
 * test checks only name and price.
 */
package com.zendevia.player.pager

import android.graphics.drawable.BitmapDrawable
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.viewoptions.PlayerOption
import com.zendevia.viewoptions.ViewOptions
import org.junit.Assert.*
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The product cards of the data file's videos, from the start. */
@RunWith(RobolectricTestRunner::class)
class ProductCardsJobTest {

    /**
     * Builds options with autoPlayOnComplete off and the given player version, so the same checks
     * run against V1 and V2.
     */
    private fun options(version: VideoPlayerVersion) = ViewOptions.Builder()
        .playerOption(PlayerOption(autoPlayOnComplete = false, videoPlayerVersion = version)).build()

    /** Opens v_recipe (one product, the pan) and returns its first card once shown. */
    private fun PlayerStart.firstCard(): View {
        // The elvis turns a missing adapter into 0, so the wait continues until more than two
        // items exist and index 2 can be selected.
        assertTrue(runUntil { pager?.adapter?.itemCount ?: 0 > 2 })
        // The false argument selects the item without a smooth scroll.
        pager!!.setCurrentItem(2, false)
        var card: View? = null
        assertTrue(runUntil {
            val strip = page?.view?.findViewById<View>(R.id.productCardsView)
            // The strip's first child is taken as a RecyclerView and that list's first child as
            // the card. Any cast that fails leaves card null, so the wait keeps going.
            card = (strip as? android.view.ViewGroup)?.getChildAt(0)?.let { it as? RecyclerView }?.getChildAt(0)
            strip?.isShown == true && card != null
        })
        return card!!
    }

    @Test
    fun theSecondPageShowsCardsWithPriceAndImageAndATapOpensAndReportsTheProduct() = PlayerStart(options(VideoPlayerVersion.V2)).use { start ->
        val card = start.firstCard()
        assertEquals("Frying pan", card.findViewById<TextView>(R.id.fw_shopping__product_name)!!.text.toString())
        assertEquals("$35.00", card.findViewById<TextView>(R.id.fw_shopping__product_price)!!.text.toString())
        assertTrue(start.runUntil { card.findViewById<ImageView>(R.id.fw_shopping__product_image)!!.drawable is BitmapDrawable })

        card.performClick()
        assertTrue(start.runUntil { start.page?.view?.findViewById<View>(R.id.shopping_overlay)?.isShown == true })
        assertTrue(start.runUntil {
            start.server.tracking.all.any { it.body.contains("\"event_name\":\"ClickProductCard\"") && it.body.contains("p_pan") }
        })
        start.page!!.requireView().findViewById<View>(R.id.fw_shopping__details_shop_now)!!.performClick()
        val opened = shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity
        assertEquals("https://shop.example.com/pan", opened?.dataString)
    }

    @Test
    fun theFirstPageShowsTheCardsToo() = PlayerStart(options(VideoPlayerVersion.V1)).use { start ->
        val card = start.firstCard()
        assertEquals("Frying pan", card.findViewById<TextView>(R.id.fw_shopping__product_name)!!.text.toString())
        assertEquals("$35.00", card.findViewById<TextView>(R.id.fw_shopping__product_price)!!.text.toString())
    }
}
