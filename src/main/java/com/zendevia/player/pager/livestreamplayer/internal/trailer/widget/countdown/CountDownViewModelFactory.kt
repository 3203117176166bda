/*
 * Builds a CountDownViewModel for ViewModelProvider. It takes the goal time from the held
 * parameters, and gets TimeHelper and LocaleProvider from the module, each with fresh empty
 * parameters.
 */
package com.zendevia.player.pager.livestreamplayer.internal.trailer.widget.countdown

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule

internal class CountDownViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // Long::class.javaObjectType is the boxed java.lang.Long class, which matches the nullable
        // Long result.
        val startTimeMillis: Long? = paramsHolder.getOrNull(Long::class.javaObjectType, "")
        if (startTimeMillis != null) {
            return CountDownViewModel(
                goalDateTime = startTimeMillis,
                timeHelper = module.provide(createKey("", TimeHelper::class.java), ParametersHolder()),
                localeProvider = module.provide(createKey("", LocaleProvider::class.java), ParametersHolder())
            ) as T
        } else {
            // Without a start time no view model is built, so create fails here instead of
            // counting down to some default value.
            throw IllegalStateException("No value found for type ${Long::class.javaObjectType}")
        }
    }
}
