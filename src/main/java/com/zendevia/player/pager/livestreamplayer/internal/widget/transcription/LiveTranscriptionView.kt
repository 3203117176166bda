/*
 * Shows live caption text and fades it out. Each non-blank setText makes the caption fully opaque
 * and then restarts one shared AnimatorSet. The set holds a single ValueAnimator that waits
 * FADE_OUT_ANIMATION_DELAY_MS before driving alpha from 1 down to 0. The set is built on the first
 * caption; reset cancels it and clears the text, and destroy detaches the fade listener and drops
 * the set.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerLiveTranscriptionBinding
import kotlin.jvm.JvmOverloads

internal class LiveTranscriptionView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {
    private val binding =
        FwLivestreamPlayerLiveTranscriptionBinding.inflate(LayoutInflater.from(context), this, true)

    private var animatorSet: AnimatorSet? = null

    // Fades the caption out as the animated value goes from 0 to 1
    private val fadeOutAnimatorUpdater = ValueAnimator.AnimatorUpdateListener { animation ->
        val valueAnimated = animation.animatedValue as Float
        binding.liveCaption.alpha = 1 - valueAnimated
    }

    private var fadeOutAnimator: ValueAnimator? = null

    /**
     * Later calls cancel the running fade first, so each new caption restarts the full 3000 ms
     * hold. For example, text arriving 2 s after the last one stays visible for another 3 s.
     */
    private fun textAnimation() {
        if (animatorSet == null) {
            animatorSet = setupAnimatorSet()
        } else {
            animatorSet?.cancel()
        }

        animatorSet?.start()
    }

    private fun setupAnimatorSet(): AnimatorSet = AnimatorSet().apply {
        // The set's duration is applied to its child animator, so the fade lasts the platform
        // medium animation time after the child's own start delay.
        duration = resources.getInteger(android.R.integer.config_mediumAnimTime).toLong()

        fadeOutAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
            startDelay = FADE_OUT_ANIMATION_DELAY_MS
            addUpdateListener(fadeOutAnimatorUpdater)
        }

        play(fadeOutAnimator)
    }

    fun setText(string: String) {
        if (!string.isBlank()) {
            binding.liveCaption.alpha = 1f
            binding.liveCaption.text = string
            textAnimation()
        }
    }

    /**
     * Since the set is nulled, a later setText builds a fresh set and fade animator with the
     * listener attached again.
     */
    fun destroy() {
        fadeOutAnimator?.removeAllUpdateListeners()
        animatorSet = null
    }

    /** Clears the caption shown now, e.g. when live captions stop being available. */
    fun reset() {
        animatorSet?.cancel()
        binding.liveCaption.text = ""
    }

    fun setVisibliity(isVisible: Boolean) {
        binding.liveCaption.visibility = if (isVisible) View.VISIBLE else View.GONE
    }

    companion object {
        private const val FADE_OUT_ANIMATION_DELAY_MS = 3000L
    }
}
