/*
 * Converts each incoming view model State into a QuestionUiState and passes it to the wrapped
 * collector.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation

import com.zendevia.player.common.widget.question.presentation.QuestionUiState
import kotlinx.coroutines.flow.FlowCollector

internal class StateToUiStateCollector(private val collector: FlowCollector<QuestionUiState>) :
    FlowCollector<Any?> {

    override suspend fun emit(value: Any?) {
        // Any value that is not a State makes this cast throw.
        collector.emit((value as QuestionViewModelV2.State).toQuestionUiState())
    }
}
