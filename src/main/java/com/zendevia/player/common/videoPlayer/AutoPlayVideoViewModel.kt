/*
 * Decides whether a story block video should autoplay or resume, from the observable story block
 * state, the compact-view provider and two constructor flags. calculatePlayingState records, once
 * per cycle, whether the video was playing when paused, and resetCalculatedState opens the next
 * cycle, so they are meant to be called in that order around pause and resume.
 */
package com.zendevia.player.common.videoPlayer

import androidx.lifecycle.ViewModel
import com.zendevia.player.common.storyblock.StoryBlockCompactStateProvider
import com.zendevia.player.common.storyblock.StoryBlockObservable

internal abstract class AutoPlayVideoViewModel(
    private val storyBlockObservable: StoryBlockObservable,
    private val storyBlockCompactStateProvider: StoryBlockCompactStateProvider,
    private val enableAutoPlayInStoryBlock: Boolean,
    private val handleAppearanceManually: Boolean
) : ViewModel() {
    /**
     * Starts at the autoplay flag, so before any calculation a resume follows that flag.
     */
    var wasPlayingBeforeOnPause = enableAutoPlayInStoryBlock
    private var isCalculatedBefore = false

    fun shouldAutoPlayIfInStoryCompactMode(): Boolean {
        val shouldUseHandleAppearanceManuallyExperimentCondition =
            !handleAppearanceManually || storyBlockObservable.isManuallyHandleAppearanceBreak()
        // With handleAppearanceManually set, autoplay needs a manual appearance break; then either
        // the autoplay flag or a user-started play allows it, and PiP mode always blocks it. For
        // example, flag off, no manual handling and played by user gives true unless in PiP.
        return (shouldUseHandleAppearanceManuallyExperimentCondition && (enableAutoPlayInStoryBlock || storyBlockObservable.isPlayedByUser())) && !storyBlockObservable.isInPiPMode()
    }

    fun shouldResumeIfStoryBlock(): Boolean {
        return !storyBlockObservable.isInFullscreen() ||
            !storyBlockCompactStateProvider.isInCompactStoryBlockView()
    }

    fun isStoryBlockAndPIPOpened(): Boolean {
        return storyBlockObservable.isInFullscreen() &&
            storyBlockCompactStateProvider.isInCompactStoryBlockView()
    }

    // Stores the playing state once until resetCalculatedState() is called;
    // skipped while the story block is in fullscreen compact view
    fun calculatePlayingState(isCurrentFragmentVisible: Boolean, isPlaying: Boolean) {
        if (isCalculatedBefore || isStoryBlockAndPIPOpened()) {
            return
        }

        // A hidden fragment stores false even if the player was playing.
        wasPlayingBeforeOnPause = isCurrentFragmentVisible && isPlaying
        isCalculatedBefore = true
    }

    fun resetCalculatedState() {
        isCalculatedBefore = false
    }
}
