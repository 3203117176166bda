/*
 * Sharing failures; these are classes, so every report creates a new instance.
 */
package com.zendevia.error.sharecontent

import com.zendevia.error.FwError

sealed class ShareContentError(message: String) : FwError(message) {
    class EmptyShareUrl : ShareContentError("The content has no share url")
    class SharingFailed : ShareContentError("Sharing the content failed")
}
