/*
 * Shows a horizontally scrolling announcement banner driven by AnnouncementViewModel, which is
 * resolved lazily through the DI factory against the nearest ViewModelStoreOwner. init must run
 * after the view is attached, because it needs the view tree's LifecycleOwner. While STARTED, init
 * collects UI state (visibility and text) and animation actions. The actions rebuild, pause or
 * resume the single ObjectAnimator held in animator. onLayout also rebuilds that animator when
 * bounds change, and onDetachedFromWindow drops it.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation

import android.animation.ObjectAnimator
import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import androidx.core.view.isVisible
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewTreeLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.zendevia.di.android.EmptyScope
import com.zendevia.di.android.ViewScopeComponent
import com.zendevia.di.android.findNearestViewModelStoreOwner
import com.zendevia.di.android.summonFactory
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.di.scope.DiScope
import com.zendevia.player.pager.livestreamplayer.databinding.FwLivestreamPlayerViewAnnouncementBinding
import com.zendevia.player.pager.livestreamplayer.internal.live.widget.paused.presentation.ViewModelResolver
import com.zendevia.player.player.observable.PlayerPlaybackObservable
import kotlinx.coroutines.launch

internal class AnnouncementView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs), ViewScopeComponent {

    override val view: View = this

    override val scope: DiScope = EmptyScope()

    private val binding =
        FwLivestreamPlayerViewAnnouncementBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Resolved on first access, which happens inside init's collectors; it throws
     * IllegalArgumentException if no ViewModelStoreOwner is found up the tree.
     */
    private val viewModel: AnnouncementViewModel by SynchronizedLazyImpl({
        val key = createKey("", AnnouncementViewModel::class.java)
        val factory = summonFactory(key, ParametersHolder()) as ViewModelProvider.Factory
        val viewModelStoreOwner = findNearestViewModelStoreOwner()
            ?: throw IllegalArgumentException("Cannot find ViewModelStoreOwner")
        ViewModelResolver.resolve(
            this,
            key,
            ViewModelProvider(viewModelStoreOwner, factory),
            AnnouncementViewModel::class.java
        )
    })

    private var animator: ObjectAnimator? = null
    /**
     * Play position in milliseconds, captured by pauseAnimator and used by playAnimator to seek
     * back to the same spot after restarting.
     */
    private var animatorCurrentPlayTime = 0L

    @SuppressLint("ClickableViewAccessibility")
    fun init(playbackObservable: PlayerPlaybackObservable? = null) {
        val lifecycleOwner =
            ViewTreeLifecycleOwner.get(this) ?: throw IllegalArgumentException("Cannot find LifecycleOwner")
        bindDiToViewLifecycle()

        // Returning true consumes every touch on the container, so touches on the banner are not
        // passed on to the views behind it.
        binding.announcementContainer.setOnTouchListener { _, _ -> true }

        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiStateFlow.collect { uiState ->
                    binding.announcements.isVisible = uiState.isVisible
                    binding.lblAnnouncement1.text = uiState.text
                }
            }
        }

        lifecycleOwner.lifecycleScope.launch {
            lifecycleOwner.repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.uiActionFlow.collect { actionEvent ->
                    when (actionEvent) {
                        // Deferred with post so that setupAnimator runs later on the UI thread
                        // rather than inside the collector, giving the newly set text a chance to
                        // be measured before the label width is read.
                        AnnouncementUiAction.ResetAnimation -> binding.announcements.post { setupAnimator() }
                        AnnouncementUiAction.PlayAnimation -> playAnimator()
                        AnnouncementUiAction.PauseAnimation -> pauseAnimator()
                    }
                }
            }
        }

        // Without an observable, the collectors above still run, but the view model is given no
        // playback source.
        if (playbackObservable == null) return

        viewModel.setPlaybackObservable(playbackObservable)
    }

    // Scrolls the announcements endlessly across the screen, reversed for right-to-left layouts.
    private fun setupAnimator() {
        // The old animator is rewound and cancelled before it is replaced, so two animators never
        // drive translationX at once.
        animator?.apply {
            setCurrentPlayTime(0)
            cancel()
        }
        val screenWidth = context.resources.displayMetrics.widthPixels.toFloat()
        val announcementWidth = binding.lblAnnouncement1.width.toFloat()
        val (startX, endX) =
            when (resources.configuration.layoutDirection) {
                // RTL starts fully off the left edge at -width and ends at the screen's right
                // edge; LTR and any other direction run the opposite way.
                LAYOUT_DIRECTION_RTL -> Pair(-announcementWidth, screenWidth)
                LAYOUT_DIRECTION_LTR -> Pair(screenWidth, -announcementWidth)
                else -> Pair(screenWidth, -announcementWidth)
            }
        // Example: a 1080 px screen and a 420 px label give (1080 + 420) / 150 = 10, which becomes
        // 10000 ms per pass, so the speed is 150 px per second whatever the text length.
        val animationDurationPerMove = (screenWidth + announcementWidth) / ONE_UNIT_ANIMATION_PER_MILLIS
        animator = ObjectAnimator.ofFloat(binding.announcements, TRANSLATION_X, startX, endX).apply {
            duration = (animationDurationPerMove * MILLIS_IN_A_SEC).toLong()
            repeatCount = ObjectAnimator.INFINITE
            interpolator = LinearInterpolator()
            start()
        }
    }

    private fun pauseAnimator() {
        animator?.let {
            // When already paused, it returns early so the play time saved at the first pause is
            // not overwritten.
            if (it.isPaused) return
            it.pause()
            animatorCurrentPlayTime = it.currentPlayTime
        }
    }

    private fun playAnimator() {
        animator?.let {
            // Only a paused animator is resumed. cancel and start restart it, then the seek comes
            // after start so that start does not reset the position.
            if (!it.isPaused) return
            it.cancel()
            it.start()
            it.setCurrentPlayTime(animatorCurrentPlayTime)
        }
    }

    override fun onLayout(changed: Boolean, left: Int, top: Int, right: Int, bottom: Int) {
        super.onLayout(changed, left, top, right, bottom)
        // The animator is rebuilt only when this view's bounds change, such as on rotation, so
        // startX, endX and the duration use the new widths.
        if (changed) {
            setupAnimator()
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Clearing the field makes playAnimator and pauseAnimator no-ops until a layout change or
        // ResetAnimation builds a new animator.
        animator?.cancel()
        animator = null
    }

    companion object {
        const val ONE_UNIT_ANIMATION_PER_MILLIS = 150L
        const val MILLIS_IN_A_SEC = 1000L
    }
}
