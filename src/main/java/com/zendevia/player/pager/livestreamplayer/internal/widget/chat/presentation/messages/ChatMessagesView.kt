/*
 * Shows a livestream chat as a bottom-anchored vertical list with a "missed messages" pill below
 * it, and switches the view's height between an expanded and a collapsed share of its parent. The
 * view model is resolved lazily through DI on first use and feeds three flows. init() must be
 * called once a ViewTreeLifecycleOwner is reachable; it then collects messages into the adapter,
 * UI actions into scroll or expand/collapse requests, and UI state into render. Taps and upward
 * scrolls on the list reach the view model through a gesture touch listener, which is detached
 * again on scope unbinding.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.LinearLayoutCompat
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemChatMessageBinding
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerMissedMessagesBinding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import com.zendevia.player.pager.livestreamplayer.internal.utils.OnRecyclerViewGestureTouchListener
import com.zendevia.uikit.util.FadingEdgeLayout
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The init block configures it as a vertical stack whose children settle at the bottom-start
 * corner.
 */
class ChatMessagesView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FadingEdgeLayout(context, attrs), ViewScopeComponent {

    /**
     * Returning this makes DI lookups such as findNearestViewModelStoreOwner start from this view.
     */
    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * One chat row; the view holder reads only username, message and iconRes, while id drives list
     * diffing.
     */
    data class MessageItem(
        val id: String,
        val username: String,
        val message: String,
        val elapsedTime: Double,
        @DrawableRes val iconRes: Int? = null,
        val privateThreadOwnerId: String? = null,
        val reply: Reply? = null,
        val couponCode: String? = null,
        val discountDescription: String? = null
    ) {
        // True only when the id has the coupon prefix and both couponCode and discountDescription
        // are non-null; a coupon id with a null couponCode gives false.
        val isCouponMessage: Boolean
            get() = isCouponMessageId(id) && couponCode != null && discountDescription != null

        // For coupon ids the message text is read as the product id; any other id yields null.
        val productId: String?
            get() = message.takeIf { isCouponMessageId(id) }

        data class Reply(
            val messageId: String,
            val text: String,
            val username: String
        )

        companion object {
            /**
             * Prefix that marks the id of a coupon message.
             */
            private const val COUPON_MESSAGE_PREFIX = "coupon_message"

            /**
             * A case-sensitive prefix match, so any id merely beginning with the prefix counts.
             */
            fun isCouponMessageId(messageId: String) =
                messageId.startsWith(COUPON_MESSAGE_PREFIX)
        }
    }

    interface ChatMessageUiStateChangeListener {
        fun onExpandedStateChanged(isExpanded: Boolean)
    }

    interface ChatMessagesClickListener {
        fun onChatMessagesClick()
    }

    private val recyclerView: RecyclerView
    private val missingMessagesBinding: FwLivestreamPlayerMissedMessagesBinding
    private val messageAdapter = Adapter()

    // Resolves the view model through the DI factory and the nearest ViewModelStoreOwner
    private val viewModel: ChatMessagesViewModel by ParametersHolder().let { paramsHolder ->
        SynchronizedLazyImpl<ChatMessagesViewModel>({
            // The same key is used both to find the factory and to resolve the view model.
            val key = createKey("", ChatMessagesViewModel::class.java)
            val factory = summonFactory(key, paramsHolder) as ViewModelProvider.Factory
            // Throws IllegalArgumentException when no owner is found, so the first access to
            // viewModel must come after the view is attached to a hierarchy that has one.
            val owner = requireNotNull(view.findNearestViewModelStoreOwner()) {
                "Cannot find ViewModelStoreOwner"
            }
            ViewModelResolver.resolve(this, key, ViewModelProvider(owner, factory), ChatMessagesViewModel::class.java)
        }, null)
    }

