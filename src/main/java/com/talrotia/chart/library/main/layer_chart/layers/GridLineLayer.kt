/*
 * Draws one horizontal line across the chart at each visible y-axis tick. The paint is built only
 * on a style change, from the base style's grid line style, which supplies the colour, stroke
 * width and path effect. Draw reads the ticks from the layout's axis and maps each value to a y
 * pixel through the y mapper. Nothing is drawn while there is no paint or while the layout config
 * hides horizontal grid lines.
 */
package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import app.chart.layer2.LayerDrawer
import app.chart.layer2.LineDrawer
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.style.ChartStyle

/** Horizontal grid lines at the y-axis ticks, in the style's grid line colour. */
class GridLineLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle) {

    init {
        drawer = GridLineDrawer(context)
    }

    private class GridLineDrawer(private val context: Context) : LayerDrawer(context) {
        private var paint: Paint? = null

        override fun onStyleChanged(chartStyle: ChartStyle) {
            paint = chartStyle.baseStyle?.gridLineColor?.let { line ->
                PaintFactory.PaintBuilder.createPaintWith(context) {
                    setColor(line.color)
                    setStrokeWidth(line.lineWidth)
                    setPathEffect(line.effect)
                }
            }
        }

        override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
            val gridPaint = paint ?: return
            if (!layoutModel.config.isShowHorizontalGridLine) return
            // Ticks whose label is hidden get no grid line either.
            layoutModel.axis.values.filter { it.isVisible }.forEach {
                LineDrawer.drawHorizontalLine(canvas, mappers.yMapper.valueToPixel(it.value), layoutModel, gridPaint)
            }
        }
    }
}
