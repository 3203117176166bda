/*
 * Defines 200 ms timeline units and converts durations, seconds and message times into whole units
 * using truncating division. For example, 1.3 s becomes 1300 ms, which is unit 6.
 */
package com.zendevia.player.pager.livestreamplayer.internal.restream

import com.zendevia.player.pager.livestreamplayer.internal.widget.chat.domain.ChatMessage
import kotlin.time.Duration

internal const val TimelineUnit = 200L

internal val Duration.inWholeTimelineUnit: Long
    get() = inWholeMilliseconds / TimelineUnit

internal val Double.inWholeTimelineUnit: Long
    get() = times(1000).toLong().div(TimelineUnit)

/**
 * The Long is read as seconds, so 3 gives 3000 / 200 = 15.
 */
internal val Long.inWholeTimelineUnit: Long
    get() = times(1000).div(TimelineUnit)

internal val ChatMessage.elapsedTimeTimelineUnit: Long
    get() = elapsedTime.inWholeTimelineUnit