    /**
     * Listener for chat message state change
     *
     * Can be used as follows:
     * ```
     * chatMessagesView.onChatMessageStateChangeListener = object : ChatMessageUiStateChangeListener {
     *     override fun onExpandedStateChanged(isExpanded: Boolean) {
     *         ...
     *     }
     * }
     * ```
     */
    private var onChatMessageStateChangeListener: ChatMessageUiStateChangeListener? = null
    private var onChatMessagesClickListener: ChatMessagesClickListener? = null

    /**
     * Passing null detaches the current listener.
     */
    fun setOnChatMessageStateChangeListener(listener: ChatMessageUiStateChangeListener?) { onChatMessageStateChangeListener = listener }

    fun setOnChatMessagesClickListener(listener: ChatMessagesClickListener?) { onChatMessagesClickListener = listener }

    /**
     * A single tap asks the view model to expand and then notifies the click listener; vertical
     * scrolling through this listener is switched on by expand and off by collapse.
     */
    private val onRecyclerViewGestureTouchListener = object : OnRecyclerViewGestureTouchListener(context) {
        override fun onSingleTap() {
            viewModel.sendUiAction(UiAction.Expand)
            onChatMessagesClickListener?.onChatMessagesClick()
        }

        override fun onScrollUp() {
            viewModel.onScrollUp()
        }
    }

    init {
        gravity = Gravity.BOTTOM or Gravity.START
        orientation = VERTICAL

        // Adding the list before the pill keeps the pill under the messages.
        recyclerView = initRecyclerView()
        missingMessagesBinding = initMissingMessagesView()

        addView(recyclerView)
        addView(missingMessagesBinding.root)

        val layoutManager = LinearLayoutManager(context)
        // Stacking from the end keeps a short list against the bottom edge, with the newest
        // message lowest.
        layoutManager.stackFromEnd = true
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = messageAdapter
    }

