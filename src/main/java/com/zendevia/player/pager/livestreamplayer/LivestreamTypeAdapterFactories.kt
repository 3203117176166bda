/*
 * Supplies the Gson type adapter factories that the DI module registers, one by one, on the Gson
 * it builds for LivestreamDetailsApi.
 */
package com.zendevia.player.pager.livestreamplayer

import com.zendevia.common.SealedTypeAdapterFactory
import com.google.gson.TypeAdapterFactory
import com.zendevia.player.pager.livestreamplayer.internal.details.data.remote.model.LivestreamDetailsInteractionRemoteModel

/**
 * Passed to SealedTypeAdapterFactory as typeFieldName for interaction models.
 */
private const val LIVESTREAM_DETAIL_INTERACTION_TYPE = "interaction_type"

/**
 * LivestreamDetailsInteractionRemoteModel.Unknown is given as defaultImplementation.
 */
val livestreamTypeAdapterFactories: List<TypeAdapterFactory> = listOf(
    SealedTypeAdapterFactory.of(
        classOfT = LivestreamDetailsInteractionRemoteModel::class,
        defaultImplementation = LivestreamDetailsInteractionRemoteModel.Unknown::class,
        typeFieldName = LIVESTREAM_DETAIL_INTERACTION_TYPE
    )
)
