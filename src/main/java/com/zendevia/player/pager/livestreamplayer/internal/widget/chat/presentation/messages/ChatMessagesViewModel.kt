/*
 * View model for a livestream chat panel. It loads the latest messages for the current point in
 * the stream, then merges live chat with restreamed messages in batches. It also applies moderator
 * deletes and restores, and handles full resets. Every path changes the shared `messageSource`
 * first and then publishes `messageSource.messages` to `_messagesFlow`. A second state flow holds
 * the panel's UI state: whether it is visible, whether it is expanded, the missed-message count
 * and whether auto-scroll is on. Incoming messages pass through `toMessageItem`, which adds a
 * discount description to coupon messages.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.channelconn.deal.DiscountType
import com.zendevia.channelconn.product.toMoney
import com.zendevia.common.feed.Streamable
import com.zendevia.common.livestream.LivestreamMessageModerator
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.internal.details.domain.LivestreamDetailsRepository
import com.zendevia.player.pager.livestreamplayer.internal.restream.RestreamMessageRepository
import com.zendevia.player.pager.livestreamplayer.internal.utils.chunked
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessagesRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatUserType
import com.zendevia.shopping.internal.getFormattedPriceOrNull
import com.zendevia.utility.SingleEventFlow
import java.text.NumberFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.ExperimentalCoroutinesApi
import kotlinx.coroutines.FlowPreview
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch

/**
 * The opt-ins allow the preview and experimental flow operators used below, such as
 * `flatMapConcat`.
 */
