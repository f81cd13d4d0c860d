/*
 * Builds the MACD label rows. It turns MACDTiData into three series entries, gives each line its
 * style colour, and formats each row as period, name and value.
 */
package macd

import app.indicator.MACDTiData
import app.indicator.TiData
import android.content.Context
import indicator.series.IndicatorKey
import indicator.series.LineKey
import app.ixdelix.IxdeLix
import indicator.MACDState
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder
import java.util.LinkedList

class MacdLabelLayout(context: Context, state: MACDState) : BaseLabelRenderer<MACDState>(context, state) {
    private val dataHolder = DataHolder(MACDTiData())

    override val model = dataHolder

    /**
     * Returns the line color for the given key.
     */
    override fun valueFor(key: LineKey): Int? {
        // Any LineKey that is not an IndicatorKey throws ClassCastException here. A missing style
        // level returns null.
        return (key as IndicatorKey).let { type ->
            chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.macd?.let {
                when (type) {
                    IndicatorKey.MacdLine1 -> it.macd1Color
                    IndicatorKey.MacdLine2 -> it.macd2Color
                    IndicatorKey.Diff -> it.diffColor
                }
            }
        }
    }

    /**
     * Function to configure the data list.
     */
    override fun buildSeries(data: TiData): LinkedList<SeriesBuilder.SeriesEntry> =
        (data as MACDTiData).run {
            // listOfNotNull drops any entry that seriesEntry returns as null and keeps the order
            // MACD1, MACD2, Diff.
            LinkedList(
                listOfNotNull(
                    seriesEntry(IndicatorKey.MacdLine1, macdLine1),
                    seriesEntry(IndicatorKey.MacdLine2, macdLine2),
                    seriesEntry(IndicatorKey.Diff, diffLine),
                )
            )
        }

    /**
     * Function to configure the label.
     */
    override fun formatLabel(line: IxdeLix): String = buildString {
        // An empty formatted value leaves the label empty. For example, timePeriod1 12 and value
        // text 0.12345 give "12 MACD1: 0.12345".
        formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() }?.let { strValue ->
            when (line.lineKey as? IndicatorKey) {
                IndicatorKey.MacdLine1 -> "${(state as MACDState).timePeriod1} MACD1: "
                IndicatorKey.MacdLine2 -> "${(state as MACDState).timePeriod2} MACD2: "
                IndicatorKey.Diff -> "${(state as MACDState).diff} DIFF: "
                // A key that is not an IndicatorKey gives no prefix, so nothing is appended.
                null -> null
            }?.let { prefix ->
                append(prefix).append(strValue)
            }
        }
    }

    /**
     * Read as a DecimalFormat pattern, this groups thousands and shows five decimals, so 1234.5
     * becomes 1,234.50000.
     */
    override var format: String = "#,##0.00000"
}
