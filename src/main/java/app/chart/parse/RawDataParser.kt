/*
 * Turns comma-separated chart rows, each led by a millisecond timestamp, into ChartData keyed by
 * bucket time and wraps that in a ChartDataContainer. parseChartData builds a new container
 * holding the series under the key "default". addParsedData adds a series to an existing container
 * under a caller key, using that container's own interval. Both go through parseRows, which sorts
 * rows by timestamp, reads fields through the Column list, may shift minute timestamps and merges
 * rows that share a bucket. filterByTime stands apart and drops rows whose formatted time comes
 * before an opening time.
 */
package app.chart.parse

import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.chart.library.test.formatters.RawDataFormatter.Column
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.android.util.StringUtil
import app.marketdata.ChartConfig
import chart.data.ChartData
import chart.data.ChartDataContainer
import chart.indicator.ChartTimeUtil
import chart.time.TimeZoneType
import java.text.ParsePosition
import java.util.Date
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

object RawDataParser {
    /**
     * Returns the container itself, and a null list leaves it unchanged. The interval passed to
     * parseRows is the container's own property, read through apply.
     */
    @JvmStatic
    fun addParsedData(
        curCode: String, chartDataContainer: ChartDataContainer,
        key: String, list: List<String>?, columns: List<Column>
    ) = chartDataContainer.apply {
        parseRows(curCode, interval, list, columns)?.let { data -> putDataPair(key, data) }
    }

    /**
     * Returns null only when list is null, and an empty list still yields a container holding an
     * empty series.
     */
    @JvmStatic
    fun parseChartData(
        code: String,
        interval: Interval,
        list: List<String>?,
        columns: List<Column>
    ): ChartDataContainer? {
        val data = parseRows(code, interval, list, columns)
        return data?.let {
            ChartDataContainer(code, interval, ChartTimeUtil.getFormatSettings(code, interval)).apply {
                timePattern = interval.displayTimePattern
                putDataPair("default", data)
            }
        }
    }

    @JvmStatic
    fun filterByTime(list: List<String>?, config: ChartConfig?): List<String>? {
        // The default of 930 is also used when config.openTime does not parse as an integer.
        var minTime = 930
        config?.openTime?.let { value -> minTime = StringUtil.parseIntWithDefault(value, 930) }
        val timeFormat =
            Interval.MIN_5.getTimeFormat(TimeZoneType.DEFAULT)
        // A row is kept only when it has a comma, its first field parses as a Long, and the last
        // four characters of that time read as an integer not below minTime. The time is formatted
        // with the 5-minute format in the default zone. For example, text ending in 0925 gives
        // 925, which a minTime of 930 drops. A null list returns null.
        return list?.filter {
            if (it.isNotEmpty() && it.contains(",")) {
                it.substring(0, it.indexOf(',')).toLongOrNull()?.let { l ->
                    timeFormat.format(Date(l)).let {
                        it.substring(it.length - 4, it.length).toIntOrNull()?.let { it >= minTime } == true
                    }
                } == true
            } else false
        }
    }

