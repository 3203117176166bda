/*
 * Holds the pinned-message UI state as a StateFlow that the view renders, along with a one-off
 * flow of Expand and Collapse actions for the arrow. init merges the pin events from the chat
 * repository and, when present, the restream repository, and sends each event to onPinMessage. Pin
 * and hide replace the whole UiState, so any expansion goes back to the collapsed defaults.
 * pinnedMessageId is shared between the pin and unpin branches so that an unpin hides only the
 * current pin. A coupon pin's text comes from couponOf, which reads the livestream details and a
 * Context from the global DI scope.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.pinmessage

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.channelconn.deal.DiscountType
import com.zendevia.channelconn.product.toMoney
import com.zendevia.common.feed.Streamable
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.PinMessageRepository
import com.zendevia.shopping.internal.getFormattedPriceOrNull
import com.zendevia.utility.SingleEventFlow
import java.text.NumberFormat
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.merge
import kotlinx.coroutines.launch

/**
 * The pinned message of the chat (live, replay or restream): pinned, unpinned or reset by the
 * repositories' events, collapsed to a few lines until the viewer expands it. A coupon pin
 * (message id with the coupon prefix) shows the deal of its product instead of the raw text.
 */
internal class PinMessageViewModel(
    private val streamable: Streamable,
    private val localeProvider: LocaleProvider,
    private val chatMessagesRepository: ChatMessagesRepository,
    private val pinMessagesEventsRepository: PinMessageRepository?,
    private val livestreamDetailsRepository: LivestreamDetailsRepository,
) : ViewModel() {

    /**
     * Every pin or hide assigns a fresh UiState, so isExpanded, textViewState and arrowRotation
     * return to their defaults.
     */
    private val _uiStatesFlow = MutableStateFlow(UiState())
    val uiStatesFlow: StateFlow<UiState> = _uiStatesFlow

    private val _uiActionsFlow = SingleEventFlow<UiAction>()
    val uiActionsFlow: Flow<UiAction> = _uiActionsFlow

    /**
     * Read synchronously by the view to decide whether a tap may toggle expansion.
     */
    val pinnedMessageUiState: UiState get() = _uiStatesFlow.value

    /**
     * Null before the first pin, after a reset and after any hide.
     */
    private var pinnedMessageId: String? = null

    init {
        // The restream repository is optional, and emptyFlow stands in for its flows when it is
        // absent.
        val restream = pinMessagesEventsRepository
        viewModelScope.launch {
            merge(
                chatMessagesRepository.pinMessageFlow,
                chatMessagesRepository.pinMessageReset,
                restream?.pinMessageFlow ?: emptyFlow(),
                restream?.pinMessageReset ?: emptyFlow(),
            ).collect { onPinMessage(it) }
        }
    }

    private suspend fun onPinMessage(pinMessage: PinMessage) {
        when (pinMessage) {
            is PinMessage.Pinned -> {
                // Set before the coupon lookup. If the lookup fails, hideMessage clears it again.
                pinnedMessageId = pinMessage.messageId
                val coupon = pinMessage.getProductId()?.let { couponOf(it) }
                // A pin with a product id but no resolvable deal is hidden rather than shown as
                // raw text.
                if (pinMessage.getProductId() != null && coupon == null) {
                    hideMessage()
                    return
                }
                _uiStatesFlow.value = UiState(
                    isVisible = true,
                    isMessageVisible = true,
                    message = coupon?.first ?: pinMessage.message,
                    couponCode = coupon?.second,
                )
            }
            is PinMessage.Unpinned -> {
                // An unpin of another message leaves the current pin in place.
                if (pinnedMessageId == null || pinnedMessageId == pinMessage.messageId) hideMessage()
            }
            // A reset hides the pin whatever message is pinned.
            PinMessage.Reset -> hideMessage()
        }
    }

    private fun hideMessage() {
        pinnedMessageId = null
        // With isVisible true and isMessageVisible false, the view hides the message container.
        _uiStatesFlow.value = UiState(isVisible = true, isMessageVisible = false)
    }

    fun toggleViewExpansion() {
        val state = _uiStatesFlow.value
        // Flips the current value. From collapsed, expand is true, which gives the expanded text
        // state, the UP arrow and an Expand action.
        val expand = !state.isExpanded
        _uiStatesFlow.value = state.copy(
            isExpanded = expand,
            textViewState = if (expand) TextViewState.expanded() else TextViewState.collapsed(),
            arrowRotation = if (expand) ArrowRotation.UP else ArrowRotation.DOWN,
        )
        // The result of tryEmit is not checked.
        _uiActionsFlow.tryEmit(if (expand) UiAction.Expand else UiAction.Collapse)
    }

    /**
     * The deal text and coupon code of a coupon pin's product, or null when the details have no
     * deal or product for it.
     */
    private suspend fun couponOf(productId: String): Pair<String, String?>? {
        // A failed details call, or missing deals or products, returns null, and the caller then
        // hides the pin.
        val detail = livestreamDetailsRepository.getLivestreamDetail().getOrNull() ?: return null
        val deal = detail.deals?.firstOrNull { it.productId == productId } ?: return null
        val product = detail.products?.firstOrNull { it.id == productId } ?: return null
        // discountAmount is a string, and a non-numeric value returns null.
        val amount = deal.discountAmount.toDoubleOrNull() ?: return null
        val discount = if (deal.discountType == DiscountType.PERCENTAGE) {
            // The percent format expects a fraction: an amount of 15 becomes 0.15, which formats
            // as 15% in an English locale.
            NumberFormat.getPercentInstance(localeProvider.locale).format(amount / 100.0)
        } else {
            // Any other discount type is formatted as a price in the product's currency, and a
            // null formatted price returns null.
            getFormattedPriceOrNull(amount.toMoney(product.productCurrency), localeProvider.locale) ?: return null
        }
        val context = GlobalDiScope.provide(createKey("", Context::class.java), ParametersHolder()) as? Context
            ?: return null
        val text = context.getString(R.string.fw_livestream_player__discount_description, discount, product.productName)
        // The coupon code may itself be null while the deal text is still returned.
        return text to deal.couponCode
    }
}
