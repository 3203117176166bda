/*
 * Domain outcome of loading disabled entities: the id list on success, otherwise an optional
 * cause.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay.domain.entities

internal sealed interface LivestreamDisabledEntitiesResult {
    class Success(val disabledEntities: List<String>) : LivestreamDisabledEntitiesResult
    class Failed(val throwable: Throwable?) : LivestreamDisabledEntitiesResult
}
