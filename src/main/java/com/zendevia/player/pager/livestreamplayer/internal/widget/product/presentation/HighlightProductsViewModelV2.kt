/*
 * Keeps the set of highlighted product cards for one livestream in a state flow and changes it in
 * response to three event streams: product-list updates, highlight changes and sold-out changes.
 * The observers started in init collect these streams in viewModelScope. Each handler looks events
 * up by id in the mutable products list and turns matches into highlighted items. It then emits a
 * whole new state built from the current uiState value. Impressions are tracked in a set so that
 * each highlighted product is reported once until it is unhighlighted or a highlight reset
 * arrives.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.product.Product
import com.zendevia.datatracking.ShoppingEvent
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.SoldOutProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.SoldOutProductEvent
import com.zendevia.shopping.view.productcards.toHighlightedItem
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch

/**
 * The update and sold-out repositories are nullable, and when one is null its events are never
 * observed; the highlight repository is always observed.
 */
internal class HighlightProductsViewModelV2(
    private val livestreamId: String,
    private val localeProvider: LocaleProvider,
    private val updateProductEventsRepository: UpdateProductEventsRepository?,
    private val highlightProductEventsRepository: HighlightProductEventsRepository,
    private val soldOutProductEventsRepository: SoldOutProductEventsRepository?,
    playerFeedElementRepository: PlayerFeedElementRepository
) : ViewModel() {

    /**
     * The constructor throws if the feed element for livestreamId cannot be found, so the view
     * model cannot exist without it.
     */
    private val feedElement = playerFeedElementRepository.getFeedElementById(livestreamId)
        ?: throw IllegalArgumentException("FeedElement with id $livestreamId not found")
    /**
     * This is the lookup source for every handler; update events, handleProductsUpdate and the
     * sold-out handlers replace it.
     */
    private var products = feedElement.products

    private val _uiState: MutableStateFlow<HighlightProductsStateV2> =
        MutableStateFlow(HighlightProductsStateV2())
    val uiState: StateFlow<HighlightProductsStateV2> = _uiState

    private val _actions: MutableSharedFlow<UiAction> = SingleEventFlow()
    val actions: SharedFlow<UiAction> = _actions

    /**
     * Holds products already passed to the impression callback, matched by internalId rather than
     * by equality.
     */
    private val impressions: MutableSet<Product> = mutableSetOf()

    init {
        observeUpdateProductsEvents()
        observeHighlightEvents()
        observeSoldOutEvents()
    }

    /**
     * Only the list is replaced here; highlighted items already on screen keep their old product
     * data.
     */
    private fun observeUpdateProductsEvents() {
        updateProductEventsRepository?.updateProductsEventsFlow?.filterNotNull()
            ?.onEach { products = it }
            ?.launchIn(viewModelScope)
    }

    private fun observeHighlightEvents() {
        highlightProductEventsRepository.highlightProductEventsFlow.filterNotNull()
            .onEach { event ->
                when (event) {
                    is HighlightProductEvent.SingleProduct.Highlighted ->
                        handleSingleHighlight(event.product)

                    is HighlightProductEvent.SingleProduct.UnHighlighted ->
                        handleSingleUnHighlight(event.product)

                    is HighlightProductEvent.MultipleProduct.Highlighted ->
                        handleMultipleHighlight(event.products)

                    is HighlightProductEvent.MultipleProduct.UnHighlighted ->
                        handleMultipleUnHighlight(event.products)

                    is HighlightProductEvent.Reset -> handleReset(event)
                }
            }.launchIn(viewModelScope)
    }

    private fun observeSoldOutEvents() {
        soldOutProductEventsRepository?.soldOutProductEventFlow?.filterNotNull()
            ?.onEach { event ->
                when (event) {
                    is SoldOutProductEvent.SingleProduct.Disabled ->
                        handleDisableProduct(event)

                    is SoldOutProductEvent.SingleProduct.Enabled ->
                        handleEnableProduct(event)

                    is SoldOutProductEvent.Reset -> handleResetDisabledProduct(event)
                }
            }?.launchIn(viewModelScope)
    }

    private fun handleDisableProduct(event: SoldOutProductEvent.SingleProduct.Disabled) {
        val isDisable = true
        handleSoldOutProductStatus(event, isDisable)
    }

    private fun handleEnableProduct(event: SoldOutProductEvent.SingleProduct.Enabled) {
        val isDisable = false
        handleSoldOutProductStatus(event, isDisable)
    }

    /**
     * A reset carries the full disabled set, so every product is recomputed rather than only the
     * listed ones.
     */
    private fun handleResetDisabledProduct(event: SoldOutProductEvent.Reset) {
        // For example, with products A and B and disabledProducts holding only A, A becomes
        // isDisabled = true and B becomes false.
        products = products.map {
            it.copy(
                isDisabled = event.disabledProducts.any { sdkProduct ->
                    sdkProduct.id == it.internalId
                }
            )
        }
        val disabledProductIds = event.disabledProducts.map { it.id }
        // Listed items are also marked unavailable; unlisted items get isDisabled cleared and take
        // isAvailable from the updated product.
        val highlightedItems = uiState.value.highlightedItems.map {
            if (disabledProductIds.contains(it.id)) {
                it.copy(isAvailable = false, product = it.product.copy(isDisabled = true))
            } else {
                val product = it.product.copy(isDisabled = false)
                it.copy(isAvailable = product.isAvailable, product = product)
            }
        }.toSet()
        updateScreenState(uiState.value.copy(highlightedItems))
    }

    private fun handleSoldOutProductStatus(
        event: SoldOutProductEvent.SingleProduct,
        isDisable: Boolean
    ) {
        // This is set inside the map lambda when an id matches, and stays null when the product is
        // not in the list.
        var updatedProduct: Product? = null
        this.products = this.products.map {
            if (it.internalId == event.product.id) {
                val product = it.copy(isDisabled = isDisable)
                updatedProduct = product
                product
            } else {
                it
            }
        }

        // An event for an unknown product changes neither the list nor the screen.
        val product = updatedProduct ?: return
        val highlightedProductItems =
            this.uiState.value.highlightedItems.map {
                if (it.id == product.internalId) {
                    // isAvailable is read from the copied product, so it reflects the new
                    // isDisabled flag.
                    it.copy(isAvailable = product.isAvailable, product = product)
                } else {
                    it
                }
            }.toSet()
        updateScreenState(uiState.value.copy(highlightedProductItems))
    }

    /**
     * A single highlight replaces the whole highlighted set with one item, and ids not found in
     * products are ignored.
     */
    private fun handleSingleHighlight(livestreamProduct: LivestreamProduct) {
        val product =
            products.firstOrNull { it.internalId == livestreamProduct.id } ?: return
        val highlightedProduct = product.toHighlightedItem(localeProvider.locale)
        val newState = uiState.value.copy(highlightedItems = setOf(highlightedProduct))
        updateScreenState(newState)
    }

    private fun handleMultipleHighlight(livestreamProducts: List<LivestreamProduct>) {
        val productIds = livestreamProducts.map { it.id }
        // Only ids present in products can be highlighted, so unknown ids are dropped silently.
        val newProducts = products.filter { product ->
            productIds.contains(product.internalId)
        }
        if (newProducts.isEmpty()) return
        val highlightedNewProducts = newProducts.map { sdkProduct ->
            sdkProduct.toHighlightedItem(localeProvider.locale)
        }.toSet()
        // This is a set union, so an item already highlighted and equal to the new one is not
        // duplicated.
        val currentProducts = uiState.value.highlightedItems + highlightedNewProducts
        val newState = uiState.value.copy(highlightedItems = currentProducts)
        updateScreenState(newState)
    }

    private fun handleSingleUnHighlight(livestreamProduct: LivestreamProduct) {
        // The item is rebuilt from the current product, so the set subtraction below removes it
        // only if it equals the stored item.
        val highlightedProduct = products.firstOrNull { it.internalId == livestreamProduct.id }
            ?.toHighlightedItem(localeProvider.locale) ?: return
        val newState = uiState.value.copy(
            highlightedItems = uiState.value.highlightedItems - highlightedProduct
        )
        // Dropping the impression lets the product be reported again if it is highlighted later.
        impressions.removeAll { it.internalId == livestreamProduct.id }
        updateScreenState(newState)
    }

    private fun handleMultipleUnHighlight(livestreamProducts: List<LivestreamProduct>) {
        val productIds = livestreamProducts.map { it.id }
        val unhighlightedProducts = products.filter { productIds.contains(it.internalId) }
        if (unhighlightedProducts.isEmpty()) return
        val highlightedUnhighlightedProducts = unhighlightedProducts.map {
            // Impressions are cleared for each unhighlighted product as its item is built.
            impressions.removeAll { product -> product.internalId == it.internalId }
            it.toHighlightedItem(localeProvider.locale)
        }.toSet()
        val currentProducts = uiState.value.highlightedItems - highlightedUnhighlightedProducts
        val newState = uiState.value.copy(
            highlightedItems = currentProducts
        )
        updateScreenState(newState)
    }

    /**
     * The reset list becomes the full highlighted set, and all impressions are forgotten.
     */
    private fun handleReset(resetEvent: HighlightProductEvent.Reset) {
        val productIds = resetEvent.highlightProducts.map { it.id }
        val highlightedProducts = products.filter { productIds.contains(it.internalId) }
            .map { it.toHighlightedItem(localeProvider.locale) }.toSet()
        impressions.clear()
        updateScreenState(uiState.value.copy(highlightedItems = highlightedProducts))
    }

    /**
     * Every handler passes a complete state computed from uiState.value, and the value is set
     * inside a coroutine launched on viewModelScope.
     */
    private fun updateScreenState(state: HighlightProductsStateV2) {
        viewModelScope.launch {
            _uiState.emit(state)
        }
    }

    /**
     * The payload uses a fixed quantity of "1", empty size and value strings and a zero count,
     * taking the id, name, currency and business account from the product.
     */
    private fun Product.toProductPayload(): ShoppingEvent.ProductPayload {
        return ShoppingEvent.ProductPayload(
            productId = internalId,
            productName = name,
            productSize = "",
            txValue = "",
            txCount = 0.0,
            currency = currency,
            quantity = "1",
            customFields = emptyMap(),
            businessAccountId = businessStore.id
        )
    }

    /**
     * For example, with A and B highlighted and A already in impressions, the callback runs for B
     * only, and then B is added.
     */
    fun onImpressed(
        onProductImpression: ((Product) -> Unit)?
    ) {
        val highlightedProductIds = uiState.value.highlightedItems.map { it.id }.toSet()
        // Products missing from the products list are never reported, even if their item is
        // highlighted.
        val newImpressions = products.filter {
            highlightedProductIds.contains(it.internalId) &&
                impressions.none { impressed -> impressed.internalId == it.internalId }
        }
        newImpressions.forEach {
            onProductImpression?.invoke(it)
        }
        // Products are recorded even when the callback is null, so they will not be reported on a
        // later call.
        impressions.addAll(newImpressions)
    }

    /**
     * Highlighted ids are kept but their items are rebuilt from the new products, and ids missing
     * from hydratedProducts drop off the screen.
     */
    fun handleProductsUpdate(hydratedProducts: List<Product>) {
        this.products = hydratedProducts
        val productIds = uiState.value.highlightedItems.map { it.id }
        val highlightedProducts = hydratedProducts.filter { productIds.contains(it.internalId) }
            .map { it.toHighlightedItem(localeProvider.locale) }.toSet()
        updateScreenState(uiState.value.copy(highlightedItems = highlightedProducts))
    }

    /**
     * Actions go through the separate actions flow rather than the state, so they are not part of
     * uiState.
     */
    fun sendScreenAction(action: UiAction) {
        viewModelScope.launch {
            _actions.emit(action)
        }
    }
}
