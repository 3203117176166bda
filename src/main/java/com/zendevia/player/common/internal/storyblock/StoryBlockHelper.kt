/*
 * Holds story block state for one embed: the story block flag, full-screen status as a state flow,
 * one-way flags for user playback and manual appearance handling, and the set of entered
 * livestream ids. PiP status is taken from the global PipObservable, which is looked up on first
 * use, and is filtered by this helper's embed id.
 */
package com.zendevia.player.common.internal.storyblock

import com.zendevia.di.GlobalDiScope
import com.zendevia.di.common.ParametersHolder
import com.zendevia.di.common.createKey
import com.zendevia.di.lazy.SynchronizedLazyImpl
import com.zendevia.player.common.pip.PipObservable
import com.zendevia.player.common.storyblock.StoryBlockCommander
import com.zendevia.player.common.storyblock.StoryBlockEnteredLivestreamController
import com.zendevia.player.common.storyblock.StoryBlockObservable
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

internal class StoryBlockHelper(
    private val storyBlock: Boolean,
    val embedInstanceId: String
) : StoryBlockObservable, StoryBlockCommander, StoryBlockEnteredLivestreamController {
    override fun isStoryBlock() = storyBlock

    override fun isStoryBlockFullScreenStateFlow(): StateFlow<Boolean> = fullScreenState

    override fun isPlayedByUser(): Boolean = playedByUser
    override fun isManuallyHandleAppearanceBreak(): Boolean = manuallyHandleAppearanceBreak
    override fun isInPiPMode(): Boolean = pipObservable.isInPipMode(embedInstanceId)

    private val fullScreenState = MutableStateFlow(false)
    /**
     * Both flags only ever change from false to true; nothing here resets them.
     */
    private var playedByUser = false
    private var manuallyHandleAppearanceBreak = false

    /**
     * Resolved lazily from GlobalDiScope; if no PipObservable is registered there, the first
     * access throws IllegalStateException.
     */
    private val pipObservable: PipObservable by SynchronizedLazyImpl({
        val key = createKey("", PipObservable::class.java)
        GlobalDiScope.provide(key, ParametersHolder()) as PipObservable? ?: throw IllegalStateException(
            "No value found for type ${PipObservable::class.java}"
        )
    }, null)

    /**
     * Because this is a set, entering the same id twice is cleared by a single exit.
     */
    private val enteredLivestreams = mutableSetOf<String>()

    override fun onHandleAppearanceManuallyStateBreak() {
        manuallyHandleAppearanceBreak = true
    }

    override fun onStoryBlockFullScreenChanged(isFullscreen: Boolean) {
        fullScreenState.value = isFullscreen
    }

    override fun onUserPlayVideo() {
        playedByUser = true
    }

    override fun onLivestreamEntered(id: String) {
        enteredLivestreams.add(id)
    }

    override fun onLivestreamExited(id: String) {
        enteredLivestreams.remove(id)
    }

    override fun isEntered(id: String): Boolean = id in enteredLivestreams
}
