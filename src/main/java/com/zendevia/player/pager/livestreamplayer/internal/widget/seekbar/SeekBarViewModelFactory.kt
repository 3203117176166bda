/*
 * Creates a SeekBarViewModel for the lifecycle ViewModelProvider and takes its locale provider
 * from the DI module.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarViewModel

internal class SeekBarViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {

    /**
     * The modelClass is not inspected: a SeekBarViewModel is always built and returned through an
     * unchecked cast to T.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return SeekBarViewModel(
            localeProvider = module.provide(
                key = createKey<LocaleProvider>(),
                params = ParametersHolder()
            )
        ) as T
    }
}
