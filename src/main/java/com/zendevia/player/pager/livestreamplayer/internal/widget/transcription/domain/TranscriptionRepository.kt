package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.domain

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.StateFlow

/**
 * Exposes captions and the enabled switch separately, so visibility can change without new
 * messages.
 */
internal interface TranscriptionRepository {
    
    /**
     * Flow of incoming transcription messages.
     */
    val transcriptionMessagesFlow: Flow<TranscriptionMessage>
    
    /**
     * StateFlow indicating whether transcription should be enabled/shown.
     */
    val transcriptionEnabledFlow: StateFlow<Boolean?>
}
