package com.zendevia.player.common.widget.poll.presentation

internal sealed interface PollUiAction {
    /**
     * The time for answering the poll has run out.
     */
    object InputTimeout : PollUiAction
}
