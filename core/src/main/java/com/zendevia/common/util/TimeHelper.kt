package com.zendevia.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToLong

/**
 * Clock and date helpers, in a class so that tests and view models can be given a fixed clock.
 */
open class TimeHelper {

    open fun currentTime(): Long = Calendar.getInstance().time.time

    open fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Parses a server timestamp such as "2024-05-01T10:00:00.000000Z" as UTC; `null` for a
     * missing or unparseable value.
     */
    fun parseUTCDate(date: String?): Date? {
        if (date == null) return null
        // A new formatter on each call, since SimpleDateFormat is not thread-safe.
        val dateFormat = SimpleDateFormat(UTC_TIME_PATTERN, Locale.US).apply {
            // The pattern reads 'Z' as literal text, so the zone comes only from here.
            timeZone = TimeZone.getTimeZone(UTC)
        }
        return try {
            dateFormat.parse(date)
        } catch (e: ParseException) {
            null
        }
    }

    /**
     * Seconds rounded to six decimals, e.g. 1234 ms gives 1.234.
     */
    fun millisToSecondsAndMicrosecondsPrecision(millis: Long): Double =
        millisToSecondsWithPrecision(millis)

    fun nextHourTime(): Long = later(Calendar.HOUR_OF_DAY, 1)

    fun tomorrowTime(): Long = later(Calendar.DAY_OF_MONTH, 1)

    fun dayAfterTomorrowTime(): Long = later(Calendar.DAY_OF_MONTH, 2)

    fun nextWeekTime(): Long = later(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK)

    // Calendar fields keep the wall-clock time across DST changes.
    private fun later(field: Int, amount: Int): Long =
        Calendar.getInstance().apply { add(field, amount) }.time.time

    companion object {
        private const val UTC_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSSSSS'Z'"
        private const val UTC = "UTC"
        const val MILLIS_IN_SECOND = 1000
        const val DAYS_IN_WEEK = 7
    }
}
