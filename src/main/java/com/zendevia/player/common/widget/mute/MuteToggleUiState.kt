/*
 * Holds optional custom mute and unmute icons for the mute toggle.
 */
package com.zendevia.player.common.widget.mute

import com.zendevia.common.widget.WidgetImage

class MuteToggleUiState(
    val muteIcon: WidgetImage? = null,
    val unmuteIcon: WidgetImage? = null,
)
