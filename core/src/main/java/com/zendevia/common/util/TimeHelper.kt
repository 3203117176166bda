/*
 * Supplies epoch-millisecond timestamps for now and for future instants, a strict UTC timestamp
 * parser and a millisecond-to-second converter. No state is kept between calls: each method builds
 * its own Calendar or SimpleDateFormat, so calls can come in any order.
 */
package com.zendevia.common.util

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import kotlin.math.roundToLong

/**
 * Clock reads and date parsing shared by the player's widgets.
 */
class TimeHelper {

    /**
     * Converts a millisecond count to fractional seconds, e.g. 1500 becomes 1.5.
     */
    private val Long.seconds: Double get() = toDouble() / MILLIS_IN_SECOND

    fun currentTime(): Long {
        return Calendar.getInstance().time.time
    }

    fun currentTimeMillis(): Long = System.currentTimeMillis()

    /**
     * Reads a UTC date like "2023-11-14T22:13:20.123456Z" (any number of fraction digits, or
     * none). Null for a null or unparseable date.
     */
    fun parseUTCDate(date: String?): Date? {
        if (date == null) return null
        val dateFormat =
            SimpleDateFormat(NOW_LOCALE_TIME_PATTERN, Locale.US).apply {
                // The pattern matches Z only as literal text, so the UTC zone is what makes the
                // parsed value a UTC instant.
                timeZone = TimeZone.getTimeZone(DEFAULT_TIME_ZONE)
            }
        return try {
            // SimpleDateFormat reads all fraction digits as a count of milliseconds, so the
            // fraction is cut or padded to exactly three digits first (.123456 -> .123).
            val match = UTC_DATE.matchEntire(date.trim()) ?: return null
            // With no fraction, group 2 is empty and becomes 000, and a fraction of .5 becomes
            // 500.
            val millis = match.groupValues[2].padEnd(3, '0').take(3)
            dateFormat.parse("${match.groupValues[1]}.${millis}Z")
        } catch (e: ParseException) {
            null
        }
    }

    fun millisToSecondsAndMicrosecondsPrecision(millis: Long): Double {
        val seconds = millis.seconds
        // Rounds to six decimal places, e.g. 1234 ms gives 1.234 s, which becomes 1,234,000 and
        // then 1.234 again.
        return (seconds * MAX_NUMBER_OF_DECIMALS).roundToLong() / MAX_NUMBER_OF_DECIMALS
    }

    fun nextHourTime(): Long {
        val calendar = Calendar.getInstance().apply {
            add(Calendar.HOUR_OF_DAY, 1)
        }
        return calendar.time.time
    }

    fun tomorrowTime(): Long {
        val calendar = Calendar.getInstance().apply {
            // Calendar.add works in the default time zone, carries overflow into the month and
            // year, and keeps the local clock time, so across a daylight-saving change the result
            // is not exactly 24 hours ahead.
            add(Calendar.DAY_OF_MONTH, 1)
        }
        return calendar.time.time
    }

    fun dayAfterTomorrowTime(): Long {
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, 2)
        }
        return calendar.time.time
    }

    fun nextWeekTime(): Long {
        val calendar = Calendar.getInstance().apply {
            add(Calendar.DAY_OF_MONTH, DAYS_IN_WEEK)
        }
        return calendar.time.time
    }

    companion object {
        private const val NOW_LOCALE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'"
        /**
         * Group 1 is the date and time to the second and group 2 holds the optional fraction
         * digits; the trailing Z is required, so an offset such as +02:00 yields null.
         */
        private val UTC_DATE = Regex("""(\d{4}-\d{2}-\d{2}T\d{2}:\d{2}:\d{2})(?:\.(\d+))?Z""")
        private const val DEFAULT_TIME_ZONE = "UTC"
        private const val MAX_NUMBER_OF_DECIMALS = 1_000_000.0
        const val MILLIS_IN_SECOND = 1000
        const val SECONDS_IN_MINUTE = 60
        const val MINUTES_IN_HOUR = 60
        const val HOURS_IN_DAY = 24
        const val DAYS_IN_WEEK = 7
    }
}
