/*
 * Turns the link events from ObserveLinkUseCase into UI state for a livestream link widget, and
 * routes link clicks. Events collected in init are dispatched by type to handlers, and each
 * handler replaces the private state flow with one State variant. uiState maps every state through
 * toLinkUiState. A click goes to livestreamImpl's listener when one is set; otherwise an OpenUrl
 * action is emitted on viewActions.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.link.presentation

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.zendevia.analyticsevents.VideoInfo
import com.zendevia.common.Interaction
import com.zendevia.player.common.widget.link.domain.model.LinkEvent
import com.zendevia.player.common.widget.link.domain.usecase.ObserveLinkUseCase
import com.zendevia.player.pager.livestreamplayer.internal.LivestreamImpl
import com.zendevia.utility.SingleEventFlow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

internal class LinkViewModel(
    observeLinkUseCase: ObserveLinkUseCase,
    private val videoInfo: VideoInfo,
    private val livestreamImpl: LivestreamImpl
) : ViewModel() {

    /**
     * Holds only the latest event-derived state: each handler overwrites it rather than merging,
     * so uiState reflects just the most recent event.
     */
    private val state = MutableStateFlow<State>(State.NoInteraction)

    /**
     * Started eagerly in viewModelScope, so mapping runs from construction even before any
     * collector subscribes; LinkUiState() is the value until the first mapping completes.
     */
    internal val uiState: StateFlow<LinkUiState> = state
        .map { it.toLinkUiState() }
        .stateIn(
            scope = viewModelScope,
            started = SharingStarted.Eagerly,
            initialValue = LinkUiState()
        )

    /**
     * Written only by onLinkClicked and exposed read-only through viewActions.
     */
    private val _viewActions: MutableSharedFlow<LinkAction> = SingleEventFlow()
    internal val viewActions: SharedFlow<LinkAction> = _viewActions

    init {
        viewModelScope.launch {
            observeLinkUseCase().collect {
                // Null events are skipped without ending the collection, because return@collect
                // leaves only this call of the lambda.
                handleLinkEvent(it ?: return@collect)
            }
        }
    }

    private fun handleLinkEvent(linkEvent: LinkEvent) {
        when (linkEvent) {
            is LinkEvent.Reset -> handle(linkEvent)
            is LinkEvent.SingleLink -> handle(linkEvent)
            is LinkEvent.MultipleLink -> handle(linkEvent)
        }
    }

    /**
     * Unhighlighting a single link produces LinkInActive, and highlighting it produces
     * LinksActive.
     */
    private fun handle(event: LinkEvent.SingleLink) {
        when (event) {
            is LinkEvent.SingleLink.UnHighlighted -> handleEnded(event)
            is LinkEvent.SingleLink.Highlighted -> handleLaunched(event)
        }
    }

    /**
     * Only the Highlighted case exists for multiple links, so they can be activated here but never
     * individually deactivated.
     */
    private fun handle(event: LinkEvent.MultipleLink) {
        when (event) {
            is LinkEvent.MultipleLink.Highlighted -> handleLaunched(event)
        }
    }

    private fun handle(event: LinkEvent.Reset) {
        // The reset's highlightLinks become the reset state's links; toLinkUiState marks it clear.
        state.value = State.HasInteraction.LinksReset(event.highlightLinks)
    }

    /**
     * Wraps the single link in a one-element list so that both highlighted variants share the
     * LinksActive state.
     */
    private fun handleLaunched(event: LinkEvent.SingleLink.Highlighted) {
        state.value = State.HasInteraction.LinksActive(
            links = mutableListOf(event.link)
        )
    }

    private fun handleLaunched(event: LinkEvent.MultipleLink.Highlighted) {
        state.value = State.HasInteraction.LinksActive(
            links = event.links
        )
    }

    private fun handleEnded(event: LinkEvent.SingleLink.UnHighlighted) {
        state.value = State.HasInteraction.LinkInActive(
            link = event.link
        )
    }

    /**
     * A registered listener takes precedence, and then no OpenUrl action is emitted; prompt and
     * url are passed on even when null, along with videoInfo.
     */
    internal fun onLinkClicked(prompt: String?, url: String?) {
        val listener = livestreamImpl.linkClickListener
        if (listener == null) {
            _viewActions.tryEmit(LinkAction.OpenUrl(url))
        } else {
            listener.onLinkClick(prompt, url, videoInfo)
        }
    }

    internal sealed interface State {
        sealed interface HasInteraction : State {
            val isActive: Boolean

            data class LinkInActive(
                val link: Interaction.Link,
                override val isActive: Boolean = false,
            ) : HasInteraction

            data class LinksReset(
                val links: List<Interaction.Link> = emptyList(),
                override val isActive: Boolean = false,
            ) : HasInteraction

            data class LinksActive(
                val links: List<Interaction.Link> = emptyList(),
                override val isActive: Boolean = true,
            ) : HasInteraction
        }

        /**
         * The state before any event arrives; it maps to a default LinkUiState.
         */
        object NoInteraction : State

        /**
         * Only LinksReset clears the list, and it adds its links only when it has some.
         * LinkInActive removes its single link, and LinksActive adds its links.
         */
        fun toLinkUiState(): LinkUiState = when (this) {
            NoInteraction -> LinkUiState()

            is HasInteraction.LinksReset -> {
                // isActive depends on whether the reset carries links. For example, a reset with
                // two links gives isActive true, isClear true and two items, while an empty reset
                // gives isActive false, isClear true and no items.
                LinkUiState(
                    isActive = this.links.isNotEmpty(),
                    isClear = true,
                    links = this.links.map { LinkItem(id = it.id, prompt = it.prompt, url = it.url) }
                )
            }

            is HasInteraction.LinkInActive -> LinkUiState(
                isActive = false,
                links = arrayListOf<LinkItem>().apply {
                    // The single link is copied field by field into a LinkItem, the same mapping
                    // the list variants use.
                    add(LinkItem(id = link.id, prompt = link.prompt, url = link.url))
                }
            )

            is HasInteraction.LinksActive -> LinkUiState(
                isActive = true,
                links = this.links.map { LinkItem(id = it.id, prompt = it.prompt, url = it.url) }
            )
        }
    }
}
