/*
 * Passes the number list in values to ChartDrawer.drawLine inside the layer's clipped area, and
 * computes its extent from the same list through RangeCalculator using the x mapper. Both draw and
 * computeExtent read values, so it should be set before either is called. The paint starts white
 * with a 1-pixel stroke. Later style changes recolor it with the second or first moving-average
 * color, chosen by the constructor flag.
 */
package chart

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.style.ChartStyle
import app.chart.layer2.LayerDrawer
import indicator.mapper.ExtentProvider
import app.chart.layout.ChartLayoutManager
import app.chart.range.AxisMapper
import app.chart.range.ChartDrawer
import app.chart.range.ChartMapper
import app.chart.range.Extent
import app.chart.range.PaintFactory.PaintBuilder
import app.chart.range.RangeCalculator

/** 简单序列图基类：绘制 values，支持 draw 入口。 */
abstract class SeriesChart(context: Context, private val secondaryColor: Boolean) :
        LayerDrawer(context), ExtentProvider {
    var values: List<Number> = ArrayList()
    private val lineWidth = 1f

    private val paint: Paint =
            PaintBuilder.createPaintWith(context) {
                setColor(Color.WHITE)
                setStrokeWidth(lineWidth)
            }

    override fun computeExtent(xMapper: AxisMapper): Extent =
            RangeCalculator.calculateNumberRange(xMapper, values)

    override fun draw(
            canvas: Canvas,
            layoutModel: ChartLayoutManager,
            mappers: ChartMapper
    ) {
        drawClipped(canvas, layoutModel) { ChartDrawer.drawLine(canvas, mappers, values, paint) }
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        // If maColors is null, the paint keeps its current color.
        chartStyle.maColors?.let { segments ->
            paint.color = if (secondaryColor) segments.secondColor else segments.firstColor
        }
    }
}
