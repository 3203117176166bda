/*
 * Builds the dependency scope for a livestream shown after it ended. It binds the stream id, a
 * replay flag fixed to true, a logger tagged "Completed", a time helper and a view model factory.
 * The factory resolves its dependencies from the same module when a view model is created.
 */
package com.zendevia.player.pager.livestreamplayer.internal.completed

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.common.util.TimeHelper
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.pager.livestreamplayer.internal.log.LivestreamLogger

/**
 * Qualifier naming the Boolean replay binding, which this scope always binds to true.
 */
const val LIVESTREAM_IS_REPLAY_QUALIFIER = "LIVESTREAM_IS_REPLAY_QUALIFIER"

fun livestreamCompletedScope(streamableId: String): DiScope = scope {
    module {
        singleProvide<String>("feedElementId") { streamableId }
        singleProvide<Boolean>(LIVESTREAM_IS_REPLAY_QUALIFIER) { true }

        singleProvide<LivestreamLogger> { LivestreamLogger("Completed") }
        factoryProvide<TimeHelper> { TimeHelper() }

        // Kept because inside the anonymous objects below, this refers to the object, not the
        // module.
        val diModule: DiModule = this
        // The view model factory is created once and reused on later builds
        factories[createKey("", CompletedViewModel::class.java)] = object : TypeFactory<ViewModelProvider.Factory> {
            private var factory: ViewModelProvider.Factory? = null

            override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                factory?.let { return it }
                val created = object : ViewModelProvider.Factory {
                    @Suppress("UNCHECKED_CAST")
                    override fun <T : ViewModel> create(modelClass: Class<T>): T =
                        CompletedViewModel(
                            diModule.provide(
                                createKey("", StoryBlockCompactStateProvider::class.java),
                                ParametersHolder(),
                            ) as StoryBlockCompactStateProvider,
                            diModule.provide(
                                createKey("", StoryBlockObservable::class.java),
                                ParametersHolder(),
                            ) as StoryBlockObservable,
                        ) as T
                }
                factory = created
                return created
            }
        }
    }
}
