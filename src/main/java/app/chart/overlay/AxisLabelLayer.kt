/*
 * Draws the chart's axis labels as a single layer. XAxisLabelDrawer draws the time labels first,
 * then YAxisLabelDrawer draws the value labels. The layer owns the data container and the
 * display-time list that the X drawer reads, and it forwards style changes to each drawer's
 * painter.
 */
package app.chart.overlay

import android.content.Context
import android.graphics.Canvas
import app.chart.display.DisplayTimeItem
import app.chart.layer2.LayerDrawer
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer

class AxisLabelLayer(context: Context) : LayerDrawer(context) {

    /**
     * While this is null, no X labels are drawn, because the X drawer returns early without a
     * container.
     */
    var timeMapper: ChartDataContainer? = null

    private val displayTimes: MutableList<DisplayTimeItem> = mutableListOf()

    private val xAxisDrawer = XAxisLabelDrawer(context)
    private val yAxisDrawer = YAxisLabelDrawer(context)

    private fun drawXAxisLabels(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        drawClippedOut(canvas, layoutModel) {
            xAxisDrawer.draw(canvas, layoutModel, mappers, timeMapper, displayTimes)
        }
    }


    private fun drawYAxisLabels(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        val draw = {
            yAxisDrawer.drawYAxisLabels(canvas, layoutModel, mappers, layoutModel.axis.values)
        }

        when {
            // Only the Y flag is checked here; the X flag is checked inside XAxisLabelDrawer.draw.
            layoutModel.config.isShowYAxis -> {
                if (layoutModel.config.isUseTransparentAxis) {
                    drawClipped(canvas, layoutModel, draw)
                } else {
                    drawClippedOut(canvas, layoutModel, draw)
                }
            }
        }
    }


    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        drawXAxisLabels(canvas, layoutModel, mappers)
        drawYAxisLabels(canvas, layoutModel, mappers)
    }


    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        xAxisDrawer.labelPainter.applyStyle(chartStyle.baseStyle?.xAxisTextStyle)
        yAxisDrawer.labelPainter.applyStyle(chartStyle.baseStyle?.yAxisTextStyle)
    }


    /**
     * Clears and refills the same list object instead of replacing it. An empty list makes the X
     * drawer fall back to sampled labels.
     */
    fun setDisplayTimes(displayTime: List<DisplayTimeItem>) {
        displayTimes.clear()
        displayTimes.addAll(displayTime)
    }

}
