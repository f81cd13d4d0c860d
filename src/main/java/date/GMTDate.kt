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
     * Ordering uses only timestamp, so two dates with equal timestamps compare as 0 even if their
     * other fields differ.
     */
    override fun compareTo(other: GMTDate): Int = timestamp.compareTo(other.timestamp)

    companion object {
        val EPOCH: GMTDate = io.ktor.util.date.a_2.a(0L)
    }
}
