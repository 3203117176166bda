/*
 * Shows live transcription text in the fragment's transcription view.
 */
package com.zendevia.player.pager.livestreamplayer.live

import com.zendevia.livestream.LivestreamMultihostController
import com.zendevia.livestream.LivestreamPlayer
import kotlinx.coroutines.flow.collectLatest

/**
 * Returns null at once unless the player is a LivestreamMultihostController; otherwise it
 * suspends, collecting each new string.
 */
internal suspend fun LiveFragment.collectTranscriptionStrings(livestreamPlayer: LivestreamPlayer) =
    (livestreamPlayer as? LivestreamMultihostController)?.transcriptionStringState?.collectLatest { transcription ->
        binding.liveTranscriptionView.setText(transcription)
    }
