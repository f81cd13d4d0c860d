package chart.stcfast

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.STCFastTiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.STCFastState
import indicator.series.LineKey
import indicator.series.StochasticSeries
import java.util.LinkedList

/** Info line of the StcFast indicator, one label per line in its style colour. */
class StcFastLayer(context: Context, state: STCFastState) : BaseLabelRenderer<STCFastState>(context, state) {

    override val model = DataHolder(STCFastTiData())

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        data as STCFastTiData
        return LinkedList(listOfNotNull(
            seriesEntry(StochasticSeries.K, data.kLine),
            seriesEntry(StochasticSeries.D, data.dLine)
        ))
    }

    /** Null without a style, which hides every label. */
    override fun valueFor(lineKey: LineKey): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.stc ?: return null
        return with(style) { when (lineKey as StochasticSeries) {
            StochasticSeries.K -> kColor
            StochasticSeries.D -> dColor
        } }
    }

    override fun formatLabel(line: IxdeLix): String {
        val value = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        // A hidden line, or a key of another indicator, gets no label.
        val prefix = when (line.lineKey as? StochasticSeries ?: return "") {
            StochasticSeries.K -> "${state.timePeriodK} %K: "
            StochasticSeries.D -> "${state.timePeriodD} %D: "
        } ?: return ""
        return prefix + value
    }
}
