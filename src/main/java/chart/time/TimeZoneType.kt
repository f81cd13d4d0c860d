package chart.time

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * The time zone a chart's bar times are read and shown in.
 */
enum class TimeZoneType(private val zoneId: String) {
    DEFAULT("Asia/Hong_Kong");

    fun getTimeZone(): TimeZone = TimeZone.getTimeZone(zoneId)

    fun createDateFormat(pattern: String): SimpleDateFormat =
        SimpleDateFormat(pattern, Locale.US).also { it.timeZone = getTimeZone() }
}
