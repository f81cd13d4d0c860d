package chartlayout

import app.chart.layout.YAxisValueContainer
import app.chart.layout.YAxisValue
import java.text.DecimalFormat
import kotlin.math.abs

/**
 * Sets the ticks of the y axis, each labelled in the axis format. With [isShowOnlyMinMax] only
 * the lowest and the highest tick keep a visible label.
 */
fun YAxisValueContainer.applyYAxisValues(yAxisValues: List<Double>, isShowOnlyMinMax: Boolean) {
    val min = yAxisValues.minOrNull()
    val max = yAxisValues.maxOrNull()
    values = yAxisValues.map {
        YAxisValue(it, formatValue(it, format, useKBMFormat), !isShowOnlyMinMax || it == min || it == max)
    }
}

/**
 * Writes [value] in [format]; with [useKBM] values of a thousand and more are cut to K, M or B,
 * e.g. 1,234,567 as 1.23M.
 */
fun formatValue(value: Double, format: String, useKBM: Boolean): String {
    if (!useKBM) return DecimalFormat(format).format(value)
    val size = abs(value)
    return when {
        size >= 1e9 -> DecimalFormat("#,##0.##B").format(value / 1e9)
        size >= 1e6 -> DecimalFormat("#,##0.##M").format(value / 1e6)
        size >= 1e3 -> DecimalFormat("#,##0.##K").format(value / 1e3)
        else -> DecimalFormat("#,##0.##").format(value)
    }
}
