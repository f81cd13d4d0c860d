/*
 * Keeps named chart data pairs in a string-keyed map along with the code, interval, time zone and
 * two timestamp patterns. putDataPair wraps data into a new pair. Reads go by key, through the
 * live map, or through the distinct days of one pair. updateDisplayTimes sends one time list to
 * every pair.
 */
package chart.data

import com.talrotia.chart.library.data.config.Interval
import java.util.Objects
import chart.time.TimeZoneType

data class ChartDataContainer(
    val code: String,
    val interval: Interval,
    val timeZoneType: TimeZoneType,
) {
    private val dataPairList = hashMapOf<String, ChartDataPair>()

    var timePattern = "yyyyMMddHHmm"
    var datePattern = "yyyyMMddHHmm"

    /**
     * The new container gets both patterns, and each entry is filled with the result of that
     * pair's own copy().
     */
    fun copy(): ChartDataContainer = ChartDataContainer(code, interval, timeZoneType).also {
        it.timePattern = timePattern
        it.datePattern = datePattern
        it.dataPairList.clear()
        dataPairList.forEach { entry ->
            it.dataPairList[entry.key] = entry.value.copy()
        }
    }

    /**
     * A null timestamp, or any exception from building or applying the format, yields an empty
     * string.
     */
    fun formatDate(timestamp: Long?): String {
        return timestamp?.let {
            runCatching {
                timeZoneType.createDateFormat(datePattern).format(it)
            }.getOrNull()
        }?.orEmpty() ?: ""
    }

    fun formatTime(timestamp: Long?): String {
        return timestamp?.let {
            runCatching {
                timeZoneType.createDateFormat(timePattern).format(it)
            }.getOrNull()
        }?.orEmpty() ?: ""
    }

    fun getDataPair(key: String): ChartDataPair? {
        return runCatching {
            dataPairList[key]
        }.getOrNull()
    }

    fun putDataPair(key: String, chartData: ChartData) {
        dataPairList[key] = ChartDataPair(chartData)
    }

    /**
     * Returns the live map, so changes made through it change this container and its hash.
     */
    fun getDataPairMap(): HashMap<String, ChartDataPair> {
        return dataPairList
    }

    /**
     * Reads the pair the HashMap yields first. An empty map gives an empty list.
     */
    fun getDataList(timeZoneType: TimeZoneType = this.timeZoneType): List<Long> {
        return dataPairList.values.firstOrNull()?.getDistinctDays(timeZoneType).orEmpty()
    }

    val defaultDataPair: ChartDataPair?
        get() = getDataPair("default")

    fun updateDisplayTimes(displayTimeList: List<Long>) {
        dataPairList.values.forEach {
            it.updateDisplayData(displayTimeList)
        }
    }

    // Containers are considered equal when their hash codes match.
    override fun equals(other: Any?): Boolean {
        return hashCode() == (other?.hashCode() ?: 0)
    }

    override fun hashCode(): Int {
        return Objects.hash(dataPairList, code, interval, timeZoneType, timePattern, datePattern)
    }

    companion object
}
