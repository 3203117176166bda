package com.zendevia.analyticsevents.player

import com.zendevia.analyticsevents.AnalyticsEvent

/**
 * The full-screen player's window changed; [taskId] is the id of the player activity's task.
 */
sealed class PlayerActivityEvent : AnalyticsEvent {
    abstract val taskId: Int

    data class PiPPlayerEnterEvent(override val taskId: Int) : PlayerActivityEvent()
    data class PiPPlayerClosedEvent(override val taskId: Int) : PlayerActivityEvent()
    data class FullScreenPlayerClosedEvent(override val taskId: Int) : PlayerActivityEvent()
}
