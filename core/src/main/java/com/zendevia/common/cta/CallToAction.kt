package com.zendevia.common.cta

import java.io.Serializable

/**
 * The button of a video that opens [actionUrl]; [typeTranslation] is its label.
 */
data class CallToAction(
    val type: String,
    val typeTranslation: String,
    val actionUrl: String,
) : Serializable
