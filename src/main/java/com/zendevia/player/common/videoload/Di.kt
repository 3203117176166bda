/*
 * Registers a DI module that builds one FeedLoadReporterImpl and exposes it both for reporting
 * feed loads and for registering listeners.
 */
package com.zendevia.player.common.videoload

import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule

/**
 * The getter builds a new module object each time this property is read.
 */
val feedLoadServiceScopedModule: DiModule
    get() = module {
        singleProvide<FeedLoadReporterImpl> {
            FeedLoadReporterImpl()
        }
        // Both interfaces resolve to the single FeedLoadReporterImpl instance
        singleProvide<FeedLoadReporter> {
            provide(createKey("", FeedLoadReporterImpl::class.java), ParametersHolder())
        }
        singleProvide<FeedLoadObservable> {
            provide(createKey("", FeedLoadReporterImpl::class.java), ParametersHolder())
        }
    }
