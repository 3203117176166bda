/*
 * Enum of five constants labelling a transcription's source, including UNKNOWN.
 */
package com.zendevia.player.pager.livestreamplayer.internal.widget.transcription.domain

enum class TranscriptionSource {
    UNKNOWN,
    VTT_SELF_PARSED,
    WEBSOCKET_REALTIME,
    AGORA_SDK_CALLBACK,
    EXOPLAYER_CALLBACK
}
