/*
 * Keeps two sets of giveaway ids in memory, one answered and one wined, and mirrors each set to
 * key-value storage as a comma-joined string. The constructor loads both sets once. After that,
 * the query methods read only memory. Each store method adds the id and then rewrites the whole
 * set under its key.
 */
package com.zendevia.player.common.widget.giveaway.data.datastore

import com.zendevia.storage.KeyValueStorage

internal class GiveawayAnsweredDataStore(
    private val storage: KeyValueStorage
) {

    companion object {
        private const val GIVEAWAY_ANSWERED_IDS_KEY = "giveaway_answered_ids"
        private const val GIVEAWAY_WINED_IDS_KEY = "giveaway_wined_ids"
    }

    /**
     * mutableSetOf keeps insertion order, so the saved string lists ids in the order they were
     * added.
     */
    private val giveawayAnsweredIds = mutableSetOf<String>()
    private val giveawayWinedIds = mutableSetOf<String>()

    init {
        loadAnsweredGiveaways()?.let(giveawayAnsweredIds::addAll)
        loadWinedGiveaways()?.let(giveawayWinedIds::addAll)
    }

    /**
     * A missing or blank stored value gives null, which leaves the set empty; "a,b" loads as [a,
     * b].
     */
    private fun loadAnsweredGiveaways(): List<String>? {
        return storage.getString(GIVEAWAY_ANSWERED_IDS_KEY)
            ?.takeIf(String::isNotBlank)
            ?.split(",")
    }

    private fun loadWinedGiveaways(): List<String>? {
        return storage.getString(GIVEAWAY_WINED_IDS_KEY)
            ?.takeIf(String::isNotBlank)
            ?.split(",")
    }

    private fun storeAnsweredGiveaway(giveawayAnsweredIds: Set<String>) {
        storage.setValue(
            GIVEAWAY_ANSWERED_IDS_KEY,
            giveawayAnsweredIds.joinToString(",")
        )
    }

    private fun storeWinedGiveaway(giveawayWinedIds: Set<String>) {
        storage.setValue(
            GIVEAWAY_WINED_IDS_KEY,
            giveawayWinedIds.joinToString(",")
        )
    }

    fun isGiveawayAnswered(id: String): Boolean {
        return giveawayAnsweredIds.contains(id)
    }

    fun isGiveawayWined(id: String): Boolean {
        return giveawayWinedIds.contains(id)
    }

    /**
     * Storage is written again even when the id is already in the set.
     */
    fun storeGiveawayAnswered(id: String) {
        giveawayAnsweredIds.add(id)
        storeAnsweredGiveaway(giveawayAnsweredIds)
    }

    fun storeGiveawayWined(id: String) {
        giveawayWinedIds.add(id)
        storeWinedGiveaway(giveawayWinedIds)
    }
}
