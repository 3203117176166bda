/*
 * Keeps the trivia question pager's page, indicators, title and autoplay in step with the view
 * model as pages change. onPageScrollStateChanged records in wasManualScroll whether a drag came
 * from the user. The view's isScrollingProgrammatically flag marks scrolls this code starts
 * itself, and onPageSelected reads both flags. While questions are being answered, a selection
 * that would skip an unanswered question is undone by scrolling back after a short delay.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.triviagiveaway.presentation

import androidx.core.view.isVisible
import androidx.viewpager2.widget.ViewPager2

internal class TriviaGiveawayViewSetupUi9(
    private val view: TriviaGiveawayView,
) : ViewPager2.OnPageChangeCallback() {

    /**
     * Set by a user drag and cleared at idle; if a page is selected while it is true, autoplay is
     * turned off and its progress bar hidden.
     */
    private var wasManualScroll = false

    override fun onPageScrollStateChanged(state: Int) {
        super.onPageScrollStateChanged(state)

        when (state) {
            androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_DRAGGING -> {
                if (!view.isScrollingProgrammatically) {
                    wasManualScroll = true
                }
            }

            androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_SETTLING -> {
                if (view.isScrollingProgrammatically) {
                    wasManualScroll = false
                }
            }

            androidx.viewpager2.widget.ViewPager2.SCROLL_STATE_IDLE -> {
                // Re-measure once the scroll has settled on a page
                view.measureAndAdjustViewPagerHeight()
                view.setupCurrentFragmentHeightCallback()
                // Reset at idle so the next drag starts a fresh manual-scroll check.
                wasManualScroll = false
            }
        }
    }

    override fun onPageSelected(position: Int) {
        super.onPageSelected(position)

        if (wasManualScroll) {
            view.isAutoPlayEnabled = false
            view.stopAutoPlay()
            view.binding.autoPlayProgressBar.isVisible = false
        }

        // Adjust height on every page selection, programmatic or manual
        view.adjustInitialHeight()

        // A selection caused by this code's own setCurrentItem clears the flag here, updates the
        // indicators and title, and returns without changing the view model's index.
        if (view.isScrollingProgrammatically) {
            view.isScrollingProgrammatically = false

            if (!view.isAutoPlayEnabled) {
                view.stopAutoPlay()
                view.binding.autoPlayProgressBar.isVisible = false
            }

            view.updateIndicatorStates(position)
            view.updateTitleForCurrentState(position)

            val currentState = view.viewModel.uiState.value
            if (currentState.isRevealedAnswer && view.isAutoPlayEnabled) {
                view.stopAutoPlay()
                // Restart autoplay on a later main-thread pass, after this callback returns, so
                // the countdown begins from the newly selected page.
                view.binding.questionContainer.post {
                    view.startAutoPlay(position, currentState.questions.size)
                }
            }
            return
        }

        val currentState = view.viewModel.uiState.value
        if (currentState.isAnsweringQuestion || currentState.isRevealedAnswer) {
            val currentQuestionIndex = currentState.currentIndex
            val totalQuestions = currentState.questions.size

            // Example: with 5 questions and currentIndex 2, selecting page 2 only refreshes the
            // indicators and title, while selecting 5 or higher is out of range and scrolls back
            // to 2.
            if (position == currentQuestionIndex || position >= totalQuestions) {
                if (position != currentQuestionIndex) {
                    // Out of range: snap back to the current question
                    view.binding.questionContainer.postDelayed({
                        // Set before setCurrentItem so the resulting onPageSelected takes the
                        // programmatic branch and does not run these checks again.
                        view.isScrollingProgrammatically = true
                        view.binding.questionContainer.setCurrentItem(currentQuestionIndex, true)
                    }, 50)
                    return
                }

                view.updateIndicatorStates(position)
                view.updateTitleForCurrentState(position)

                if (currentState.isRevealedAnswer && view.isAutoPlayEnabled && !view.isScrollingProgrammatically) {
                    view.startAutoPlay(position, totalQuestions)
                }
                return
            }

            // After the answers are revealed, any page can be browsed and becomes the current
            // index.
            if (currentState.isRevealedAnswer) {
                view.viewModel.updateCurrentIndex(position)
                view.updateIndicatorStates(position)
                view.updateTitleForCurrentState(position)

                if (view.isAutoPlayEnabled && !view.isScrollingProgrammatically) {
                    view.startAutoPlay(position, totalQuestions)
                }
            } else if (position > currentQuestionIndex) {
                val currentQuestion = currentState.questions[currentQuestionIndex]
                // A selectedIndex of -1 marks a question with no chosen answer.
                val isCurrentQuestionAnswered = currentQuestion.selectedIndex != -1

                // Moving forward from an unanswered question bounces back to it and asks the
                // current question fragment to show its error.
                if (!isCurrentQuestionAnswered) {
                    view.binding.questionContainer.postDelayed({
                        view.isScrollingProgrammatically = true
                        view.binding.questionContainer.setCurrentItem(currentQuestionIndex, true)

                        val currentFragment = view.getCurrentQuestionFragment()
                        currentFragment?.showErrorToProceed()
                    }, 50)
                } else {
                    var canMoveForward = true
                    // A jump of more than one page checks every question from the current one up
                    // to, but not including, the target. Example: going from 1 to 4 checks 1, 2
                    // and 3 and refuses if any is unanswered.
                    if (position > currentQuestionIndex + 1) {
                        for (i in currentQuestionIndex until position) {
                            if (i < totalQuestions) {
                                val question = currentState.questions[i]
                                if (question.selectedIndex == -1) {
                                    canMoveForward = false
                                    break
                                }
                            }
                        }
                    }

                    if (!canMoveForward) {
                        view.binding.questionContainer.postDelayed({
                            view.isScrollingProgrammatically = true
                            view.binding.questionContainer.setCurrentItem(
                                currentQuestionIndex,
                                true
                            )
                        }, 50)
                    } else {
                        view.viewModel.updateCurrentIndex(position)
                        view.updateIndicatorStates(position)
                        view.updateTitleForCurrentState(position)
                    }
                }
            } else {
                // Moving backward is always allowed while answering.
                view.viewModel.updateCurrentIndex(position)
                view.updateIndicatorStates(position)
                view.updateTitleForCurrentState(position)
            }
        }
    }
}
