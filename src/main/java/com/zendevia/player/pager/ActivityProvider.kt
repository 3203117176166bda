/*
 * Hands back the Activity given at construction on every call and never reads the parameters.
 */
package com.zendevia.player.pager

import android.app.Activity
import com.zendevia.di.common.ParametersHolder

internal class ActivityProvider(private val activity: Activity) : (ParametersHolder) -> Activity {
    override fun invoke(params: ParametersHolder): Activity {
        return activity
    }
}
