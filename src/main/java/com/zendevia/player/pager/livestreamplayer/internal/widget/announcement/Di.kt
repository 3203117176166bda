/*
 * Registers, in the feature-scoped module, a factory stored under AnnouncementViewModel's key that
 * returns a ViewModelProvider.Factory. That factory builds AnnouncementViewModel with an
 * AnnouncementRepository looked up from the same module when each view model is created.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.module.module
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.domain.AnnouncementRepository
import com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation.AnnouncementViewModel

@Suppress("UNCHECKED_CAST")
internal val announcementFeatureScopedModule = module {
    factories[createKey("", AnnouncementViewModel::class.java)] =
        object : TypeFactory<ViewModelProvider.Factory> {

            // The view model factory is built once and reused afterwards.
            private var factory: ViewModelProvider.Factory? = null

            override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                // Later calls return the first factory built, and paramsHolder is never read on
                // any call.
                factory?.let { return it }
                val viewModelFactory = object : ViewModelProvider.Factory {
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // The repository is looked up on each create call rather than when the
                        // factory is built, so every new view model queries the module again.
                        return AnnouncementViewModel(
                            announcementRepository = this@module.provide(
                                createKey("", AnnouncementRepository::class.java),
                                ParametersHolder()
                            ) as AnnouncementRepository,
                        ) as T
                    }
                }
                factory = viewModelFactory
                return viewModelFactory
            }
        }
}
