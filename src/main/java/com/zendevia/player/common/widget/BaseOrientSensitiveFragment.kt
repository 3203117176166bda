package com.zendevia.player.common.widget

import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import androidx.lifecycle.lifecycleScope
import com.zendevia.common.di.initializationSkipped
import com.zendevia.di.android.ScopeAwareFragment
import com.zendevia.di.scope.lazyInject
import com.zendevia.player.common.AudioStateObservable
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.share.ShareCurrentContentUseCase
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.widget.caption.SubtitleToggleView
import com.zendevia.player.common.widget.subtitle.SubtitleHelper
import com.zendevia.player.common.widget.subtitle.SubtitleView
import com.zendevia.shopping.view.ShoppingOverlay
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.launch

/**
 * Base of every player page. It holds what all pages share from the page's scope (embed instance,
 * PiP and audio state, subtitles, sharing), keeps the caption toggle and subtitle display in step
 * with the selected subtitle language, shows the PiP mute icon while the page plays muted in
 * picture-in-picture, and tells the page its shape: [onOrientationChanged] after the first layout,
 * on every configuration change and whenever the pager reports a new aspect ratio.
 */
abstract class BaseOrientSensitiveFragment : ScopeAwareFragment() {

    val embedInstanceId: String by lazyInject("embedInstanceId")
    val pipObservable: PipObservable by lazyInject()
    val audioStateObservable: AudioStateObservable by lazyInject()
    internal val subtitleHelper: SubtitleHelper by lazyInject()
    internal val shareUseCase: ShareCurrentContentUseCase by lazyInject()
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider by lazyInject()

    /** Where the page shows subtitles, if it does. */
    open val subtitleView: SubtitleView? = null

    /** The caption on/off toggle, if the page has one. */
    internal open val subtitleToggleView: SubtitleToggleView? = null

    open val shareButtonView: ImageView? = null

    /** The shopping overlay to hide when this page's embed enters picture-in-picture, if any. */
    open val shoppingOverlayForPip: ShoppingOverlay? = null

    /** The mute icon shown over the video in picture-in-picture. */
    abstract val mutePipView: ImageView

    val isInCompactStoryBlockView: Boolean
        get() = storyBlockCompactStateProvider.isInCompactStoryBlockView()

    /** Whether the previous/next arrows may be shown at all (the layout manager decides which). */
    open val isArrowButtonVisible: Boolean
        get() = true

    /** When set, a video whose shape differs from the screen's keeps its resize mode. */
    open val ignoreContentRatioMismatch: Boolean
        get() = false

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (initializationSkipped) return
        subtitleToggleView?.let { toggle ->
            viewLifecycleOwner.lifecycleScope.launch {
                subtitleHelper.subtitleStateFlow.collect(SubtitleStateCollector(toggle, this@BaseOrientSensitiveFragment))
            }
        }
        shoppingOverlayForPip?.let { overlay ->
            viewLifecycleOwner.lifecycleScope.launch {
                pipObservable.isInPipModeStateFlow.collect { hideOverlayOnPipExit(overlay, it) }
            }
        }
        view.doOnNextLayoutWithAspectRatio { aspectRatio, width, height ->
            if (isAdded) onOrientationChanged(aspectRatio < 1f, width, height)
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        view?.doOnNextLayoutWithAspectRatio { aspectRatio, width, height ->
            if (isAdded) onOrientationChanged(aspectRatio < 1f, width, height)
        }
    }

    /**
     * Shows [mutePipView] only while this page's embed is in picture-in-picture and muted.
     */
    fun setupPipMuteIconObserver() {
        viewLifecycleOwner.lifecycleScope.launch {
            pipObservable.isInPipModeStateFlow
                .combine(audioStateObservable.isMutedFlow) { isInPip, isMuted -> pipMuteState(isInPip, isMuted) }
                .collect { setMuteIconVisibility(mutePipView, it) }
        }
    }

    /**
     * Called by the pager when its size changes; width and height are 0 when only the ratio is
     * known.
     */
    fun onViewPagerAspectRatioChanged(aspectRatio: Float, width: Int = 0, height: Int = 0) {
        onOrientationChanged(aspectRatio < 1f, width, height)
    }

    open fun onOrientationChanged(isPortrait: Boolean, parentWidth: Int, parentHeight: Int) {
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        handleOnHiddenChanged(hidden)
    }

    open fun handleOnHiddenChanged(hidden: Boolean) {
    }
}
