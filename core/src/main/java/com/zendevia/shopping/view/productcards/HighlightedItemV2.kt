package com.zendevia.shopping.view.productcards

import com.zendevia.common.product.Product
import com.zendevia.shopping.internal.formattedOriginalPriceOrNull
import com.zendevia.shopping.internal.formattedPriceOrNull
import com.zendevia.shopping.internal.imageUrl
import java.util.Locale

/**
 * A product as a card shows it: name, price and original price formatted for a locale in the
 * product's currency, image and availability. Items built from equal products are equal.
 */
data class HighlightedItemV2(
    val id: String,
    val product: Product,
    val name: String,
    val formattedPrice: String?,
    val formattedOriginalPrice: String?,
    val imageUrl: String?,
    val isAvailable: Boolean,
)

fun Product.toHighlightedItem(locale: Locale): HighlightedItemV2 = HighlightedItemV2(
    id = internalId,
    product = this,
    name = name.orEmpty(),
    formattedPrice = formattedPriceOrNull(locale),
    formattedOriginalPrice = formattedOriginalPriceOrNull(locale),
    imageUrl = imageUrl,
    isAvailable = isAvailable,
)
