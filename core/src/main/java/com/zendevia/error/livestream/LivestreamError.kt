/*
 * Livestream failures reported to the host app, each a singleton with a fixed message that
 * listeners can match by identity.
 */
package com.zendevia.error.livestream

import com.zendevia.error.FwError

sealed class LivestreamError(message: String) : FwError(message) {
    object InvalidPlaybackUrl : LivestreamError("Invalid livestream playback url")
    object MissingLivestreamInitializer : LivestreamError("The livestream module is missing")
    object EngineFailed : LivestreamError("The livestream engine failed to initialize")
}
