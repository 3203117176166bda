/*
 * Builds the dependency scopes for three player entry points by passing module definitions to
 * scope { module(...) }. Every scope includes the same activity-bound app module (context,
 * storage, guest id, Gson, locale, clock, audio manager, logo flag), plus the share, poll,
 * question, video, feed-load and auto-play modules. The deep-link scope also pulls in a wide set
 * of service modules and its own activity module carrying the embed instance id and view options.
 * The exposed module values are getters, so each read builds a new DiModule from its definition.
 */
package com.zendevia.player.pager

import android.app.Activity
import android.content.Context
import com.google.gson.Gson
import com.zendevia.ads.adsServiceScopedModule
import com.zendevia.channelconn.lightChannelConnectorScopedModule
import com.zendevia.common.playerCoreScopedModule
import com.zendevia.common.locale.DefaultLocaleProvider
import com.zendevia.common.locale.LocaleProvider
import com.zendevia.cta.ctaFeatureModule
import com.zendevia.datatracking.dataTrackingServiceScopedModule
import com.zendevia.di.functions.module
import com.zendevia.di.functions.scope
import com.zendevia.di.module.DiModule
import com.zendevia.di.scope.DiScope
import com.zendevia.error.errorReportingServiceScopedModule
import com.zendevia.feed.feedServiceScopedModule
import com.zendevia.imageloading.firework.imageLoaderModule
import com.zendevia.livestream.livestreamPlayerScopedModule
import com.zendevia.player.common.GlobalAudioManager
import com.zendevia.player.common.playerCommonFeatureScopedModule
import com.zendevia.player.common.storyblock.storyBlockFeatureScopedModule
import com.zendevia.player.common.video.di.videoModule
import com.zendevia.player.common.videoload.feedLoadServiceScopedModule
import com.zendevia.player.common.tracking.di.autoPlayVastCommanderModule
import com.zendevia.player.common.widget.poll.getPollFeatureModule
import com.zendevia.player.common.widget.question.questionFeatureModule
import com.zendevia.player.pager.optionmenu.shareFeatureScopedModule
import com.zendevia.storage.KeyValueStorage
import com.zendevia.common.util.TimeHelper
import com.zendevia.viewoptions.ViewOptions
import com.zendevia.viewoptions.viewOptionsScopedModule
import java.util.UUID

/**
 * Qualifier under which the app module binds the logo flag as a Boolean; code resolving the flag
 * must use this same string.
 */
const val SHOW_FIREWORK_LOGO_QUALIFIER = "SHOW_FIREWORK_LOGO_QUALIFIER"

const val FIRST_NEXT_ITEMS_SIZE = 2

/**
 * A getter, not a stored val, so each read calls module(...) again and returns a new DiModule from
 * the same definition; the three values below work the same way.
 */
val playerPagerFeatureScopedModule: DiModule
    get() = module(PlayerPagerFeatureScopedModuleDefinition)

val playerPagerFeatureViewModelScopedModule: DiModule
    get() = module(PlayerPagerViewModelScopedModuleDefinition)

val feedViewDataScopedModule: DiModule
    get() = module(FeedViewDataScopedModule)

val playerOrchestratorScopedModule: DiModule
    get() = module(PlayerOrchestratorScopedModule)

/**
 * What the player's parts read from the app around them: the Context, the install's guest id
 * (kept in the player's storage), storage, Gson, the locale, the clock, the audio focus manager, and whether
 * the "powered by" logo shows.
 */
private fun playerActivityAppModule(activity: Activity): DiModule.() -> Unit = {
    singleProvide<Context> { activity }
    singleProvide { KeyValueStorage(activity) }
    singleProvide<String>("DEVICE_ID_QUALIFIER") {
        // Returns the id saved under DEVICE_ID_KEY; when that read gives an empty string, a random
        // UUID is generated, written back under the same key and returned, so later launches read
        // the saved id instead of making a new one.
        provide<KeyValueStorage>().run { getString(DEVICE_ID_KEY).ifEmpty { UUID.randomUUID().toString().also { setValue(DEVICE_ID_KEY, it) } } }
    }
    singleProvide { Gson() }
    singleProvide<LocaleProvider> { DefaultLocaleProvider() }
    factoryProvide { TimeHelper() }
    singleProvide { GlobalAudioManager(activity, provide<Boolean>("MUTE_ON_LAUNCH_QUALIFIER")) }
    singleProvide<Boolean>(SHOW_FIREWORK_LOGO_QUALIFIER) { true }
}

/**
 * Storage key for the persisted guest id; changing it means existing installs no longer find their
 * id and generate a new one.
 */
private const val DEVICE_ID_KEY = "DEVICE_ID"

/**
 * Story block scope: always passes isDeck = false and uses the pager view-model module rather than
 * the full pager feature module, without the service modules the deep-link scope adds.
 */
fun storyBlockPlayerActivityScope(
    activity: Activity
): DiScope = scope {
    module(playerCommonFeatureScopedModule())
    module(getPollFeatureModule())
    module(questionFeatureModule)
    module(videoModule)
    module(feedLoadServiceScopedModule)
    module(autoPlayVastCommanderModule)
    module(playerActivityAppModule(activity))
    module(PlayerActivityScopeModule(isDeck = false, activity = activity))
    module(playerPagerFeatureViewModelScopedModule)
    module(shareFeatureScopedModule)
}

/**
 * Same shared modules as the story block scope, but with the full pager feature module and the
 * caller's isDeck flag forwarded to PlayerActivityScopeModule.
 */
fun feedViewPlayerActivityScope(
    activity: Activity,
    isDeck: Boolean
): DiScope = scope {
    module(playerActivityAppModule(activity))
    module(PlayerActivityScopeModule(isDeck, activity))
    module(playerPagerFeatureScopedModule)
    module(shareFeatureScopedModule)
    module(playerCommonFeatureScopedModule())
    module(getPollFeatureModule())
    module(questionFeatureModule)
    module(videoModule)
    module(feedLoadServiceScopedModule)
    module(autoPlayVastCommanderModule)
}

/**
 * Deep-link scope: swaps PlayerActivityScopeModule for DeepLinkPlayerActivityModule, which takes
 * the embed instance id and view options, and adds image loading, orchestration, livestream, ads,
 * tracking, feed, error reporting and related service modules on top of the shared set.
 */
fun deepLinkPlayerActivityScope(
    activity: Activity,
    embedInstanceId: String,
    viewOptions: ViewOptions
): DiScope = scope {
    module(playerActivityAppModule(activity))
    module(DeepLinkPlayerActivityModule(activity, embedInstanceId, viewOptions))
    module(imageLoaderModule)
    module(feedViewDataScopedModule)
    module(viewOptionsScopedModule)
    module(playerOrchestratorScopedModule)
    module(livestreamPlayerScopedModule)
    module(playerCoreScopedModule)
    module(adsServiceScopedModule)
    module(dataTrackingServiceScopedModule)
    module(lightChannelConnectorScopedModule)
    module(feedServiceScopedModule)
    module(errorReportingServiceScopedModule)
    module(ctaFeatureModule)
    module(storyBlockFeatureScopedModule)
    module(playerPagerFeatureScopedModule)
    module(shareFeatureScopedModule)
    module(playerCommonFeatureScopedModule())
    module(getPollFeatureModule())
    module(questionFeatureModule)
    module(videoModule)
    module(feedLoadServiceScopedModule)
    module(autoPlayVastCommanderModule)
}
