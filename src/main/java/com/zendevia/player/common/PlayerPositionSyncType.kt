package com.zendevia.player.common

/**
 * Whether the orchestrator must seek the current content back to its remembered position.
 */
internal sealed interface PlayerPositionSyncType {
    object Regular : PlayerPositionSyncType

    sealed interface ReSyncRequireOnClose : PlayerPositionSyncType {
        object NeedsImmediateSync : ReSyncRequireOnClose

        object NoNeedImmediateSync : ReSyncRequireOnClose
    }
}
