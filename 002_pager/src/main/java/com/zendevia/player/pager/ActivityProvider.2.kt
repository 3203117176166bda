package com.zendevia.player.pager

import android.app.Activity
import com.zendevia.di.common.ParametersHolder

/**
 * Returns the same Activity on every call and ignores any parameters passed in.
 */
internal class ActivityProvider(private val activity: Activity) : (ParametersHolder) -> Activity {
    override operator fun invoke(it: ParametersHolder): Activity = activity
}
