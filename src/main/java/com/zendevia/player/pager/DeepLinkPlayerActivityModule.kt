/*
 * Registers into a DiModule the bindings the deep-link player activity needs: the activity, embed
 * id and view options passed in, an IO coroutine scope, tracking and layout values, audio state
 * and a cached view model factory. Bindings are keyed by type plus a qualifier string, so several
 * Strings or Booleans can sit side by side under different qualifiers. Many lambdas resolve other
 * keys from the same module, and one of them uses a key registered further down, so it relies on
 * running at lookup time rather than while invoke is still registering.
 */
package com.zendevia.player.pager

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.datatracking.AppContextType
import com.zendevia.datatracking.PlayerLayout
import com.zendevia.datatracking.Presentation
import com.zendevia.datatracking.internal.filters.EventFilterDataStore
import com.zendevia.datatracking.internal.utility.LivestreamDataProxy
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.common.createKey
import com.zendevia.di.module.DiModule
import com.zendevia.feed.FeedRepository
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.autoplay.AutoPlayStatusObservable
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.tracking.FWWidgetType
import com.zendevia.player.common.tracking.PlayerIdRepository
import com.zendevia.player.common.tracking.ShareTracker
import com.zendevia.player.pager.internal.PlayerActivityViewModel
import com.zendevia.viewoptions.ViewOptions
import kotlinx.coroutines.CoroutineScope

/**
 * Meant to be invoked with a module; the bindings for the three constructor values hand those
 * values back unchanged.
 */
internal class DeepLinkPlayerActivityModule(
    private val activity: Activity,
    private val embedInstanceId: String,
    private val viewOptions: ViewOptions
): (DiModule) -> Unit {

    override fun invoke(module: DiModule) {
        module.singleProvide(Activity::class.java, "") {
            activity
        }
        module.singleProvide(CoroutineScope::class.java, "COROUTINE_SCOPE_IO_QUALIFIER") {
            IoCoroutineScopeProvider(it)
        }
        module.singleProvide(String::class.java, "embedInstanceId") {
            embedInstanceId
        }
        module.singleProvide(ViewOptions::class.java, "") {
            viewOptions
        }
        module.singleProvide(EventFilterDataStore::class.java, "") {
            EventFilterDataStoreProvider(it)
        }
        // The view model factory is built once and then reused
        module.factories[createKey("", PlayerActivityViewModel::class.java)] =
            object : TypeFactory<ViewModelProvider.Factory> {
                // Cache shared by every build call on this TypeFactory; it is null until the first
                // build.
                private var factory: ViewModelProvider.Factory? = null

                override fun build(paramsHolder: ParametersHolder): ViewModelProvider.Factory {
                    factory?.let { return it }
                    val created = object : ViewModelProvider.Factory {
                        // modelClass is not read: whatever class is requested, a
                        // PlayerActivityViewModel is returned through an unchecked cast, so
                        // callers of this factory may only ask for that class.
                        override fun <T : ViewModel> create(modelClass: Class<T>): T {
                            // Dependencies are resolved from the module each time create runs, not
                            // when the factory is built, so they only need to be bound by the time
                            // a view model is made.
                            val feedRepository = module.provide(
                                createKey("", FeedRepository::class.java), ParametersHolder()
                            ) as FeedRepository
                            val analyticsReporter = module.provide(
                                createKey("", HostAppAnalyticsReporter::class.java), ParametersHolder()
                            ) as HostAppAnalyticsReporter
                            val pipObservable = module.provide(
                                createKey("", PipObservable::class.java), ParametersHolder()
                            ) as PipObservable
                            return PlayerActivityViewModel(
                                feedRepository,
                                analyticsReporter,
                                pipObservable
                            ) as T
                        }
                    }
                    // Stored before returning so that later builds take the early return above and
                    // reuse this instance.
                    factory = created
                    return created
                }
            }
        module.singleProvide(AudioStateObservable::class.java, "") {
            // A fresh provider is made on each run of this lambda and invoked at once with this
            // lookup's parameters.
            DeepLinkAudioStateObservableProvider(module)(it)
        }
        module.singleProvide(LivestreamDataProxy::class.java, "") {
            LivestreamDataProxyProvider(module)(it)
        }
        module.singleProvide(PlayerIdRepository::class.java, "") {
            // FWWidgetType is registered further down, so resolving it here depends on this lambda
            // running when PlayerIdRepository is looked up, not while invoke registers it.
            val widgetType = module.provide(
                createKey("", FWWidgetType::class.java), ParametersHolder()
            ) as FWWidgetType
            PlayerIdRepository(
                widgetType,
                module.provide(
                    createKey("", AutoPlayStatusObservable::class.java), ParametersHolder()
                ) as AutoPlayStatusObservable
            )
        }
        module.singleProvide(Presentation::class.java, "") {
            PresentationProvider(it)
        }
        module.singleProvide(PlayerLayout::class.java, "") {
            PlayerLayoutProvider(it)
        }
        module.singleProvide(AppContextType::class.java, "") {
            AppContextTypeProvider(it)
        }
        // Uses the boxed Boolean class with its own qualifier, so this and
        // IS_STORY_BLOCK_SCOPE_QUALIFIER are separate bindings of the same type.
        module.singleProvide(Boolean::class.javaObjectType, "VAST_AUTO_PLAY_QUALIFIER") {
            AlwaysTrueProvider(it)
        }
        module.singleProvide(ShareTracker::class.java, "") {
            ShareTrackerProvider(it)
        }
        module.singleProvide(FWWidgetType::class.java, "") {
            FWWidgetTypeProvider(it)
        }
        // A deep-linked player is no story block, and never in its compact state.
        module.singleProvide(Boolean::class.javaObjectType, "IS_STORY_BLOCK_SCOPE_QUALIFIER") { false }
        module.singleProvide(StoryBlockCompactStateProvider::class.java, "", StoryBlockCompactStateProviderFactory)
    }
}
