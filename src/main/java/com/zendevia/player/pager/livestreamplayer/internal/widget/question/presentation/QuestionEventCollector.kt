/*
 * Routes each question event collected from a flow to the view model's handle method.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.question.presentation

import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class QuestionEventCollector(private val viewModel: QuestionViewModelV2) :
    FlowCollector<QuestionEvent> {
    override suspend fun emit(value: QuestionEvent) {
        // Each branch smart-casts the value, so the handle overload for that event's own subtype
        // is called.
        when (value) {
            is QuestionEvent.Question -> viewModel.handle(value)
            is QuestionEvent.Reset -> viewModel.handle(value)
        }
    }
}
