package com.zendevia.shopping.internal

import com.zendevia.common.product.Money
import com.zendevia.common.product.Product
import java.text.NumberFormat
import java.util.Currency
import java.util.Locale

/**
 * [money] written the way [locale] writes amounts, in the money's own currency (its symbol and
 * its number of decimals), e.g. 19.9 USD in en-US is "$19.90" and 1200 JPY in ja-JP "￥1,200".
 * Null when the currency is unknown to the platform.
 */
internal fun getFormattedPriceOrNull(money: Money, locale: Locale): String? {
    val currency = try {
        Currency.getInstance(money.currencyCode.name)
    } catch (e: IllegalArgumentException) {
        return null
    }
    val format = NumberFormat.getCurrencyInstance(locale)
    format.currency = currency
    if (currency.defaultFractionDigits >= 0) {
        format.minimumFractionDigits = currency.defaultFractionDigits
        format.maximumFractionDigits = currency.defaultFractionDigits
    }
    return format.format(money.amount)
}

/** The price of the product's first unit, formatted; null when hidden or unknown. */
internal fun Product.formattedPriceOrNull(locale: Locale): String? {
    if (hidePrice == true) return null
    val price = productUnits.firstOrNull()?.unitPrice ?: return null
    return getFormattedPriceOrNull(price, locale)
}

/** The first unit's price before its discount, formatted, when it is higher than the price. */
internal fun Product.formattedOriginalPriceOrNull(locale: Locale): String? {
    if (hidePrice == true) return null
    val unit = productUnits.firstOrNull() ?: return null
    val original = unit.unitOriginalPrice ?: return null
    if (original.amount <= unit.unitPrice.amount) return null
    return getFormattedPriceOrNull(original, locale)
}

/** The product's image: its main image, else its first unit's. */
internal val Product.imageUrl: String?
    get() = mainProductImage?.url ?: productUnits.firstNotNullOfOrNull { it.image?.url }

/** Where the product's button leads: the custom target, else the first unit's page. */
internal val Product.linkUrl: String?
    get() = customCTAUrl?.takeIf { it.isNotBlank() }
        ?: productUnits.firstNotNullOfOrNull { it.unitUrl?.takeIf { url -> url.isNotBlank() } }

/** The label of the product's button, when the product names one. */
internal val Product.linkTitle: String?
    get() = (customCTATitleTranslation ?: customCTATitle)?.takeIf { it.isNotBlank() }
