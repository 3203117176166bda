package com.zendevia.common

/**
 * Whether the SDK was initialized in this process; screens restored by the system after the
 * process died finish themselves when it is false.
 */
object SdkStateHolder {
    @Volatile
    var isSdkInitialized: Boolean = false
}
