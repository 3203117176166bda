package com.zendevia.uikit.util.impressions

import android.graphics.Rect
import android.os.Handler
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView

/**
 * Reports the items of a list that users really saw: an item counts once it has been at least
 * [visibilityPercentageThreshold] percent visible for [durationMillis]. A check is scheduled with
 * [scheduleImpressionsCheckNoRepeat]: it notes the items visible enough now and, after the
 * duration, reports those still visible enough. Each item is reported once unless the tracker
 * was set up to report repeatedly.
 */
class RecyclerViewItemsImpressionsTracker(
    private val visibilityPercentageThreshold: Int = DEFAULT_VISIBILITY_PERCENTAGE,
    private val durationMillis: Long = DEFAULT_DURATION_MILLIS,
) {
    private val handler = Handler(Looper.getMainLooper())
    private var recyclerView: RecyclerView? = null
    private var itemAt: ((Int) -> Any?)? = null
    private var reportRepeatedly = false
    private var onImpression: ((Any) -> Unit)? = null
    private val reported = mutableSetOf<Any>()
    private var candidates: Set<Any> = emptySet()
    private val check = Runnable { reportStillVisible() }
    private var scheduleGeneration = 0

    /**
     * Sets up the tracker without scheduling a check. [itemAt] maps an adapter position to its
     * item (null: the position itself is the item); with [reportRepeatedly] an item is reported
     * by every check that finds it, else only the first time.
     */
    fun initWithOutSchedule(
        recyclerView: RecyclerView,
        itemAt: ((Int) -> Any?)?,
        reportRepeatedly: Boolean,
        onImpression: (Any) -> Unit,
    ) {
        this.recyclerView = recyclerView
        this.itemAt = itemAt
        this.reportRepeatedly = reportRepeatedly
        this.onImpression = onImpression
    }

    /**
     * Schedules one check (replacing a pending one).
     */
    fun scheduleImpressionsCheckNoRepeat() {
        handler.removeCallbacks(check)
        val list = recyclerView ?: return
        val generation = ++scheduleGeneration
        list.post {
            if (generation != scheduleGeneration) return@post
            candidates = visibleItems()
            if (candidates.isNotEmpty()) handler.postDelayed(check, durationMillis)
        }
    }

    fun cancelImpressionsCheck() {
        scheduleGeneration++
        handler.removeCallbacks(check)
        candidates = emptySet()
    }

    fun destroy() {
        cancelImpressionsCheck()
        recyclerView = null
        onImpression = null
        itemAt = null
        reported.clear()
    }

    private fun reportStillVisible() {
        val seen = visibleItems().intersect(candidates)
        candidates = emptySet()
        val callback = onImpression ?: return
        seen.forEach { item ->
            if (reportRepeatedly || reported.add(item)) callback(item)
        }
    }

    private fun visibleItems(): Set<Any> {
        val list = recyclerView ?: return emptySet()
        if (!list.isShown) return emptySet()
        val items = mutableSetOf<Any>()
        for (index in 0 until list.childCount) {
            val child = list.getChildAt(index)
            val position = list.getChildAdapterPosition(child)
            if (position == RecyclerView.NO_POSITION) continue
            val area = child.width.toLong() * child.height
            if (area <= 0) continue
            val visible = Rect()
            if (!child.getLocalVisibleRect(visible)) continue
            val percent = visible.width().toLong() * visible.height() * 100 / area
            if (percent >= visibilityPercentageThreshold) {
                items += itemAt?.invoke(position) ?: position
            }
        }
        return items
    }

    companion object {
        const val DEFAULT_VISIBILITY_PERCENTAGE = 50
        const val DEFAULT_DURATION_MILLIS = 1000L
    }
}
