/*
 * Keeps unlocked gateway ids in memory as a StateFlow, so collectors see every new unlock and
 * isUnlocked reads the latest list.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.gateway.data

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

/**
 * Cache of the ids of unlocked showroom gateways
 */
internal class ShowroomGatewayCache {

    private val _cacheStateFlow: MutableStateFlow<List<String>> = MutableStateFlow(listOf())
    val cacheStateFlow: StateFlow<List<String>> get() = _cacheStateFlow

    fun isUnlocked(id: String): Boolean {
        return cacheStateFlow.value.contains(id)
    }

    fun storeUnlocked(id: String) {
        // update retries on concurrent writes, so no id is lost; an id stored twice is appended
        // again.
        _cacheStateFlow.update { currentValue ->
            currentValue + id
        }
    }
}
