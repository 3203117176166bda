/*
 * STAND-IN for the sign-in service behind com.zendevia.authentication: it signs nobody in and
 * hands out a guest token made here (no service is asked), renewed when it has expired. The
 * backend stand-in accepts any bearer token of this form.
 */
package com.zendevia.authentication

import java.util.UUID

class Authenticator(
    private val lifetimeMillis: Long = 60 * 60 * 1000L,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    private var token: Token? = null

    /** The current guest token, or a new one when there is none yet or it has expired. */
    @Synchronized
    fun getRefreshedToken(): Token {
        token?.takeIf { it.isValid() }?.let { return it }
        return Token("guest-" + UUID.randomUUID(), clock() + lifetimeMillis, clock).also { token = it }
    }
}
