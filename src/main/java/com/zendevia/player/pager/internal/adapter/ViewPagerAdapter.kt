/*
 * Supplies ViewPager2 pages for a list of PagerItem by mapping each item's type to a player
 * fragment. The current list lives in the AsyncListDiffer, and item count, ids, containment checks
 * and fragment creation all read from it. setItems is therefore the only way to change the pages,
 * and the new list takes effect only when the diff finishes, which the callback signals. Two
 * constructor flags choose between the V2 and the older fragments, and parentScopeId is passed to
 * every fragment.
 */
package com.zendevia.player.pager.internal.adapter

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.AsyncListDiffer
import androidx.viewpager2.adapter.FragmentStateAdapter
import com.zendevia.common.feed.Livestream
import com.zendevia.player.pager.PagerItem
import com.zendevia.player.pager.livestreamplayer.completed.CompletedFragment
import com.zendevia.player.pager.livestreamplayer.live.LiveFragment
import com.zendevia.player.pager.livestreamplayer.live.LiveFragmentV2
import com.zendevia.player.pager.livestreamplayer.replay.ReplayFragment
import com.zendevia.player.pager.livestreamplayer.replay.ReplayFragmentV2
import com.zendevia.player.pager.livestreamplayer.trailer.TrailerFragment
import com.zendevia.player.pager.livestreamplayer.trailer.TrailerFragmentV2
import com.zendevia.player.pager.videoplayer.VideoPlayerFragment
import com.zendevia.player.pager.videoplayer.VideoPlayerFragmentV2

internal class ViewPagerAdapter(
    fragmentManager: FragmentManager,
    lifecycle: Lifecycle,
    private val parentScopeId: String,
    private val isNewLivestreamPlayerEnabled: Boolean,
    private val isNewVideoPlayerEnabled: Boolean
) : FragmentStateAdapter(fragmentManager, lifecycle) {

    /**
     * The differ holds the list every other method reads; it compares each submission using
     * PagerDiffUtil and sends the resulting change notifications to this adapter.
     */
    private val asyncDiffer = AsyncListDiffer(this, PagerDiffUtil())

    override fun getItemCount(): Int = asyncDiffer.currentList.size

    /**
     * The new list becomes current asynchronously, so itemCount and getItem still show the old
     * list until onSetItemsCallback runs; code that must select a page in the new list should do
     * so from that callback.
     */
    fun setItems(newItems: List<PagerItem>, onSetItemsCallback: Runnable) {
        asyncDiffer.submitList(newItems, onSetItemsCallback)
    }

    /**
     * FragmentStateAdapter keys fragments by this id, so each PagerItem id must be unique within
     * the list and stable across submissions for a page's fragment to be kept when the list
     * changes.
     */
    override fun getItemId(position: Int): Long = asyncDiffer.currentList[position].id

    /**
     * Linear scan of the current list; the adapter uses this to decide whether a saved fragment
     * for itemId still belongs to a page, so it must agree with getItemId.
     */
    override fun containsItem(itemId: Long): Boolean {
        asyncDiffer.currentList.forEach {
            if (it.id == itemId) {
                return true
            }
        }
        return false
    }

    fun getItem(position: Int): PagerItem? {
        // Only the upper bound is checked: with three items, getItem(3) returns null instead of
        // throwing.
        return if (position < itemCount) asyncDiffer.currentList[position] else null
    }

    override fun createFragment(position: Int): Fragment {
        val item = asyncDiffer.currentList[position]
        return createFragment(item)
    }

    /**
     * LIVE, TRAILER and REPLAY items are cast to Livestream, so they must carry a Livestream feed
     * element; VIDEO and COMPLETED use only the element's id.
     */
    private fun createFragment(item: PagerItem): Fragment {
        val feedElement = item.feedElement
        return when (item.type) {
            PagerItem.ItemType.VIDEO -> if (isNewVideoPlayerEnabled) {
                VideoPlayerFragmentV2.newInstance(
                    videoId = item.feedElement.id,
                    parentScopeId = parentScopeId
                )
            } else {
                VideoPlayerFragment.newInstance(
                    videoId = item.feedElement.id,
                    parentScopeId = parentScopeId
                )
            }
            // isNewLivestreamPlayerEnabled picks LiveFragmentV2 over LiveFragment; both receive
            // the same arguments.
            PagerItem.ItemType.LIVE -> {
                if (isNewLivestreamPlayerEnabled) {
                    LiveFragmentV2.newInstance(
                        parentScopeId = parentScopeId,
                        streamableId = item.feedElement.id,
                        videoId = (feedElement as Livestream).videoId,
                        isRestream = (item.feedElement as Livestream).isReStreamEvent
                    )
                } else {
                    LiveFragment.newInstance(
                        parentScopeId = parentScopeId,
                        streamableId = item.feedElement.id,
                        videoId = (feedElement as Livestream).videoId,
                        isRestream = (item.feedElement as Livestream).isReStreamEvent
                    )
                }
            }
            // Trailers follow the video-player flag rather than the livestream flag; they play the
            // livestream's trailer video and receive the livestream id separately.
            PagerItem.ItemType.TRAILER -> {
                if (isNewVideoPlayerEnabled) {
                    TrailerFragmentV2.newInstance(
                        parentScopeId = parentScopeId,
                        videoId = (feedElement as Livestream).trailer.id,
                        livestreamId = item.feedElement.id
                    )
                } else {
                    TrailerFragment.newInstance(
                        parentScopeId = parentScopeId,
                        videoId = (feedElement as Livestream).trailer.id,
                        livestreamId = item.feedElement.id
                    )
                }
            }
            // The chat and product-message settings are read from the livestream once, here, and
            // passed to the fragment as arguments.
            PagerItem.ItemType.REPLAY -> {
                if (isNewLivestreamPlayerEnabled) {
                    ReplayFragmentV2.newInstance(
                        parentScopeId = parentScopeId,
                        streamableId = item.feedElement.id,
                        videoId = (feedElement as Livestream).videoId,
                        displayReplayMessages = (item.feedElement as Livestream).isDisplayChatInReplay(),
                        displayProductMessages = item.feedElement.isReplayMessagingEnabled()
                    )
                } else {
                    ReplayFragment.newInstance(
                        parentScopeId = parentScopeId,
                        streamableId = item.feedElement.id,
                        videoId = (feedElement as Livestream).videoId,
                        displayReplayMessages = (item.feedElement as Livestream).isDisplayChatInReplay(),
                        displayProductMessages = item.feedElement.isReplayMessagingEnabled(),
                    )
                }
            }
            // Completed streams always get CompletedFragment, with no flag choice.
            PagerItem.ItemType.COMPLETED -> CompletedFragment.newInstance(
                parentScopeId = parentScopeId,
                streamableId = item.feedElement.id
            )
        }
    }
}