    /**
     * Returns null for a null list. The open/high/low/close variables live outside the loop, but
     * the Column pass below sets or resets them for every accepted row.
     */
    private fun parseRows(
        code: String, interval: Interval, list: List<String>?, columns: List<Column>
    ): ChartData? {
        // Holds the raw timestamp of the last row that passed the field-count check and becomes
        // the result's anchorTime. It stays 0 when no row passes.
        var lastTime = 0L
        return list?.let {
            val quoteKeyToSave = ChartTimeUtil.getIntervalCode(code, interval)
            val pattern = Pattern.compile(",")
            val map = LinkedHashMap<Long, OriginalChartValues>()
            var previousTime: Long = 0
            var open = Double.NaN
            var high = Double.NaN
            var low = Double.NaN
            var close = Double.NaN

            val formatSettings = ChartTimeUtil.getFormatSettings(code, interval)
            val timeGrouper = interval.getTimeGrouper(formatSettings)
            val timeFormat = interval.getTimeFormat(formatSettings)
            // sortedWith is stable, so rows with equal timestamps keep their input order, and last
            // is judged against this sorted order.
            for ((index, string) in it
                .sortedWith { o1, o2 -> o1.compareTimestamps(o2) }.withIndex()) {
                pattern.split(string)
                    .takeIf { it.isNotEmpty() }
                    ?.let { items ->
                        val last = index == (it.size - 1)
                        // A missing or non-numeric timestamp field falls back to the current clock
                        // time.
                        val rowTime = items.getOrNull(0)?.toLongOrNull() ?: System.currentTimeMillis()
                        var time = rowTime
                        var s = timeGrouper.group(time)
                        val isUSStocks = ChartTimeUtil.isUsStock(code)
                        // Minute intervals outside forex may get a shifted timestamp: always for
                        // non-US codes, and for US codes only when time is not a multiple of
                        // interval.time.
                        if (interval.isMin && !ChartTimeUtil.isForex(code)
                            && (!isUSStocks || (isUSStocks && (time % interval.time != 0L)))
                        ) {
                            // If the code's date pattern parses as a number p, and p is not above
                            // the first eight characters of the formatted time (shifted for non-US
                            // codes), both time and s become the parsed buildQuoteKey string.
                            // Otherwise time is unchanged. A failed parse sets both to 0, while a
                            // non-numeric prefix leaves through return@let without touching time.
                            ChartTimeUtil.getDatePatternFor(code)?.toLongOrNull()?.let { p ->
                                time = if (p <= timeFormat.format(Date(time)).let {
                                        if (!isUSStocks) ChartTimeUtil.shiftTimestamp(timeFormat, it) else it
                                    }.substring(0, 8).toLongOrNull() ?: return@let) {
                                    s = timeFormat.parse(
                                        ChartTimeUtil.buildQuoteKey(
                                            code,
                                            timeFormat.format(Date(time)),
                                            quoteKeyToSave
                                        ), ParsePosition(0)
                                    )?.time ?: 0L
                                    s
                                } else time
                            }
                        }
                        // Field 0 is the timestamp, so a row needs one field per requested column
                        // plus one. Shorter rows are skipped and move neither previousTime nor
                        // lastTime.
                        if (items.size >= columns.size + 1) {
                            var volValue = 0L
                            var ii = 0
                            // Fields are read in Column declaration order, not in the order of
                            // columns, and ii counts only requested columns. So field 1 goes to
                            // whichever requested column is declared first in Column, wherever it
                            // sits in columns. The size check above keeps ii inside items.
                            Column.values().forEach { c ->
                                if (columns.contains(c)) {
                                    ii++
                                    when (c) {
                                        Column.OPEN -> open = items.getOrNull(ii)?.toDoubleOrNull() ?: Double.NaN
                                        Column.HIGH -> high = items.getOrNull(ii)?.toDoubleOrNull() ?: Double.NaN
                                        Column.LOW -> low = items.getOrNull(ii)?.toDoubleOrNull() ?: Double.NaN
                                        Column.CLOSE -> close = items.getOrNull(ii)?.toDoubleOrNull() ?: Double.NaN
                                        // Only the text before the first '.' is kept, so "1234.56"
                                        // gives 1234, and unparseable text gives 0.
                                        Column.VOLUME -> volValue = (if (items[ii].contains(".")) items[ii].split("\\.".toRegex())[0] else items[ii]).toLongOrNull() ?: 0L
                                    }
                                } else when (c) {
                                    Column.OPEN -> open = Double.NaN
                                    Column.HIGH -> high = Double.NaN
                                    Column.LOW -> low = Double.NaN
                                    Column.CLOSE -> close = Double.NaN
                                    Column.VOLUME -> volValue = 0L
                                }
                            }
                            // Minute buckets match only when the adjusted times are equal, while
                            // other intervals compare the timeGrouper buckets of the previous and
                            // current times.
                            val sameBucket = if (interval.isMin) {
                                previousTime == time
                            } else {
                                timeGrouper.group(previousTime) == s
                            }

                            if (!sameBucket) {
                                // A new bucket is stored under time, but the final row of the
                                // sorted list carries its raw rowTime as its own time.
                                val value = OriginalChartValues(
                                    if (last) rowTime else time,
                                    open,
                                    high,
                                    low,
                                    close,
                                    volValue
                                )

                                map[time] = value
                            } else {
                                // For day, week and month intervals, the bucket's entry is
                                // re-keyed from previousTime to the newer time, so each bucket
                                // ends up keyed by its latest row.
                                if (interval.isDayWeekMonth && previousTime != time) {
                                    map[previousTime]?.let { origin ->
                                        map.remove(previousTime)
                                        origin.setTime(time)
                                        map[time] = origin
                                    }
                                }
                                // Merging keeps the first open, widens high and low, and takes the
                                // latest close. A NaN on either side of max or min gives NaN. If
                                // no entry is keyed by time, the row changes nothing.
                                map[time]?.apply {
                                    setHigh(max(getHigh(), high))
                                    setLow(min(getLow(), low))
                                    setClose(close)
                                    // The row's volume replaces the stored one. It is added
                                    // instead only on the final row of a day, week or month series
                                    // while AppJumpUtil.appsFlyerEnabled is off.
                                    val vol = if (interval.isDayWeekMonth && !AppJumpUtil.appsFlyerEnabled && last) {
                                        volValue + getVolume()
                                    } else {
                                        volValue
                                    }
                                    setVolume(vol)
                                    map[time] = this
                                }
                            }

                            previousTime = time
                            lastTime = rowTime
                        }
                    }
            }
            ChartData(map).apply { anchorTime = lastTime }
        }
    }

    private fun String.compareTimestamps(other: String): Int {
        fun extractTimestamp(o: String): Long {
            val i = o.indexOf(",")
            return if (i < 0) 0 else o.substring(0, i).toLongOrNull() ?: 0
        }

        // A tie returns 0. Rows without a comma, or with a non-numeric first field, sort as
        // timestamp 0.
        return extractTimestamp(this).compareTo(extractTimestamp(other))
    }
}
