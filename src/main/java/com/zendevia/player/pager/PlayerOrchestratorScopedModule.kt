/*
 * Registers five player types on a DiModule: the auto-play status observable, an analytics event
 * mapper, two analytics reporters and the player orchestrator. Each registration is a
 * singleProvide lambda that looks up its own dependencies from the same module through provide, so
 * types bound here feed one another: the mapper uses the auto-play observable, and the
 * orchestrator uses the mapper and the video analytics reporter. The host app reporter,
 * embedInstanceId, fullscreen state, story block, livestream factory and feed resource info are
 * not bound here and must already be available from the module. The orchestrator also reads the
 * module's scope id, so the module needs a scope before it is built.
 */
package com.zendevia.player.pager

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.datatracking.FeedResourceInfoProvider
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.fullscreen.FullscreenStateHolder
import com.zendevia.livestream.LivestreamPlayerFactory
import com.zendevia.player.common.PlayerOrchestrator
import com.zendevia.player.common.analytics.AnalyticsEventsMapper
import com.zendevia.player.common.analytics.VideoAnalystsReporter
import com.zendevia.player.common.analytics.VideoFinishedReporter
import com.zendevia.player.common.autoplay.AutoPlayStatusObservable
import com.zendevia.player.common.storyblock.StoryBlockObservable
import com.zendevia.player.lifecycle.PlaybackEventObserver

/**
 * Holds no state of its own; everything it does goes through the module passed to invoke.
 */
internal object PlayerOrchestratorScopedModule : (DiModule) -> Unit {
    /**
     * Bindings are keyed by class. Every nested lookup passes a new empty ParametersHolder, so
     * none of these types can receive caller parameters through their dependencies.
     */
    override fun invoke(module: DiModule) {
        // AutoPlayStatusObservable
        module.singleProvide(AutoPlayStatusObservable::class.java) {
            // Built when first requested. It resolves embedInstanceId, the auto-play flag,
            // fullscreen state and story block from module, so each must be bound. The flag is the
            // story block's auto-play option.
            AutoPlayStatusObservable(
                embedInstanceId = module.provide(
                    key =
                    createKey(
                        "embedInstanceId",
                        String::class.java
                    ), ParametersHolder()
                ),
                isAutoPlay = module.provide(
                    key =
                    createKey(
                        "STORY_BLOCK_ENABLE_AUTO_PLAY_QUALIFIER",
                        Boolean::class.javaObjectType
                    ), ParametersHolder()
                ),
                fullscreenStateHolder = module.provide(
                    key =
                    createKey<FullscreenStateHolder>(),
                    ParametersHolder()
                ),
                storyBlockObservable = module.provide(
                    key = createKey<StoryBlockObservable>(),
                    ParametersHolder()
                )
            )
        }

        // Resolves AutoPlayStatusObservable through the binding above and uses the same
        // embedInstanceId key, so both see one instance id.
        module.singleProvide(AnalyticsEventsMapper::class.java) {
            // Of its three dependencies, feedResourceInfoProvider is the one not bound in this
            // module and must come from elsewhere in module.
            AnalyticsEventsMapper(
                feedResourceInfoProvider = module.provide(
                    key = createKey<FeedResourceInfoProvider>(), ParametersHolder()
                ),
                embedInstanceId = module.provide(
                    key =
                    createKey(
                        "embedInstanceId",
                        String::class.java
                    ), ParametersHolder()
                ),
                autoPlayStatusObservable = module.provide(
                    key = createKey<AutoPlayStatusObservable>(),
                    ParametersHolder()
                ),
            )
        }

        // PlayerOrchestrator receives both this reporter and the raw HostAppAnalyticsReporter.
        module.singleProvide(VideoAnalystsReporter::class.java) {
            // Its only dependency is the host app reporter, so it can be built as soon as that
            // reporter is bound.
            VideoAnalystsReporter(
                hostAppAnalyticsReporter = module.provide(
                    key = createKey<HostAppAnalyticsReporter>(),
                    ParametersHolder()
                ),
            )
        }

        // Nothing in this module requests VideoFinishedReporter; it is not passed to
        // PlayerOrchestrator below.
        module.singleProvide(VideoFinishedReporter::class.java) {
            // Uses the same HostAppAnalyticsReporter key as VideoAnalystsReporter and the
            // orchestrator.
            VideoFinishedReporter(
                analyticsReporter = module.provide(
                    key = createKey<HostAppAnalyticsReporter>(),
                    ParametersHolder()
                ),
            )
        }

        // diScope is force-unwrapped, so requesting the orchestrator before module has a scope
        // throws. PlaybackEventObserver is optional through provideOrNull. Every other dependency
        // must be bound or provide fails.
        module.singleProvide(PlayerOrchestrator::class.java) {
            // Building it resolves the mapper, which resolves the auto-play observable, so that
            // observable's four keys must also be bound by the time the orchestrator is first
            // requested.
            PlayerOrchestrator(
                parentScopeId = module.diScope!!.scopeId,
                livestreamPlayerFactory = module.provide(
                    key = createKey<LivestreamPlayerFactory>(),
                    ParametersHolder()
                ),
                generalPlaybackEventObserver = module.provideOrNull(
                    key = createKey<PlaybackEventObserver>(),
                    ParametersHolder()
                ),
                hostAppAnalyticsReporter = module.provide(
                    key = createKey<HostAppAnalyticsReporter>(),
                    ParametersHolder()
                ),
                analyticsEventsMapper = module.provide(
                    key = createKey<AnalyticsEventsMapper>(),
                    ParametersHolder()
                ),
                videoAnalystsReporter = module.provide(
                    key = createKey<VideoAnalystsReporter>(),
                    ParametersHolder()
                )
            )
        }
    }
}
