package com.zendevia.player.pager.livestreamplayer.internal.widget.announcement.presentation

/**
 * One-off commands for the announcement banner's scrolling animation.
 */
internal sealed interface AnnouncementUiAction {
    object ResetAnimation : AnnouncementUiAction
    object PlayAnimation : AnnouncementUiAction
    object PauseAnimation : AnnouncementUiAction
}
