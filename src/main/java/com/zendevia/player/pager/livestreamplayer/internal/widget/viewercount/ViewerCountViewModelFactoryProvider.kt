/*
 * Builds one ViewModelProvider.Factory per provider instance and returns that same factory on
 * later build calls, ignoring the passed parameters. Each create call on the factory constructs a
 * new ViewerCountViewModel, resolving LocaleProvider and ViewerCountRepository from the module at
 * that moment.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.domain.ViewerCountRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.viewercount.presentation.ViewerCountViewModel

internal class ViewerCountViewModelFactoryProvider(private val module: DiModule) : TypeFactory<ViewModelProvider.Factory> {
    /**
     * Null until the first build call; after that it holds the factory returned by every later
     * call.
     */
    private var factory: ViewModelProvider.Factory? = null

    override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
        // Copying into a local lets the null check smart-cast, which Kotlin does not allow on a
        // mutable property.
        val localFactory = factory
        if (localFactory != null) {
            return localFactory
        }
        val newFactory = object : ViewModelProvider.Factory {
            @Suppress("UNCHECKED_CAST")
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                // modelClass is not inspected: any requested class gets a ViewerCountViewModel
                // cast to T, hence the suppressed unchecked-cast warning.
                return ViewerCountViewModel(
                    localeProvider = module.provide(
                        createKey("", LocaleProvider::class.java),
                        ParametersHolder()
                    ),
                    viewerCountRepository = module.provide(
                        createKey("", ViewerCountRepository::class.java),
                        ParametersHolder()
                    ),
                ) as T
            }
        }
        factory = newFactory
        return newFactory
    }
}
