package com.zendevia.player.pager.livestreamplayer.internal.live

import com.zendevia.player.common.widget.question.domain.model.QuestionEvent
import kotlinx.coroutines.flow.FlowCollector

internal class QuestionsCollector(
    private val model: LiveViewModel
) : FlowCollector<QuestionEvent> {
    override suspend fun emit(value: QuestionEvent) {
        // Reset restores the pinned question from the snapshot, or null when none is pinned. Pinned
        // stores its question; UnPinned clears it.
        model.highlightedQuestion = when (value) {
            is QuestionEvent.Question.Pinned -> value.question
            is QuestionEvent.Question.UnPinned -> null
            is QuestionEvent.Reset -> value.pinnedQuestion?.question
        }
    }
}
