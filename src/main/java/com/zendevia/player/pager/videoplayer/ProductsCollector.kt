/*
 * Picks this fragment's products out of each hydration map, looking them up by the video's id.
 */
package com.zendevia.player.pager.videoplayer

import com.zendevia.common.product.Product

import kotlinx.coroutines.flow.FlowCollector

internal class ProductsCollector(
    private val fragment: VideoPlayerFragmentV2
) : FlowCollector<Map<String, List<Product>>> {

    override suspend fun emit(value: Map<String, List<Product>>) {
        val products = value[fragment.video.id]

        // A map with no entry for this video changes nothing, while an empty list is still
        // applied.
        if (products != null) {
            fragment.products.value = products
            fragment.shoppingOverlay.updateProducts(products)
        }
    }
}
