/*
 * Unlocks gateways by checking the shared cache first, then asking the remote service to validate
 * the password, and mapping its result onto the domain result type. Successful ids are recorded in
 * the cache, whose flow is re-exposed here.
 */
package com.zendevia.player.common.widget.gateway.data

import com.zendevia.player.common.widget.gateway.domain.GatewayRepository
import com.zendevia.player.common.widget.gateway.domain.model.GatewayUnlockResult
import kotlinx.coroutines.flow.StateFlow

internal class GatewayRepositoryImpl(
    private val cache: GatewayCache,
    private val remoteService: GatewayRemoteService,
) : GatewayRepository {

    override val unlockedIdsStateFlow: StateFlow<List<String>> = cache.cacheStateFlow

    override fun isUnlocked(id: String): Boolean = cache.isUnlocked(id)

    override suspend fun unlockGateway(
        id: String,
        password: String
    ): GatewayUnlockResult {

        // An id that is already cached returns Unlocked without a remote call, whatever password
        // is given.
        if (isUnlocked(id)) {
            return GatewayUnlockResult.Unlocked
        }

        return when (val result = remoteService.validatePassword(id, password)) {

            is GatewayRemoteService.GatewayUnlockResult.Success -> {
                // Only success writes to the cache, so a failed attempt leaves the id locked and
                // open to retry.
                cache.storeUnlocked(id)
                GatewayUnlockResult.Unlocked
            }

            is GatewayRemoteService.GatewayUnlockResult.Error.InvalidPassword,
            is GatewayRemoteService.GatewayUnlockResult.Error.Unauthorized -> {
                GatewayUnlockResult.Error.WrongPassword
            }

            is GatewayRemoteService.GatewayUnlockResult.Error.UnknownError -> {
                GatewayUnlockResult.Error.UnknownError(result.e)
            }
        }
    }
}
