package com.zendevia.channelconn.deal

import com.google.gson.annotations.SerializedName
import com.zendevia.common.product.Product
import kotlin.math.max
import kotlin.math.roundToLong

enum class DiscountType {
    /** The amount is a whole percent: "15" takes 15 % off. */
    @SerializedName("percentage")
    PERCENTAGE,

    /** The amount is money off, in the product's currency. */
    @SerializedName("fixed_amount")
    FIXED_AMOUNT,
}

/** A discount on one product, from the livestream's details. */
data class LivestreamProductDeal(
    @SerializedName("productId") val productId: String = "",
    @SerializedName("discountAmount") val discountAmount: String = "0",
    @SerializedName("discountType") val discountType: DiscountType = DiscountType.PERCENTAGE,
    @SerializedName("couponCode") val couponCode: String? = null,
)

/**
 * [this] product with every unit price discounted by [deal]; the price before the deal becomes
 * the unit's original price (unless it already had a higher one). An unreadable amount changes
 * nothing.
 */
fun Product.applyDealToProduct(deal: LivestreamProductDeal): Product {
    val amount = deal.discountAmount.toDoubleOrNull() ?: return this
    return copy(
        productUnits = productUnits.map { unit ->
            val price = unit.unitPrice
            val discounted = when (deal.discountType) {
                DiscountType.PERCENTAGE -> price.amount * (1 - amount / 100.0)
                DiscountType.FIXED_AMOUNT -> price.amount - amount
            }
            unit.copy(
                unitPrice = price.copy(amount = (max(discounted, 0.0) * 100).roundToLong() / 100.0),
                unitOriginalPrice = unit.unitOriginalPrice?.takeIf { it.amount > price.amount } ?: price,
            )
        },
    )
}
