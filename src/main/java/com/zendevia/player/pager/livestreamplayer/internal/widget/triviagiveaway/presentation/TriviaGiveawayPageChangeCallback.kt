package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import android.view.View
import androidx.viewpager2.widget.ViewPager2

/**
 * Reacts to page changes in the question pager. It stops auto-play when the user swipes and blocks
 * forward swipes past unanswered questions by scrolling back.
 */
internal class TriviaGiveawayPageChangeCallback(
    private val triviaGiveawayView: TriviaGiveawayView,
) : ViewPager2.OnPageChangeCallback() {
    /**
     * Set only by a user drag and reset at idle, so a later programmatic page change is not
     * treated as manual.
     */
    private var wasManualScroll = false

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)
        // A drag counts as manual only when the view did not start the scroll itself.
        if (state == ViewPager2.SCROLL_STATE_DRAGGING && !triviaGiveawayView.isScrollingProgrammatically) {
            wasManualScroll = true
        }

        if (state == ViewPager2.SCROLL_STATE_SETTLING && triviaGiveawayView.isScrollingProgrammatically) {
            wasManualScroll = false
        }

        // Heights are remeasured once scrolling fully stops, when the selected page is in place.
        if (state == ViewPager2.SCROLL_STATE_IDLE) {
            triviaGiveawayView.measureAndAdjustViewPagerHeight()
            triviaGiveawayView.setupCurrentFragmentHeightCallback()
            wasManualScroll = false
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        // A user swipe turns auto-play off; nothing in this class turns it back on.
        if (wasManualScroll) {
            triviaGiveawayView.isAutoPlayEnabled = false
            triviaGiveawayView.stopAutoPlay()
            triviaGiveawayView.binding.autoPlayProgressBar.visibility = View.GONE
        }
        triviaGiveawayView.adjustInitialHeight()

        if (triviaGiveawayView.isScrollingProgrammatically) {
            // Cleared first so the next selection is handled as a user change.
            triviaGiveawayView.isScrollingProgrammatically = false

            if (!triviaGiveawayView.isAutoPlayEnabled) {
                triviaGiveawayView.stopAutoPlay()
                triviaGiveawayView.binding.autoPlayProgressBar.visibility = View.GONE
            }

            triviaGiveawayView.updateIndicatorStates(position)
            triviaGiveawayView.updateTitleForCurrentState(position)

            val state = triviaGiveawayView.viewModel.uiState.value
            if (state.isRevealedAnswer && triviaGiveawayView.isAutoPlayEnabled) {
                triviaGiveawayView.stopAutoPlay()

                // Posted so auto-play starts after this callback returns.
                triviaGiveawayView.binding.questionContainer.post {
                    triviaGiveawayView.startAutoPlay(position, state.questions.size)
                }
            }
        } else {
            val state = triviaGiveawayView.viewModel.uiState.value
            if (state.isAnsweringQuestion || state.isRevealedAnswer) {
                val currentIndex = state.currentIndex
                val questions = state.questions

                // A position at or past questions.size falls to the final branch and is sent back.
                if (position != currentIndex && position < questions.size) {
                    if (state.isRevealedAnswer) {
                        triviaGiveawayView.viewModel.updateCurrentIndex(position)
                        triviaGiveawayView.updateIndicatorStates(position)
                        triviaGiveawayView.updateTitleForCurrentState(position)

                        if (triviaGiveawayView.isAutoPlayEnabled && !triviaGiveawayView.isScrollingProgrammatically) {
                            triviaGiveawayView.startAutoPlay(position, questions.size)
                        }
                    } else {
                        if (position > currentIndex) {
                            val currentQuestion = questions[currentIndex]
                            // A selectedIndex of -1 blocks moving forward: the pager returns to
                            // currentIndex and the fragment shows an error.
                            if (currentQuestion.selectedIndex == -1) {
                                // The 50 ms delay re-targets the pager after the current selection
                                // pass. The flag stops the bounce-back from counting as a manual
                                // swipe.
                                triviaGiveawayView.binding.questionContainer.postDelayed({
                                    triviaGiveawayView.isScrollingProgrammatically = true
                                    triviaGiveawayView.binding.questionContainer.setCurrentItem(currentIndex, true)
                                    triviaGiveawayView.getCurrentQuestionFragment()?.showErrorToProceed()
                                }, 50)
                                return
                            }

                            // Skipping several pages, e.g. from 1 to 4, requires questions 1, 2
                            // and 3 to each have a selection.
                            if (position > currentIndex + 1) {
                                var canScrollToPosition = true

                                for (i in currentIndex until position) {
                                    if (i < questions.size) {
                                        val question = questions[i]
                                        if (question.selectedIndex == -1) {
                                            canScrollToPosition = false
                                            break
                                        }
                                    }
                                }

                                if (!canScrollToPosition) {
                                    triviaGiveawayView.binding.questionContainer.postDelayed({
                                        triviaGiveawayView.isScrollingProgrammatically = true
                                        triviaGiveawayView.binding.questionContainer.setCurrentItem(currentIndex, true)
                                    }, 50)
                                    return
                                }
                            }
                        }

                        triviaGiveawayView.viewModel.updateCurrentIndex(position)
                        triviaGiveawayView.updateIndicatorStates(position)
                        triviaGiveawayView.updateTitleForCurrentState(position)
                    }
                } else if (position == currentIndex) {
                    triviaGiveawayView.updateIndicatorStates(position)
                    triviaGiveawayView.updateTitleForCurrentState(position)

                    if (state.isRevealedAnswer && triviaGiveawayView.isAutoPlayEnabled && !triviaGiveawayView.isScrollingProgrammatically) {
                        triviaGiveawayView.startAutoPlay(position, questions.size)
                    }
                } else {
                    // Out-of-range page: scroll back to the current question
                    triviaGiveawayView.binding.questionContainer.postDelayed({
                        triviaGiveawayView.isScrollingProgrammatically = true
                        triviaGiveawayView.binding.questionContainer.setCurrentItem(currentIndex, true)
                    }, 50)
                }
            }
        }
    }
}
