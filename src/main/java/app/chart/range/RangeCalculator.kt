/*
 * Scans the items that the x mapper's value range selects from a data list through Extent.subList,
 * to find vertical bounds or extreme points. Each range method starts both bounds at NaN, skips
 * items whose values are NaN, and logs and swallows any failure, so an empty or unreadable list
 * yields an Extent of NaN to NaN. The point finders share findExtremeValue, which returns null
 * instead of throwing.
 */
package app.chart.range

import app.resources.LogManager
import app.ixdelix.IxdeLix
import app.ixdelix.IxdeLixData
import com.talrotia.chart.library.data.OriginalChartValues
import kotlin.math.max
import kotlin.math.min

object RangeCalculator {
    private val logger = LogManager.LogBuilder("RangeTool")

    @JvmStatic
    fun calculateNumberRange(xMapper: AxisMapper, dataList: List<*>): Extent {
        var maxValue = Double.NaN
        var minValue = Double.NaN
        try {
            // A non-Number item throws in the cast inside filter, before also runs, so both bounds
            // stay NaN.
            xMapper.valueRange.subList(dataList)
                .filter { !(it as Number).toDouble().isNaN() }
                .also {
                    maxValue = it.maxOfOrNull { number -> (number as Number).toDouble() } ?: Double.NaN
                    minValue = it.minOfOrNull { number -> (number as Number).toDouble() } ?: Double.NaN
                }
        } catch (t: Throwable) {
            logger.withMethod("calculateNumberRange").log(t.localizedMessage ?: "")
        }
        return Extent(minValue, maxValue)
    }

    @JvmStatic
    fun calculateOriginalChartValueRange(xMapper: AxisMapper, dataList: List<*>): Extent {
        var maxValue = Double.NaN
        var minValue = Double.NaN
        try {
            // An item counts only if neither its max nor its min is NaN; the upper bound comes
            // from getMax and the lower bound from getMin, so items (max 5, min 2) and (max 4, min
            // 1) give 1 to 5.
            xMapper.valueRange.subList(dataList)
                .filter { !(it as OriginalChartValues).getMax().isNaN() && !it.getMin().isNaN() }
                .also {
                    maxValue = it.maxOfOrNull { originalChartValue -> (originalChartValue as OriginalChartValues).getMax() } ?: Double.NaN
                    minValue = it.minOfOrNull { originalChartValue -> (originalChartValue as OriginalChartValues).getMin() } ?: Double.NaN
                }
        } catch (t: Throwable) {
            logger.withMethod("calculateOriginalChartValueRange").log(t.localizedMessage ?: "")
        }
        return Extent(minValue, maxValue)
    }

    @JvmStatic
    fun calculateTiDataRange(xMapper: AxisMapper, data: List<*>): Extent {
        var maxValue = Double.NaN
        var minValue = Double.NaN
        try {
            // An indicator keeps a line it does not show as null; only the lines it holds count.
            data.filterNotNull()
                .forEach {
                    // Each indicator's lines are reduced separately and merged into the running
                    // bounds, with NaN meaning no value yet, so values 2 and 5 and then 1 and 3
                    // give 1 to 5. A failure partway keeps the bounds merged before it.
                    xMapper.valueRange.subList((it as IxdeLix).dataList)
                        .filter { ixdeLixData -> !(ixdeLixData as IxdeLixData).value.isNaN() }.also { ixdeLixDataList ->
                            ixdeLixDataList.maxOfOrNull { ixdeLixData -> (ixdeLixData as IxdeLixData).value }?.also { value ->
                                maxValue = if (maxValue.isNaN()) {
                                    value
                                } else {
                                    max(maxValue, value)
                                }
                            }
                            ixdeLixDataList.minOfOrNull { ixdeLixData -> (ixdeLixData as IxdeLixData).value }?.also { value ->
                                minValue = if (minValue.isNaN()) {
                                    value
                                } else {
                                    min(minValue, value)
                                }
                            }
                        }
                }
        } catch (t: Throwable) {
            logger.withMethod("calculateTiDataRange").log(t.localizedMessage ?: "")
        }
        return Extent(minValue, maxValue)
    }

    @JvmStatic
    fun findMaxPoint(xMapper: AxisMapper, dataList: List<*>, getClose: Boolean): Pair<Int, Double>? {
        // The index is found in the full dataList by indexOf, so it is that of the first element
        // equal to the chosen one; with getClose the reported value is the close, otherwise the
        // max.
        findExtremeValue(xMapper, dataList, getClose, true)?.also { originalChartValue ->
            return dataList.indexOf(originalChartValue) to if (getClose) originalChartValue.getClose() else originalChartValue.getMax()
        }
        return null
    }

    @JvmStatic
    fun findMinPoint(xMapper: AxisMapper, dataList: List<*>, getClose: Boolean): Pair<Int, Double>? {
        // Mirrors findMaxPoint, reporting the min instead of the max when getClose is false.
        findExtremeValue(xMapper, dataList, getClose, false)?.also { originalChartValue ->
            return dataList.indexOf(originalChartValue) to if (getClose) originalChartValue.getClose() else originalChartValue.getMin()
        }
        return null
    }

    private fun findExtremeValue(xMapper: AxisMapper, dataList: List<*>, getClose: Boolean, getMax: Boolean): OriginalChartValues? = try {
        var result: OriginalChartValues? = null
        xMapper.valueRange
            .subList(dataList)
            .filter {
                val originalChartValue = it as OriginalChartValues
                if (getClose) !originalChartValue.getClose().isNaN() else !originalChartValue.getMax().isNaN() && !originalChartValue.getMin().isNaN()
            }
            .also {
                // On ties maxByOrNull and minByOrNull keep the first item; an empty filtered list
                // leaves the result null.
                result = if (getMax) {
                    it.maxByOrNull { originalChartValue ->
                        val chartValue = originalChartValue as OriginalChartValues
                        if (getClose) chartValue.getClose() else chartValue.getMax()
                    }
                } else {
                    it.minByOrNull { originalChartValue ->
                        val chartValue = originalChartValue as OriginalChartValues
                        if (getClose) chartValue.getClose() else chartValue.getMin()
                    }
                } as OriginalChartValues?
            }
        result
    } catch (t: Throwable) {
        null
    }
}
