/*
 * Presents a flow of view model states as a flow of question UI states, mapping each item as it is
 * collected.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation

import com.zendevia.player.common.widget.question.presentation.QuestionUiState
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

internal class StateToUiStateFlow(private val upstream: Flow<QuestionViewModelV2.State>) :
    Flow<QuestionUiState> {

    override suspend fun collect(collector: FlowCollector<QuestionUiState>) {
        // Every collect call starts its own upstream collection through a new converting
        // collector.
        upstream.collect(
            StateToUiStateCollector(collector)
        )
    }
}
