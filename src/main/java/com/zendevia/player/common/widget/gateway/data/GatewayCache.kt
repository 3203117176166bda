/*
 * Keeps unlocked gateway ids in an in-memory list exposed as a read-only StateFlow, so observers
 * see each newly stored id.
 */
package com.zendevia.player.common.widget.gateway.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

internal class GatewayCache {

    /**
     * Unlocked ids are kept in memory only.
     */
    private val _cacheStateFlow = MutableStateFlow<List<String>>(emptyList())
    val cacheStateFlow: StateFlow<List<String>> = _cacheStateFlow

    fun isUnlocked(id: String): Boolean {
        return _cacheStateFlow.value.contains(id)
    }

    fun storeUnlocked(id: String) {
        // Appends without a duplicate check, and update retries the lambda if another write races
        // it.
        _cacheStateFlow.update { it + id }
    }
}
