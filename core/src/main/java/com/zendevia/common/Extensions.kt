package com.zendevia.common

import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.ContextWrapper
import android.content.Intent
import android.net.Uri
import android.util.TypedValue
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityManager
import org.json.JSONArray
import org.json.JSONObject
import kotlin.math.roundToInt
import kotlin.math.roundToLong

private const val MILLIS_IN_SECOND = 1000.0

/**
 * Density-independent pixels to whole screen pixels, e.g. 1f on a 2x screen gives 2.
 */
fun Float.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).roundToInt()

/**
 * Seconds to milliseconds, rounded to the nearest one: 30.0 gives 30000.
 */
fun Double.secondsToMillis(): Long = (this * MILLIS_IN_SECOND).roundToLong()

/**
 * The activity this view's context belongs to, walking up the context wrappers; `null` when the
 * view does not live in an activity.
 */
@JvmName("getActivityOfView")
fun View.getActivity(): Activity? = context.findActivity()

fun getActivity(view: View): Activity? = view.getActivity()

val View.activity: Activity?
    @JvmName("activityOfView")
    get() = getActivity()

private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    return null
}

/**
 * Opens [url] outside the player, in whatever app handles it (usually the browser). Does nothing
 * when no app can open it.
 */
@JvmName("openUrlFrom")
fun Activity.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        FWLogger.d("No app to open $url")
    }
}

fun openUrl(activity: Activity, url: String) = activity.openUrl(url)

/**
 * True when a screen reader (touch exploration, as TalkBack turns on) is running.
 */
@JvmName("isTalkbackEnabledIn")
fun Context?.isTalkbackEnabled(): Boolean {
    val manager = this?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        ?: return false
    return manager.isEnabled && manager.isTouchExplorationEnabled
}

fun isTalkbackEnabled(context: Context?): Boolean = context.isTalkbackEnabled()

val Context?.isTalkbackEnabled: Boolean
    @JvmName("talkbackEnabledIn")
    get() = isTalkbackEnabled()

/**
 * Keeps the screen on while [keepOn] is true, and lets it turn off again otherwise.
 */
fun Activity.toggleKeepScreenOn(keepOn: Boolean) {
    if (keepOn) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * The objects of this array, skipping elements that are not objects.
 */
fun JSONArray.toList(): List<JSONObject>? =
    (0 until length()).mapNotNull { index -> optJSONObject(index) }
