package chart.roc

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.ROCTiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.ROCState
import indicator.series.LineKey
import indicator.series.RateOfChangeSeries
import java.util.LinkedList

/** Info line of the Roc indicator, one label per line in its style colour. */
class RocLayer(context: Context, state: ROCState) : BaseLabelRenderer<ROCState>(context, state) {

    override val model = DataHolder(ROCTiData())

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        data as ROCTiData
        return LinkedList(listOfNotNull(
            seriesEntry(RateOfChangeSeries.Line, data.rocLine)
        ))
    }

    /** Null without a style, which hides every label. */
    override fun valueFor(lineKey: LineKey): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.roc ?: return null
        return with(style) { when (lineKey as RateOfChangeSeries) {
            RateOfChangeSeries.Line -> rocColor
        } }
    }

    override fun formatLabel(line: IxdeLix): String {
        val value = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        // A hidden line, or a key of another indicator, gets no label.
        val prefix = when (line.lineKey as? RateOfChangeSeries ?: return "") {
            RateOfChangeSeries.Line -> "${state.timePeriod}-ROC: "
        } ?: return ""
        return prefix + value
    }
}
