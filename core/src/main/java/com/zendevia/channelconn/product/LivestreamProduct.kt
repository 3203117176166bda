package com.zendevia.channelconn.product

import com.google.gson.annotations.SerializedName
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money

/**
 * A product as the channel and the details API send it. Every field has a default, so Gson keeps
 * them for keys a payload leaves out.
 */
data class LivestreamProduct(
    @SerializedName("id") val id: String = "",
    @SerializedName("product_ext_id") val productExtId: String = "",
    @SerializedName("product_name") val productName: String = "",
    @SerializedName("product_subtitle") val productSubtitle: String? = null,
    @SerializedName("product_currency") val productCurrency: String = "USD",
    @SerializedName("product_description") val productDescription: String? = null,
    @SerializedName("product_options") val productOptions: List<String> = emptyList(),
    @SerializedName("product_units") val productUnits: List<LivestreamProductUnit> = emptyList(),
    @SerializedName("product_images") val productImages: List<LivestreamProductImage> = emptyList(),
    @SerializedName("hide_price") val hidePrice: Boolean = false,
    @SerializedName("business_store_id") val businessStoreId: String? = null,
    @SerializedName("business_store_name") val businessStoreName: String? = null,
    @SerializedName("custom_cta_title_translation") val customCTATitleTranslation: String? = null,
    @SerializedName("hide_primary_cta") val hidePrimaryCTA: Boolean = false,
    @SerializedName("custom_cta_target") val customCTATarget: String? = null,
    @SerializedName("custom_cta_url") val customCTAUrl: String? = null,
    @SerializedName("custom_cta_title") val customCTATitle: String? = null,
    @SerializedName("hidden") val hidden: Boolean? = null,
)

data class LivestreamProductUnit(
    @SerializedName("id") val id: String = "",
    @SerializedName("unit_ext_id") val unitExtId: String? = null,
    @SerializedName("unit_name") val unitName: String = "",
    @SerializedName("unit_price") val unitPrice: Double = 0.0,
    @SerializedName("unit_original_price") val unitOriginalPrice: Double = 0.0,
    @SerializedName("unit_url") val unitUrl: String? = null,
    @SerializedName("unit_options_v2") val unitOptionsV2: List<LivestreamUnitOptions> = emptyList(),
    @SerializedName("image_id") val imageId: String? = null,
)

data class LivestreamUnitOptions(
    @SerializedName("name") val name: String = "",
    @SerializedName("value") val value: String = "",
)

data class LivestreamProductImage(
    @SerializedName("id") val id: String = "",
    @SerializedName("image_src") val imageSrc: String = "",
    @SerializedName("image_position") val imagePosition: Int = 0,
) {
    /** The same [id], as units name it. */
    val imageId: String get() = id
}

/** [this] amount in [currency], an ISO 4217 code. */
fun Double.toMoney(currency: String): Money = Money(amount = this, currencyCode = CurrencyCode.valueOf(currency))
