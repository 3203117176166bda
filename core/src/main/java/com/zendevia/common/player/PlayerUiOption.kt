package com.zendevia.common.player

import com.zendevia.common.widget.WidgetImage

/**
 * Icons and visibility of the player's buttons; a `null` icon keeps the bundled one.
 */
data class PlayerUiOption(
    val muteButtonOption: MuteButtonOption = MuteButtonOption(),
    val closeButtonOption: CloseButtonOption = CloseButtonOption(),
    val pipButtonOption: PipButtonOption = PipButtonOption(),
    val playbackButtonOption: PlaybackButtonOption = PlaybackButtonOption(),
    val videoDetailsOption: VideoDetailsOption = VideoDetailsOption(),
) {
    data class MuteButtonOption(
        val muteIcon: WidgetImage? = null,
        val unmuteIcon: WidgetImage? = null,
    )

    /**
     * [shouldShowWhenPiPEnabled]: whether the close button stays next to the PiP button.
     */
    data class CloseButtonOption(
        val icon: WidgetImage? = null,
        val shouldShowWhenPiPEnabled: Boolean = true,
    )

    data class PipButtonOption(
        val icon: WidgetImage? = null,
    )

    data class PlaybackButtonOption(
        val playIcon: WidgetImage? = null,
        val pauseIcon: WidgetImage? = null,
    )

    /**
     * The more (video details) button's icon, and whether the video's caption is shown.
     */
    data class VideoDetailsOption(
        val buttonIcon: WidgetImage? = null,
        val showCaption: Boolean = true,
    )
}
