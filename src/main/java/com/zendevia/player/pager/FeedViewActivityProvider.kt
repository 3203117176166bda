/*
 * Returns the activity given at construction on every call, whatever parameters are passed.
 */
package com.zendevia.player.pager

import android.app.Activity
import com.zendevia.di.common.ParametersHolder

internal class FeedViewActivityProvider(private val activity: Activity): (ParametersHolder) -> Activity {
    override fun invoke(params: ParametersHolder): Activity {
        return activity
    }
}
