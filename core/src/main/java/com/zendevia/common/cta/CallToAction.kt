package com.zendevia.common.cta

import java.io.Serializable

/**
 * The button of a video that opens [actionUrl]; [typeTranslation] is its label. A click is also
 * tracked with [trackUrl], when the backend gives one.
 */
data class CallToAction(
    val type: String,
    val typeTranslation: String,
    val actionUrl: String,
    val trackUrl: String? = null,
) : Serializable
