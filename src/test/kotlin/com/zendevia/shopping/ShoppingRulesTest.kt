/*
 * Checks three shopping rules under Robolectric: how prices are formatted for a currency and a
 * locale, both directly and through toHighlightedItem, which key moment momentFor picks from a
 * list, and which shopping tracking events ShoppingEventsMapper turns into tracking events. Every
 * product comes from the private product helper, so the cases differ only in id, price, original
 * price and currency.
 */
package com.zendevia.shopping

import com.google.gson.JsonParser
import com.zendevia.common.feed.Video
import com.zendevia.common.product.BusinessStore
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductUnit
import com.zendevia.datatracking.ShoppingEvent
import com.zendevia.datatracking.VisitorEvent
import com.zendevia.feed.internal.FeedElementParser
import com.zendevia.shopping.internal.getFormattedPriceOrNull
import com.zendevia.shopping.view.ProductKeyMoment
import com.zendevia.shopping.view.momentFor
import com.zendevia.shopping.view.productcards.toHighlightedItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class ShoppingRulesTest {

    @Test
    fun pricesAreFormattedInTheProductsCurrency() {
        assertEquals("$89.00", getFormattedPriceOrNull(Money(89.0, CurrencyCode.USD), Locale.US))
        // The currency decides symbol and decimals; the locale decides how they are written.
        assertEquals("¥1,200", getFormattedPriceOrNull(Money(1200.0, CurrencyCode.JPY), Locale.US))
        // A no-break space in the result is turned into a plain space before the comparison, so
        // the expected text can be written with an ordinary space.
        val euros = getFormattedPriceOrNull(Money(1234.5, CurrencyCode.EUR), Locale.GERMANY)!!
        assertEquals("1.234,50 €", euros.replace('\u00A0', ' '))
        // This is the same amount and currency as the line above, but with the US locale. The
        // symbol moves to the front and the separators swap: 1234.5 gives €1,234.50 instead of
        // 1.234,50 €.
        assertEquals("€1,234.50", getFormattedPriceOrNull(Money(1234.5, CurrencyCode.EUR), Locale.US))
        // Three decimals for dinars.
        assertTrue(getFormattedPriceOrNull(Money(1.25, CurrencyCode.KWD), Locale.US)!!.endsWith("1.250"))

        // The original price is formatted in the same currency as the price, so 25.0 in GBP
        // becomes £25.00 next to £19.90.
        val item = product("p1", price = 19.9, original = 25.0, currency = CurrencyCode.GBP).toHighlightedItem(Locale.UK)
        assertEquals("£19.90", item.formattedPrice)
        assertEquals("£25.00", item.formattedOriginalPrice)
        // With hidePrice set, formattedPrice is null even though the unit still carries a price of
        // 5.0.
        val hidden = product("p2", price = 5.0).copy(hidePrice = true).toHighlightedItem(Locale.US)
        assertNull(hidden.formattedPrice)
        // A currency the backend names and the platform does not know shows no price.
        val unknown = FeedElementParser.product(JsonParser.parseString("""{"currency": "XYZ", "units": [{"price": 5.0}]}""").asJsonObject)
        assertNull(unknown.toHighlightedItem(Locale.US).formattedPrice)
        // Items rebuilt from the same product are equal (sets of highlighted items rely on it).
        assertEquals(product("p3").toHighlightedItem(Locale.US), product("p3").toHighlightedItem(Locale.US))
    }

    @Test
    fun aProductsKeyMomentIsTheFirstAboutTheSameProduct() {
        // The moments first and second are both about product a and differ only in price. The
        // moment other sits ahead of both in the list, so the result shows both the id rule and
        // the order rule.
        val first = ProductKeyMoment(product("a")) {}
        val second = ProductKeyMoment(product("a", price = 2.0)) {}
        val other = ProductKeyMoment(product("b")) {}
        val moments = listOf(other, first, second)
        // Matched by the product's id, not by equality of the whole product.
        assertSame(first, moments.momentFor(product("a", price = 99.0)))
        assertSame(other, moments.momentFor(product("b")))
        // No moment is about c, and an empty list holds no moments at all, so both lookups give
        // null.
        assertNull(moments.momentFor(product("c")))
        assertNull(emptyList<ProductKeyMoment>().momentFor(product("a")))
    }

    @Test
    fun clicksReachTrackingAsShoppingEvents() {
        // The video lists product p1, and the click is on the same product.
        val video = Video(id = "v1", products = listOf(product("p1")))
        val click = ShoppingEventsMapper.toTrackingEvent(
            ShoppingTrackingEvent.ClickProductCard(product("p1")), video, "play-1",
        )
        assertTrue(click is ShoppingEvent.ClickProductCard)
        click as ShoppingEvent.ClickProductCard
        assertEquals("play-1", click.playId)
        // The video passed to the mapper comes back as the same instance inside the event's
        // playable.
        assertSame(video, click.playable.payload)
        // These fields come from the helper's defaults: currency USD and a BusinessStore built
        // with "store".
        assertEquals("p1", click.product?.productId)
        assertEquals("USD", click.product?.currency)
        assertEquals("store", click.product?.businessAccountId)
        val cta = ShoppingEventsMapper.toTrackingEvent(
            ShoppingTrackingEvent.ClickCustomCTAButton(product("p1"), "https://shop.example.com"), video, "play-1",
        )
        assertTrue(cta is ShoppingEvent.ClickCustomCTAButton)
        val impression = ShoppingEventsMapper.toTrackingEvent(
            ShoppingTrackingEvent.ProductListImpression(listOf(product("p1"))), video, "play-1",
        )
        // A product list impression has no shopping counterpart, so the mapper returns the empty
        // visitor event for it.
        assertTrue(impression is VisitorEvent.EmptyEvent)
    }

    /**
     * Builds a product with a single unit whose id is "<id>-unit". The original price stays null
     * unless given. Every Money value uses the one currency, whose name is also the product's
     * currency.
     */
    private fun product(
        id: String,
        price: Double = 10.0,
        original: Double? = null,
        currency: CurrencyCode = CurrencyCode.USD,
    ) = Product(
        productId = id,
        productName = "Product $id",
        productCurrency = currency.name,
        businessStore = BusinessStore("store"),
        productUnits = listOf(
            ProductUnit(
                unitId = "$id-unit",
                unitPrice = Money(price, currency),
                unitOriginalPrice = original?.let { Money(it, currency) },
            ),
        ),
    )
}
