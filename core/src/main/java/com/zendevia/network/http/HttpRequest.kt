package com.zendevia.network.http

/**
 * One HTTP request. [endpoint] is an absolute address or a path relative to the API base address
 * (see [ApiBaseUrl]); [queryParameters] are appended to it, URL-encoded.
 */
class HttpRequest private constructor(
    val endpoint: String,
    val method: Method,
    val queryParameters: Map<String, String>,
    val headers: Map<String, String>,
    val body: String?,
    val useCache: Boolean,
) {
    enum class Method { GET, POST }

    class Builder(private val endpoint: String) {
        private var method = Method.GET
        private var queryParameters: Map<String, String> = emptyMap()
        private var headers: Map<String, String> = emptyMap()
        private var body: String? = null
        private var useCache = true

        fun method(method: Method) = apply { this.method = method }
        fun queryParameters(queryParameters: Map<String, String>) = apply { this.queryParameters = queryParameters.toMap() }
        fun headers(headers: Map<String, String>) = apply { this.headers = headers.toMap() }
        fun body(body: String) = apply { this.body = body }
        fun useCache(useCache: Boolean) = apply { this.useCache = useCache }
        fun build() = HttpRequest(endpoint, method, queryParameters, headers, body, useCache)
    }

    override fun toString(): String = "$method $endpoint$queryParameters"
}
