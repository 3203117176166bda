/*
 * Lets the public replay fragment be opened from a Livestream and an embed instance id. The
 * companion keeps only the public factory's argument bundle, and onCreate records the nearest
 * parent scope id before the base class starts.
 */
package com.zendevia.player.pager.livestreamplayer.internal.replay

import android.os.Bundle
import com.zendevia.common.feed.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.putNearestParentScopeId

/**
 * The replay screen as the older single entry opens it: from the livestream alone, under the
 * nearest bound scope.
 */
internal class ReplayFragment : com.zendevia.player.pager.livestreamplayer.replay.ReplayFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        // This runs ahead of super.onCreate, so what it records is already in place while the base
        // onCreate runs.
        putNearestParentScopeId()
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun newInstance(embedInstanceId: String, livestream: Livestream): ReplayFragment = ReplayFragment().apply {
            // The crossed names are deliberate: displayReplayMessages takes isDisplayChatInReplay,
            // and displayProductMessages takes isReplayMessagingEnabled.
            arguments = com.zendevia.player.pager.livestreamplayer.replay.ReplayFragment.newInstance(
                parentScopeId = embedInstanceId,
                streamableId = livestream.id,
                videoId = livestream.videoId,
                displayReplayMessages = livestream.isDisplayChatInReplay(),
                displayProductMessages = livestream.isReplayMessagingEnabled(),
            ).arguments
        }
    }
}
