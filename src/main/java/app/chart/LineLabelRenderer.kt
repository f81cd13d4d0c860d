package app.chart

import android.content.Context
import app.chart.series.DataHolder
import app.chart.series.LabelRendererBase
import app.chart.series.SeriesBuilder
import app.indicator.BBTiData
import app.indicator.TiData
import app.ixdelix.IxdeLix
import indicator.BBState
import indicator.series.BollingerBandsLineKey
import indicator.series.LineKey
import java.util.LinkedList

class LineLabelRenderer(context: Context, state: BBState) : LabelRendererBase(context, state) {
    /**
     * Upper and Lower both resolve to the shared outer style value, and Middle to its own. Null
     * whenever the chart style or its bb section is unset.
     */
    protected fun lookupIndex(key: BollingerBandsLineKey): Int? =
        chartStyle?.technicalIndicatorStyle?.mainChartTiStyle?.bb?.let {
            when (key) {
                BollingerBandsLineKey.Upper, BollingerBandsLineKey.Lower -> it.outer
                BollingerBandsLineKey.Middle -> it.middle
            }
        }

    /**
     * Throws ClassCastException for any key that is not a BollingerBandsLineKey.
     */
    override fun lookupIndex(key: LineKey): Int? = lookupIndex(key as BollingerBandsLineKey)

    private val dataStore = DataHolder(BBTiData())

    override fun createRenderer(): DataHolder<*> = dataStore

    override fun buildLineItems(data: TiData): LinkedList<SeriesBuilder.SeriesEntry> =
        buildLineItems(data as BBTiData)

    /**
     * Entries are built in Lower, Middle, Upper order.
     */
    protected fun buildLineItems(data: BBTiData): LinkedList<SeriesBuilder.SeriesEntry> =
        LinkedList(
            listOf(
                *arrayOf(
                    createLineItem(BollingerBandsLineKey.Lower, data.lowerLine),
                    createLineItem(BollingerBandsLineKey.Middle, data.middleLine),
                    createLineItem(BollingerBandsLineKey.Upper, data.upperLine)
                )
            )
        )

    override fun label(line: IxdeLix): String {
        val rhs = line.formatLine(precision())
        // No label at all when the value formats to an empty string, so no bare "Upper BB: "
        // prefix is shown.
        if (rhs.isEmpty()) {
            return ""
        }

        return when (line.lineKey) {
            BollingerBandsLineKey.Upper -> "Upper BB: $rhs"
            BollingerBandsLineKey.Middle -> "Middle BB: $rhs"
            BollingerBandsLineKey.Lower -> "Lower BB: $rhs"
            else -> ""
        }
    }
}
