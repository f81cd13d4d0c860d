/*
 * Draws one horizontal line at a y value and reports that value as its extent to the range
 * computation. NaN means there is nothing to draw, and draw returns before clipping. The paint
 * starts red and is replaced when a style supplying previous close line settings arrives through
 * onStyleChanged.
 */
package app.chart.layer2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import app.chart.layout.ChartLayoutManager
import app.chart.range.AxisMapper
import app.chart.range.ChartMapper
import app.chart.range.Extent
import app.chart.range.PaintFactory.PaintBuilder
import app.chart.style.ChartStyle
import indicator.mapper.ExtentProvider

open class ReferenceLineLayer(private val context: Context) : LayerDrawer(context), ExtentProvider {
    var value: Double = Double.NaN
    protected var linePaint = PaintBuilder.createPaintWith(context) { setColor(Color.RED) }
        private set

    override fun computeExtent(xMapper: AxisMapper): Extent {
        return Extent(value)
    }

    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        // Reads the property once so that the NaN check and the mapped position use the same
        // number.
        val number = value
        if (number.isNaN()) return
        drawClipped(canvas, layoutModel) {
            LineDrawer.drawHorizontalLine(canvas, mappers.yMapper.valueToPixel(number), layoutModel, linePaint)
        }
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        // A missing base style or a missing line style leaves the current paint as it is.
        chartStyle.baseStyle?.let {
            it.previousCloseColor?.let { lineStyle ->
                linePaint = PaintBuilder.createPaintWith(context) {
                    setColor(lineStyle.color)
                    setPathEffect(lineStyle.effect)
                    setStrokeWidth(lineStyle.lineWidth)
                }
            }
        }
    }
}
