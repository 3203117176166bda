/*
 * Implements ViewModelProvider.Factory for the username widget, so AndroidX can build an
 * UpdateUsernameViewModel whose UsernameRepository, UpdateUsernameUseCase and PipObservable are
 * resolved from the DI module under the empty name.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.username

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.UsernameRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.domain.usecase.UpdateUsernameUseCase
import com.zendevia.player.pager.livestreamplayer.internal.widget.username.presentation.UpdateUsernameViewModel

internal class UpdateUsernameViewModelFactory(
    private val paramsHolder: ParametersHolder,
    private val module: DiModule,
) : ViewModelProvider.Factory {
    /**
     * modelClass is never inspected, so the result is always an UpdateUsernameViewModel; the
     * unchecked cast to T is what the suppression covers, and a request for another class fails
     * only where the caller uses the result.
     */
    @Suppress("UNCHECKED_CAST")
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        // The constructor's paramsHolder is not used here; each dependency lookup gets its own
        // empty ParametersHolder instead.
        return UpdateUsernameViewModel(
            module.provide(
                createKey("", UsernameRepository::class.java),
                ParametersHolder()
            ) as UsernameRepository,
            module.provide(
                createKey("", UpdateUsernameUseCase::class.java),
                ParametersHolder()
            ) as UpdateUsernameUseCase,
            module.provide(
                createKey("", PipObservable::class.java),
                ParametersHolder()
            ) as PipObservable
        ) as T
    }
}
