/*
 * Shows live captions for a livestream player in one text view inflated into this frame layout.
 * Once the view sits in a view tree with a lifecycle owner, init binds the view's DI scope and
 * starts a coroutine in that owner's lifecycle scope that passes each transcription string to
 * setText. A multihost controller supplies its own string state; any other player uses the
 * transcription view model, which is subscribed first. When the DI scope unbinds, destroy clears
 * the view model's transcription only if init ran and the view model path was taken.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.presentation

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.lazyViewModel
import com.zendevia.di.scope.DiScope
import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayer
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerLiveTranscriptionBinding
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.launch

internal class LiveTranscriptionViewV2 @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    companion object {
        private const val FADE_OUT_ANIMATION_DELAY_MS = 3000L
    }

    private val binding = FwLivestreamPlayerLiveTranscriptionBinding.inflate(
        LayoutInflater.from(context), this, true
    )

    override val view: View = this
    override val scope: DiScope = EmptyScope()

    internal val transcriptionViewModel by lazyViewModel<TranscriptionViewModel>()
    /**
     * Set only on the non-multihost path, so destroy never clears the view model for a multihost
     * player.
     */
    private var isViewModelUsed: Boolean = false
    private var isInitialized: Boolean = false

    private var fadeOutAnimator: ValueAnimator? = null
    private var animatorSet: AnimatorSet? = null

    private val fadeOutAnimatorUpdater = ValueAnimator.AnimatorUpdateListener {
        binding.liveCaption.alpha = 1 - (it.animatedValue as Float)
    }

    private fun observeUiState(lifecycleOwner: LifecycleOwner, livestreamPlayer: LivestreamPlayer) {
        lifecycleOwner.lifecycleScope.launch {
            // Multihost players provide transcription directly; otherwise the view model supplies it
            if (livestreamPlayer is LivestreamMultihostController) {
                // setText does not suspend, so collectLatest still shows every value it receives.
                livestreamPlayer.transcriptionStringState.collectLatest(::setText)
            } else {
                isViewModelUsed = true
                transcriptionViewModel.subscribe()
                transcriptionViewModel.currentTranscriptionFlow.collectLatest(::setText)
            }
        }
    }

    /**
     * Throws IllegalArgumentException before binding DI or setting any flag if the view has no
     * ViewTreeLifecycleOwner yet, for example before it is attached.
     */
    fun init(livestreamPlayer: LivestreamPlayer) {
        val currentViewLifecycleOwner = ViewTreeLifecycleOwner.get(this)
            ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()
        isInitialized = true
        observeUiState(currentViewLifecycleOwner, livestreamPlayer)
    }

    /**
     * Whitespace-only input counts as blank and clears the text without changing alpha; non-blank
     * text sets full opacity first, so a faded caption becomes visible again.
     */
    fun setText(string: String) {
        if (string.isNotBlank()) {
            binding.liveCaption.alpha = 1F
            binding.liveCaption.text = string
        } else {
            binding.liveCaption.text = ""
        }
    }

    fun destroy() {
        if (isInitialized && isViewModelUsed) {
            transcriptionViewModel.clearTranscription()
            // Only isInitialized is reset, so a second destroy without a new init does nothing.
            isInitialized = false
        }
    }

    override fun onScopeUnBinding() {
        super.onScopeUnBinding()
        destroy()
    }
}
