/*
 * Remembers which giveaway ids were answered. The set is read once at construction from one
 * comma-joined string in key-value storage, and each new id rewrites that whole string. Lookups
 * use only the in-memory set.
 */
package com.zendevia.player.common.widget.triviagiveaway.data.datastore

import com.zendevia.storage.KeyValueStorage

internal class TriviaGiveawayAnsweredDataStore(
    private val storage: KeyValueStorage
) {
    private val giveawayAnsweredIds: MutableSet<String> = mutableSetOf()

    init {
        // load storage in while create
        loadAnsweredGiveaways()?.let { giveawayAnsweredIds.addAll(it) }
    }

    /**
     * Blank stored text yields null, so the set starts empty rather than holding one empty id;
     * "a,b" yields [a, b].
     */
    private fun loadAnsweredGiveaways(): List<String>? {
        return storage.getString(GIVEAWAY_ANSWERED_IDS_KEY)
            .takeIf { it.isNotBlank() }
            ?.split(",")
    }

    private fun storeAnsweredGiveaway(giveawayAnsweredIds: Set<String>) {
        storage.setValue(
            key = GIVEAWAY_ANSWERED_IDS_KEY,
            value = giveawayAnsweredIds.joinToString(",")
        )
    }

    fun isGiveawayAnswered(id: String): Boolean {
        return giveawayAnsweredIds.contains(id)
    }

    /**
     * A duplicate id leaves the set unchanged, but storage is still rewritten with the same
     * contents.
     */
    fun storeGiveawayAnswered(id: String) {
        giveawayAnsweredIds.add(id)
        storeAnsweredGiveaway(giveawayAnsweredIds)
    }

    companion object {
        private const val GIVEAWAY_ANSWERED_IDS_KEY = "trivia_giveaway_answered_ids"
    }
}
