/*
 * Draws the visible Y axis value labels in the label column, each at the pixel its value maps to.
 * Each label is kept within the content's vertical span and framed by a border. fitCellText runs
 * once for the whole list before any label is measured.
 */
package app.chart.overlay

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import app.chart.layout.ChartLayoutManager
import app.chart.layout.YAxisValue
import app.chart.range.ChartMapper
import app.chart.range.TextFitter

class YAxisLabelDrawer(context: Context) {

    companion object

    val labelPainter = TextFitter(context)


    fun drawYAxisLabels(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper, yAxisValues: List<YAxisValue>) {

        val displayList = yAxisValues.filter { it.isVisible }

        // Each label gets 70% of an equal share of the content height: an extent of 700 with 5
        // visible labels gives 98. The floor of 1 avoids dividing by zero when no labels are
        // visible, in which case the loop draws nothing.
        val cellHeight: Float = layoutModel.contentExtent / displayList.size.coerceAtLeast(1) * 0.7f

        labelPainter.fitCellText(layoutModel.leftAxisWidth, cellHeight, displayList)

        val extraOffsetX = 8f

        val extraOffsetY = 8f

        displayList.forEach {

            val value = it.value

            val text = it.label

            val boundaryRect = labelPainter.createTextRect(text)

            val offsetX = extraOffsetX + boundaryRect.width()

            // The x passed is contentLeft minus (8 + label width) for right-aligned text, or
            // leftOffset plus the same amount otherwise.
            val drawPoint = boundaryRect.drawPosition(
                if (layoutModel.config.isUseRightTextAlign) {
                    layoutModel.contentLeft - offsetX // 坐标修正
                } else {
                    layoutModel.leftOffset + offsetX // 坐标修正
                },
                mappers.yMapper.valueToPixel(value))

            val contentRange = layoutModel.chartContentModel
            // Keeps the y at least one label height plus 8 below the content top and 8 above its
            // bottom: top 0, height 20 and bottom 700 allow 28 to 692.
            val correctedDrawY = drawPoint.y.coerceAtLeast(contentRange.top + boundaryRect.height() + extraOffsetY)
            val drawY = if (correctedDrawY + extraOffsetY > contentRange.bottom) {
                contentRange.bottom - extraOffsetY
            } else {
                correctedDrawY
            }

            // The border reaches from the column edge across the label width plus 8 px on each
            // side, and extends 8 px above and below the text.
            if (layoutModel.config.isUseRightTextAlign) {
                labelPainter.drawBorders(
                    canvas,
                    RectF(
                        layoutModel.contentLeft - boundaryRect.width() - 2 * extraOffsetX,
                        drawY - boundaryRect.height() - 1 * extraOffsetY,
                        layoutModel.contentLeft,
                        drawY + 1 * extraOffsetY
                    )
                )
            } else {
                labelPainter.drawBorders(
                    canvas,
                    RectF(
                        layoutModel.leftOffset,
                        drawY - boundaryRect.height() - 1 * extraOffsetY,
                        layoutModel.leftOffset + boundaryRect.width() + 2 * extraOffsetX,
                        drawY + 1 * extraOffsetY
                    )
                )
            }
            // The x comes from drawPosition and the y from the clamping above.
            labelPainter.drawText(canvas, drawPoint.x, drawY, text)
        }
    }
}
