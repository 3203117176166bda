package com.zendevia.common.player

import com.zendevia.common.Theme

/**
 * Look of the countdown shown on a livestream trailer before the stream starts.
 */
data class LivestreamCountDownOption(
    val isHidden: Boolean = false,
    val theme: Theme = Theme.DARK,
)
