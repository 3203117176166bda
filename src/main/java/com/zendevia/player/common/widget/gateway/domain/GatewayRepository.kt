/*
 * Declares gateway unlock state: an observable list of unlocked ids, a synchronous check, and a
 * suspending password unlock.
 */
package com.zendevia.player.common.widget.gateway.domain

import com.zendevia.player.common.widget.gateway.domain.model.GatewayUnlockResult
import kotlinx.coroutines.flow.StateFlow

internal interface GatewayRepository {

    val unlockedIdsStateFlow: StateFlow<List<String>>

    fun isUnlocked(id: String): Boolean

    suspend fun unlockGateway(id: String, password: String): GatewayUnlockResult
}
