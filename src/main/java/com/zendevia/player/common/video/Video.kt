package com.zendevia.player.common.video

import com.zendevia.common.hydration.VideoHydration.OnVideoHydrationListener

/**
 * Common interface to control video-related options.
 */
public interface Video {

    /**
     * Sets the listener for hydrated data of a video.
     * @param listener Video hydration listener.
     */
    public fun setOnVideoHydrationListener(listener: OnVideoHydrationListener?)


    /**
     * Sets the listener for the question's terms and conditions click events.
     * @param listener Question terms and conditions click listener.
     */
    public fun setOnQuestionTermsAndConditionsClickListener(listener: OnQuestionTermsAndConditionsClickListener?)

    /**
     * Sets the listener for the video's CTA.
     * @param listener Video CTA click listener.
     */
    public fun setOnVideoCtaClickListener(listener: OnVideoCtaClickListener?)

    /**
     * Listener for onCtaClick.
     */
    public fun interface OnVideoCtaClickListener {

        /**
         * Called to onCtaClick.
         */
        public fun onVideoCtaClick(videoCtaInfo: VideoCtaInfo): Boolean
    }

    /**
     * Listener for onQuestionTermsAndConditionsClickListener with url to be opened by app.
     */
    public fun interface OnQuestionTermsAndConditionsClickListener {

        /**
         * Called to onQuestionTermAndConditionsClick.
         */
        public fun onQuestionTermsAndConditionsClick(title: String, url: String?)
    }

}