@OptIn(FlowPreview::class, ExperimentalCoroutinesApi::class)
internal class ChatMessagesViewModel(
    private val streamable: Streamable,
    private val chatMessagesRepository: ChatMessagesRepository,
    private val detailRepository: LivestreamDetailsRepository,
    private val localeProvider: LocaleProvider,
    private val reStreamRepository: RestreamMessageRepository?,
    private val isReplay: Boolean,
    private val timeHelper: TimeHelper,
) : ViewModel() {

    /**
     * The formatter is built on first use, with the locale the provider gives at that moment. Only
     * percentage coupon discounts use it.
     */
    private val percentFormat: NumberFormat by lazy {
        NumberFormat.getPercentInstance(localeProvider.locale).apply {
            minimumFractionDigits = 2
        }
    }

    /**
     * This holds the latest published snapshot. Nothing writes here except by copying
     * `messageSource.messages` after a change.
     */
    private val _messagesFlow = MutableStateFlow<List<ChatMessagesView.MessageItem>>(emptyList())
    internal val messagesFlow: MutableStateFlow<List<ChatMessagesView.MessageItem>> get() = _messagesFlow

    /**
     * Each restream list is flattened in order into single messages so it merges with live chat.
     */
    private val restreamMessagesFlow: Flow<ChatMessage> =
        reStreamRepository?.messagesFlow?.flatMapConcat { it.asFlow() } ?: emptyFlow()

    private val _actionsFlow = SingleEventFlow<UiAction>()
    internal val actionsFlow: Flow<UiAction> = _actionsFlow

    /**
     * This is the one mutable message store shared by the initial load, incoming batches,
     * moderation events and resets.
     */
    internal var messageSource = MessageSource()

    /**
     * Replays start in replay state. Live streams start expanded.
     */
    private val _chatMessageUiStateFlow = MutableStateFlow(
        if (isReplay) ChatMessageViewUiState.replay() else ChatMessageViewUiState.expanded()
    )

    val chatMessageUiStateFlow: StateFlow<ChatMessageViewUiState>
        get() = _chatMessageUiStateFlow

    /**
     * The elapsed time is computed once, and both the initial load and the restream polling use
     * it, so they start from the same point in the stream.
     */
    init {
        // The result is discarded here. `toMessageItem` calls `getLivestreamDetail` again for each
        // coupon message.
        viewModelScope.launch {
            detailRepository.getLivestreamDetail()
        }

        viewModelScope.launch {
            // `collectLatest` plus `copy` changes only visibility and leaves the expanded,
            // missed-count and scroll fields as they were.
            chatMessagesRepository.chatEnabledFlow.collectLatest { isChatEnabled ->
                _chatMessageUiStateFlow.getAndUpdate {
                    it.copy(isVisible = isChatEnabled)
                }
            }
        }

        //Initialise Messages
        val elapsedTime = getElapsedTime()
        // A null result from the repository counts as an empty list. Messages that `toMessageItem`
        // drops never reach `messageSource`.
        viewModelScope.launch {
            messageSource.insertMessageList(
                chatMessagesRepository.loadLatestMessages(elapsedTime = elapsedTime).orEmpty()
                    .mapNotNull { toMessageItem(it) }
            )
            _messagesFlow.value = messageSource.messages
        }

        // Items are dropped only by the `buffer` below: when 200 are waiting, each new one drops
        // the oldest waiting one.
        val chatMessagesFlow = chatMessagesRepository.chatMessagesFlow

        // New messages are delivered in batches to limit UI updates
        merge(chatMessagesFlow, restreamMessagesFlow)
            .filterNotNull()
            .flowOn(Dispatchers.IO)
            .buffer(NEW_MESSAGE_BUFFER_CAPACITY, BufferOverflow.DROP_OLDEST)
            .chunked(NEW_MESSAGE_BUFFER_CAPACITY, NEW_MESSAGE_CHECK_INTERVAL)
            .onEach { chatMessages ->
                messageSource.appendMessageList(
                    chatMessages.mapNotNull { toMessageItem(it) }
                )
                // This publishes after every batch, so UI updates come at most once per batch
                // rather than once per message.
                _messagesFlow.value = messageSource.messages
                // The missed count uses the raw batch size, so messages that toMessageItem dropped
                // are still counted.
                updateMissedMessagesViewUiState(chatMessages.size)
            }
            .launchIn(viewModelScope)

        // Deletes and restores are applied in the order they arrive. Other moderator events are
        // ignored.
        chatMessagesRepository.chatControlledMessagesFlow
            .filterNotNull()
            .onEach {
                when (it) {
                    is LivestreamMessageModerator.ChatDeleteMessage -> {
                        // This removes by id only. What happens when the id is absent depends on
                        // `MessageSource`.
                        messageSource.removeMessageById(it.id)
                        _messagesFlow.value = messageSource.messages
                    }

                    is LivestreamMessageModerator.ChatUnDeleteMessage -> {
                        // The restored message carries only id, time, user and text, and is mapped
                        // like any other, so a coupon id can still be dropped here.
                        toMessageItem(
                            ChatMessage(
                                id = it.id,
                                elapsedTime = it.elapsedTime,
                                username = it.username,
                                userType = ChatUserType.from(it.userType),
                                messageText = it.text
                            )
                        )?.let { item -> messageSource.recoverMessage(item) }
                        _messagesFlow.value = messageSource.messages
                    }
                    else -> Unit
                }
            }
            .launchIn(viewModelScope)

        // Resets run in their own coroutine, so one can interleave with batches from the merged
        // flow.
        observeMessagesReset(chatMessagesRepository.chatMessagesReset)

        // If there is no restream repository, polling is skipped and `restreamMessagesFlow` stays
        // empty.
        reStreamRepository?.run { startPollingChatMessages(viewModelScope, elapsedTime) }
    }

    /**
     * The live duration in milliseconds is passed to timeHelper's conversion. When the start time
     * is missing or unparsable, the input is 0.
     */
    private fun getElapsedTime(): Double {
        val liveDuration = timeHelper.millisToSecondsAndMicrosecondsPrecision(
            getLiveDuration()
        )
        return liveDuration
    }

    /**
     * `streamable.startedAtStr` is parsed as a UTC date and subtracted from the current time.
     */
    private fun getLiveDuration(): Long {
        val startedAt = streamable.startedAtStr
        val startedAtDate = startedAt?.let { timeHelper.parseUTCDate(it) }
        // A missing or unparsable start time gives a duration of 0.
        return if (startedAt != null && startedAtDate != null) {
            // Example: a stream that started 90,000 ms before `currentTime()` gives 90,000. A
            // start time ahead of the clock gives a negative value.
            timeHelper.currentTime() - startedAtDate.time
        } else {
            0L
        }
    }

    /**
     * Each non-null list replaces the shown messages with its last entries after mapping.
     */
    private fun observeMessagesReset(messageFlow: Flow<List<ChatMessage>>) {
        viewModelScope.launch {
            // Example: a reset list of 1,500 messages keeps the last 1,000. A list of 10 keeps all
            // 10, minus any coupon messages that `toMessageItem` drops.
            messageFlow.filterNotNull()
                .collect { messages ->
                    val messageList = messages.takeLast(RESET_MESSAGE_BUFFER_CAPACITY)
                        .mapNotNull { msg ->
                            toMessageItem(msg)
                        }
                    // A reset replaces every shown message, including restored ones.
                    messageSource.clearAndAppend(messageList)
                    _messagesFlow.value = messageSource.messages
                    if (messageList.isNotEmpty()) {
                        // The reset list is added to the existing missed count rather than
                        // replacing it.
                        updateMissedMessagesViewUiState(messageList.size)
                    }
                }
        }
    }

    /**
     * Example: 5 missed messages plus a batch of 3 gives 8. The indicator is visible only outside
     * replay, and the count keeps growing until `onMarkAsReadMissingMessages` resets it.
     */
    private fun updateMissedMessagesViewUiState(newMessages: Int) {
        val currentOffsetMessages =
            _chatMessageUiStateFlow.value.missedMessagesViewUiState.numberOfMissedMessages
        _chatMessageUiStateFlow.value = _chatMessageUiStateFlow.value.copy(
            missedMessagesViewUiState = MissedMessageViewUiState(
                isVisible = enableMissingMessages(),
                numberOfMissedMessages = currentOffsetMessages + newMessages
            )
        )
    }

    /**
     * Replays never show the missed-messages indicator.
     */
    private fun enableMissingMessages() = !isReplay

    /**
     * The message is always mapped first. The detail lookup and the string formatting happen only
     * when the id is a coupon id, and then the item comes back with its description and coupon
     * code.
     */
    private suspend fun toMessageItem(chatMessage: ChatMessage): ChatMessagesView.MessageItem? {
        val messageItem = mapToMessageItem(chatMessage)

        // Non-coupon messages skip the detail lookup entirely.
        if (ChatMessagesView.MessageItem.isCouponMessageId(messageItem.id).not()) {
            return messageItem
        }

        // Any null below drops a coupon message from the chat: failed detail fetch, no deal or
        // product for its productId, a non-numeric discount or an unformattable price.
        return detailRepository.getLivestreamDetail()
            .getOrNull()
            ?.let { livestreamDetail ->
                val deal = livestreamDetail.deals?.firstOrNull {
                    // If several deals match the same product, only the first one is used.
                    it.productId == messageItem.productId
                } ?: return null

                // The product is looked up by the same `productId` to get its name and currency.
                val product = livestreamDetail.products?.firstOrNull {
                    it.id == messageItem.productId
                } ?: return null

                // Example: "10.5" becomes 10.5, while "" or "ten" drop the message.
                val discountAmount = deal.discountAmount.toDoubleOrNull() ?: return null

                // Any discount type other than `PERCENTAGE` is treated as a money amount.
                val discountValue = if (deal.discountType == DiscountType.PERCENTAGE) {
                    // The amount is a whole percent, so "15" becomes 0.15 and formats as "15.00%"
                    // in an English locale, given two minimum fraction digits.
                    percentFormat.format(discountAmount / 100.0)
                } else {
                    // Example: an amount of 5.0 is turned into money in the product's currency and
                    // formatted for the provider's locale.
                    getFormattedPriceOrNull(
                        discountAmount.toMoney(product.productCurrency),
                        localeProvider.locale
                    ) ?: return null
                }

                // Throws if no Context is registered, which ends whichever collector is mapping
                // the message.
                val context = GlobalDiScope.provide<Context>(createKey("", Context::class.java), ParametersHolder())
                    ?: throw IllegalStateException("No value found for type ${Context::class.java}")
                // The format string gets the formatted discount first and the product name second.
                val description = context.getString(
                    R.string.fw_livestream_player__discount_description,
                    discountValue,
                    product.productName
                )
                // `copy` keeps every other field of the mapped item.
                messageItem.copy(discountDescription = description, couponCode = deal.couponCode)
            }
    }

    /**
     * This is a plain field mapping with no lookups. A reply, if present, is copied into the
     * view's own `Reply` type.
     */
    private fun mapToMessageItem(chatMessage: ChatMessage): ChatMessagesView.MessageItem {
        val messageItem = ChatMessagesView.MessageItem(
            id = chatMessage.id,
            username = chatMessage.username,
            message = chatMessage.messageText,
            elapsedTime = chatMessage.elapsedTime,
            iconRes = getUserIcon(chatMessage.userType),
            privateThreadOwnerId = chatMessage.privateThreadOwnerId,
            reply = chatMessage.reply?.run {
                ChatMessagesView.MessageItem.Reply(
                    messageId = messageId,
                    text = text,
                    username = username
                )
            }
        )

        return messageItem
    }

    /**
     * Hosts, moderators and AI assistants each get their own icon. Every other user type gets
     * null.
     */
    private fun getUserIcon(userType: ChatUserType) = when (userType) {
        ChatUserType.HOST -> R.drawable.fw_livestream_player__ic_chat_host
        ChatUserType.MODERATOR -> R.drawable.fw_livestream_player__ic_chat_moderator
        ChatUserType.AI_ASSISTANT -> R.drawable.fw_livestream_player__ic_chat_ai_assistant_v2
        else -> null
    }

    /**
     * This reads the current state without subscribing to it.
     */
    fun isAutoScrollable(): Boolean {
        return _chatMessageUiStateFlow.value.isAutoScrollable
    }

    /**
     * `getAndUpdate` is inline, so this `return` leaves `onExpand` without writing any state when
     * the panel is already expanded. Only visibility and the missed-message state carry over into
     * the new expanded state.
     */
    fun onExpand() {
        _chatMessageUiStateFlow.getAndUpdate { prevState ->
            if (prevState.isExpanded) return
            ChatMessageViewUiState.expanded(
                isVisible = prevState.isVisible,
                missedMessagesViewUiState = prevState.missedMessagesViewUiState
            )
        }
    }

    /**
     * This mirrors `onExpand`: if the panel is already collapsed, the non-local `return` skips the
     * update.
     */
    fun onCollapse() {
        _chatMessageUiStateFlow.getAndUpdate { prevState ->
            if (prevState.isExpanded.not()) return
            ChatMessageViewUiState.collapsed(
                isVisible = prevState.isVisible,
                missedMessagesViewUiState = prevState.missedMessagesViewUiState
            )
        }
    }

    /**
     * The indicator is hidden even outside replay until the next batch or reset makes it visible
     * again.
     */
    fun onMarkAsReadMissingMessages() {
        // Reading the missed messages clears the counter and turns auto-scroll back on.
        _chatMessageUiStateFlow.value = _chatMessageUiStateFlow.value.copy(
            missedMessagesViewUiState = MissedMessageViewUiState(
                isVisible = false,
                numberOfMissedMessages = 0
            ),
            isAutoScrollable = true,
        )
    }

    /**
     * Scrolling up turns auto-scroll off unless the current state has `isAutoScrollAlwaysOn` set,
     * in which case it stays on.
     */
    fun onScrollUp() {
        _chatMessageUiStateFlow.value = _chatMessageUiStateFlow.value.copy(
            isAutoScrollable = isAutoScrollAlwaysOn(),
        )
    }

    private fun isAutoScrollAlwaysOn(): Boolean {
        return _chatMessageUiStateFlow.value.isAutoScrollAlwaysOn
    }
    /**
     * Actions go out on a single-event flow, separate from the state flows.
     */
    fun sendUiAction(action: UiAction) {
        // The result of tryEmit is not checked, so an action that cannot be accepted is not
        // retried.
        _actionsFlow.tryEmit(action)
    }


    /**
     * These limits are shared by the reset handler and the batching pipeline.
     */
    companion object {
        /**
         * This caps how many messages a reset keeps, taken from the end of the list.
         */
        const val RESET_MESSAGE_BUFFER_CAPACITY: Int = 1000
        /**
         * The same value is used as both the buffer size and the largest batch size, so when more
         * than 200 messages are waiting, the oldest are dropped before batching.
         */
        const val NEW_MESSAGE_BUFFER_CAPACITY: Int = 200
        /**
         * Interval in milliseconds between batch checks of new messages.
         */
        const val NEW_MESSAGE_CHECK_INTERVAL: Long = 400
    }
}
