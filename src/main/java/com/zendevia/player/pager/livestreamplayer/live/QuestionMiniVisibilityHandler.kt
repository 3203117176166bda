/*
 * Reacts to a question visibility change by updating the question mini view, calling switchVisible
 * on the link header view, and reporting the new value to the view model. When the question is
 * shown, it also collapses other views.
 */
package com.zendevia.player.pager.livestreamplayer.live

import androidx.core.view.isVisible
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerFragmentLiveV2Binding

/**
 * Handles visibility changes of the question.
 */
internal class QuestionMiniVisibilityHandler(
    private val binding: FwLivestreamPlayerFragmentLiveV2Binding,
    private val fragment: LiveFragmentV2
) : (Boolean) -> Unit {
    override fun invoke(visible: Boolean) {
        binding.questionMiniView.isVisible = visible
        binding.linkHeaderView.switchVisible()
        fragment.viewModel.onQuestionVisibilityChanged(visible)
        if (visible) {
            // The question handler passes 1 here, where the poll handler passes 2. Hiding the
            // question skips collapseOtherViews.
            fragment.collapseOtherViews(1)
        }
    }
}
