/*
 * Adds one winner row to the top of the winner list, animates it in, and then makes the list
 * container visible. Each call inserts at index 0, so the most recently added winner appears
 * first.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.view.ViewGroup
import android.widget.LinearLayout
import android.view.animation.OvershootInterpolator
import androidx.core.view.isVisible
import com.zendevia.player.pager.livestreamplayer.R
import com.zendevia.player.pager.livestreamplayer.internal.widget.giveaway.presentation.OrderedTextView

internal class TriviaGiveawayViewSetupWined1(
    private val view: TriviaGiveawayView,
) : (Int, String) -> Unit {

    override fun invoke(index: Int, winner: String) {
        val textView = OrderedTextView(view.context).apply {
            setOrderedText(index, winner)
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                view.resources.getDimensionPixelSize(R.dimen.fw_livestream_player__giveaway_winner_item_height)
            )

            // Start faded out, shrunk to 80% and 80 px above its final place, so the animation
            // drops it in with a slight overshoot.
            alpha = 0f
            scaleX = 0.8f
            scaleY = 0.8f
            translationY = -80f
        }
        view.binding.winnerList.addView(textView, 0)

        textView.animate()
            .alpha(1f)
            .scaleX(1f)
            .scaleY(1f)
            .translationY(0f)
            .setDuration(600)
            .setInterpolator(OvershootInterpolator(0.6f))
            .start()

        view.binding.winnerListContainer.isVisible = true
    }
}
