package com.zendevia.network.http

/**
 * The base address that relative endpoints ("/api/...") are resolved against. It comes from a
 * setting, never from the code: the Java system property [PROPERTY], else the environment
 * variable [ENVIRONMENT_VARIABLE]. Runs and tests set it to the backend they talk to.
 */
object ApiBaseUrl {
    const val PROPERTY = "zendevia.api.baseUrl"
    const val ENVIRONMENT_VARIABLE = "ZENDEVIA_API_BASE_URL"

    /** The configured base address, or null when none is set. */
    fun get(): String? =
        System.getProperty(PROPERTY)?.takeIf { it.isNotBlank() }
            ?: System.getenv(ENVIRONMENT_VARIABLE)?.takeIf { it.isNotBlank() }

    /**
     * [endpoint] as an absolute address: returned as it is when it has a scheme, otherwise
     * appended to [base] (one slash between them; a path prefix of [base] is kept).
     */
    fun resolve(endpoint: String, base: String?): String {
        if (endpoint.startsWith("http://") || endpoint.startsWith("https://")) return endpoint
        requireNotNull(base) { "No base address for \"$endpoint\": set -D$PROPERTY or $ENVIRONMENT_VARIABLE" }
        return base.trimEnd('/') + "/" + endpoint.trimStart('/')
    }
}
