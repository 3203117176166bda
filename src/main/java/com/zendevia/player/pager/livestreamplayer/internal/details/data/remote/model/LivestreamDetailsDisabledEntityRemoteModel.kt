/*
 * Gson-deserialized record naming one disabled entity by its id and type strings, both read as
 * non-null.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model

import com.google.gson.annotations.SerializedName

internal data class LivestreamDetailsDisabledEntityRemoteModel(
    @SerializedName("entity_id")
    val entityId: String,
    @SerializedName("entity_type")
    val entityType: String
)
