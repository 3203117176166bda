/*
 * Applies one of two full-screen window setups to the given activity, chosen by the
 * PlayerImmersiveModeOption passed to setSystemBarMode. Both paths hide the status and navigation
 * bars and let a swipe show them briefly. They differ in whether content stays inset from the bars
 * and in how it treats the display cutout. Each call rewrites these settings on the activity's
 * window.
 */
package com.zendevia.player.pager.internal.display

import android.app.Activity
import android.os.Build
import android.view.WindowManager
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.WindowInsetsControllerCompat

internal class SystemBarManager(private val activity: Activity) {

    fun setSystemBarMode(mode: PlayerImmersiveModeOption) {
        when (mode) {
            PlayerImmersiveModeOption.FULL_SCREEN -> setHideStatusBarWithPadding()
            PlayerImmersiveModeOption.FULL_SCREEN_IMMERSIVE -> setFullScreenImmersive()
        }
    }

    private fun setHideStatusBarWithPadding() {
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)?.apply {
            hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // Content keeps inset padding for the bar areas instead of drawing beneath them.
        WindowCompat.setDecorFitsSystemWindows(activity.window, true)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, content is kept out of the cutout area.
            activity.window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_NEVER
        }
    }

    private fun setFullScreenImmersive() {
        activity.setTransparentSystemBars()
        WindowCompat.getInsetsController(activity.window, activity.window.decorView)?.apply {
            hide(WindowInsetsCompat.Type.statusBars() or WindowInsetsCompat.Type.navigationBars())
            systemBarsBehavior = WindowInsetsControllerCompat.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE
        }
        // Content draws edge to edge behind the hidden bars.
        WindowCompat.setDecorFitsSystemWindows(activity.window, false)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            // From API 28, content may extend into cutouts on the short edges.
            activity.window.attributes.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
    }
}
