/*
 * Closed set of action values: singleton objects for subtitle, shopping-overlay and player
 * toggles, plus classes carrying products, product ids, or provider info with a mute flag.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.common.livestream.LivestreamProviderInfo
import com.zendevia.common.product.Product

internal sealed class LiveUiAction {

    object SubtitleOpen : LiveUiAction()

    object SubtitleClose : LiveUiAction()

    object ShowShoppingOverlay : LiveUiAction()

    class ShowShoppingProductDetails(val product: Product) : LiveUiAction()

    class PrepareShopping(val products: List<Product>) : LiveUiAction()

    class RequestShoppingHydration(val products: List<Product>) : LiveUiAction()

    /**
     * Data classes from here on compare by payload; the plain classes above compare by instance,
     * even when their product lists are equal.
     */
    data class HighlightProducts(val productIds: List<String>) : LiveUiAction()

    data class UpdateShoppingProducts(val products: List<Product>) : LiveUiAction()

    data class StartLivestreamPlayer(val providerInfo: LivestreamProviderInfo, val startMuted: Boolean) : LiveUiAction()

    object StopLivestreamPlayer : LiveUiAction()

    object EnteredLivestream : LiveUiAction()
}
