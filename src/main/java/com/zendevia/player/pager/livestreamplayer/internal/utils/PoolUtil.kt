/*
 * Keeps up to 200 LinkedLists in a thread-safe pool shared through one lazy instance, so callers
 * can reuse lists instead of allocating new ones.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import androidx.core.util.Pools

import java.util.LinkedList

/**
 * Use to avoid creating lots of lists during runtime
 */
class PoolUtil private constructor(){

    @JvmField
    var pool = Pools.SynchronizedPool<LinkedList<Any>>(200)

    companion object {
        val instance: PoolUtil by lazy {
            PoolUtil()
        }

        fun <T> acquireList(): LinkedList<T> {
            return instance.pool.acquire() as? LinkedList<T> ?: return LinkedList()
        }

        fun <T> releaseList(list: LinkedList<T>?) {
            list?.let {
                // Cleared before release so the next acquireList caller gets an empty list.
                it.clear()
                instance.pool.release(it as LinkedList<Any>)
            }
        }

    }
}
