/*
 * Defines a DI scope that hands out a ViewModelProvider.Factory for CloseViewModel, registered
 * under a key built from CloseViewModel's class. The factory object is made on the first build
 * call and kept in a field. The view model's dependencies are only resolved with provide() when
 * the factory's create runs, not when build runs.
 */
package com.zendevia.player.common.widget.enhance

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope

/**
 * This is a getter, so every read assembles a new scope with its own TypeFactory, and that
 * factory's cached field starts out null.
 */
val closeFeatureScope: DiScope
    get() = scope {
        module {
            // The view model factory is built once and then reused on every later build call
            factories[createKey("", CloseViewModel::class.java)] = object : TypeFactory<ViewModelProvider.Factory> {
                private var factory: ViewModelProvider.Factory? = null

                override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                    factory?.let { return it }
                    val created = object : ViewModelProvider.Factory {
                        @Suppress("UNCHECKED_CAST")
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            // PlayerUiOption is resolved once here, and three constructor
                            // arguments come from its close and PiP button settings.
                            val option = provide<PlayerUiOption>()
                            return CloseViewModel(
                                pipObservable = provide(),
                                storyBlockCompactStateProvider = provide(),
                                closeIcon = option.closeButtonOption.icon,
                                pipIcon = option.pipButtonOption.icon,
                                showCloseWhenPipEnable = option.closeButtonOption.shouldShowWhenPiPEnabled,
                            ) as T
                        }
                    }
                    factory = created
                    return created
                }
            }
        }
    }
