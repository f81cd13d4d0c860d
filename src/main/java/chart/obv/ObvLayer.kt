package chart.obv

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.OBVTiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.OBVState
import indicator.series.LineKey
import indicator.series.OnBalanceVolumeSeries
import java.util.LinkedList

/** Info line of the Obv indicator, one label per line in its style colour. */
class ObvLayer(context: Context, state: OBVState) : BaseLabelRenderer<OBVState>(context, state) {

    override val model = DataHolder(OBVTiData())

    /** Volumes are whole numbers; the layer leaves this format as it is. */
    override var format: String = "#,##0"

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        data as OBVTiData
        return LinkedList(listOfNotNull(
            seriesEntry(OnBalanceVolumeSeries.Line, data.obvLine)
        ))
    }

    /** Null without a style, which hides every label. */
    override fun valueFor(lineKey: LineKey): Int? {
        val style = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.obv ?: return null
        return with(style) { when (lineKey as OnBalanceVolumeSeries) {
            OnBalanceVolumeSeries.Line -> color
        } }
    }

    override fun formatLabel(line: IxdeLix): String {
        val value = formatValue(line, selectedIndex()).takeIf { it.isNotEmpty() } ?: return ""
        // A hidden line, or a key of another indicator, gets no label.
        val prefix = when (line.lineKey as? OnBalanceVolumeSeries ?: return "") {
            OnBalanceVolumeSeries.Line -> "OBV: "
        } ?: return ""
        return prefix + value
    }
}
