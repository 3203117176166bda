/*
 * Tells the pager, as each page's view is created, whether its feed element is the repository's
 * first or last one, by comparing element ids and pushing the result to collectors as a
 * FeedElementState.
 */
package com.zendevia.player.common

import androidx.lifecycle.ViewModel
import com.zendevia.common.feed.FeedElement
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

internal class PlayerPagerSharedViewModel(
    private val basicFeedElementRepository: BasicFeedElementRepository
) : ViewModel() {

    private val _lastFeedItemFlow = SingleEventFlow<FeedElementState>()
    val lastFeedItemFlow: SharedFlow<FeedElementState> get() = _lastFeedItemFlow

    /**
     * When the repository has no first or last element, that flag is false, unless the element's
     * own id is also null.
     */
    fun onViewCreated(
        feedElement: FeedElement
    ) {
        // Both flags can be true at once when one element is both first and last.
        _lastFeedItemFlow.tryEmit(
            FeedElementState(
                isFirstFeedElement = basicFeedElementRepository.firstFeedElement?.elementId == feedElement.elementId,
                isLastFeedElement = basicFeedElementRepository.lastFeedElement?.elementId == feedElement.elementId,
            )
        )
    }

    data class FeedElementState(
        val isFirstFeedElement: Boolean,
        val isLastFeedElement: Boolean
    )
}
