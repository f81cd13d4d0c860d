/*
 * Builds the labelled series and tooltip text for the DMI sub-chart. buildSeries turns each of the
 * four DMI lines into a keyed series entry, valueFor maps a line key to a colour from the chart
 * style's DMI config, and formatLabel joins a key-specific prefix with the value at the selected
 * index. Each entry point casts its input to the DMI types.
 */
package adx

import android.content.Context
import app.chart.series.BaseLabelRenderer
import app.chart.series.DataHolder
import app.chart.series.SeriesBuilder.SeriesEntry
import app.indicator.DMITiData
import app.indicator.TiData
import indicator.series.AdxKey
import indicator.series.LineKey
import app.ixdelix.IxdeLix
import indicator.DMIState
import java.util.LinkedList

class AdxLayer(context: Context, state: DMIState) :
    BaseLabelRenderer<DMIState>(context, state) {

    override val model = DataHolder(DMITiData())
    override var format: String = "#,##0.000"

    override fun buildSeries(data: TiData): LinkedList<SeriesEntry> {
        // Any TiData that is not DMITiData throws ClassCastException here.
        return toSeries(data as DMITiData)
    }

    protected fun toSeries(data: DMITiData): LinkedList<SeriesEntry> {
        // listOfNotNull drops every entry that seriesEntry returns as null, so the list holds up
        // to four items, in the order +DI, -DI, ADX, ADXR.
        val entries = listOfNotNull(
            seriesEntry(AdxKey.PositiveDi, data.positiveDiLine),
            seriesEntry(AdxKey.NegativeDi, data.negativeDiLine),
            seriesEntry(AdxKey.Adx, data.adxLine),
            seriesEntry(AdxKey.Adxr, data.adxrLine)
        )

        return LinkedList(entries)
    }

    override fun valueFor(lineKey: LineKey): Int? {
        // A key that is not an AdxKey throws instead of giving null.
        return intValueFor(lineKey as AdxKey)
    }

    protected fun intValueFor(key: AdxKey): Int? {
        // If any link of the style chain is missing, every key gets null.
        val config = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.dmi
            ?: return null
        // This `when` has no else branch, so adding an AdxKey value stops compilation until it
        // gets a colour here.
        return when (key) {
            AdxKey.PositiveDi -> config.plusDI
            AdxKey.NegativeDi -> config.minusDI
            AdxKey.Adx -> config.adx
            AdxKey.Adxr -> config.adxr
        }
    }

    override fun formatLabel(line: IxdeLix): String {
        val formattedValue = formatValue(line, selectedIndex())
        // An empty value hides the whole label instead of showing a bare prefix.
        if (formattedValue.isEmpty()) return ""

        // Unlike valueFor, a foreign key gives an empty label rather than an exception.
        val prefixKey = line.lineKey as? AdxKey ?: return ""
        val prefix = when (prefixKey) {
            AdxKey.PositiveDi -> "+DI: "
            AdxKey.NegativeDi -> "-DI: "
            AdxKey.Adx -> "ADX: "
            // ADXR is labelled only while state.isShowADXR is set; otherwise the whole label is
            // empty, not just the prefix.
            AdxKey.Adxr -> {
                val showAdxr = state.isShowADXR
                if (showAdxr) "ADXR: " else return ""
            }
        }
        // For example, "ADX: " plus "25.300" gives "ADX: 25.300".
        return prefix + formattedValue
    }
}
