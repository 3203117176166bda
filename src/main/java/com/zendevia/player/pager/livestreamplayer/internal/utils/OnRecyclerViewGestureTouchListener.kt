/*
 * Sends every touch event the RecyclerView offers for interception through a gesture detector. A
 * confirmed tap calls onSingleTap and scroll events may call onScrollUp. While vertical scroll is
 * disabled, scroll gestures are claimed by this listener.
 */
package com.zendevia.player.pager.livestreamplayer.internal.utils

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent

import androidx.core.view.GestureDetectorCompat
import androidx.recyclerview.widget.RecyclerView

abstract class OnRecyclerViewGestureTouchListener(context: Context) :
    RecyclerView.SimpleOnItemTouchListener() {

    private val gestureDetector = GestureDetectorCompat(
        context,
        RecyclerViewGestureListener()
    )
    private var enableScroll = true

    fun enableVerticalScroll(enable: Boolean) {
        enableScroll = enable
    }

    final override fun onInterceptTouchEvent(rv: RecyclerView, e: MotionEvent): Boolean =
        gestureDetector.onTouchEvent(e)

    abstract fun onSingleTap()

    abstract fun onScrollUp()

    inner class RecyclerViewGestureListener : GestureDetector.SimpleOnGestureListener() {

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float
        ): Boolean {
            // distanceY is the previous y minus the current y, so a negative value means the
            // pointer moved down since the last event.
            if (distanceY < 0) {
                onScrollUp()
            }
            // Returning true while scrolling is disabled makes onInterceptTouchEvent claim the
            // gesture, so the RecyclerView no longer handles it itself.
            return !enableScroll
        }

        override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
            onSingleTap()
            return true
        }
    }
}
