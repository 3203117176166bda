/*
 * Pushes a multihost livestream's transcription text into the fragment's transcription view,
 * suspending until the flow completes or the caller is cancelled; for any other player, or a null
 * state, invoke returns at once.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.collectLatest

internal class LiveTranscriptionCollector(
    private val livestreamPlayer: LivestreamPlayer,
    private val fragment: LiveFragmentV2
) : suspend (CoroutineScope) -> Unit {

    // Only multihost players expose a transcription stream
    override suspend fun invoke(scope: CoroutineScope) {
        (livestreamPlayer as? LivestreamMultihostController)?.transcriptionStringState?.collectLatest {
            // Each emitted string replaces the view's text; collectLatest cancels work still
            // running for an older string when a newer one arrives.
            fragment.binding.liveTranscriptionView.setText(it)
        }
    }
}
