/*
 * Works out the vertical range of the DMI sub-chart and draws its lines. computeExtent collects
 * the lines that count toward the range. draw strokes each held line in its style colour, reusing
 * one Paint. Both read data through get(), which casts what the single DataHolder contains. The
 * ADXR line is left out of both steps while state.isShowADXR is off.
 */
package adx

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.AxisMapper
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.Extent
import app.chart.range.PaintFactory.PaintBuilder
import app.chart.range.RangeCalculator
import app.chart.series.BaseSeriesLayer
import app.chart.series.DataHolder
import app.indicator.DMITiData
import indicator.series.AdxKey
import indicator.DMIState

class AdxRenderer(context: Context, state: DMIState) :
    BaseSeriesLayer<DMIState>(context, state) {

    /**
     * This layer owns the holder. createRenderer hands it out, and get() reads from it.
     */
    private val dataHolder = DataHolder(DMITiData())
    private val paint: Paint = PaintBuilder.createPaint(context)

    override fun computeExtent(xMapper: AxisMapper): Extent {
        // ADXR only takes part in the range while it is shown
        val values = listOfNotNull(
            get().positiveDiLine,
            get().negativeDiLine,
            get().adxLine,
            if (state.isShowADXR) get().adxrLine else null
        )
        val range = RangeCalculator.calculateTiDataRange(xMapper, values)
        // Only the maximum is taken from the computed range, and the lower bound is fixed at 0.0.
        // For example, lines spanning 12 to 48 give Extent(0.0, 48.0).
        return Extent(0.0, range.maxValue.toDouble())
    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Without a DMI style nothing is drawn, not even the clipped pass.
        val dmi = chartStyle?.technicalIndicatorStyle?.subChartTiStyle?.dmi ?: return

        drawClipped(canvas, layoutModel) {
            get().lineValues.filterNotNull().forEach { line ->
                val key = line.lineKey as? AdxKey ?: return@forEach
                val color = when (key) {
                    AdxKey.PositiveDi -> dmi.plusDI
                    AdxKey.NegativeDi -> dmi.minusDI
                    AdxKey.Adx -> dmi.adx
                    AdxKey.Adxr -> {
                        val showAdxr = state.isShowADXR
                        if (showAdxr) dmi.adxr else null
                    }
                } ?: return@forEach
                val values = line.dataList.map { it.value }
                // One Paint is shared across lines, so its colour must be set again before each
                // drawLine call.
                paint.color = color
                ChartDrawer.drawLine(canvas, mappers, values, paint)
            }
        }
    }

    /**
     * Returns the same holder on every call, not a new one.
     */
    override fun createRenderer(): DataHolder<*> = dataHolder
    /**
     * Assumes the holder was built around DMITiData; any other payload fails this cast.
     */
    override fun get(): DMITiData = createRenderer().get() as DMITiData
}