    private fun initRecyclerView(): RecyclerView {
        return RecyclerView(context).apply {
            // A zero height with weight 1 gives the list whatever height the pill leaves free.
            layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.MATCH_PARENT,
                0
            ).also {
                it.weight = 1f
            }
            addOnScrollListener(object : RecyclerView.OnScrollListener() {
                override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                    super.onScrollStateChanged(recyclerView, newState)
                    // canScrollVertically(1) is false once nothing remains below, meaning the user
                    // can see the end, so missed messages count as read.
                    val scrollReachesEnd = !recyclerView.canScrollVertically(1)
                    if (scrollReachesEnd) {
                        viewModel.onMarkAsReadMissingMessages()
                    }
                }
            })
        }
    }

    private fun initMissingMessagesView() =
        FwLivestreamPlayerMissedMessagesBinding.inflate(LayoutInflater.from(context), this, false).apply {
            root.layoutParams = LinearLayoutCompat.LayoutParams(
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT,
                LinearLayoutCompat.LayoutParams.WRAP_CONTENT
            ).also {
                it.topMargin = resources.getDimensionPixelSize(com.zendevia.uikit.R.dimen.fw__space_normal)
            }
            // The scroll request carries the current message count and comes back through
            // actionsFlow to scrollToEnd.
            root.setOnClickListener {
                val numberOfMessages = viewModel.messagesFlow.value.size
                viewModel.sendUiAction(UiAction.ScrollToEnd(numberOfMessages))
            }
        }

    /**
     * The height is changed first, so the missed-messages check below measures the list at its new
     * size.
     */
    private suspend fun render(viewState: ChatMessageViewUiState) {
        if (viewState.isExpanded) {
            expand()
        } else {
            collapse()
        }
        render(viewState.missedMessagesViewUiState)
    }

    private fun expand() {
        onRecyclerViewGestureTouchListener.enableVerticalScroll(true)
        layoutParams = layoutParams.apply {
            // With a 2000 px parent, expanded gives 500 px and collapsed gives 200 px.
            height = getPercentageHeightFromParent(EXPANDED_HEIGHT_PERCENTAGE)
        }
        onChatMessageStateChangeListener?.onExpandedStateChanged(true)
    }

    private suspend fun collapse() {
        onRecyclerViewGestureTouchListener.enableVerticalScroll(false)
        layoutParams = layoutParams.apply {
            height = getPercentageHeightFromParent(COLLAPSED_HEIGHT_PERCENTAGE)
        }
        onChatMessageStateChangeListener?.onExpandedStateChanged(false)
        // After the view shrinks, this scrolls back to the message that is last visible once the
        // wait is over.
        scrollToLastVisibleChatMessage()
    }

    private fun getPercentageHeightFromParent(percentage: Float): Int {
        // The height is read at call time, so it needs an attached parent that has already been
        // laid out.
        return ((parent as View).height * percentage).toInt()
    }

    private suspend fun scrollToLastVisibleChatMessage() {
        // Delay to ensure scroll is executed after layoutParams are modified
        delay(DEFAULT_DELAY_MS)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        val lastVisiblePosition = layoutManager.findLastVisibleItemPosition()
        recyclerView.scrollToPosition(lastVisiblePosition)
    }

    /**
     * The pill shows only when the state asks for it and the list is not already at its end.
     */
    private suspend fun render(missedMessageState: MissedMessageViewUiState) {
        val shouldDrawMissingMessages = shouldDrawMissingMessages()
        missingMessagesBinding.root.isVisible = missedMessageState.isVisible && shouldDrawMissingMessages
        // Counts above 9 show the capped text, exactly 1 uses the singular string, and 0 or 2 to 9
        // use the plural string with the number.
        missingMessagesBinding.root.text = if (missedMessageState.numberOfMissedMessages > MAX_NUMBER_DISPLAYED_FOR_MISSED_MESSAGES) {
            val maxDisplayedValue = resources.getString(R.string.fw_livestream_player__missed_messages_max_display_value)
            resources.getString(R.string.fw_livestream_player__missed_messages, maxDisplayedValue)
        } else if (missedMessageState.numberOfMissedMessages == 1) {
            resources.getString(
                R.string.fw_livestream_player__missed_message,
                missedMessageState.numberOfMissedMessages.toString()
            )
        } else {
            resources.getString(
                R.string.fw_livestream_player__missed_messages,
                missedMessageState.numberOfMissedMessages.toString()
            )
        }
        // When the end is already fully visible, the user has seen everything, so the count is
        // cleared.
        if (!shouldDrawMissingMessages) {
            viewModel.onMarkAsReadMissingMessages()
        }
    }

    /**
     * Determines if new messages should be drawn. Since we can only mark messages as read from the
     * end of the recycler view, we check if the last visible item is the last item in the adapter.
     */
    private suspend fun shouldDrawMissingMessages(): Boolean {
        // Delay to ensure scroll is executed after layoutParams are modified
        delay(DEFAULT_DELAY_MS)
        val layoutManager = recyclerView.layoutManager as LinearLayoutManager
        // Check if the last visible item is the last item in the list; do not draw if it is
        val lastVisibleItemPosition = layoutManager.findLastCompletelyVisibleItemPosition()
        // With 20 items and position 17 as the last fully visible one, 19 <= 17 fails and the pill
        // is drawn; an empty list gives -1 <= -1 (no visible position), so nothing is drawn.
        val lastItemPosition = (recyclerView.adapter?.itemCount ?: 1) - 1
        val isScrolledToEnd = lastItemPosition <= lastVisibleItemPosition
        return !isScrolledToEnd
    }

    /**
     * The list is submitted first, and the scroll is posted later so that it runs after the diff
     * is applied, using the size captured at submit time.
     */
    private fun submitList(messages: List<MessageItem>, enableAutoScroll: Boolean) {
        messageAdapter.submitList(messages)
        if (enableAutoScroll) {
            postDelayed({ scrollToEnd(messages.size) }, SCROLL_TO_END_DELAY_MS)
        }
    }

    private fun scrollToEnd(numberOfMessages: Int) {
        // Only an active finger drag blocks the scroll, so auto-scrolling never fights the user,
        // while a settling fling does not block it.
        val isNotScrolling = recyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING
        // An empty list is skipped, which would otherwise give position -1.
        if (isNotScrolling && numberOfMessages > 0) {
            recyclerView.scrollToPosition(numberOfMessages - 1)
            viewModel.onMarkAsReadMissingMessages()
        }
    }

    /**
     * Throws IllegalArgumentException when no ViewTreeLifecycleOwner is set, so it must run after
     * the view is attached; each collector lives as long as that owner's lifecycleScope.
     */
    fun init() {
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) {
            "Cannot find LifecycleOwner"
        }
        bindDiToViewLifecycle()
        lifecycleOwner.lifecycleScope.launch {
            viewModel.messagesFlow.collect { messages ->
                submitList(messages, viewModel.isAutoScrollable())
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {
                    is UiAction.ScrollToEnd -> scrollToEnd(action.numberOfMessages)
                    // Collapse and Expand go back to the view model; the height itself changes
                    // only in render, driven by chatMessageUiStateFlow.
                    UiAction.Collapse -> viewModel.onCollapse()
                    UiAction.Expand -> viewModel.onExpand()
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            // collectLatest cancels a render still waiting in its delays when a newer state
            // arrives, so only the latest state finishes applying.
            viewModel.chatMessageUiStateFlow.collectLatest {
                recyclerView.isVisible = it.isVisible
                render(it)
            }
        }
        // Attached here rather than in the init block, so taps only reach the view model once the
        // collectors are running.
        recyclerView.addOnItemTouchListener(onRecyclerViewGestureTouchListener)
    }

    /**
     * Public entry point that goes through the same action path as internal collapse requests.
     */
    fun collapseView() {
        viewModel.sendUiAction(UiAction.Collapse)
    }

    /**
     * Undoes the touch listener added in init().
     */
    override fun onScopeUnBinding() {
        recyclerView.removeOnItemTouchListener(onRecyclerViewGestureTouchListener)
    }

    companion object {
        /**
         * Delay for scrolling to the end of the chat recycler view after submitting a list.
         */
        private const val SCROLL_TO_END_DELAY_MS = 100L
        /**
         * Shares of the parent height used by expand and collapse respectively.
         */
        private const val EXPANDED_HEIGHT_PERCENTAGE = 0.25f
        private const val COLLAPSED_HEIGHT_PERCENTAGE = 0.1f
        /**
         * Counts above this value show the capped string instead of the number.
         */
        private const val MAX_NUMBER_DISPLAYED_FOR_MISSED_MESSAGES = 9

        /**
         * The wait before reading layout positions, giving the height change time to be laid out.
         */
        private const val DEFAULT_DELAY_MS = 250L
        private const val UP = 1
    }

    class Adapter : ListAdapter<MessageItem, MessageViewHolder>(MessageDiffCallback()) {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MessageViewHolder {
            val binding = FwLivestreamPlayerItemChatMessageBinding.inflate(
                LayoutInflater.from(parent.context), parent, false
            )
            return MessageViewHolder(binding)
        }

        override fun onBindViewHolder(holder: MessageViewHolder, position: Int) {
            val message = getItem(position)
            holder.bind(message)
        }
    }

    /**
     * Rows match by id, and a matched row is rebound only when any field of the data class
     * differs.
     */
    class MessageDiffCallback : DiffUtil.ItemCallback<MessageItem>() {
        override fun areItemsTheSame(oldItem: MessageItem, newItem: MessageItem): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: MessageItem, newItem: MessageItem): Boolean {
            return oldItem == newItem
        }
    }

    class MessageViewHolder(private val binding: FwLivestreamPlayerItemChatMessageBinding) :
        RecyclerView.ViewHolder(binding.root) {

        /**
         * The icon's visibility is set on every bind, because recycled holders may still show a
         * previous row's icon.
         */
        fun bind(message: MessageItem) {
            binding.tvUserName.apply {
                text = message.username
            }
            binding.tvMessage.text = message.message
            binding.ivIcon.isVisible = message.iconRes != null
            message.iconRes?.let {
                binding.ivIcon.setImageResource(it)
            }
        }
    }
}
