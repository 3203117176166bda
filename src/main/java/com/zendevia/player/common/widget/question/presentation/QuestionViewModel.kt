package com.zendevia.player.common.widget.question.presentation

/**
 * The question of the V1 video page's `QuestionView`: the same flow as [QuestionViewModelV1],
 * bound by `questionFeatureScope()`.
 */
internal typealias QuestionViewModel = QuestionViewModelV1
