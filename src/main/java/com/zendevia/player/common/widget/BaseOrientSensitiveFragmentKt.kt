/*
 * Waits for a layout pass in which the view has a positive width and height, then reports its
 * width-to-height ratio and both sizes exactly once.
 */
@file:JvmName("BaseOrientSensitiveFragmentKt")

package com.zendevia.player.common.widget

import android.view.View
import android.view.ViewTreeObserver

fun View.doOnNextLayoutWithAspectRatio(callback: (aspectRatio: Float, width: Int, height: Int) -> Unit) {
	viewTreeObserver.addOnGlobalLayoutListener(
		object : ViewTreeObserver.OnGlobalLayoutListener {
			override fun onGlobalLayout() {
				// Layout passes with a zero size leave the listener attached, so it waits for a
				// later pass; for a 1080 by 1920 view the callback receives 0.5625.
				if (width > 0 && height > 0) {
					if (viewTreeObserver.isAlive) {
						viewTreeObserver.removeOnGlobalLayoutListener(this)
					}
					callback(width.toFloat() / height, width, height)
				}
			}
		}
	)
}
