package chart.vol

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.VOLTiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.VOLState
import indicator.series.LineKey
import indicator.series.MomentumSeries
import java.util.LinkedList

/** Info line of the Vol indicator, one label per line in its style colour. */
class VolLayer(context: Context, state: VOLState) : BaseLabelRenderer<VOLState>(context, state) {

    override val model = DataHolder(VOLTiData())

    /** Volumes are whole numbers; the layer leaves this format as it is. */
    override var format: String = "#,##0"

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        data as VOLTiData
        return LinkedList(listOfNotNull(
            seriesEntry(MomentumSeries.VolLine, data.volLine),
            seriesEntry(MomentumSeries.SmaLine, data.smaLine)
        ))
    }

    /** Null without a style, which hides every label. */
    override fun valueFor(lineKey: LineKey): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.vol ?: return null
        return with(style) { when (lineKey as MomentumSeries) {
            MomentumSeries.VolLine -> upColor
            MomentumSeries.SmaLine -> smaColor
        } }
    }

    override fun formatLabel(line: IxdeLix): String {
        val value = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        // A hidden line, or a key of another indicator, gets no label.
        val prefix = when (line.lineKey as? MomentumSeries ?: return "") {
            MomentumSeries.VolLine -> "VOL: "
            MomentumSeries.SmaLine -> if (state.isShowSMA) "${state.timePeriodSMA}-SMA: " else null
        } ?: return ""
        return prefix + value
    }
}
