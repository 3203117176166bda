/*
 * Shows a fixed list of emoji strings in a RecyclerView, one text item per string, and reports a
 * tapped emoji through the callback given at construction. Each holder gets the callback once when
 * it is created and is rebound with whatever string sits at its position.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.emoji

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerItemChatEmojiBinding

internal class EmojisAdapter(
    private val emojis: List<String>,
    private val onEmojiSent: (String) -> Unit
) : RecyclerView.Adapter<EmojisAdapter.EmojiViewHolder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): EmojiViewHolder {
        // Inflated with attachToParent false because the RecyclerView adds the item view itself.
        val binding = FwLivestreamPlayerItemChatEmojiBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return EmojiViewHolder(binding, onEmojiSent)
    }

    override fun onBindViewHolder(holder: EmojiViewHolder, position: Int) {
        holder.bind(emojis[position])
    }

    override fun getItemCount() = emojis.size

    class EmojiViewHolder(
        private val binding: FwLivestreamPlayerItemChatEmojiBinding,
        private val onEmojiSent: (String) -> Unit
    ) : RecyclerView.ViewHolder(binding.root) {

        fun bind(emoji: String) {
            binding.tvEmoji.text = emoji
            // The listener is set on every bind and replaces the previous one, so a recycled
            // holder always reports the emoji it now shows.
            binding.tvEmoji.setOnClickListener { onEmojiSent(emoji) }
        }
    }
}
