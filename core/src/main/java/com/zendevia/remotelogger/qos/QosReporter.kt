package com.zendevia.remotelogger.qos

/**
 * The quality-of-service reporter of a player scope. The livestream screens are handed one; no
 * measurement is reported through it yet.
 */
class QosReporter
