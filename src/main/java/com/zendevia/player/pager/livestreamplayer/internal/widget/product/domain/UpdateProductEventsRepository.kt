/*
 * Declares a Flow that emits product lists, each emission carrying a whole batch of products.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain

import com.zendevia.common.product.Product
import kotlinx.coroutines.flow.Flow

internal interface UpdateProductEventsRepository {

    val updateProductsEventsFlow: Flow<List<Product>>
}
