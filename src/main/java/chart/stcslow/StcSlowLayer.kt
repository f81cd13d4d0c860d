package chart.stcslow

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.STCSlowTiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.STCSlowState
import indicator.series.LineKey
import indicator.series.StochasticSignalSeries
import java.util.LinkedList

/** Info line of the StcSlow indicator, one label per line in its style colour. */
class StcSlowLayer(context: Context, state: STCSlowState) : BaseLabelRenderer<STCSlowState>(context, state) {

    override val model = DataHolder(STCSlowTiData())

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        data as STCSlowTiData
        return LinkedList(listOfNotNull(
            seriesEntry(StochasticSignalSeries.K, data.kLine),
            seriesEntry(StochasticSignalSeries.D, data.dLine)
        ))
    }

    /** Null without a style, which hides every label. */
    override fun valueFor(lineKey: LineKey): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc ?: return null
        return with(style) { when (lineKey as StochasticSignalSeries) {
            StochasticSignalSeries.K -> kColor
            StochasticSignalSeries.D -> dColor
        } }
    }

    override fun formatLabel(line: IxdeLix): String {
        val value = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        // A hidden line, or a key of another indicator, gets no label.
        val prefix = when (line.lineKey as? StochasticSignalSeries ?: return "") {
            StochasticSignalSeries.K -> "${state.timePeriodK} %K: "
            StochasticSignalSeries.D -> "${state.timePeriodD} %D: "
        } ?: return ""
        return prefix + value
    }
}
