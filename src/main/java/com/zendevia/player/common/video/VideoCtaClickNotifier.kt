package com.zendevia.player.common.video

/**
 * Common interface to notify owner of CTA click events.
 */
public fun interface VideoCtaClickNotifier {

    /**
     * Notifies owner that CTA has been clicked, passing the CTA info to its listener.
     */
    public fun onVideoCtaClick(videoCtaInfo: VideoCtaInfo): Boolean
}
