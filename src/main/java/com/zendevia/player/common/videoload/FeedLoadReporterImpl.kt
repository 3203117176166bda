/*
 * Passes each reported feed video list to every registered listener, serving as both reporter and
 * observable. Listeners are kept in a concurrent set, so the same listener is stored only once.
 */
package com.zendevia.player.common.videoload

import android.util.Log
import com.zendevia.analyticsevents.VideoInfo
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class FeedLoadReporterImpl : FeedLoadReporter, FeedLoadObservable {

    /**
     * Because this set is backed by a concurrent map, its iteration never throws
     * ConcurrentModificationException. A listener added or removed during a report may or may not
     * be notified.
     */
    private val listeners = Collections.newSetFromMap(ConcurrentHashMap<OnFeedLoadListener, Boolean>())

    override fun report(videos: List<VideoInfo>) {
        for (listener in listeners) {
            // A failing listener must not stop the others from being notified
            try {
                listener.onFeedLoad(videos)
            } catch (e: Exception) {
                Log.e(TAG, "OnFeedLoadListener threw", e)
            }
        }
    }

    override fun addListener(listener: OnFeedLoadListener) {
        listeners.add(listener)
    }

    override fun removeListener(listener: OnFeedLoadListener) {
        listeners.remove(listener)
    }

    private companion object {
        const val TAG = "FeedLoadReporter"
    }
}
