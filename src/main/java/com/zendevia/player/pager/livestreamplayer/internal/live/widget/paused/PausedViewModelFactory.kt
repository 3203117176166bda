/*
 * Supplies the paused widget's view model to the lifecycle ViewModelProvider, pulling its
 * repository from the DI module at the moment a view model is created.
 */
package com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.domain.PausedRepository
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.PausedViewModel

internal class PausedViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule
) : ViewModelProvider.Factory {

    /**
     * Returns a PausedViewModel whatever modelClass is passed; paramsHolder is stored but never
     * read, and module.provide is called again on every create call.
     */
    override fun <T : ViewModel> create(modelClass: Class<T>): T = PausedViewModel(
        module.provide<PausedRepository>(createKey("", PausedRepository::class.java), ParametersHolder())
    ) as T
}
