package com.zendevia.player.pager.livestreamplayer.internal.live

// Visibility state of the live stream player's views
public data class LiveUiState(
    val isLoaderVisible: Boolean = false,
    val isErrorVisible: Boolean = false,

    val isEnterBtnVisible: Boolean = false,
    val isTitleVisible: Boolean = false,
    val isShareBtnVisible: Boolean = false,

    val isHighlightedProductsVisible: Boolean = false,

    val isHeartVisible: Boolean = false,

    val isChatInputVisible: Boolean = false,
    val isChatEmojisVisible: Boolean = false,
    val isChatMessagesVisible: Boolean = false,

    val isUpdateNameVisible: Boolean = false,

    val isBottomButtonsVisible: Boolean = false,
    val isPinnedMessageVisible: Boolean = false,
    val isShoppingBagVisible: Boolean = false,
    val isPollVisible: Boolean = false,
    val isQuestionVisible: Boolean = false,
    val isGiveawayVisible: Boolean = false,
    val isTriviaGiveawayVisible: Boolean = false,
    val isLinkVisible: Boolean = false,

    val isSwipeAllowed: Boolean = true,
    val keepScreenOn: Boolean = false,
    val isLiveCaptionVisible: Boolean = false,

    val isBadgeVisible: Boolean = true,
    val isSubtitleOpened: Boolean = false,
)
