package chart.snapping

import android.content.Context
import chart.data.ChartData
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle
import indicator.IndicatorState

/**
 * Where the cross-hair settles at data index n: each subclass offers the values it snaps to (the
 * close prices, the indicator lines, a list of its own).
 */
abstract class MagnetSnapBase(protected val context: Context) {

    /**
     * The values the cross-hair marks at index [n]. [liveCount] is the finger's y in pixels,
     * [yIndex] the value under it, [toPixel] maps a value to its y.
     */
    abstract fun snapValues(
        style: MagnetStyle,
        n: Int,
        liveCount: Float?,
        dataList: List<ChartData>,
        states: List<IndicatorState>,
        shape: Shape,
        yIndex: Double,
        toPixel: (Double) -> Float
    ): List<Double>

    /**
     * The value whose y lies nearest to the finger, after each went through
     * [onSnapPointMapping]; null without a finger position or without a value that is a number.
     */
    protected fun findNearestSnapValue(
        mappingValuesToSnapPoints: List<Double>,
        liveCount: Float?,
        onSnapPointMapping: (Double) -> Double,
        onConvertToPixel: (Double) -> Float
    ): Double? {
        val fingerY = liveCount ?: return null
        return mappingValuesToSnapPoints
            .map(onSnapPointMapping)
            .filter { !it.isNaN() }
            .minByOrNull { kotlin.math.abs(onConvertToPixel(it) - fingerY) }
    }
}
