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

/**
 * The activity this view is shown in, found by unwrapping its context; null when there is none.
 */
val View.activity: Activity?
    @JvmName("activityOf")
    get() = context.findActivity()

fun View.getActivity(): Activity? = context.findActivity()

@JvmName("getActivityOf")
fun getActivity(view: View): Activity? = view.context.findActivity()

private fun Context.findActivity(): Activity? {
    var current: Context? = this
    while (current != null) {
        if (current is Activity) return current
        current = (current as? ContextWrapper)?.baseContext
    }
    return null
}

/**
 * Opens [url] outside the player, in whatever app handles it (usually the browser). Nothing
 * happens when no app can open it.
 */
fun Activity.openUrl(url: String) {
    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
    try {
        startActivity(intent)
    } catch (e: ActivityNotFoundException) {
        FWLogger.d("No app opens $url", tag = "openUrl")
    }
}

@JvmName("openUrlIn")
fun openUrl(activity: Activity, url: String) = activity.openUrl(url)

/**
 * True when TalkBack (touch exploration) is on; false for a null context.
 */
fun isTalkbackEnabled(context: Context?): Boolean {
    val manager = context?.getSystemService(Context.ACCESSIBILITY_SERVICE) as? AccessibilityManager
        ?: return false
    return manager.isEnabled && manager.isTouchExplorationEnabled
}

@JvmName("isTalkbackEnabledOn")
fun Context?.isTalkbackEnabled(): Boolean = isTalkbackEnabled(this)

val Context?.isTalkbackEnabled: Boolean
    @JvmName("talkbackEnabledOf")
    get() = isTalkbackEnabled(this)

fun Float.dpToPx(context: Context): Int =
    TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, this, context.resources.displayMetrics).roundToInt()

/**
 * Seconds to milliseconds, e.g. 30.0 gives 30000 and 1.5 gives 1500.
 */
fun Double.secondsToMillis(): Long = (this * 1000).roundToLong()

fun Activity.toggleKeepScreenOn(keepOn: Boolean) {
    if (keepOn) {
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    } else {
        window.clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
    }
}

/**
 * The array's objects in order, skipping entries that are not objects. Typed nullable so callers
 * can chain it after `optJSONArray`; never null itself.
 */
fun JSONArray.toList(): List<JSONObject>? = (0 until length()).mapNotNull { optJSONObject(it) }
