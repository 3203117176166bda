package com.zendevia.livestream

import android.app.Activity
import android.content.Context
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule

/**
 * The [LivestreamPlayerFactory] of a player scope (the one PlayerOrchestratorScopedModule looks
 * up). Its players are built with the scope's Context (or Activity). Each read gives a new module.
 */
val livestreamPlayerScopedModule: DiModule
    get() = module {
        singleProvide<LivestreamPlayerFactory> {
            val context: Context = provideOrNull<Context>()
                ?: provideOrNull<Activity>()
                ?: error("No context to build livestream players with")
            DefaultLivestreamPlayerFactory(context)
        }
    }
