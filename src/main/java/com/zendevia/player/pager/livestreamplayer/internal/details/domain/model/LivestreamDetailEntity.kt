/*
 * Names one entity by id and a free-form type string; LivestreamDetail lists these as disabled.
 */
package com.zendevia.player.pager.livestreamplayer.internal.details.domain.model

internal data class LivestreamDetailEntity(
    val entityId: String,
    val entityType: String,
)
