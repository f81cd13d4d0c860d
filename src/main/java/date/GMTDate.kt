/*
 * Describes one moment both as calendar fields and as a timestamp, and orders moments by the
 * timestamp alone.
 */
package date

import io.ktor.util.date.Month
import io.ktor.util.date.WeekDay

data class GMTDate constructor(
    val seconds: Int,
    val minutes: Int,
    val hours: Int,
    val dayOfWeek: WeekDay,
    val dayOfMonth: Int,
    val dayOfYear: Int,
    val month: Month,
    val year: Int,
    val timestamp: Long
) : Comparable<GMTDate> {
    /**
     * All fields other than timestamp are ignored here.
     */
    override fun compareTo(other: GMTDate): Int = timestamp.compareTo(other.timestamp)

    companion object {
        val EPOCH: GMTDate = GMTDate(0, 0, 0, WeekDay.THURSDAY, 1, 1, Month.JANUARY, 1970, 0L)
    }
}
