/*
 * Adds Activity extensions for the player's system bars. One passes the chosen immersive mode to a
 * new SystemBarManager. The other makes the status and navigation bars transparent, and also the
 * navigation divider on P and later.
 */
package com.zendevia.player.pager.internal.display

import android.annotation.SuppressLint
import android.app.Activity
import android.graphics.Color
import android.os.Build

internal fun Activity.setSystemBarMode(mode: PlayerImmersiveModeOption) {
    val systemBarManager = SystemBarManager(this)
    systemBarManager.setSystemBarMode(mode)
}

/**
 * Lint is suppressed because navigationBarDividerColor is only set behind the P check below.
 */
@SuppressLint("NewApi")
internal fun Activity.setTransparentSystemBars() {
    window.statusBarColor = Color.TRANSPARENT
    window.navigationBarColor = Color.TRANSPARENT
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        window.navigationBarDividerColor = Color.TRANSPARENT
    }
}
