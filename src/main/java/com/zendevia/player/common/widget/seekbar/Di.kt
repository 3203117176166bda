/*
 * Builds the DI scope for the seek bar feature and registers a factory under the empty-named
 * SeekBarViewModel key. That factory hands out a ViewModelProvider.Factory whose create call
 * resolves a LocaleProvider from this same scope and passes it into a new SeekBarViewModel.
 */
package com.zendevia.player.common.widget.seekbar

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarViewModel

fun getSeekBarFeatureScope(): DiScope = scope {
    module {
        factories[createKey("", SeekBarViewModel::class.java)] = object : TypeFactory<ViewModelProvider.Factory> {
            // The view model factory is built once and reused afterwards
            private var factory: ViewModelProvider.Factory? = null

            override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                // Later calls return the cached instance, so every caller shares one provider
                // factory.
                factory?.let { return it }

                val newFactory = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T {
                        // The requested modelClass is ignored: a SeekBarViewModel is always
                        // returned and cast to T, which is why the unchecked warning is
                        // suppressed.
                        return SeekBarViewModel(
                            provide(createKey("", LocaleProvider::class.java), ParametersHolder()) as LocaleProvider,
                        ) as T
                    }
                }
                factory = newFactory
                return newFactory
            }
        }
    }
}
