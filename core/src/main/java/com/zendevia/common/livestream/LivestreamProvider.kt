package com.zendevia.common.livestream

import java.io.Serializable

/**
 * The service that carries a livestream's video.
 */
enum class LivestreamProvider {
    AGORA,
    IVS,
}

data class LivestreamProviderInfo(
    val name: LivestreamProvider,
    val payload: MultihostLivestreamProviderPayload? = null,
) : Serializable

/**
 * Connection details of a stream with several hosts, as the backend sends them (key to value);
 * compared by value, so an unchanged payload is not a change.
 */
data class MultihostLivestreamProviderPayload(
    val values: Map<String, String> = emptyMap(),
) : Serializable

/**
 * One host currently on a multi-host stream.
 */
data class LivestreamStreamer(
    val uid: String,
    val username: String? = null,
) : Serializable
