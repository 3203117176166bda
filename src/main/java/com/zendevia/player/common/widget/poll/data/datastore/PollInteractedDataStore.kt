/*
 * Keeps, per poll id, the option the user chose, both in memory and in key-value storage as one
 * JSON document. The constructor loads the stored list once into an insertion-ordered set. Lookups
 * read only that set, and each new selection is added to it before the whole set is rewritten
 * under a single key.
 */
package com.zendevia.player.common.widget.poll.data.datastore

import com.google.gson.Gson
import com.zendevia.player.common.PlayerLogger
import com.zendevia.player.common.widget.poll.data.model.PollInteracted
import com.zendevia.player.common.widget.poll.data.model.PollsInteracted
import com.zendevia.storage.KeyValueStorage
import com.google.gson.JsonParseException

internal class PollInteractedDataStore(
    private val storage: KeyValueStorage,
    private val gson: Gson,
    private val logger: PlayerLogger
) {

    companion object {
        private const val POLLS_INTERACTED_KEY = "polls_interacted"
    }

    private val pollsInteracted: MutableSet<PollInteracted> = LinkedHashSet()

    init {
        loadPolls()?.let { pollsInteracted.addAll(it.polls) }
    }

    private fun loadPolls(): PollsInteracted? {
        val pollsInteractedStr = storage.getString(POLLS_INTERACTED_KEY)
        return if (pollsInteractedStr.isBlank()) {
            logger.d(message = "No stored polls interacted")
            null
        } else {
            try {
                gson.fromJson(pollsInteractedStr, PollsInteracted::class.java)
            } catch (exception: JsonParseException) {
                logger.e(message = "Error parsing stored polls interacted", throwable = exception)
                // Unparseable JSON is deleted, so later loads start empty instead of failing
                // again.
                storage.clearValue(POLLS_INTERACTED_KEY)
                null
            }
        }
    }

    private fun storePolls(pollsInteracted: Set<PollInteracted>) {
        val pollsInteractedJson = gson.toJson(PollsInteracted(pollsInteracted.toList()))
        storage.setValue(POLLS_INTERACTED_KEY, pollsInteractedJson)
    }

    fun getPollSelectedOption(id: String): String? {
        return pollsInteracted.find { it.id == id }?.selectedOption
    }

    fun storePollSelectedOption(id: String, selectedOption: String) {
        // Equality is by id only, so a second selection for a known poll leaves the first one in
        // place, yet storage is rewritten anyway.
        pollsInteracted.add(PollInteracted(id, selectedOption))
        storePolls(pollsInteracted)
    }

}
