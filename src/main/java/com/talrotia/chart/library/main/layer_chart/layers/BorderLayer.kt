/*
 * Draws the border of the chart content area as up to four lines. When the style changes, the
 * drawer builds one paint per side from the base style's border, in the order left, top, right,
 * bottom. A side with no line style gets null in that list. On each frame, draw walks the list by
 * index and strokes the matching edge of the content rect. Until onStyleChanged has run, the list
 * is empty and nothing is drawn.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import app.chart.layer2.LayerDrawer
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.style.ChartStyle
import app.chart.style.LineStyle

/** The border around the chart area; each side in its own line style, a side without one is left out. */
class BorderLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle) {

    init {
        drawer = BorderDrawer(context)
    }

    private class BorderDrawer(private val context: Context) : LayerDrawer(context) {
        /**
         * Holds either nothing or exactly four entries, so the fixed indices in draw always exist
         * once it is filled.
         */
        private var sides: List<Paint?> = emptyList()

        private fun paintOf(line: LineStyle?) = line?.let {
            PaintFactory.PaintBuilder.createPaintWith(context) {
                setColor(it.color)
                setStrokeWidth(it.lineWidth)
                setPathEffect(it.effect)
            }
        }

        override fun onStyleChanged(chartStyle: ChartStyle) {
            val border = chartStyle.baseStyle?.borderStyle
            // A missing border, or a missing side of it, yields a null paint, and that side is
            // skipped.
            sides = listOf(paintOf(border?.left), paintOf(border?.top), paintOf(border?.right), paintOf(border?.bottom))
        }

        override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
            if (sides.isEmpty()) return
            val r = layoutModel.chartContentModel
            sides[0]?.let { canvas.drawLine(r.left, r.top, r.left, r.bottom, it) }
            sides[1]?.let { canvas.drawLine(r.left, r.top, r.right, r.top, it) }
            sides[2]?.let { canvas.drawLine(r.right, r.top, r.right, r.bottom, it) }
            sides[3]?.let { canvas.drawLine(r.left, r.bottom, r.right, r.bottom, it) }
        }
    }
}
