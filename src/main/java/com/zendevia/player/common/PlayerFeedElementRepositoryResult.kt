package com.zendevia.player.common

/**
 * The outcome of loading feed elements into the player's repository.
 */
internal sealed interface PlayerFeedElementRepositoryResult {
    object Success : PlayerFeedElementRepositoryResult

    sealed interface Error : PlayerFeedElementRepositoryResult {
        object EmptyFeed : Error
    }
}
