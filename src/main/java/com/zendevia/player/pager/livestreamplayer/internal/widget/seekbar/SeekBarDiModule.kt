/*
 * Registers the caching seek bar factory in a DI module under the SeekBarViewModel key.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.seekbar

import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.widget.seekbar.presentation.SeekBarViewModel

internal object SeekBarDiModule : (DiModule) -> Unit {
    override fun invoke(module: DiModule) {
        // The factory is given this same module so it can resolve the view model's dependencies
        // from it later.
        module.factories[createKey<SeekBarViewModel>()] = CachedSeekBarViewModelFactory(
            module = module
        )
    }
}
