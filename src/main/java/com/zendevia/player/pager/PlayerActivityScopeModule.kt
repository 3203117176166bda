/*
 * Registers the player activity's bindings into the DiModule it is invoked with: the given
 * activity, an IO-qualified coroutine scope, a share tracker and a view-model factory entry for
 * PlayerActivityViewModel. The audio state observable is registered only when isDeck is true, and
 * its provider receives the same module so it can resolve its own dependencies from it.
 */
package com.zendevia.player.pager

import android.app.Activity
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.tracking.ShareTracker
import com.zendevia.player.pager.internal.PlayerActivityViewModel
import kotlinx.coroutines.CoroutineScope

internal class PlayerActivityScopeModule(
    private val isDeck: Boolean,
    private val activity: Activity,
) : (DiModule) -> Unit {
    override fun invoke(module: DiModule) {
        module.singleProvide(Activity::class.java, provider = ActivityProvider(activity))
        module.singleProvide(
            CoroutineScope::class.java,
            qualifier = "COROUTINE_SCOPE_IO_QUALIFIER",
            provider = CoroutineScopeProvider
        )
        val key = createKey<PlayerActivityViewModel>()
        // Stored straight into module.factories under the view model's key, not through
        // singleProvide like the other bindings.
        module.factories[key] = PlayerActivityViewModelFactoryProvider(module = module)
        if (isDeck) {
            module.singleProvide(
                AudioStateObservable::class.java,
                provider = AudioStateObservableProvider(module)
            )
        }

        module.singleProvide(ShareTracker::class.java, provider = ShareTrackerProvider)
    }
}
