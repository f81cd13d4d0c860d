package com.talrotia.chart.library.test.formatters

import app.chart.layout.TimeModel
import app.marketdata.ChartConfig
import chart.data.ChartDataContainer
import chart.indicator.ChartTimeUtil
import com.talrotia.chart.library.data.config.Interval
import java.util.Calendar

/**
 * The display times of a chart with a fixed x axis: every bar time the axis shows, whether the
 * data has a bar there yet or not.
 */
class DisplayTimeFormatter {
    companion object {
        /**
         * The axis of a futures small chart: the day session of [config]; in the night session
         * (no session bounds for it) the axis follows the data.
         */
        @JvmStatic
        fun createEntries(container: ChartDataContainer?, interval: Interval, nightSession: Boolean, config: ChartConfig?): List<Long> {
            if (container == null) return emptyList()
            val model = if (nightSession) null else General.sessionOf(config)
            return if (model == null) General.barTimes(container) else General.formatMinuteTimes(container, interval, model)
        }
    }

    object General {
        enum class SmallChartType(val months: Int) { THREE_MONTHS(3), ONE_YEAR(12), FIVE_YEARS(60) }

        /** The trading session of the container's code, or the data's own times without one. */
        @JvmStatic
        fun format(container: ChartDataContainer, interval: Interval): List<Long> {
            val model = sessionOf(ChartTimeUtil.getQuoteInfo(container.code))
            return if (model == null) barTimes(container) else formatMinuteTimes(container, interval, model)
        }

        /**
         * The bar times of one trading day (the last bar's day, today without data): each session
         * segment in steps of the interval, the later segments from one step after their open.
         */
        @JvmStatic
        fun formatMinuteTimes(container: ChartDataContainer?, interval: Interval, timeModel: TimeModel): List<Long> {
            if (container == null || interval.time <= 0) return emptyList()
            val day = Calendar.getInstance(container.timeZoneType.getTimeZone())
            barTimes(container).lastOrNull()?.let { day.timeInMillis = it }
            day.set(Calendar.HOUR_OF_DAY, 0); day.set(Calendar.MINUTE, 0); day.set(Calendar.SECOND, 0); day.set(Calendar.MILLISECOND, 0)
            val midnight = day.timeInMillis
            val times = ArrayList<Long>()
            timeModel.segments.forEachIndexed { index, segment ->
                val end = midnight + minutesOf(segment.end) * 60000L
                var time = midnight + minutesOf(segment.start) * 60000L + if (index == 0) 0 else interval.time
                while (time <= end) {
                    times.add(time)
                    time += interval.time
                }
            }
            return times
        }

        /** The bar times from [type]'s months before the last bar up to it. */
        @JvmStatic
        fun formatSmallChartTimes(container: ChartDataContainer?, type: SmallChartType): List<Long> {
            val times = container?.let { barTimes(it) } ?: return emptyList()
            val last = times.lastOrNull() ?: return emptyList()
            val from = Calendar.getInstance(container.timeZoneType.getTimeZone())
                .apply { timeInMillis = last; add(Calendar.MONTH, -type.months) }.timeInMillis
            return times.filter { it > from }
        }

        internal fun barTimes(container: ChartDataContainer): List<Long> =
            container.defaultDataPair?.chartData?.timeList.orEmpty().sorted()

        /** hhmm as minutes of the day: 930 gives 570. */
        private fun minutesOf(hhmm: Int): Int = hhmm / 100 * 60 + hhmm % 100

        internal fun sessionOf(config: ChartConfig?): TimeModel? {
            val open = config?.openTime?.toIntOrNull() ?: return null
            val close = config.closeTime?.toIntOrNull() ?: return null
            val amClose = config.morningCloseTime?.toIntOrNull() ?: close
            val pmOpen = config.afternoonOpenTime?.toIntOrNull() ?: amClose
            return TimeModel(open, amClose, pmOpen, close)
        }
    }
}
