package com.zendevia.shopping.view

import com.zendevia.common.product.Product

/**
 * A moment of a replay where [product] was presented; [onClick] goes there (the page closes
 * shopping and seeks).
 */
class ProductKeyMoment(
    val product: Product,
    val onClick: () -> Unit,
)

/**
 * The key-moment rule: a product's moment is the first of these moments about the same product
 * (same internal id); products without one have none.
 */
internal fun List<ProductKeyMoment>.momentFor(product: Product): ProductKeyMoment? =
    firstOrNull { it.product.internalId == product.internalId }
