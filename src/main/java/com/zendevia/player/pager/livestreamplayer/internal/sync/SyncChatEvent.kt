package com.zendevia.player.pager.livestreamplayer.internal.sync

/**
 * Generic wrapper for a chat event that needs synchronization.
 *
 * @param E the type of the entity being synchronized
 */
internal data class SyncChatEvent<E>(
    val id: String,
    override val timestamp: SyncTimestamp,
    override val eventType: SyncEventType,
    val entity: E,
) : SyncableEvent
