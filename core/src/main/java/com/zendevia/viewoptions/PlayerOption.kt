package com.zendevia.viewoptions

import com.zendevia.common.PlayerMode
import com.zendevia.common.player.ActionButtonOption
import com.zendevia.common.player.FeedCompleteAction
import com.zendevia.common.player.LivestreamCountDownOption
import com.zendevia.common.player.LivestreamPlayerVersion
import com.zendevia.common.player.PlayerUiOption
import com.zendevia.common.player.ScrollingOrientation
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.player.ShareButtonPosition
import com.zendevia.common.player.VideoPlayerVersion

/**
 * How the full-screen player looks and behaves. [viewOptionsScopedModule] binds each value under
 * the key its readers look it up with.
 */
data class PlayerOption(
    val playerMode: PlayerMode = PlayerMode.FIT_MODE,
    val scrollingOrientation: ScrollingOrientation = ScrollingOrientation.VERTICAL,
    val feedCompleteAction: FeedCompleteAction = FeedCompleteAction.LOOP,
    val autoPlay: Boolean = true,
    val autoPlayOnComplete: Boolean = true,
    val muteOnLaunch: Boolean = false,
    val enableOrientation: Boolean = true,
    val enablePipMode: Boolean = true,
    val showMuteButton: Boolean = true,
    val showPlayPauseButton: Boolean = true,
    val showShareButton: Boolean = true,
    val shareButtonPosition: ShareButtonPosition = ShareButtonPosition.MORE_MENU,
    val shareUrlCallback: (suspend (String, VideoInfo) -> String?)? = null,
    val showMoreButton: Boolean = true,
    val showSubtitle: Boolean = true,
    val showProductCard: Boolean = true,
    val reverseAudioControls: Boolean = false,
    val hideTapToEnterLivestream: Boolean = false,
    val logoConfig: LogoConfig = LogoConfig.NoLogo,
    val actionButtonOption: ActionButtonOption? = null,
    val playerUiOption: PlayerUiOption = PlayerUiOption(),
    val livestreamCountDownOption: LivestreamCountDownOption = LivestreamCountDownOption(),
    val livestreamPlayerVersion: LivestreamPlayerVersion = LivestreamPlayerVersion.V2,
    val videoPlayerVersion: VideoPlayerVersion = VideoPlayerVersion.V2,
)
