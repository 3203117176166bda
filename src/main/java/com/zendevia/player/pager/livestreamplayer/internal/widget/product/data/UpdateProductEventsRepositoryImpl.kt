/*
 * Converts the channel connection's product stream into the common Product model used by the
 * player's product widget. Each list the data source emits is mapped element by element through
 * toProduct, which builds images, units, prices and unit options through the private helpers.
 * Images are converted once per product and shared by the product fields and the unit image
 * lookup. Every price takes the currency of its owning product.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.data

import com.zendevia.channelconn.product.LivestreamProduct
import com.zendevia.channelconn.product.LivestreamProductDataSource
import com.zendevia.channelconn.product.LivestreamProductImage
import com.zendevia.channelconn.product.LivestreamProductUnit
import com.zendevia.channelconn.product.LivestreamUnitOptions
import com.zendevia.common.product.BusinessStore
import com.zendevia.common.product.CurrencyCode
import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import com.zendevia.common.product.ProductImage
import com.zendevia.common.product.ProductUnit
import com.zendevia.common.product.ProductUnitOption
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.mapNotNull

internal class UpdateProductEventsRepositoryImpl(
    livestreamProductDataSource: LivestreamProductDataSource
) : UpdateProductEventsRepository {

    /**
     * The output list keeps the size and order of each emitted source list, and an empty source
     * list yields an empty list.
     */
    override val updateProductsEventsFlow: Flow<List<Product>> =
        livestreamProductDataSource.productsFlow.mapNotNull { products ->
            products.map { toProduct(it) }
        }

    internal fun toProduct(livestreamProduct: LivestreamProduct): Product {
        // Converted once and reused for images, productImages and defaultImage, so the three
        // always match.
        val productImages = livestreamProduct.productImages.map { toProductImage(it) }
        val units = livestreamProduct.productUnits.map { toProductUnit(it, livestreamProduct) }

        // defaultImage is the first converted image, or null when the product has no images;
        // businessStore is rebuilt from the flat store id and name.
        return Product(
            productExtId = livestreamProduct.productExtId,
            productId = livestreamProduct.id,
            productName = livestreamProduct.productName,
            productSubtitle = livestreamProduct.productSubtitle,
            productCurrency = livestreamProduct.productCurrency,
            productDescription = livestreamProduct.productDescription,
            productOptions = livestreamProduct.productOptions,
            productUnits = units,
            images = productImages,
            productImages = productImages,
            hidePrice = livestreamProduct.hidePrice,
            defaultImage = productImages.firstOrNull(),
            businessStore = BusinessStore(
                id = livestreamProduct.businessStoreId,
                name = livestreamProduct.businessStoreName
            ),
            customCTATitleTranslation = livestreamProduct.customCTATitleTranslation,
            hidePrimaryCTA = livestreamProduct.hidePrimaryCTA,
            customCTATarget = livestreamProduct.customCTATarget,
            customCTAUrl = livestreamProduct.customCTAUrl,
            customCTATitle = livestreamProduct.customCTATitle,
            hidden = livestreamProduct.hidden
        )
    }

    /**
     * The unit carries only amounts, so both prices use the parent product's currency; the unit's
     * image is looked up in the parent's image list by imageId.
     */
    private fun toProductUnit(livestreamProductUnit: LivestreamProductUnit, product: LivestreamProduct): ProductUnit {
        return with(livestreamProductUnit) {
            ProductUnit(
                unitExtId = unitExtId,
                unitName = unitName,
                unitId = id,
                unitPrice = toMoney(unitPrice, product.productCurrency),
                unitOriginalPrice = toMoney(unitOriginalPrice, product.productCurrency),
                unitUrl = unitUrl,
                unitOptions = unitOptionsV2.map { toProductUnitOptions(it) },
                image = imageId?.let { imageId ->
                    // Image of the product whose id matches the unit's image id
                    product.productImages.firstOrNull { it.imageId == imageId }?.let {
                        // If the unit has no imageId, or no product image has that id, the unit
                        // has no image; when ids repeat, the first match is used.
                        toProductImage(it)
                    }
                }
            )
        }
    }

    /**
     * The amount passes through unchanged as a Double, and the currency string goes through
     * CurrencyCode.valueOf once for each price built.
     */
    private fun toMoney(amount: Double, productCurrency: String): Money {
        return Money(
            amount = amount,
            currencyCode = CurrencyCode.valueOf(productCurrency)
        )
    }

    /**
     * Every option gets category OTHER; only the name and value are taken from the source option.
     */
    private fun toProductUnitOptions(livestreamUnitOptions: LivestreamUnitOptions): ProductUnitOption {
        return ProductUnitOption(
            name = livestreamUnitOptions.name,
            value = livestreamUnitOptions.value,
            category = ProductUnitOption.CATEGORY.OTHER
        )
    }

    /**
     * The source id becomes imageId, and the image source and position are copied unchanged.
     */
    private fun toProductImage(livestreamProductImage: LivestreamProductImage): ProductImage {
        return ProductImage(
            imageId = livestreamProductImage.id,
            imageSrc = livestreamProductImage.imageSrc,
            imagePosition = livestreamProductImage.imagePosition
        )
    }
}
