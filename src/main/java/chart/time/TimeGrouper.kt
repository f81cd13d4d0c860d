package chart.time

import com.talrotia.chart.library.data.config.Interval
import java.util.Calendar

/**
 * Puts a bar time into its interval's bucket: two times with the same key make one bar.
 */
interface TimeGrouper {
    fun group(time: Long): Long
}

/**
 * Buckets of the interval's length counted in the zone's local time, moved by the interval's
 * offset (weeks by five days, so that a trading week stays in one bucket).
 */
class IntervalTimeGrouper(private val timeZoneType: TimeZoneType, private val interval: Interval) : TimeGrouper {
    override fun group(time: Long): Long {
        val local = time + timeZoneType.getTimeZone().getOffset(time)
        return Math.floorDiv(local + interval.offset, interval.time)
    }
}

/** Months have no fixed length: the key is the year and month in the zone. */
class MonthTimeGrouper(private val timeZoneType: TimeZoneType) : TimeGrouper {
    override fun group(time: Long): Long {
        val calendar = Calendar.getInstance(timeZoneType.getTimeZone()).apply { timeInMillis = time }
        return calendar.get(Calendar.YEAR) * 12L + calendar.get(Calendar.MONTH)
    }
}
