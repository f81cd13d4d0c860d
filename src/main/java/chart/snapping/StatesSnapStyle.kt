/*
 * Snaps the crosshair to a value list supplied through setValues instead of chart data, so
 * dataList, states and shape are ignored. The list lives in a mutable field. setValues must
 * therefore run before snapValues for its values to be used; until then every lookup misses and
 * gives NaN.
 */
package chart.snapping

import android.content.Context
import chart.data.ChartData
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle
import indicator.IndicatorState

/**
 * Snaps the cursor to the externally set [values] at the hovered index.
 */
internal class StatesSnapStyle(
    context: Context
) : MagnetSnapBase(context) {

    /**
     * Looked up by position n and replaced whole on each setValues call.
     */
    private var values: List<Double> = emptyList()

    override fun snapValues(
        style: MagnetStyle,
        n: Int,
        liveCount: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState>,
        shape: Shape,
        yIndex: Double,
        toPixel: (Double) -> Float
    ): List<Double> {
        return when (style) {
            MagnetStyle.Disabled -> listOf(yIndex)
            else -> snapToValue(style as MagnetStyle.SnappingStyle, n, liveCount, yIndex, toPixel)
        }
    }

    private fun snapToValue(
        style: MagnetStyle.SnappingStyle,
        n: Int,
        liveCount: Float?,
        yIndex: Double,
        onConvertToPixel: (Double) -> Float,
    ): List<Double> {
        // An index outside the list gives NaN; for example, n = 5 with three stored values. In
        // nearest mode that NaN is passed to findNearestSnapValue, and a null result falls back to
        // yIndex.
        val value = values.getOrNull(n) ?: Double.NaN
        return if (style.snapToNearest) {
            listOf(
                findNearestSnapValue(
                    mappingValuesToSnapPoints = listOf(value),
                    liveCount = liveCount,
                    onSnapPointMapping = style.onSnapPointMapping,
                    onConvertToPixel = onConvertToPixel
                ) ?: yIndex
            )
        } else {
            // The result is always one element, and it may be NaN, which the axis renderers skip.
            listOf(value)
        }
    }

    internal fun setValues(value: List<Double>) {
        values = value
    }
}
