package com.zendevia.uikit.util

import android.app.Activity
import android.graphics.Rect
import android.view.View
import android.view.ViewTreeObserver

/**
 * Tells when the soft keyboard opens or closes in an activity: on each layout of the activity's
 * content, the keyboard counts as open when the visible part of the window is shorter than the
 * root view by more than a quarter of the root's height. Changes only are reported. [destroy]
 * stops observing.
 */
class KeyboardUtils {
    private var root: View? = null
    private var listener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var isOpen: Boolean? = null

    fun observerKeyboardStateChanges(activity: Activity, onChange: (isOpen: Boolean) -> Unit) {
        destroy()
        val content = activity.window?.decorView?.findViewById<View>(android.R.id.content) ?: return
        val layoutListener = ViewTreeObserver.OnGlobalLayoutListener {
            val visible = Rect()
            content.getWindowVisibleDisplayFrame(visible)
            val rootHeight = content.rootView.height
            if (rootHeight <= 0) return@OnGlobalLayoutListener
            val open = rootHeight - visible.bottom > rootHeight / KEYBOARD_MIN_FRACTION
            if (open != isOpen) {
                isOpen = open
                onChange(open)
            }
        }
        content.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        root = content
        listener = layoutListener
    }

    fun destroy() {
        val view = root
        val layoutListener = listener
        if (view != null && layoutListener != null) {
            view.viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        root = null
        listener = null
        isOpen = null
    }

    private companion object {
        const val KEYBOARD_MIN_FRACTION = 4
    }
}
