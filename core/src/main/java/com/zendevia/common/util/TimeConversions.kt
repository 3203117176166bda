package com.zendevia.common.util

/**
 * Whole seconds in [millis], rounded down: 1999 gives 1.
 */
@JvmName("millisToSecondsOf")
fun millisToSeconds(millis: Long): Long = millis / MILLIS_IN_SECOND

fun Long.millisToSeconds(): Long = millisToSeconds(this)

/**
 * Seconds with millisecond precision: 1234 gives 1.234.
 */
fun millisToSecondsWithPrecision(millis: Long): Double = millis / MILLIS_IN_SECOND.toDouble()

private const val MILLIS_IN_SECOND = 1000L
