/*
 * Draws filled triangles at the chart edges when the visible x range leaves data beyond them, and
 * hit-tests touches against those triangles. Drawing and touch tests both need the layer enabled
 * and display data present. Both choose which triangles exist from the x mapper's visible range
 * using the same thresholds. Geometry is rebuilt from the layout on every call, so nothing is
 * cached between a draw and a later touch.
 */
package app.chart.layer2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Path
import android.graphics.PointF
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import chart.data.ChartDataContainer
import app.chart.style.ChartStyle

class TriangleIndicatorLayer(context: Context) : LayerDrawer(context) {

    var thresholds: ChartDataContainer? = null
    /**
     * Checked first by both drawing and touch tests; false disables both.
     */
    var enabled = false
    /**
     * This is the fill until a style supplies its scrolling indicator color.
     */
    private val indicatorPaint = PaintFactory.createFillPaint(Color.parseColor("#AA787878"))
    override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        super.drawClipped(canvas, layoutModel) {
            drawIndicators(canvas, layoutModel, mappers)
        }
    }

    override fun onStyleChanged(chartStyle: ChartStyle) {
        super.onStyleChanged(chartStyle)
        chartStyle.baseStyle?.let {
            indicatorPaint.color = it.scrollingIndicatorColor
        }
    }

    private fun drawIndicators(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
        if (!enabled) return
        val thresholdData = thresholds ?: return
        val defaultDataPair = thresholdData.defaultDataPair ?: return
        val displayChartData = defaultDataPair.displayChartData ?: return
        val xRange = mappers.xMapper.valueRange
        // The start triangle shows while the visible maximum is below the data count; for example,
        // count 100 with max 80 shows it, and max 100 does not.
        if (xRange.maxValue.toDouble() < displayChartData.count) drawTriangle(canvas, buildStartTriangle(layoutModel))
        // The end triangle shows while the visible minimum is above -0.5; for example, min 10
        // shows it, and min -1 does not.
        if (xRange.minValue.toDouble() > -0.5) drawTriangle(canvas, buildEndTriangle(layoutModel))
    }

    private fun drawTriangle(canvas: Canvas, triangle: Indicator?) {
        if (triangle == null) return
        canvas.drawPath(triangle.toPath(), indicatorPaint)
    }

    private fun buildEndTriangle(layoutModel: ChartLayoutManager): Indicator? {
        return buildTriangle(layoutModel, true)
    }

    private fun buildStartTriangle(layoutModel: ChartLayoutManager): Indicator? {
        return buildTriangle(layoutModel, false)
    }

    private fun buildTriangle(layoutModel: ChartLayoutManager, isEnd: Boolean): Indicator? {
        return try {
            // Despite its name, xMid is the vertical center of the content area, used as the tip's
            // y.
            val xMid = (layoutModel.chartContentModel.top + layoutModel.chartContentModel.bottom) / 2.0f
            // Triangle width is 10% of content height held within 40 to 55 px; a height of 300
            // gives 30, which is raised to 40.
            val triH = (layoutModel.chartContentModel.height * 0.1f).coerceIn(40f, 55f)
            // Half the base length is 0.8 of the width, so a width of 40 gives a base 64 px tall.
            val yMid = triH * 0.8f
            val topY = xMid - yMid
            val bottomY = xMid + yMid
            val rtlMode = layoutModel.config.isUseLeftYAxis
            // The tip sits one width in from the chosen edge and the base one more width inward,
            // so each triangle points at its edge. For example, an end triangle with edge 0 and
            // width 40 has its tip at 40 and its base at 80.
            val startX = if (isEnd) (if (rtlMode) layoutModel.leftOffset else layoutModel.chartContentModel.left) + triH
            else (if (rtlMode) layoutModel.chartContentModel.right else layoutModel.leftOffset) - triH
            val dir = if (isEnd) triH else -triH
            val endX = startX + dir
            Indicator(PointF(startX, xMid), PointF(endX, topY), PointF(endX, bottomY))
        } catch (err: Throwable) {
            null
        }
    }

    fun isEndTouched(layoutModel: ChartLayoutManager, mappers: ChartMapper, touch: PointF): Boolean {
        return isTouched(layoutModel, mappers, true, touch)
    }

    fun isStartTouched(layoutModel: ChartLayoutManager, mappers: ChartMapper, touch: PointF): Boolean {
        return isTouched(layoutModel, mappers, false, touch)
    }

    private fun isTouched(layoutModel: ChartLayoutManager, mappers: ChartMapper, isEnd: Boolean, touch: PointF): Boolean {
        if (!enabled) return false
        val thresholdData = thresholds ?: return false
        val defaultDataPair = thresholdData.defaultDataPair ?: return false
        val displayChartData = defaultDataPair.displayChartData ?: return false
        val xRange = mappers.xMapper.valueRange
        val triangle = if (isEnd) {
            // This hit test uses the same minValue > -0.5 threshold as drawing, so a drawn end
            // triangle always responds to touches.
            if (xRange.minValue.toDouble() > -0.5) buildEndTriangle(layoutModel) else null
        } else {
            // Uses the same max-below-count test as drawing, so a drawn start triangle also
            // responds to touches.
            if (xRange.maxValue.toDouble() < displayChartData.count) buildStartTriangle(layoutModel) else null
        }
        return triangle?.contains(touch) ?: false
    }


    private data class Indicator(val p0: PointF, val p1: PointF, val p2: PointF) {
        private fun crossProduct(point: PointF, edgeStart: PointF, edgeEnd: PointF): Float {
            // The sign of this 2D cross product shows which side of the edge line the point lies
            // on; zero means the point is on the line.
            return ((point.x - edgeEnd.x) * (edgeStart.y - edgeEnd.y) - (edgeStart.x - edgeEnd.x) * (point.y - edgeEnd.y))
        }

        fun toPath(): Path {
            return Path().also { p ->
                listOf(p0, p1, p2).forEachIndexed { index, f ->
                    if (index == 0) p.moveTo(f.x, f.y)
                    else p.lineTo(f.x, f.y)
                }
                p.close()
            }
        }

        // The point is inside when the cross products against all edges do not differ in sign
        fun contains(touch: PointF): Boolean {
            val cross01 = crossProduct(touch, p0, p1)
            val cross12 = crossProduct(touch, p1, p2)
            val cross20 = crossProduct(touch, p2, p0)
            val has_neg: Boolean = (cross01 < 0) || (cross12 < 0) || (cross20 < 0)
            val has_pos: Boolean = (cross01 > 0) || (cross12 > 0) || (cross20 > 0)
            // A zero product counts as neither sign, so points on an edge or vertex are inside.
            return !(has_neg && has_pos)
        }
    }


}
