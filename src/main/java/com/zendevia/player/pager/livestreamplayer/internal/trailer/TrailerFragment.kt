package com.zendevia.player.pager.livestreamplayer.internal.trailer

import android.os.Bundle
import com.zendevia.common.feed.Livestream
import com.zendevia.player.pager.livestreamplayer.internal.putNearestParentScopeId

/**
 * The trailer screen as the older single entry opens it: from the livestream alone, under the
 * nearest bound scope.
 */
internal class TrailerFragment : com.zendevia.player.pager.livestreamplayer.trailer.TrailerFragment() {

    override fun onCreate(savedInstanceState: Bundle?) {
        putNearestParentScopeId()
        super.onCreate(savedInstanceState)
    }

    companion object {
        fun newInstance(embedInstanceId: String, livestream: Livestream): TrailerFragment = TrailerFragment().apply {
            arguments = com.zendevia.player.pager.livestreamplayer.trailer.TrailerFragment.newInstance(
                parentScopeId = embedInstanceId,
                videoId = livestream.trailer.id,
                livestreamId = livestream.id,
            ).arguments
        }
    }
}
