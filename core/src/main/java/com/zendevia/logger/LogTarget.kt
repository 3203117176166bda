package com.zendevia.logger

/**
 * Where a log entry goes besides logcat: [LOCAL] stays on the device, [EXTERNAL] is meant for the
 * host app's developers, [REMOTE] for the SDK's remote logging.
 */
enum class LogTarget {
    LOCAL,
    EXTERNAL,
    REMOTE,
}
