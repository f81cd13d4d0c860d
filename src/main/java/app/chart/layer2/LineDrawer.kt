package app.chart.layer2

import android.graphics.Canvas
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager

/** Straight lines across the chart content: a price level or a time. */
object LineDrawer {
    /** A horizontal line at [y] from the left to the right edge of the chart content. */
    fun drawHorizontalLine(canvas: Canvas, y: Float, layoutModel: ChartLayoutManager, paint: Paint) {
        val content = layoutModel.chartContentModel
        canvas.drawLine(content.left, y, content.right, y, paint)
    }

    /** A vertical line at [x] from the top to the bottom edge of the chart content. */
    fun drawVerticalLine(canvas: Canvas, x: Float, layoutModel: ChartLayoutManager, paint: Paint) {
        val content = layoutModel.chartContentModel
        canvas.drawLine(x, content.top, x, content.bottom, paint)
    }
}
