/*
 * Shows a fixed, horizontally scrolling row of emojis. Tapping one sends it as a chat message,
 * hides the whole row and runs an optional callback. The list is filled at construction, but
 * init() must run later, once the view has a lifecycle owner: it binds dependencies, hands the
 * callback to the adapter and starts listening for view-model actions. Sending goes through
 * EmojiViewModel, and this view shows its empty-message action as a short toast.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.lifecycle.findViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemChatEmojiBinding

import kotlinx.coroutines.launch

internal class EmojiView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
) : RecyclerView(context, attrs), ViewScopeComponent {

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    /**
     * One instance serves every view holder, because their click handlers reach it through the
     * inner-class chain.
     */
    private val viewModel: EmojiViewModel by lazyViewModel()

    private val emojiAdapter = Adapter()

    /**
     * Fixed content, and this order is the left-to-right order of the row.
     */
    private val emojiList = listOf(
        EmojiItem("❤️"),
        EmojiItem("👏"),
        EmojiItem("😍"),
        EmojiItem("👋"),
        EmojiItem("🎉️")
    )

    init {
        layoutManager = LinearLayoutManager(context, HORIZONTAL, false)
        adapter = emojiAdapter

        emojiAdapter.submitList(emojiList)
    }

    override fun onScopeUnBinding() {
        viewModel.destroy()
    }

    /**
     * Throws IllegalArgumentException if no lifecycle owner is found, so call it only once the
     * view sits in a tree that has one.
     */
    fun init(onEmojiSent: (() -> Unit)? = null) {
        val lifecycleOwner = findViewTreeLifecycleOwner()
        requireNotNull(lifecycleOwner) { "Cannot find LifecycleOwner" }

        bindDiToViewLifecycle()
        // Set this before the adapter creates view holders: onCreateViewHolder copies the current
        // value, so holders created earlier keep a null callback.
        emojiAdapter.onEmojiSent = onEmojiSent
        // Collection lasts as long as the owner's lifecycle scope, not as long as this view.
        lifecycleOwner.lifecycleScope.launch {
            viewModel.actionFlow.collect { action ->
                when (action) {
                    is EmojiViewModel.Action.ShowEmptyMessageError -> {
                        Toast.makeText(context, R.string.fw_livestream_player__empty_message_error, Toast.LENGTH_SHORT).show()
                    }
                }
            }
        }
    }

    data class EmojiItem(val emoji: String)

    inner class Adapter :
        RecyclerView.Adapter<Adapter.EmojiViewHolder>() {

        private val items = mutableListOf<EmojiItem>()

        var onEmojiSent: (() -> Unit)? = null

        /**
         * Replaces the whole list and redraws every row, which is enough for five fixed items.
         */
        @SuppressLint("NotifyDataSetChanged")
        fun submitList(items: List<EmojiItem>) {
            this.items.clear()
            this.items.addAll(items)
            notifyDataSetChanged()
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
            val binding = FwLivestreamPlayerItemChatEmojiBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
            return EmojiViewHolder(binding, onEmojiSent)
        }

        override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
            holder.bind(items[position])
        }

        override fun getItemCount(): Int = items.size

        inner class EmojiViewHolder(
            private val binding: FwLivestreamPlayerItemChatEmojiBinding,
            private val onEmojiSent: (() -> Unit)? = null
        ) : RecyclerView.ViewHolder(binding.root) {

            fun bind(item: EmojiItem) {
                binding.tvEmoji.text = item.emoji

                // Order on tap: send first, then hide the entire EmojiView, then notify the
                // caller. Here visibility is the outer view's property, since
                // RecyclerView.ViewHolder has none of its own.
                binding.tvEmoji.setOnClickListener {
                    viewModel.onSendClicked(message = item.emoji)

                    visibility = GONE
                    onEmojiSent?.invoke()
                }
            }
        }
    }
}
