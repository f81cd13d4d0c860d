/*
 * Gathers indicator line values at position n across every data series and indicator state, and
 * offers them to the crosshair as snap targets. snapValues passes yIndex through when the style is
 * Disabled. snapToSeries then chooses by style. Free keeps the cursor's own y, or NaN when not
 * snapping to nearest. Other snapping styles return either all collected values or the one picked
 * by the inherited findNearestSnapValue, with yIndex as the fallback. collectValues flattens
 * series, states and lines into one list.
 */
package chart.snapping

import android.content.Context
import chart.data.ChartData
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.model.MagnetStyle
import indicator.IndicatorState

class MultiSeriesSnapStyle(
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
            else -> snapToSeries(
                style as MagnetStyle.SnappingStyle,
                n,
                liveCount,
                dataList,
                states,
                yIndex,
                toPixel
            )
        }
    }

    private fun snapToSeries(
        style: MagnetStyle.SnappingStyle,
        n: Int,
        liveCount: Float?,
        dataList: List<ChartData>,
        collections: List<IndicatorState>,
        yIndex: Double,
        onConvertToPixel: (Double) -> Float
    ): List<Double> {
        return if (style.snapToNearest) {
            // Free bypasses collection entirely and keeps the cursor's y. Other styles reduce the
            // collected values to one, or to yIndex when nothing is picked.
            when (style) {
                is MagnetStyle.SnappingStyle.Free -> listOf(yIndex)
                else -> {
                    listOf(
                        findNearestSnapValue(
                            mappingValuesToSnapPoints = collectValues(
                                n,
                                dataList,
                                collections
                            ),
                            liveCount = liveCount,
                            onSnapPointMapping = style.onSnapPointMapping,
                            onConvertToPixel = onConvertToPixel
                        ) ?: yIndex
                    )
                }
            }
        } else {
            // Without nearest-snapping, Free gives a single NaN instead of yIndex, while other
            // styles return every collected value, which may be empty.
            when (style) {
                is MagnetStyle.SnappingStyle.Free -> listOf(Double.NaN)
                else -> collectValues(n, dataList, collections)
            }
        }
    }

    /**
     * Order is series first, then states, then each state's lines. For example, 2 series with one
     * state of 3 lines give up to 6 values. Missing state data, null lines and lines with fewer
     * than n+1 points add nothing, because mapNotNull, getOrNull and filterNotNull drop them; NaN
     * values are kept here.
     */
    private fun collectValues(
        n: Int,
        dataList: List<ChartData>,
        collections: List<IndicatorState>
    ): List<Double> {
        return dataList.map { data ->
            collections.mapNotNull { collection ->
                data.getTiData(collection)
                    ?.lineValues
                    ?.map { IxdeLix ->
                        IxdeLix?.dataList
                            ?.getOrNull(n)
                            ?.value
                    }
                    ?.filterNotNull()
            }.flatten()
        }.flatten()
    }
}
