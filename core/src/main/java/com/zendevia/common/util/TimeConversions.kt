package com.zendevia.common.util

import kotlin.math.roundToLong

private const val MILLIS_IN_SECOND = 1000L
private const val MICROS_IN_SECOND = 1_000_000.0

/**
 * Whole seconds, rounded down: 1999 ms gives 1.
 */
@JvmName("millisToSecondsOf")
fun Long.millisToSeconds(): Long = this / MILLIS_IN_SECOND

fun millisToSeconds(millis: Long): Long = millis.millisToSeconds()

/**
 * Seconds rounded to six decimals (microseconds): 1234 ms gives 1.234.
 */
fun millisToSecondsWithPrecision(millis: Long): Double =
    (millis / MILLIS_IN_SECOND.toDouble() * MICROS_IN_SECOND).roundToLong() / MICROS_IN_SECOND
