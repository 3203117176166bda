/*
 * Shows live caption text and fades it out once captions stop arriving. Each non-blank setText
 * makes the caption opaque and restarts one shared AnimatorSet, whose animator waits three seconds
 * and then lowers alpha to 0. destroy detaches the fade listener.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.presentation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.TextView
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerLiveTranscriptionBinding
import kotlin.jvm.JvmOverloads

internal class LiveTranscriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    private val binding = FwLivestreamPlayerLiveTranscriptionBinding
        .inflate(LayoutInflater.from(context), this, true)

    private var animatorSet: AnimatorSet? = null
    /** Fades out the live caption after some seconds of no caption.*/
    private var fadeOutAnimator: ValueAnimator? = null
    /**
     * Maps animator progress onto opacity, so a value of 0.25 gives alpha 0.75.
     */
    private val fadeOutAnimatorUpdater = ValueAnimator.AnimatorUpdateListener {
        val animatedValue = it.animatedValue as Float
        binding.liveCaption.alpha = 1f - animatedValue
    }

    private fun textAnimation() {
        // The set is built on the first text; later calls cancel the pending fade so the delay
        // restarts from the newest text.
        if (animatorSet == null) {
            animatorSet = setupAnimatorSet()
        } else {
            animatorSet?.cancel()
        }
        animatorSet?.start()
    }

    private fun setupAnimatorSet(): AnimatorSet {
        return AnimatorSet().apply {
            // AnimatorSet applies this duration to its child, so the fade lasts the platform's
            // medium animation time.
            duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

            fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                startDelay = FADE_OUT_ANIMATION_DELAY_MS
                addUpdateListener(fadeOutAnimatorUpdater)
            }
            play(fadeOutAnimator)
        }
    }


    fun setText(string: String) {
        // Blank text is ignored, so any ongoing fade continues.
        if (string.isBlank().not()) {
            binding.liveCaption.alpha = 1f
            (binding.liveCaption as TextView).text = string
            textAnimation()
        }
    }

    fun destroy() {
        fadeOutAnimator?.removeAllUpdateListeners()
        // The next setText then builds a fresh set with the listener attached again.
        animatorSet = null
    }

    companion object {
        private const val FADE_OUT_ANIMATION_DELAY_MS = 3000L
    }
}
