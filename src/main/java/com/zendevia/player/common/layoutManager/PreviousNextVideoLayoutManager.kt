/*
 * Shows or hides one pair of previous/next arrow buttons for a feed element and sets the video
 * player's repeat mode. The constructor picks the horizontal or the vertical arrow pair, hides the
 * other pair and wires clicks to the listener. checkArrowsAndPlayerBehavior stores the latest feed
 * state, compares its first and last ids with this element's id and applies the result.
 * setTalkbackMode replays the stored state, so it only has an effect after at least one check
 * call.
 */
package com.zendevia.player.common.layoutManager

import android.view.View
import android.widget.ImageView
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.player.common.PlayerSharedViewModel
import com.zendevia.player.common.RepeatMode
import com.zendevia.player.common.databinding.FwPlayerCommonNextPreviousVideoBinding
import com.zendevia.player.common.videoPlayer.VideoPlayerView
import com.zendevia.player.common.widget.TalkbackSupport

/**
 * This class is responsible for managing the Next/Previous buttons and the player repeat behavior
 * of a feed element.
 */
internal class PreviousNextVideoLayoutManager(
    private val feedElementId: String,
    private val videoPlayerView: VideoPlayerView?,
    private val repeatMode: () -> RepeatMode,
    private val isTalkbackEnabled: () -> Boolean,
    previousNextVideoLayoutBinding: FwPlayerCommonNextPreviousVideoBinding,
    onPreviousNextVideoClickListener: OnPreviousNextVideoClickListener,
    private val scrollingOrientation: ScrollingOrientation,
    private val isArrowButtonVisible: Boolean = true
) : TalkbackSupport {

    /**
     * Null until the first checkArrowsAndPlayerBehavior call, so setTalkbackMode does nothing
     * before then.
     */
    private var currentStateFeedElementState: PlayerSharedViewModel.FeedElementState? = null

    private var imgArrowPrevVideo: ImageView
    private var imgArrowNextVideo: ImageView

    /**
     * Both pairs live in one binding, so only the pair matching the orientation stays in use and
     * the other is always set GONE.
     */
    init {
        if (scrollingOrientation == ScrollingOrientation.HORIZONTAL) {
            previousNextVideoLayoutBinding.apply {
                imgArrowPrevVideoVertical.visibility = View.GONE
                imgArrowNextVideoVertical.visibility = View.GONE
            }
            imgArrowPrevVideo = previousNextVideoLayoutBinding.imgArrowPrevVideo
            imgArrowNextVideo = previousNextVideoLayoutBinding.imgArrowNextVideo
        } else {
            previousNextVideoLayoutBinding.apply {
                imgArrowPrevVideo.visibility = View.GONE
                imgArrowNextVideo.visibility = View.GONE
            }
            imgArrowPrevVideo = previousNextVideoLayoutBinding.imgArrowPrevVideoVertical
            imgArrowNextVideo = previousNextVideoLayoutBinding.imgArrowNextVideoVertical
        }

        imgArrowPrevVideo.setOnClickListener {
            onPreviousNextVideoClickListener.onPreviousVideoClicked()
        }
        imgArrowNextVideo.setOnClickListener {
            onPreviousNextVideoClickListener.onNextVideoClicked()
        }
        imgArrowPrevVideo.setOnClickListener {
            onPreviousNextVideoClickListener.onPreviousVideoClicked()
        }
        imgArrowNextVideo.setOnClickListener {
            onPreviousNextVideoClickListener.onNextVideoClicked()
        }
    }

    /**
     * A null videoPlayerView skips the repeat mode but the arrows are still updated.
     */
    private fun setArrowsAndPlayerBehavior(
        isFirst: Boolean,
        isLast: Boolean,
        isTalkbackEnabled: Boolean
    ) {
        videoPlayerView?.let {
            // With talkback on, the player repeats one video instead of whatever the repeatMode
            // function supplies.
            it.setRepeatMode(if (isTalkbackEnabled) {
                RepeatMode.ONE
            } else {
                repeatMode.invoke()
            })
        }

        imgArrowNextVideo.apply {
            // isArrowButtonVisible false hides both arrows in every state; otherwise the last
            // element has no next arrow.
            visibility = if (isArrowButtonVisible && !isLast)
                View.VISIBLE
            else
                View.GONE
        }

        imgArrowPrevVideo.apply {
            // For a feed of one element whose id is both first and last, both arrows end up GONE.
            visibility = if (isArrowButtonVisible && !isFirst)
                View.VISIBLE
            else
                View.GONE
        }
    }

    /**
     * Updates the arrows and the player repeat mode for the given feed element state.
     */
    fun checkArrowsAndPlayerBehavior(feedElementState: PlayerSharedViewModel.FeedElementState) {
        // Stored so a later talkback change can recompute against the same feed state.
        currentStateFeedElementState = feedElementState

        // The state was just assigned, so these are plain id equality checks; an element in the
        // middle gets false for both.
        val isFirst = currentStateFeedElementState?.firstFeedElementId == feedElementId
        val isLast = currentStateFeedElementState?.lastFeedElementId == feedElementId

        setArrowsAndPlayerBehavior(
            isFirst = isFirst,
            isLast = isLast,
            isTalkbackEnabled = isTalkbackEnabled.invoke()
        )
    }

    /**
     * The talkback flag used comes from the isTalkbackEnabled function read inside the check, not
     * from isTalkbackOn.
     */
    override fun setTalkbackMode(isTalkbackOn: Boolean) {
        currentStateFeedElementState?.let {
            checkArrowsAndPlayerBehavior(it)
        }
    }

    /**
     * Implemented by the owner to move the feed when an arrow is tapped.
     */
    interface OnPreviousNextVideoClickListener {
        fun onPreviousVideoClicked()
        fun onNextVideoClicked()
    }
}
