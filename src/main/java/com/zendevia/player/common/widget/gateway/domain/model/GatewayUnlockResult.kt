/*
 * Outcome of an unlock attempt: success, a wrong password, or an unexpected failure carrying its
 * throwable.
 */
package com.zendevia.player.common.widget.gateway.domain.model

internal sealed interface GatewayUnlockResult {

    object Unlocked : GatewayUnlockResult

    sealed interface Error : GatewayUnlockResult {

        object WrongPassword : Error

        data class UnknownError(val e: Throwable) : Error
    }
}
