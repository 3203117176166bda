/*
 * Places HighlightProductsViewForVideoV2 and a ShoppingOverlay on one FrameLayout page and feeds
 * the cards a video's two products. It checks the rendered name, price and sold-out state, then
 * the tracking events the overlay's listener receives. The steps build on each other: tapping a
 * card opens the overlay, and shop now and back then act on that overlay.
 */
package com.zendevia.shopping

import android.app.Activity
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.common.feed.Video
import com.zendevia.common.product.BusinessStore
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductUnit
import com.zendevia.shopping.view.ShoppingOverlay
import com.zendevia.shopping.view.productcards.HighlightProductsViewForVideoV2
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ProductCardsViewTest {

    /**
     * USD and EUR give two currency symbols under the US locale. The pan is marked sold out
     * through copy.
     */
    private val jacket = product("jacket", "Rain jacket", 89.0, CurrencyCode.USD)
    private val pan = product("pan", "Frying pan", 35.0, CurrencyCode.EUR).copy(isSoldOut = true)

    @Test
    fun cardsShowNamePriceAndSoldOutAndATapOpensTheProductInTheOverlay() {
        // Set before any view is built, so prices format as $89.00 and €35.00.
        Locale.setDefault(Locale.US)
        val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
        val page = FrameLayout(activity)
        val cards = HighlightProductsViewForVideoV2(activity)
        val overlay = ShoppingOverlay(activity, null)
        page.addView(cards, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT))
        page.addView(overlay, FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT))
        activity.setContentView(page)

        val events = mutableListOf<ShoppingTrackingEvent>()
        var shown = 0
        overlay.setOnShoppingEventListener { events += it }
        overlay.setOnShownListener { shown++ }
        val video = Video(id = "v1", products = listOf(jacket, pan))
        // The cards get the products, a 9:16 aspect ratio at width 1080, and visibility on.
        cards.init("embed", video.products, video)
        cards.onFragmentAspectRatioChanged(aspectRatio = 9f / 16f, parentWidth = 1080)
        cards.onVisibilityChanged(true)
        // Idling the looper lets the RecyclerView lay out its items before its children are read.
        shadowOf(Looper.getMainLooper()).idle()

        // The list is the cards view's first child, and childCount of 2 means both cards are laid
        // out.
        val list = (cards.getChildAt(0) as RecyclerView)
        assertEquals(2, list.childCount)
        val first = list.getChildAt(0)
        val second = list.getChildAt(1)
        assertEquals("Rain jacket", first.text(com.zendevia.shopping.R.id.fw_shopping__product_name))
        assertEquals("$89.00", first.text(com.zendevia.shopping.R.id.fw_shopping__product_price))
        assertEquals(View.GONE, first.visibilityOf(com.zendevia.shopping.R.id.fw_shopping__product_sold_out))
        assertEquals("Frying pan", second.text(com.zendevia.shopping.R.id.fw_shopping__product_name))
        assertEquals("€35.00", second.text(com.zendevia.shopping.R.id.fw_shopping__product_price))
        assertEquals(View.VISIBLE, second.visibilityOf(com.zendevia.shopping.R.id.fw_shopping__product_sold_out))
        assertEquals("Sold out", second.text(com.zendevia.shopping.R.id.fw_shopping__product_sold_out))
        // Seen cards are reported through the page's overlay.
        assertEquals(
            listOf(ShoppingTrackingEvent.ProductCardImpression(jacket), ShoppingTrackingEvent.ProductCardImpression(pan)),
            events,
        )

        events.clear()
        // A tap shows the overlay once, reports the click, and opens that product's details.
        first.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(View.VISIBLE, overlay.visibility)
        assertEquals(1, shown)
        assertEquals(listOf(ShoppingTrackingEvent.ClickProductCard(jacket)), events)
        assertEquals("Rain jacket", overlay.text(com.zendevia.shopping.R.id.fw_shopping__details_name))
        assertEquals("$89.00", overlay.text(com.zendevia.shopping.R.id.fw_shopping__details_price))

        // Shop now opens the product's page and is reported.
        events.clear()
        overlay.requireViewById<View>(com.zendevia.shopping.R.id.fw_shopping__details_shop_now).performClick()
        // Shop now reports the URL of the product's only unit and starts an activity with that URL
        // as its data.
        assertEquals(listOf(ShoppingTrackingEvent.ClickCustomCTAButton(jacket, "https://shop.example.com/jacket")), events)
        val started = shadowOf(activity).nextStartedActivity
        assertEquals("https://shop.example.com/jacket", started.dataString)

        // The list shows every product; back from details opened by a card closes the overlay.
        overlay.backButtonPressed()
        assertEquals(View.GONE, overlay.visibility)
        // Opening the list afterwards must leave a list impression as the latest event.
        overlay.openProductList()
        assertTrue(events.last() is ShoppingTrackingEvent.ProductListImpression)
    }

    /**
     * requireViewById throws when the id is missing, so a wrong layout fails at the helper call.
     */
    private fun View.text(id: Int): String = requireViewById<TextView>(id).text.toString()

    private fun View.visibilityOf(id: Int): Int = requireViewById<View>(id).visibility

    private fun product(id: String, name: String, price: Double, currency: CurrencyCode) = Product(
        productId = id,
        productName = name,
        productCurrency = currency.name,
        businessStore = BusinessStore("store"),
        productUnits = listOf(
            ProductUnit(
                unitId = "$id-unit",
                unitPrice = Money(price, currency),
                unitUrl = "https://shop.example.com/$id",
            ),
        ),
    )
}
