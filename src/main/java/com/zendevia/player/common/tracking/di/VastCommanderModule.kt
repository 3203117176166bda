/*
 * Declares two dependency modules: one wires tracking configuration, player dependencies and the
 * standard VAST commander factory, and the other wires tracking configuration and the auto-play
 * commander factory. Both modules build TrackingConfig from the same four provided arguments.
 */
package com.zendevia.player.common.tracking.di

import com.zendevia.di.functions.module
import com.zendevia.di.module.DiModule
import com.zendevia.player.common.tracking.AutoPlayVastCommanderFactory
import com.zendevia.player.common.tracking.AutoPlayVastCommanderFactoryImpl
import com.zendevia.player.common.tracking.PlayerDependencies
import com.zendevia.player.common.tracking.TrackingConfig
import com.zendevia.player.common.tracking.VastCommanderFactory
import com.zendevia.player.common.tracking.VastCommanderFactoryImpl

/**
 * Declared with a getter, so each read of this property calls module again and builds a new
 * DiModule rather than reusing one.
 */
val vastCommanderModule: DiModule
    get() = module {
        singleProvide<TrackingConfig> {
            TrackingConfig(
                eventTracker = provide(),
                hostAppAnalyticsReporter = provide(),
                eventFilterDataStore = provide(),
                analyticsEventsMapper = provide(),
            )
        }
        singleProvide<PlayerDependencies> {
            PlayerDependencies(
                playerIdRepository = provide(),
                autoPlayStatusObservable = provide(),
            )
        }
        // The factory is registered under its interface type, so consumers requesting
        // VastCommanderFactory receive VastCommanderFactoryImpl.
        singleProvide<VastCommanderFactory> {
            VastCommanderFactoryImpl(
                videoWatchTimer = provide(),
                tracking = provide(),
                player = provide(),
                timeHelper = provide(),
                shareTracker = provide(),
            )
        }
    }

val autoPlayVastCommanderModule: DiModule
    get() = module {
        // Same TrackingConfig recipe as in vastCommanderModule, so a change to its arguments
        // belongs in both modules.
        singleProvide<TrackingConfig> {
            TrackingConfig(
                eventTracker = provide(),
                hostAppAnalyticsReporter = provide(),
                eventFilterDataStore = provide(),
                analyticsEventsMapper = provide(),
            )
        }
        // Unlike the standard factory, this one takes only the tracking argument.
        singleProvide<AutoPlayVastCommanderFactory> {
            AutoPlayVastCommanderFactoryImpl(
                tracking = provide()
            )
        }
    }
