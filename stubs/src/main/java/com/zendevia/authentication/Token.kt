/*
 * STAND-IN for the sign-in service (see Authenticator): a guest bearer token made locally.
 */
package com.zendevia.authentication

class Token(
    val accessToken: String,
    val expiresAtMillis: Long,
    private val clock: () -> Long = System::currentTimeMillis,
) {
    fun isValid(): Boolean = accessToken.isNotBlank() && clock() < expiresAtMillis

    /** [extra] plus the Authorization header carrying this token. */
    fun buildHeaders(extra: Map<String, String>): Map<String, String> =
        extra + (AUTHORIZATION to "Bearer $accessToken")

    companion object {
        const val AUTHORIZATION = "Authorization"
    }
}
