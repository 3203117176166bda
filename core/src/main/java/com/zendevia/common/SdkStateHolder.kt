package com.zendevia.common

/**
 * Process-wide SDK state. Activities restored by the system after process death find
 * [isSdkInitialized] false and finish, since the host app has not initialized the SDK again yet.
 */
object SdkStateHolder {
    @Volatile
    var isSdkInitialized: Boolean = false
}
