/*
 * Models link highlight events: one link highlighted or unhighlighted, several links highlighted
 * at once, or a reset carrying the links to highlight.
 */
package com.zendevia.player.common.widget.link.domain.model

import com.zendevia.common.Interaction

sealed interface LinkEvent {

    sealed interface SingleLink : LinkEvent {
        data class Highlighted(
            val link: Interaction.Link,
            override val elapsedTime: Long? = null,
        ) : SingleLink

        data class UnHighlighted(
            val link: Interaction.Link,
            override val elapsedTime: Long? = null,
        ) : SingleLink
    }

    sealed interface MultipleLink : LinkEvent {
        val links: List<Interaction.Link>

        data class Highlighted(
            override val links: List<Interaction.Link>,
            override val elapsedTime: Long? = null,
        ) : MultipleLink
    }

    data class Reset(
        val highlightLinks: List<Interaction.Link>,
        override val elapsedTime: Long? = null,
    ) : LinkEvent

    /**
     * Every variant overrides this value, and it defaults to null when no elapsed time is given.
     */
    val elapsedTime: Long?
}
