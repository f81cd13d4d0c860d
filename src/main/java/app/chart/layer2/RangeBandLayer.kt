/*
 * Paints vertical colored bands across the chart content area, each covering a range of x data
 * values. draw maps every band's start and end through the x mapper and fills between content top
 * and bottom, clipped to the content rectangle. get returns the band list itself, so callers that
 * change it change what the next draw paints.
 */
package app.chart.layer2

import android.content.Context
import android.graphics.Canvas
import android.graphics.DashPathEffect
import app.chart.layout.ChartLayoutManager
import app.chart.layout.TimeBase
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.range.PaintFactory.PaintBuilder
import java.util.LinkedList

class RangeBandLayer(context: Context) : ChartLayerBase(context) {
    /**
     * Groups and their bands are painted in list order, so later bands cover earlier ones where
     * they overlap.
     */
    var bands = LinkedList<List<Band>>()

    override fun get(): Any = bands
    private val dashPaint = PaintBuilder.createPaintWith(context) {
        setPathEffect(DashPathEffect(floatArrayOf(10f, 10f), 5f))
    }
    /**
     * One shared paint whose color is overwritten before each band's rectangle.
     */
    private val bandPaint = PaintFactory.createFillPaint(0xFF000000.toInt())
    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        super.drawClipped(canvas, layoutModel) {
            // Bands always span the full content height; only the horizontal extent comes from
            // data.
            val top = layoutModel.chartContentModel.top
            val bottom = layoutModel.chartContentModel.bottom
            bands.forEach { grp ->
                grp.forEach { band ->
                    val start = mappers.xMapper.valueToPixel(band.start)
                    val end = mappers.xMapper.valueToPixel(band.end)
                    bandPaint.color = band.color
                    canvas.drawRect(start, top, end, bottom, bandPaint)
                }
            }
        }
    }

    data class Band(
        val start: Float,
        val end: Float,
        val color: Int,
        val label: TimeBase? = null
    ) {
        /**
         * Gives a compact debug form such as [2.0-5.0], followed by the color as an int and the
         * label.
         */
        override fun toString(): String = "[$start-$end]($color|$label)"
    }
}
