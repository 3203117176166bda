package com.zendevia.player.pager.livestreamplayer.internal.widget.chat.presentation.messages

import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

private const val SNAPSHOT_DROP_THRESHOLD = 20000

/**
 * Class designed for keeping chat messages and thread-safe operations with it.
 */
class MessageSource {
    private val mutex = Mutex()
    private val internalList = ArrayList<ChatMessagesView.MessageItem>()
    private var cachedMessages: List<ChatMessagesView.MessageItem> = emptyList()

    /**
     * Updates the cached copy after changes in internalList.
     */
    private fun updateCache() {
        // A new list is built on every change, so a list already handed out through messages never
        // changes afterwards.
        cachedMessages = ArrayList(internalList)
    }

    /**
     * Exposes only a copy of the messages to the outside,
     * so external code can't modify internal state
     */
    val messages: List<ChatMessagesView.MessageItem>
        get() = cachedMessages

    /**
     * Appends a list of messages.
     * Deletes older messages that exceed SNAPSHOT_DROP_THRESHOLD
     */
    suspend fun appendMessageList(newList: List<ChatMessagesView.MessageItem>) {
        mutex.withLock {
            internalList += newList
            if (internalList.size > SNAPSHOT_DROP_THRESHOLD) {
                val dropCount = internalList.size - SNAPSHOT_DROP_THRESHOLD
                // Removes the oldest items from the front in one range clear. For example, 19990
                // held plus 15 appended gives 20005, so the first 5 go and the newest 20000 stay.
                internalList.subList(0, dropCount).clear()
            }
            updateCache()
        }
    }

    /**
     * Inserts a list of messages at the beginning of the list.
     * No size limit on explicit insertion
     */
    @Suppress("unused")
    suspend fun insertMessageList(newList: List<ChatMessagesView.MessageItem>) {
        mutex.withLock {
            internalList.addAll(0, newList)
            updateCache()
        }
    }

    /**
     * Removes all existing messages and adds a new list.
     */
    suspend fun clearAndAppend(newList: List<ChatMessagesView.MessageItem>) {
        mutex.withLock {
            internalList.clear()
            internalList.addAll(newList)
            updateCache()
        }
    }

    /**
     * Removes a message with the given ID.
     */
    suspend fun removeMessageById(id: String) {
        mutex.withLock {
            // Only the first item with a matching id is removed.
            val item = internalList.find { it.id == id }
            item?.let {
                internalList.remove(it)
            }
            updateCache()
        }
    }

    /**
     * Adds the message to the correct position based on elapsedTime.
     */
    suspend fun recoverMessage(message: ChatMessagesView.MessageItem) {
        mutex.withLock {
            // The comparison is strictly greater, so the message lands after existing items with
            // an equal elapsedTime. A result of -1 means no item is later, so it goes last.
            val idx = internalList.indexOfFirst { it.elapsedTime > message.elapsedTime }
            if (idx == -1) {
                internalList.add(message)
            } else {
                internalList.add(idx, message)
            }
            updateCache()
        }
    }
}
