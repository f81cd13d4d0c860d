/*
 * Maps chart interval codes to bar periods and derives from each period what charting needs: a
 * display pattern, its length in minutes and milliseconds, a bucket offset, a parse format, a
 * server request code and a time grouper. Companion lookups turn a code string into an enum value,
 * and callers then read the derived properties. MONTH alone has no fixed length and takes its own
 * branch wherever length matters.
 */
package com.talrotia.chart.library.data.config

import java.text.SimpleDateFormat

import chart.time.IntervalTimeGrouper
import chart.time.MonthTimeGrouper
import chart.time.TimeGrouper
import chart.time.TimeZoneType

enum class Interval {

    MIN_1,
    MIN_3,
    MIN_5,
    MIN_15,
    MIN_30,
    MIN_60,
    DAY,
    WEEK,
    MONTH;

    val displayTimePattern: String
        get() = when (this) {
            MIN_1, MIN_3, MIN_5, MIN_15, MIN_30, MIN_60 -> "HH:mm"
            DAY, WEEK -> "dd/MM/yyyy"
            MONTH -> "MM/yyyy"
        }

    /**
     * MONTH yields 0, so time and the fallback offset are 0 for it, and month bucketing is left to
     * MonthTimeGrouper instead.
     */
    val minutes: Int
        get() = when (this) {
            MIN_1 -> 1
            MIN_3 -> 3
            MIN_5 -> 5
            MIN_15 -> 15
            MIN_30 -> 30
            MIN_60 -> 60
            DAY -> 1440
            WEEK -> 10080
            MONTH -> 0
        }

    /**
     * Milliseconds per bar, with Int minutes widened to Long; for example, WEEK is 10080 * 60000 =
     * 604800000.
     */
    val time : Long
        get() = minutes * minTime

    // Weekly buckets are shifted by five days; daily buckets are not shifted
    val offset : Long
        get() = when(this) {
            DAY -> 0
            WEEK -> 5 * dayTime
            else -> time
        }

    fun getTimeFormat(timeZoneType: TimeZoneType) : SimpleDateFormat {
        // Only minute intervals need hour and minute digits, while DAY, WEEK and MONTH parse a
        // date alone.
        return timeZoneType.createDateFormat(if (isMin) "yyyyMMddHHmm" else "yyyyMMdd")
    }

    val isMin : Boolean
        get() = this == MIN_1 || this == MIN_3 || this == MIN_5 || this == MIN_15 || this == MIN_30 || this == MIN_60

    val isDayWeekMonth : Boolean
        get() = this == DAY || this == WEEK || this == MONTH

    /**
     * Returns the numeric part of the matching companion code. DAY gives "100", or "103" when
     * isIndex, matching I100 and I103, while a minute interval gives its minute count, so MIN_15
     * gives "15" whatever isIndex is.
     */
    fun getServerRequestFormat(isIndex : Boolean) : String {
        return (when (this) {
            DAY -> if (isIndex) 103 else 100
            WEEK -> if (isIndex) 104 else 101
            MONTH -> if (isIndex) 105 else 102
            else -> minutes
        }).toString()
    }

    fun getTimeGrouper(timeZoneType: TimeZoneType): TimeGrouper {
        // MONTH cannot be bucketed by a fixed length since its time is 0, so it gets a month-aware
        // grouper, and every other value passes itself to IntervalTimeGrouper.
        return if (this == MONTH) MonthTimeGrouper(timeZoneType) else IntervalTimeGrouper(timeZoneType, this)
    }

    companion object {

        const val FIELD_1M_CHART = "I1"
        const val FIELD_3M_CHART = "I3"
        const val FIELD_5M_CHART = "I5"
        const val FIELD_15M_CHART = "I15"
        const val FIELD_30M_CHART = "I30"
        const val FIELD_60M_CHART = "I60"
        const val FIELD_DAY_CHART = "I100"
        const val FIELD_WEEK_CHART = "I101"
        const val FIELD_MONTH_CHART = "I102"

        const val FIELD_1M_CHART_A = "I1A"
        const val FIELD_3M_CHART_A = "I3A"
        const val FIELD_5M_CHART_A = "I5A"
        const val FIELD_15M_CHART_A = "I15A"
        const val FIELD_30M_CHART_A = "I30A"
        const val FIELD_60M_CHART_A = "I60A"

        const val FIELD_1M_CHART_US = "I1US"
        const val FIELD_3M_CHART_US = "I3US"
        const val FIELD_5M_CHART_US = "I5US"
        const val FIELD_15M_CHART_US = "I15US"
        const val FIELD_30M_CHART_US = "I30US"
        const val FIELD_60M_CHART_US = "I60US"
        const val FIELD_DAY_CHART_US = "I100US"
        const val FIELD_WEEK_CHART_US = "I101US"
        const val FIELD_MONTH_CHART_US = "I102US"

        const val FIELD_DAY_CHART_INDEX = "I103"
        const val FIELD_WEEK_CHART_INDEX = "I104"
        const val FIELD_MONTH_CHART_INDEX = "I105"

        private const val minTime : Long = 60000
        private const val hourTime : Long = 3600000
        private const val dayTime : Long = 86400000

        @JvmStatic
        fun getInterval(code : String?) : Interval? {
            return findByCode(code)
        }

        fun findByCode(code: String?): Interval? {
            // Matching ignores case, so "i5a" returns MIN_5, and null or unknown codes give null.
            // The A suffix exists only for minute intervals, and INDEX codes only for DAY, WEEK
            // and MONTH.
            return when (code?.uppercase()) {
                FIELD_1M_CHART, FIELD_1M_CHART_A, FIELD_1M_CHART_US -> MIN_1
                FIELD_3M_CHART, FIELD_3M_CHART_A, FIELD_3M_CHART_US -> MIN_3
                FIELD_5M_CHART, FIELD_5M_CHART_A, FIELD_5M_CHART_US -> MIN_5
                FIELD_15M_CHART, FIELD_15M_CHART_A, FIELD_15M_CHART_US -> MIN_15
                FIELD_30M_CHART, FIELD_30M_CHART_A, FIELD_30M_CHART_US -> MIN_30
                FIELD_60M_CHART, FIELD_60M_CHART_A, FIELD_60M_CHART_US -> MIN_60
                FIELD_DAY_CHART, FIELD_DAY_CHART_US, FIELD_DAY_CHART_INDEX -> DAY
                FIELD_WEEK_CHART, FIELD_WEEK_CHART_US, FIELD_WEEK_CHART_INDEX -> WEEK
                FIELD_MONTH_CHART, FIELD_MONTH_CHART_US, FIELD_MONTH_CHART_INDEX -> MONTH
                else -> null
            }
        }
    }
}
