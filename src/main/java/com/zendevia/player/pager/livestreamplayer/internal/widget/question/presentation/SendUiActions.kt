package com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation

import com.zendevia.player.common.widget.question.presentation.QuestionUiAction
import kotlinx.coroutines.CoroutineScope

/**
 * Emits the given ui actions one after another into the view model's ui action flow.
 * */
internal class SendUiActions(
    private val uiActions: Array<QuestionUiAction>,
    private val viewModel: QuestionViewModelV2
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        // Actions go out in array order; each emit may suspend, so later actions wait for earlier
        // ones.
        uiActions.forEach {
            viewModel._uiAction.emit(it)
        }
    }
}
