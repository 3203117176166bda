/*
 * Tracks which of a livestream's products are highlighted and exposes them as UI state, along with
 * one-shot click actions. Construction looks up the feed element for the livestream id and starts
 * two collectors in viewModelScope. One replaces the local product list on each update event. The
 * other applies highlight events to the highlighted set. Events carry LivestreamProduct ids, which
 * are matched against Product.internalId, so an event for a product missing from the current list
 * has no effect. onImpressed reports each highlighted product once, until an unhighlight or reset
 * forgets it.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.product.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.common.livestream.LivestreamProduct
import com.zendevia.common.product.Product
import com.zendevia.datatracking.ShoppingEvent.ProductPayload
import com.zendevia.player.common.PlayerFeedElementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.HighlightProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.UpdateProductEventsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent.MultipleProduct
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent.Reset
import com.zendevia.player.pager.livestreamplayer.internal.widget.product.domain.model.HighlightProductEvent.SingleProduct
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

internal class HighlightProductsViewModelV1(
    private val livestreamId: String,
    private val updateProductEventsRepository: UpdateProductEventsRepository?,
    private val highlightProductEventsRepository: HighlightProductEventsRepository,
    playerFeedElementRepository: PlayerFeedElementRepository,
) : ViewModel() {

    /**
     * Construction fails with IllegalArgumentException when the repository has no element for this
     * id.
     */
    private val feedElement = playerFeedElementRepository.getFeedElementById(livestreamId)
        ?: throw IllegalArgumentException("FeedElement with id $livestreamId not found")

    /**
     * Starts as the feed element's products and is replaced wholesale by update events. Every
     * handler resolves ids against this list, so a highlight that arrives before its product is
     * listed is dropped.
     */
    private var products = feedElement.products

    private val _uiState = MutableStateFlow<HighlightProductsStateV1>(HighlightProductsStateV1())
    val uiState: StateFlow<HighlightProductsStateV1> = _uiState

    private val _actions = SingleEventFlow<UiAction>()
    val actions: SharedFlow<UiAction> = _actions

    /**
     * Holds the products already passed to onImpressed. Membership is checked by internalId rather
     * than by equality.
     */
    private val impressions = mutableSetOf<Product>()

    init {
        observeUpdateProductsEvents()
        observeHighlightEvents()
    }

    /**
     * The update repository is nullable. When it is null, no collector starts and products keeps
     * its initial value for the ViewModel's lifetime.
     */
    private fun observeUpdateProductsEvents() {
        updateProductEventsRepository?.updateProductsEventsFlow
            ?.filterNotNull()
            ?.onEach {
                products = it
            }?.launchIn(viewModelScope)
    }

    private fun observeHighlightEvents() {
        highlightProductEventsRepository.highlightProductEventsFlow
            .filterNotNull()
            .onEach { event ->
                when (event) {
                    is SingleProduct.Highlighted -> handleSingleHighlight(event.product)
                    is SingleProduct.UnHighlighted -> handleSingleUnHighlight(event.product)
                    is MultipleProduct.Highlighted -> handleMultipleHighlight(event.products)
                    is MultipleProduct.UnHighlighted -> handleMultipleUnHighlight(event.products)
                    is Reset -> handleReset(event)
                }
            }.launchIn(viewModelScope)
    }

    /**
     * Replaces the whole highlighted set with this single item, whereas the multiple-product event
     * adds to the existing set.
     */
    private fun handleSingleHighlight(livestreamProduct: LivestreamProduct) {
        val product = products.firstOrNull { it.internalId == livestreamProduct.id } ?: return
        val highlightedItem = product.toHighlightedItem()
        updateScreenState(uiState.value.copy(highlightedItems = setOf(highlightedItem)))
    }

    private fun handleMultipleHighlight(livestreamProducts: List<LivestreamProduct>) {
        val ids = livestreamProducts.map { it.id }
        // This local shadows the field and keeps only listed products. For example, event ids [a,
        // b] against a list that holds only b yield a single item.
        val products = products.filter { it.internalId in ids }
        // When none of the ids match, the state is left untouched and nothing is emitted.
        if (products.isEmpty()) return
        val highlightedItems = products.map { it.toHighlightedItem() }.toSet()
        updateScreenState(
            uiState.value.copy(
                highlightedItems = uiState.value.highlightedItems.plus(
                    highlightedItems,
                ),
            ),
        )
    }

    private fun handleSingleUnHighlight(livestreamProduct: LivestreamProduct) {
        val product = products.firstOrNull { it.internalId == livestreamProduct.id } ?: return
        val highlightedItem = product.toHighlightedItem()
        val newState = uiState.value.copy(highlightedItems = uiState.value.highlightedItems.minus(highlightedItem))
        // Forgetting the impression lets onImpressed report this product again if it is
        // highlighted later.
        impressions.removeAll { it.internalId == livestreamProduct.id }
        updateScreenState(newState)
    }

    private fun handleMultipleUnHighlight(livestreamProducts: List<LivestreamProduct>) {
        val ids = livestreamProducts.map { it.id }
        val products = products.filter { it.internalId in ids }
        if (products.isEmpty()) return
        val highlightedItems = products.map {
            // Impressions are cleared per product inside the mapping, so only products that
            // matched the current list are forgotten.
            impressions.removeAll { product -> product.internalId == it.internalId }
            it.toHighlightedItem()
        }.toSet()
        val newState = uiState.value.copy(highlightedItems = uiState.value.highlightedItems.minus(highlightedItems))
        updateScreenState(newState)
    }

    /**
     * Sets the highlighted set to exactly the event's products that are in the list, so an empty
     * list clears all highlights. All impressions are forgotten regardless.
     */
    private fun handleReset(resetEvent: Reset) {
        val ids = resetEvent.highlightProducts.map { it.id }
        val products = products.filter { it.internalId in ids }
        val highlightedItems = products.map { it.toHighlightedItem() }.toSet()
        impressions.clear()
        updateScreenState(uiState.value.copy(highlightedItems = highlightedItems))
    }

    private fun Product.toHighlightedItem(): HighlightedItemV1 {
        return HighlightedItemV1(
            id = this.internalId,
            url = this.mainProductImage?.url,
            onClick = { sendScreenAction(UiAction.OnProductClicked(this)) },
        )
    }

    private fun sendScreenAction(action: UiAction) {
        // Each action is emitted from its own coroutine in viewModelScope, so callers never
        // suspend.
        viewModelScope.launch { _actions.emit(action) }
    }

    private fun updateScreenState(state: HighlightProductsStateV1) {
        // The new state is computed from uiState.value before this call and published from a
        // launched coroutine.
        viewModelScope.launch { _uiState.emit(state) }
    }

    private fun Product.toProductPayload(): ProductPayload {
        return ProductPayload(
            productId = internalId,
            productName = name,
            productSize = "",
            txValue = "",
            txCount = 0.0,
            currency = currency,
            quantity = "1",
            customFields = emptyMap(),
            businessAccountId = this.businessStore.id,
        )
    }

    /**
     * Reports highlighted products that are not yet recorded, then records them. For example, with
     * highlighted {a, b} and impressions {a}, only b is passed to the callback, and impressions
     * becomes {a, b}. With a null callback, products are still recorded and will not be reported
     * on later calls.
     */
    fun onImpressed(onProductImpression: ((Product) -> Unit)?) {
        // Highlighted ids come from the current UI state, and products are then looked up in the
        // current list. An id whose product has since left the list is not reported.
        val ids = uiState.value.highlightedItems.map { it.id }.toSet()
        val products = products.filter { product ->
            product.internalId in ids && impressions.none { it.internalId == product.internalId }
        }.toList()
        for (product in products) {
            onProductImpression?.invoke(product)
        }
        impressions.addAll(products)
    }
}
