package com.zendevia.analyticsevents.shopping

import com.zendevia.analyticsevents.AnalyticsEvent
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.product.Product

/**
 * Shopping moments reported to the host app: the product list shown, and a highlighted product
 * (or product card) shown.
 */
sealed class ShoppingAnalyticsEvent : AnalyticsEvent {
    data class OnProductListImpression(
        val videoInfo: VideoInfo,
        val productList: List<Product>,
    ) : ShoppingAnalyticsEvent()

    data class OnHighLightProductImpression(
        val videoInfo: VideoInfo,
        val productInfo: Product,
    ) : ShoppingAnalyticsEvent()
}
