/*
 * Turns a user's heart tap into one analytics report, tagged with the video info fixed at
 * construction.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.heart.domain.usecase

import com.zendevia.analyticsevents.HostAppAnalyticsReporter
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.analyticsevents.livestream.LivestreamAnalyticEvent.UserSentLike

internal class SendHeartUseCase(
    private val videoInfo: VideoInfo,
    private val hostAppAnalyticsReporter: HostAppAnalyticsReporter,
) {

    /**
     * The invoke operator lets callers call an instance like a function; each call sends one
     * report.
     */
    operator fun invoke() {
        hostAppAnalyticsReporter.report(UserSentLike(videoInfo))
    }
}
