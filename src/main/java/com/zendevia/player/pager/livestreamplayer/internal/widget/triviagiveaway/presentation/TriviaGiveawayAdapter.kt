package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zendevia.common.Interaction.TriviaGiveaway.TriviaGiveawayQuestion

internal class TriviaGiveawayAdapter(
    private val scopeId: String,
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * Item count, fragments and ids all read currentList, which changes only once a submitted diff
     * has been applied.
     */
    private val asyncDiffer = AsyncListDiffer(this, TriviaGiveawayDiffUtil())

    override fun getItemCount(): Int = asyncDiffer.currentList.size

    override fun createFragment(position: Int): TriviaGiveawayQuestionFragment {
        val question = asyncDiffer.currentList[position]
        return TriviaGiveawayQuestionFragment.newInstance(scopeId, question)
    }

    /**
     * When data set changes, Use [setQuestions] to dispatch a diff update
     */
    fun setQuestions(
        questions: List<TriviaGiveawayQuestion>,
        onSetQuestionsCallback: Runnable? = null
    ) {
        // The callback runs after the new list becomes currentList.
        asyncDiffer.submitList(questions, onSetQuestionsCallback)
    }

    /**
     * Paired with containsItem so FragmentStateAdapter can keep fragments across list changes. For
     * example, id hash 5 and mode hash -1 give 0x00000005FFFFFFFF. The mask stops a negative low
     * hash from filling the upper bits.
     */
    override fun getItemId(position: Int): Long {
        try {
            return asyncDiffer.currentList.getOrNull(position)
                ?.let { question ->
                    // Each question gets an id built from the hashcode of its id (upper 32 bits),
                    // which containsItem relies on to find the question again

                    // The display mode is part of the id, so the same question shown in a
                    // different display mode gets a different id
                    (question.id.hashCode().toLong() shl 32) or
                        (question.displayMode.hashCode().toLong() and 0xFFFFFFFFL)
                }
                ?: RecyclerView.NO_ID
        } catch (e: Exception) {
            // Any failure reports no stable id.
            return RecyclerView.NO_ID
        }
    }

    override fun containsItem(itemId: Long): Boolean {
        return if (itemId == RecyclerView.NO_ID) {
            false

        } else {
            // Both halves are compared, so only the current display mode of a present question
            // matches; question ids with equal hashes still match.
            val questionId = (itemId shr 32).toInt()
            val displayModeHash = itemId.toInt()
            try {
                val currentList = asyncDiffer.currentList
                if (currentList.isNotEmpty()) {
                    currentList.any {
                        it.id.hashCode() == questionId && it.displayMode.hashCode() == displayModeHash
                    }
                } else {
                    false
                }
            } catch (e: Exception) {
                false
            }
        }
    }
}
