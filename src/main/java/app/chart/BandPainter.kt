/*
 * Draws the middle, upper and lower Bollinger band lines onto a chart canvas from the data in one
 * shared holder. The same DataHolder is returned by get() and by createRenderer(), so whatever
 * fills that holder is what draw() reads. Drawing happens only when the chart style has a bb
 * entry, and it runs inside drawClipped. One Paint is reused for all three lines, with its color
 * switched before each line is drawn.
 */
package app.chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.BBTiData
import app.ixdelix.IxdeLixData
import indicator.BBState
import indicator.series.BollingerBandsLineKey

class BandPainter(context: Context, state: BBState) : BaseSeriesLayer<BBState>(context, state) {
    /**
     * One Paint is shared by all three lines, so each line sets its color just before it is drawn.
     */
    private val paint: Paint = PaintFactory.PaintBuilder.createPaint(context)

    private val dataStore = DataHolder(BBTiData())

    override fun get(): BBTiData = dataStore.value

    override fun createRenderer(): DataHolder<*> {
        return dataStore
    }

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper
    ) {
        // If chartStyle or any link down to bb is null, draw returns without painting anything.
        val style = chartStyle?.run {
            technicalIndicatorStyle?.mainChartTiStyle?.bb
        } ?: return

        drawClipped(canvas, layoutModel) {
            // Null line entries are dropped, and each band is then picked by its lineKey, so the
            // order of lineValues does not matter.
            val lines = get().lineValues.filterNotNull()
            val middle = lines.find { it.lineKey == BollingerBandsLineKey.Middle }
            val upper = lines.find { it.lineKey == BollingerBandsLineKey.Upper }
            val lower = lines.find { it.lineKey == BollingerBandsLineKey.Lower }

            paint.color = style.middle
            // A band missing from the data becomes an empty list and is still passed to drawLine.
            var middleLine = middle?.dataList?.map(IxdeLixData::value) ?: emptyList()
            ChartDrawer.drawLine(canvas, mappers, middleLine, paint)

            // The upper and lower bands share the outer color, and only the middle band gets its
            // own.
            paint.color = style.outer
            var upperLine = upper?.dataList?.map(IxdeLixData::value) ?: emptyList()
            ChartDrawer.drawLine(canvas, mappers, upperLine, paint)

            paint.color = style.outer
            var lowerLine = lower?.dataList?.map(IxdeLixData::value) ?: emptyList()
            ChartDrawer.drawLine(canvas, mappers, lowerLine, paint)
        }
    }
}
