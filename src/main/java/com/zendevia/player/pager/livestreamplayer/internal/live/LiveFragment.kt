package com.zendevia.player.pager.livestreamplayer.internal.live

import android.os.Bundle
import com.zendevia.common.feed.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.putNearestParentScopeId

/**
 * The live screen as the older single entry opens it: from the livestream alone, under the
 * nearest bound scope.
 */
internal class LiveFragment : com.zendevia.player.pager.livestreamplayer.live.LiveFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        putNearestParentScopeId()
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun newInstance(embedInstanceId: String, livestream: Livestream): LiveFragment = LiveFragment().apply {
            arguments = com.zendevia.player.pager.livestreamplayer.live.LiveFragment.newInstance(
                parentScopeId = embedInstanceId,
                streamableId = livestream.id,
                videoId = livestream.videoId,
                isRestream = livestream.isReStreamEvent,
            ).arguments
        }
    }
}
