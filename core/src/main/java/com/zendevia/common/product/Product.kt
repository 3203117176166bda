package com.zendevia.common.product

import java.io.Serializable

/**
 * A product shown in shopping. [internalId] is the id deals, sold-out and highlight events refer
 * to. [isAvailable] is false once the product is sold out, disabled (in general or in the EU) or
 * hidden.
 */
data class Product(
    val productId: String,
    val productExtId: String? = null,
    val productName: String? = null,
    val productSubtitle: String? = null,
    val productCurrency: String,
    val productDescription: String? = null,
    val productOptions: List<String>? = null,
    val productUnits: List<ProductUnit> = emptyList(),
    val images: List<ProductImage> = emptyList(),
    val productImages: List<ProductImage> = emptyList(),
    val hidePrice: Boolean? = null,
    val defaultImage: ProductImage? = null,
    val businessStore: BusinessStore,
    val customCTATitleTranslation: String? = null,
    val hidePrimaryCTA: Boolean? = null,
    val customCTATarget: String? = null,
    val customCTAUrl: String? = null,
    val customCTATitle: String? = null,
    val hidden: Boolean? = null,
    val isSoldOut: Boolean = false,
    val isDisabled: Boolean = false,
    val isDisabledInEU: Boolean = false,
) : Serializable {
    val internalId: String get() = productId

    val name: String? get() = productName

    /** ISO 4217 code of the prices. */
    val currency: String get() = productCurrency

    /** The image to show for the product: the default one, else the first. */
    val mainProductImage: ProductImage? get() = defaultImage ?: productImages.firstOrNull()

    val isAvailable: Boolean get() = !isSoldOut && !isDisabled && !isDisabledInEU && hidden != true
}

data class BusinessStore(
    val id: String,
    val name: String? = null,
) : Serializable

data class Money(
    val amount: Double,
    val currencyCode: CurrencyCode,
) : Serializable

data class ProductUnit(
    val unitId: String,
    val unitExtId: String? = null,
    val unitName: String? = null,
    val unitPrice: Money,
    val unitOriginalPrice: Money? = null,
    val unitUrl: String? = null,
    val unitOptions: List<ProductUnitOption> = emptyList(),
    val image: ProductImage? = null,
) : Serializable

data class ProductUnitOption(
    val name: String,
    val value: String,
    val category: CATEGORY = CATEGORY.OTHER,
) : Serializable {
    @Suppress("ClassName")
    enum class CATEGORY {
        COLOR,
        SIZE,
        OTHER,
    }
}

/**
 * [imagePosition] orders a product's images.
 */
data class ProductImage(
    val imageId: String,
    val imageSrc: String,
    val imagePosition: Int? = null,
) : Serializable {
    val url: String get() = imageSrc
}
