/*
 * Keeps the video's CTA and question terms-and-conditions listeners, hands hydration listener
 * registration straight to the injected VideoHydration, and answers CTA click notifications by
 * asking the stored CTA listener whether it handled the click.
 */
package com.zendevia.player.common.video.internal

import com.zendevia.common.hydration.VideoHydration
import com.zendevia.common.hydration.VideoHydration.OnVideoHydrationListener
import com.zendevia.player.common.video.Video
import com.zendevia.player.common.video.VideoCtaClickNotifier
import com.zendevia.player.common.video.VideoCtaInfo

internal class VideoImpl(
    private val videoHydration: VideoHydration
) : Video, VideoCtaClickNotifier {
    internal var videoCtaClickListener: Video.OnVideoCtaClickListener? = null
    internal var questionTermsAndConditionsClickListener: Video.OnQuestionTermsAndConditionsClickListener? = null

    override fun setOnVideoCtaClickListener(listener: Video.OnVideoCtaClickListener?) {
        videoCtaClickListener = listener
    }

    override fun setOnQuestionTermsAndConditionsClickListener(listener: Video.OnQuestionTermsAndConditionsClickListener?) {
        questionTermsAndConditionsClickListener = listener
    }

    override fun setOnVideoHydrationListener(listener: OnVideoHydrationListener?) {
        videoHydration.setOnVideoHydrationListener(listener)
    }

    override fun onVideoCtaClick(info: VideoCtaInfo): Boolean {
        // With no CTA listener set, the click counts as not handled and false is returned.
        return videoCtaClickListener?.onVideoCtaClick(info) ?: false
    }
}
