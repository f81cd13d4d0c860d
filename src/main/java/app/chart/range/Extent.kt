package app.chart.range

import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

/**
 * A numeric range where NaN on both ends means empty; defaults to 0 to 1.
 */
class Extent(minValue: Double = 0.0, maxValue: Double = 1.0) : NumberRange(minValue, maxValue) {
    /**
     * A single-point range with equal min and max.
     */
    constructor(value: Double) : this(value, value)

    fun copy(): Extent {
        return Extent(minValue.toDouble(), maxValue.toDouble())
    }

    fun <T> subList(list: List<T>): List<T> {
        return runCatching {
            // Bounds are rounded to indices and clamped to the list size, e.g. 2.6..7.4 on a
            // 5-item list gives items 3 and 4.
            val start = (min(list.size, max(0, minValue.toDouble().roundToInt())));
            val end = (min(list.size, maxValue.toDouble().roundToInt()));
            // An inverted range makes subList throw, which turns into an empty list.
            list.subList(start, end)
        }.getOrNull() ?: emptyList()
    }

    /**
     * check if the min and max values are NaN, if all are NaN, then its empty
     */
    fun isEmpty(): Boolean {
        return minValue.toDouble().isNaN() && maxValue.toDouble().isNaN()
    }

    /**
     * Widen this range in place so that it also covers [other]; NaN bounds are ignored
     * @param other the range to add
     */
    fun include(other: Extent) {
        // A NaN bound on one side is treated as absent, so the other side's value wins; only two
        // NaNs stay NaN.
        minValue =
            if (minValue.toDouble().isNaN() && other.minValue.toDouble().isNaN()) Double.NaN
            else if (minValue.toDouble().isNaN()) other.minValue.toDouble()
            else if (other.minValue.toDouble().isNaN()) minValue.toDouble()
            else min(minValue.toDouble(), other.minValue.toDouble())

        maxValue =
            if (maxValue.toDouble().isNaN() && other.maxValue.toDouble().isNaN()) Double.NaN
            else if (maxValue.toDouble().isNaN()) other.maxValue.toDouble()
            else if (other.maxValue.toDouble().isNaN()) maxValue.toDouble()
            else max(maxValue.toDouble(), other.maxValue.toDouble())
    }

    /**
     * Widen this range in place so that it also covers each of the given ranges
     * @param range the ranges to add
     */
    fun includeAll(vararg range: Extent) {
        for (other in range) {
            include(other)
        }
    }

    override fun toString(): String {
        return "ValueRange: ${minValue.toDouble()} - ${maxValue.toDouble()}"
    }
}
