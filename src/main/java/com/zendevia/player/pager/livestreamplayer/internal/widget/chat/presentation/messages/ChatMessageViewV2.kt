/*
 * Shows the chat as a RecyclerView fed by a ChatMessagesViewModel, which is resolved lazily
 * through the DI factory and the nearest ViewModelStoreOwner. The constructor wires scroll and
 * click listeners that call back into the view model. init() then starts three collectors: one for
 * the message list, one for one-off actions and one for UI state. Actions from clicks and from
 * collapseView go out through sendUiAction and come back on the actions flow before onExpand or
 * onCollapse runs. render works out the expanded state and the missed-messages pill from that
 * state and from whether the list is at its bottom.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.StyleSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemChatMessageV2Binding
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemCouponMessageBinding
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemReplyBinding
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewChatMessageV2Binding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

/**
 * The V2 chat list: the same view model as [ChatMessagesView], with replies and coupon messages
 * drawn as their own rows, a missed-messages pill and a scroll-to-last button.
 */
internal class ChatMessageViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * Called from render only when the expanded value differs from the last one seen.
     */
    interface ChatMessageUiStateChangeListener {
        fun onExpandedStateChanged(isExpanded: Boolean)
    }

    private val binding = FwLivestreamPlayerViewChatMessageV2Binding.inflate(LayoutInflater.from(context), this, true)
    private val messageAdapter = Adapter()
    private var onChatMessageStateChangeListener: ChatMessageUiStateChangeListener? = null
    /**
     * Null until the first render, so the first state always reaches the listener, whether it is
     * expanded or collapsed.
     */
    private var isExpanded: Boolean? = null

    /**
     * Resolved on first access, from a listener or from init(). It needs a ViewModelStoreOwner
     * above this view; without one, requireNotNull throws IllegalArgumentException.
     */
    private val viewModel: ChatMessagesViewModel by SynchronizedLazyImpl({
        val key = createKey("", ChatMessagesViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        val owner = requireNotNull(view.findNearestViewModelStoreOwner()) { "Cannot find ViewModelStoreOwner" }
        ViewModelResolver.resolve(this, key, ViewModelProvider(owner, factory), ChatMessagesViewModel::class.java)
    }, null)

    init {
        // stackFromEnd keeps a short list pinned to the bottom of the view, the way a chat reads.
        binding.recyclerView.layoutManager = LinearLayoutManager(context).apply { stackFromEnd = true }
        binding.recyclerView.adapter = messageAdapter
        binding.recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                // canScrollVertically(1) is false once the last row is fully shown, so any
                // scroll-state change at the bottom marks missed messages as read.
                if (!recyclerView.canScrollVertically(1)) viewModel.onMarkAsReadMissingMessages()
            }

            // Scrolling up to older messages stops the list following new ones, as in ChatMessagesView.
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                if (dy < 0) viewModel.onScrollUp()
            }
        })
        // Both the pill and the button scroll to the view model's current list size, not to the
        // adapter's, which may still be diffing.
        binding.missingMessages.setOnClickListener { scrollToEnd(viewModel.messagesFlow.value.size) }
        binding.scrollToLast.setOnClickListener { scrollToEnd(viewModel.messagesFlow.value.size) }
        binding.messageContainer.setOnClickListener { viewModel.sendUiAction(UiAction.Expand) }
    }

    fun setOnChatMessageStateChangeListener(listener: ChatMessageUiStateChangeListener?) {
        onChatMessageStateChangeListener = listener
    }

    /**
     * Must be called once the view is attached (it needs the LifecycleOwner).
     */
    fun init() {
        // Throws IllegalArgumentException when the view is not attached to a LifecycleOwner.
        val lifecycleOwner = requireNotNull(ViewTreeLifecycleOwner.get(this)) { "Cannot find LifecycleOwner" }
        bindDiToViewLifecycle()
        // Each call to init launches another set of these collectors on the owner's
        // lifecycleScope; they stop when that scope is cancelled.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.messagesFlow.collect { messages ->
                messageAdapter.submitList(messages)
                if (viewModel.isAutoScrollable()) {
                    // submitList applies its diff asynchronously, so the scroll is posted 100 ms
                    // later to give the new rows time to land in the adapter.
                    postDelayed({ scrollToEnd(messages.size) }, SCROLL_TO_END_DELAY_MS)
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actionsFlow.collect { action ->
                when (action) {
                    is UiAction.ScrollToEnd -> scrollToEnd(action.numberOfMessages)
                    // Expand and Collapse arrive here after sendUiAction, and only then are
                    // forwarded to the view model's handlers.
                    UiAction.Collapse -> viewModel.onCollapse()
                    UiAction.Expand -> viewModel.onExpand()
                }
            }
        }
        lifecycleOwner.lifecycleScope.launch {
            viewModel.chatMessageUiStateFlow.collectLatest { render(it) }
        }
    }

    fun collapseView() {
        viewModel.sendUiAction(UiAction.Collapse)
    }

    private fun render(state: ChatMessageViewUiState) {
        binding.recyclerView.isVisible = state.isVisible
        binding.expandLayout.isExpanded = state.isExpanded
        // Compares with the cached value so the listener hears only real changes, not every state
        // emission.
        if (isExpanded != state.isExpanded) {
            isExpanded = state.isExpanded
            onChatMessageStateChangeListener?.onExpandedStateChanged(state.isExpanded)
        }
        val missed = state.missedMessagesViewUiState
        // Read from the RecyclerView at render time, not taken from the state.
        val atEnd = !binding.recyclerView.canScrollVertically(1)
        // The pill needs all three conditions. For example, 3 missed messages while the user is
        // scrolled to the bottom stay hidden. The scroll-to-last button mirrors the pill.
        binding.missingMessages.isVisible = missed.isVisible && missed.numberOfMissedMessages > 0 && !atEnd
        binding.scrollToLast.isVisible = binding.missingMessages.isVisible
        binding.missingMessages.text = when {
            // 12 missed is above 9, so the max display value string is used. 1 missed gives the
            // singular string with "1". 5 gives the plural string with "5". Zero also reaches the
            // plural branch, but the pill is hidden then.
            missed.numberOfMissedMessages > MAX_NUMBER_DISPLAYED_FOR_MISSED_MESSAGES -> resources.getString(
                R.string.fw_livestream_player__missed_messages,
                resources.getString(R.string.fw_livestream_player__missed_messages_max_display_value),
            )
            missed.numberOfMissedMessages == 1 ->
                resources.getString(R.string.fw_livestream_player__missed_message, "1")
            else -> resources.getString(
                R.string.fw_livestream_player__missed_messages,
                missed.numberOfMissedMessages.toString(),
            )
        }
        // Reaching the bottom while rendering counts as having read the missed messages.
        if (atEnd) viewModel.onMarkAsReadMissingMessages()
    }

    private fun scrollToEnd(numberOfMessages: Int) {
        // Skipped while the user is dragging the list and when the list is empty. With 20 messages
        // it scrolls to position 19.
        if (binding.recyclerView.scrollState != RecyclerView.SCROLL_STATE_DRAGGING && numberOfMessages > 0) {
            binding.recyclerView.scrollToPosition(numberOfMessages - 1)
            viewModel.onMarkAsReadMissingMessages()
        }
    }

    private class Adapter : ListAdapter<ChatMessagesView.MessageItem, BindingHolder>(ChatMessagesView.MessageDiffCallback()) {

        /**
         * Coupon is checked first, so a coupon message that also has a reply still gets the coupon
         * row.
         */
        override fun getItemViewType(position: Int): Int {
            val item = getItem(position)
            return when {
                item.isCouponMessage -> TYPE_COUPON
                item.reply != null -> TYPE_REPLY
                else -> TYPE_MESSAGE
            }
        }

        /**
         * Any view type other than coupon or reply inflates the plain message row.
         */
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BindingHolder {
            val inflater = LayoutInflater.from(parent.context)
            return BindingHolder(
                when (viewType) {
                    TYPE_COUPON -> FwLivestreamPlayerItemCouponMessageBinding.inflate(inflater, parent, false)
                    TYPE_REPLY -> FwLivestreamPlayerItemReplyBinding.inflate(inflater, parent, false)
                    else -> FwLivestreamPlayerItemChatMessageV2Binding.inflate(inflater, parent, false)
                }
            )
        }

        override fun onBindViewHolder(holder: BindingHolder, position: Int) {
            val item = getItem(position)
            // The row's binding class, chosen from the view type, decides which fields are filled.
            when (val binding = holder.binding) {
                is FwLivestreamPlayerItemChatMessageV2Binding ->
                    binding.messageDetail.text = withUsername(item.username, item.message)
                is FwLivestreamPlayerItemReplyBinding -> {
                    binding.messageContent.text = withUsername(item.username, item.message)
                    // A missing reply sets the reply text to null.
                    binding.replyContent.text = item.reply?.let { withUsername(it.username, it.text) }
                }
                is FwLivestreamPlayerItemCouponMessageBinding -> {
                    binding.discountDescription.text = item.discountDescription
                    binding.useCode.text = item.couponCode
                    // The listener is replaced on every bind and copies the bound item's code. A
                    // null code copies nothing, and the code is used both as the clip label and as
                    // its text.
                    binding.copy.setOnClickListener { view ->
                        val code = item.couponCode ?: return@setOnClickListener
                        val clipboard = view.context.getSystemService(Context.CLIPBOARD_SERVICE) as? ClipboardManager
                        clipboard?.setPrimaryClip(ClipData.newPlainText(code, code))
                    }
                }
            }
        }

        /**
         * Joins username and message with two spaces and bolds only the username. For "ann", the
         * span covers characters 0 to 3.
         */
        private fun withUsername(username: String, message: String): CharSequence =
            SpannableStringBuilder("$username  $message").apply {
                setSpan(StyleSpan(Typeface.BOLD), 0, username.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
    }

    /**
     * One holder type serves all three row layouts, and onBindViewHolder checks the binding's
     * class.
     */
    private class BindingHolder(val binding: ViewBinding) : RecyclerView.ViewHolder(binding.root)

    private companion object {
        const val TYPE_MESSAGE = 0
        const val TYPE_REPLY = 1
        const val TYPE_COUPON = 2
        const val SCROLL_TO_END_DELAY_MS = 100L
        /**
         * Counts above this show the max display value string instead of the number.
         */
        const val MAX_NUMBER_DISPLAYED_FOR_MISSED_MESSAGES = 9
    }
}
