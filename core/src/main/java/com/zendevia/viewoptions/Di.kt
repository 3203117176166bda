/*
 * Bridges ViewOptions into the DI graph in two ways. The scoped module registers singletons that
 * pull each value from the ViewOptions in scope. It uses small local helpers for the player and
 * story block groups, and one for Boolean flags keyed only by qualifier. Version options are bound
 * as functions, so each call reads the option again. The embed module instead fixes a handful of
 * values when it is built and keys each by class, qualifier and embed instance id, so several
 * embeds can hold different values under the same class and qualifier.
 */
package com.zendevia.viewoptions

import com.zendevia.common.PlayerMode
import com.zendevia.common.ad.AdBadgeOption
import com.zendevia.common.player.FeedCompleteAction
import com.zendevia.common.player.LivestreamCountDownOption
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.player.ShareButtonPosition
import com.zendevia.common.player.VideoPlayerVersion
import com.zendevia.di.Module
import com.zendevia.di.common.Key
import com.zendevia.di.common.TypeFactory
import com.zendevia.di.module.DiModule

/**
 * Binds the values of the [ViewOptions] bound in the same scope (or a parent) under the keys their
 * readers use. Each value is read from the view options when first looked up. A new module is
 * built each time a scope installs this one.
 */
val viewOptionsScopedModule: DiModule.() -> Unit = {
    fun DiModule.player(): PlayerOption = provide<ViewOptions>().playerOption
    fun DiModule.storyBlock(): StoryBlockOption = provide<ViewOptions>().storyBlockOption
    fun DiModule.flag(qualifier: String, read: DiModule.() -> Boolean) =
        singleProvide(Boolean::class.javaObjectType, qualifier) { read() }

    singleProvide<PlayerOption> { player() }
    singleProvide<AdBadgeOption> { provide<ViewOptions>().adBadgeOption }
    singleProvide<PlayerUiOption> { player().playerUiOption }
    singleProvide<PlayerMode> { player().playerMode }
    singleProvide<LogoConfig> { player().logoConfig }
    singleProvide<LivestreamCountDownOption> { player().livestreamCountDownOption }
    singleProvide<ScrollingOrientation>("PLAYER_SCROLLING_ORIENTATION_QUALIFIER") { player().scrollingOrientation }
    singleProvide<FeedCompleteAction>("PLAYER_FEED_COMPLETE_ACTION_QUALIFIER") { player().feedCompleteAction }
    singleProvide<ShareButtonPosition>("SHARE_BUTTON_POSITION_QUALIFIER") { player().shareButtonPosition }
    singleProvide<(suspend (String, VideoInfo) -> String?)?>("SHARE_URL_CALLBACK") { player().shareUrlCallback }
    singleProvide<() -> LivestreamPlayerVersion>("LIVESTREAM_PLAYER_VERSION_QUALIFIER") {
        { player().livestreamPlayerVersion }
    }
    singleProvide<() -> VideoPlayerVersion>("VIDEO_PLAYER_VERSION_QUALIFIER") {
        { player().videoPlayerVersion }
    }

    flag("AUTO_PLAY_ON_FEEDVIDW") { player().autoPlay }
    flag("AUTO_PLAY_ON_COMPLETE_QUALIFIER") { player().autoPlayOnComplete }
    flag("MUTE_ON_LAUNCH_QUALIFIER") { player().muteOnLaunch }
    flag("MUTE_BUTTON_VISIBILITY_QUALIFIER") { player().showMuteButton }
    flag("PLAY_PAUSE_BUTTON_IN_VIDEO_VISIBILITY_QUALIFIER") { player().showPlayPauseButton }
    flag("SHARE_BUTTON_VISIBILITY_QUALIFIER") { player().showShareButton }
    flag("PLAYER_SHOW_MORE_BUTTON") { player().showMoreButton }
    flag("PLAYER_SHOW_CAPTION") { player().playerUiOption.videoDetailsOption.showCaption }
    flag("PLAYER_SHOW_SUBTITLE_QUALIFIER") { player().showSubtitle }
    flag("PLAYER_SHOW_PRODUCT_CARD") { player().showProductCard }
    flag("PLAYER_ENABLE_ORIENTATION_QUALIFIER") { player().enableOrientation }
    flag("PLAYER_REVERSE_AUDIO_CONTROLS_QUALIFIER") { player().reverseAudioControls }
    flag("PLAYER_HIDE_TAP_TO_ENTER_LIVESTREAM_QUALIFIER") { player().hideTapToEnterLivestream }
    flag("SDK_HANDLE_CTA_BUTTON_CLICK_QUALIFIER") { provide<ViewOptions>().ctaOption.handleClickInSdk }
    flag("STORY_BLOCK_ENABLE_AUTO_PLAY_QUALIFIER") { storyBlock().enableAutoPlay }
    flag("STORY_BLOCK_ENABLE_AUTO_PAUSE_QUALIFIER") { storyBlock().enableAutoPause }
    flag("STORY_BLOCK_ENABLE_VERTICAL_SWIPE_PARAM") { storyBlock().enableVerticalSwipe }
    flag("MANUALLY_HANDLE_STORYBLOCK_APPEARANCE_QUALIFIER") { storyBlock().manuallyHandleAppearance }
    flag("STORY_BLOCK_IS_SHOW_FULL_SCREEN_ICON_QUALIFIER") { storyBlock().showFullScreenIcon }
    flag("STORY_BLOCK_IS_SMALL_SIZE_IN_COMPACT_QUALIFIER") { storyBlock().isSmallSizeInCompact }
}

/**
 * The values that views read per embed instance from the main graph
 * ([com.zendevia.di.mainFactories]), keyed by [embedInstanceId]; load it with
 * [com.zendevia.di.functions.loadModule] while the player of that embed is shown.
 */
fun ViewOptions.embedInstanceModule(embedInstanceId: String): Module {
    // Builds one map entry. The key joins the class, the qualifier and the embed instance id, and
    // the factory returns the value captured when this function ran rather than reading the
    // options at lookup. For example, value(flag, "IS_STORY_BLOCK", false) maps Key(Boolean,
    // "IS_STORY_BLOCK", id) to a factory returning false.
    fun <T> value(clazz: Class<T>, qualifier: String, value: T): Pair<Key, TypeFactory<*>> =
        Key(clazz, qualifier, embedInstanceId) to TypeFactory { value }

    // This is the boxed java.lang.Boolean class rather than the primitive one, matching the class
    // the scoped module's flag helper registers under.
    val flag = Boolean::class.javaObjectType
    // AdBadgeOption uses an empty qualifier. Both story block flags are fixed to false for every
    // embed, while the other three flags copy the player option.
    return Module(
        mapOf(
            value(AdBadgeOption::class.java, "", adBadgeOption),
            value(flag, "ENABLE_PIP_MODE_QUALIFIER", playerOption.enablePipMode),
            value(flag, "PLAY_PAUSE_BUTTON_VISIBILITY_QUALIFIER", playerOption.showPlayPauseButton),
            value(flag, "SHARE_BUTTON_VISIBILITY_QUALIFIER", playerOption.showShareButton),
            value(flag, "IS_STORY_BLOCK", false),
            value(flag, "IS_STORY_BLOCK_FULL_SCREEN", false),
        )
    )
}
