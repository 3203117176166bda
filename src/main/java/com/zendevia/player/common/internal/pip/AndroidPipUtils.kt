/*
 * Answers two device questions about picture-in-picture: whether the system offers the feature,
 * and whether the per-app picture-in-picture permission is currently granted to this app.
 */
package com.zendevia.player.common.internal.pip

import android.app.AppOpsManager
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Build.VERSION_CODES
import android.os.Process

internal class AndroidPipUtils(
    private val context: Context
) {

    fun isPipSupported(): Boolean {
        // Below API 24 the answer is false without asking the package manager.
        return if (Build.VERSION.SDK_INT >= VERSION_CODES.N) {
            context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)
        } else {
            false
        }
    }

    @Suppress("DEPRECATION")
    fun isPipAllowedInSettings(): Boolean {
        if (Build.VERSION.SDK_INT >= VERSION_CODES.O) {
            val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager?
            val isInPictureInPictureMode = if (Build.VERSION.SDK_INT >= VERSION_CODES.Q) {
                appOpsManager?.unsafeCheckOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Process.myUid(), context.packageName
                )
            } else {
                appOpsManager?.checkOpNoThrow(
                    AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                    Process.myUid(), context.packageName
                )
            } == AppOpsManager.MODE_ALLOWED
            return isInPictureInPictureMode
        }
        return false
    }
}
