/*
 * Gives the y values the crosshair can snap to, taken from the close of the candle at position n
 * in each data series. A Disabled style passes yIndex through unchanged. Otherwise the closes are
 * gathered and NaNs are dropped. Then either all of them are returned, or one is picked by the
 * inherited findNearestSnapValue, with yIndex as the fallback when it returns null.
 */
package chart.snapping

import android.content.Context
import chart.data.ChartData
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle
import indicator.IndicatorState

class CloseSnapStyle(
    context: Context
) : MagnetSnapBase(context) {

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
            else -> snapToClose(style as MagnetStyle.SnappingStyle, n, liveCount, dataList, yIndex, toPixel)
        }
    }

    private fun snapToClose(
        style: MagnetStyle.SnappingStyle,
        n: Int,
        liveCount: Float?,
        dataList: List<ChartData>,
        yIndex: Double,
        onConvertToPixel: (Double) -> Float
    ): List<Double> {
        val closes = ArrayList<Double>()
        for (data in dataList) {
            // A series with no entry at n, or whose close is null, is skipped by continue, so
            // closes can be shorter than dataList or empty.
            val candle = data.getValueAtIndex(n) ?: continue
            closes += candle.close ?: continue
        }

        return closes
            .filter { !it.isNaN() }
            .let {
                // Here the result is always one element. For example, closes [10.0, NaN, 12.0]
                // become [10.0, 12.0], and either one value is picked or null gives yIndex.
                if (style.snapToNearest) {
                    listOf(
                        findNearestSnapValue(it, liveCount, style.onSnapPointMapping, onConvertToPixel) ?: yIndex
                    )
                } else {
                    // Every non-NaN close is returned; this may be an empty list.
                    it
                }
            }
    }
}
