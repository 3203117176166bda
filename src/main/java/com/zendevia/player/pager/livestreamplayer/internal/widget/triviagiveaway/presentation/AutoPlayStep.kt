package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.view.View
import kotlinx.coroutines.delay

/**
 * Extension function to handle auto-play step execution.
 */
internal suspend fun TriviaGiveawayView.runAutoPlayStep(
    currentIndex: Int,
    totalQuestions: Int
) {
    // The check below runs after this delay, so turning auto-play off during the seven seconds
    // stops the advance.
    delay(7000) // Wait for 7 seconds
    val nextIndex = currentIndex + 1
    if (nextIndex < totalQuestions && isAutoPlayEnabled) {
        // Mark the upcoming scroll as programmatic
        isScrollingProgrammatically = true
        // Update ViewModel state
        viewModel.updateCurrentIndex(nextIndex)
        // Scroll to next question
        binding.questionContainer.setCurrentItem(nextIndex, true)
        // Shortly after the scroll, restart auto-play for the next question
        binding.questionContainer.postDelayed({
            // Checked again because auto-play may be turned off in the 150 ms before this runs.
            if (isAutoPlayEnabled) {
                // Start auto-play for the next question
                startAutoPlay(nextIndex, totalQuestions)
            }
        }, 150)
    } else {
        // Last question reached or auto-play disabled: stop auto-play and hide progress bar
        stopAutoPlay()
        binding.autoPlayProgressBar.visibility = View.GONE
        isAutoPlayEnabled = false
    }
}
