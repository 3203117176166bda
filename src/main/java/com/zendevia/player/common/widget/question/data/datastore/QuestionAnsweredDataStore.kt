/*
 * Tracks which question ids have been answered. The set is loaded once from KeyValueStorage at
 * construction, and the whole set is rewritten to the same key on each new answer.
 */
package com.zendevia.player.common.widget.question.data.datastore

import com.zendevia.storage.KeyValueStorage

internal class QuestionAnsweredDataStore(
    private val storage: KeyValueStorage
) {

    private val questionAnsweredIds = mutableSetOf<String>()

    init {
        loadQuestions()?.let {
            questionAnsweredIds.addAll(it)
        }
    }

    // Answered ids are persisted as a single comma-separated string.
    private fun loadQuestions(): List<String>? {
        return storage
            .getString(QUESTION_ANSWERED_IDS_KEY)
            .takeIf { it.isNotBlank() }
            ?.split(",")
    }

    private fun storeQuestions(questionAnsweredIds: Set<String>) {
        storage.setValue(
            key = QUESTION_ANSWERED_IDS_KEY,
            value = questionAnsweredIds.joinToString(",")
        )
    }

    fun isQuestionAnswered(id: String): Boolean {
        return questionAnsweredIds.contains(id)
    }

    fun storeQuestionAnswered(id: String) {
        // Re-adding an existing id leaves the set unchanged, but storage is still rewritten.
        questionAnsweredIds.add(id)
        storeQuestions(questionAnsweredIds)
    }

    companion object {
        private const val QUESTION_ANSWERED_IDS_KEY = "question_answered_ids"
    }
}
