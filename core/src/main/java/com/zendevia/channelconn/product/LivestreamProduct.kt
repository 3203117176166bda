/*
 * Gson models for product payloads sent by the channel and the details API. A product holds its
 * units, images and optional store, and each unit names its options and, through imageId, one of
 * the product's images. Kotlin names differ from the JSON keys, which the SerializedName
 * annotations map.
 */
package com.zendevia.channelconn.product

import com.google.gson.annotations.SerializedName
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money

/**
 * A product as the channel and the details API send it. Every field has a default, so Gson keeps
 * them for keys a payload leaves out.
 */
data class LivestreamProduct(
    @SerializedName("product_id") val id: String = "",
    @SerializedName("product_ext_id") val productExtId: String = "",
    @SerializedName("name") val productName: String = "",
    @SerializedName("subtitle") val productSubtitle: String? = null,
    @SerializedName("currency") val productCurrency: String = "USD",
    @SerializedName("description") val productDescription: String? = null,
    @SerializedName("options") val productOptions: List<String> = emptyList(),
    @SerializedName("units") val productUnits: List<LivestreamProductUnit> = emptyList(),
    @SerializedName("images") val productImages: List<LivestreamProductImage> = emptyList(),
    @SerializedName("hide_price") val hidePrice: Boolean = false,
    @SerializedName("business_store") val businessStore: LivestreamBusinessStore? = null,
    @SerializedName("custom_cta_title_translation") val customCTATitleTranslation: String? = null,
    @SerializedName("hide_primary_cta") val hidePrimaryCTA: Boolean = false,
    @SerializedName("custom_cta_target") val customCTATarget: String? = null,
    @SerializedName("custom_cta_url") val customCTAUrl: String? = null,
    @SerializedName("custom_cta_title") val customCTATitle: String? = null,
    @SerializedName("hidden") val hidden: Boolean? = null,
) {
    /**
     * Empty when there is no store or the store has no id, whereas the store name stays null in
     * those cases.
     */
    val businessStoreId: String get() = businessStore?.id.orEmpty()
    val businessStoreName: String? get() = businessStore?.name
}

data class LivestreamBusinessStore(
    @SerializedName("id") val id: String? = null,
    @SerializedName("name") val name: String? = null,
)

/**
 * Prices are plain numbers with no currency of their own, since the currency string sits on the
 * product (toMoney pairs the two); both prices default to 0.0 when absent.
 */
data class LivestreamProductUnit(
    @SerializedName("unit_id") val id: String = "",
    @SerializedName("unit_ext_id") val unitExtId: String? = null,
    @SerializedName("name") val unitName: String = "",
    @SerializedName("price") val unitPrice: Double = 0.0,
    @SerializedName("original_price") val unitOriginalPrice: Double = 0.0,
    @SerializedName("url") val unitUrl: String? = null,
    @SerializedName("options") val unitOptionsV2: List<LivestreamUnitOptions> = emptyList(),
    @SerializedName("image_id") val imageId: String? = null,
)

/**
 * One name and value pair of a unit, read from the unit's "options" array into unitOptionsV2; both
 * default to empty strings.
 */
data class LivestreamUnitOptions(
    @SerializedName("name") val name: String = "",
    @SerializedName("value") val value: String = "",
)

/**
 * image_position defaults to 0 when absent, so images without a position all share position 0.
 */
data class LivestreamProductImage(
    @SerializedName("image_id") val id: String = "",
    @SerializedName("image_src") val imageSrc: String = "",
    @SerializedName("image_position") val imagePosition: Int = 0,
) {
    /** The same [id], as units name it. */
    val imageId: String get() = id
}

/** [this] amount in [currency], an ISO 4217 code. */
fun Double.toMoney(currency: String): Money = Money(amount = this, currencyCode = CurrencyCode.valueOf(currency))
