/*
 * Draws the time labels in the band under the chart content. draw() chooses between two paths. One
 * uses a caller-supplied list of display times, placing each at its position in the list. The
 * other, used when that list is empty, samples dates evenly from the visible index range. Both
 * paths size each label against the band height, keep it horizontally inside chartContentModel and
 * place it (band - text height) / 2 above the layer bottom before drawing a box and the text.
 */
package app.chart.overlay

import android.content.Context
import android.graphics.Canvas
import app.chart.display.DisplayTimeItem
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.TextFitter
import chart.data.ChartDataContainer

class XAxisLabelDrawer(context: Context) {

    val labelPainter = TextFitter(context)

    fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper, dataContainer: ChartDataContainer?, displayTimeList: MutableList<DisplayTimeItem>) {

        if (!layoutModel.config.isShowXAxis || dataContainer == null) {
            return
        }

        if (displayTimeList.isNotEmpty()) {
            drawTimeLabelList(canvas, layoutModel, mappers, dataContainer, displayTimeList)
        } else {
            drawSampledTimeLabels(canvas, layoutModel, mappers, dataContainer)
        }
    }


    /**
     * 渲染x轴上定制的底部时间标签列表
     * @param displayTimeList 需定制的底部时间标签列表
     * */
    private fun drawTimeLabelList(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper, dataContainer: ChartDataContainer, displayTimeList: MutableList<DisplayTimeItem>) {

        synchronized(displayTimeList) {
            // Iterates a snapshot taken under the list's lock, and passes the item's list position
            // i to the X mapper as its value.
            for ((i, item) in displayTimeList.toList().withIndex()) {

                if (!item.isVisible) continue

                val text = dataContainer.formatDate(item.time)

                // The label is fitted to the band height from rightAxisWidth; a null result skips
                // this item.
                val boundaryRect = labelPainter.fitByWidth(layoutModel.rightAxisWidth, listOf(text)) ?: continue

                // Half of the band space left over after the text height: band 50 and text height
                // 20 give 15, so with a layer bottom of 800 drawY is 785.
                val offsetX = (layoutModel.rightAxisWidth - boundaryRect.height()) / 2f
                val anchorX = boundaryRect.drawPosition(mappers.xMapper.valueToPixel(i), layoutModel.rightAxisWidth - boundaryRect.height())

                val xRange = layoutModel.chartContentModel
                val drawX = anchorX.x.coerceAtLeast(xRange.left + boundaryRect.width())
                val finalDrawX = if (drawX + boundaryRect.width() > xRange.right) {
                    xRange.right - boundaryRect.width()
                } else {
                    drawX
                }

                // Happens when the label is wider than the content span: with left 0, right 100
                // and width 150, drawX becomes 150 and is then pulled back to 100 - 150 = -50,
                // which lies left of 0, so the label is dropped.
                if (finalDrawX > xRange.right || xRange.left > finalDrawX) {
                    continue
                }

                val drawY = (layoutModel.layerModel.bottom - offsetX).coerceIn(0f, layoutModel.layerModel.bottom)

                labelPainter.drawRectAround(canvas, finalDrawX, drawY, boundaryRect, 8f)
                labelPainter.drawText(canvas, finalDrawX, drawY, text)
            }
        }
    }


    /**
     * 绘制 x 轴底部时间标签
     *  - 最多渲染 3 个标签
     *  - 以前一个标签右侧，作为下一个标签的最小位置
     * */
    private fun drawSampledTimeLabels(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper, dataContainer: ChartDataContainer) {

        val data = dataContainer.defaultDataPair?.displayChartData ?: return

        val maxRange = mappers.xMapper.valueRange

        val totalExpectedLabelCount = 3
        val minIndex = maxRange.minValue.toDouble()
        val maxIndex = Math.min(data.count - 1.0, maxRange.maxValue.toDouble())
        val absoluteIndexCount = (maxIndex - minIndex).coerceAtLeast(0.0)
        // Rounded spacing between labels: visible indices 0 to 99 give 99 / 3 = 33. Math.rint
        // rounds halves to even, so any span up to and including 1.5 gives 0, which takes the
        // single-label branch.
        val step = Math.rint(absoluteIndexCount / totalExpectedLabelCount).toInt()

        // A value of -1 means no label has been drawn yet, so the first label skips the overlap
        // push.
        var lastRenderedX = -1f
        var x: Float

        if (step > 0) {
            val start = Math.floor(minIndex).toInt().coerceAtLeast(0) // vMin
            val end = Math.ceil(maxIndex).toInt() // vMax

            var renderCount = 0 // 渲染次数

            for (i in start..end) {

                // The modulus uses the absolute index, not the offset from start. A range of 10 to
                // 100 gives step 30 and labels at 30, 60 and 90, while 0 to 99 gives 0, 33 and 66,
                // with 99 cut off by the count.
                if (i % step == 0 && renderCount >= 0 && renderCount < totalExpectedLabelCount) { // 仅在步长必须位置，渲染x轴文本标签

                    x = mappers.xMapper.valueToPixel(i)

                    // A missing entry skips the index without counting it, so a later multiple of
                    // step can take its place.
                    val entry = data.getValueAtIndex(i) ?: continue

                    val text = dataContainer.formatDate(entry.time)

                    // 获取文本块信息
                    val boundaryRect = labelPainter.fitByWidth(layoutModel.rightAxisWidth, listOf(text)) ?: continue
                    val offsetX = (layoutModel.rightAxisWidth - boundaryRect.height()) / 2f

                    // 坐标修正
                    val anchorX = boundaryRect.drawPosition(x, layoutModel.rightAxisWidth - boundaryRect.height())
                    val drawX = anchorX.x.coerceAtLeast(layoutModel.chartContentModel.left + boundaryRect.width() + 5f)
                    x = if (drawX + boundaryRect.width() > layoutModel.chartContentModel.right) {
                        layoutModel.chartContentModel.right - boundaryRect.width()
                    } else {
                        drawX
                    }

                    // Moves the label past the previous one's stored end by its own width plus 5
                    // px. This runs after the edge clamps, so it takes precedence over them.
                    if (lastRenderedX != -1f) {
                        x = x.coerceAtLeast(lastRenderedX + boundaryRect.width() + 5f)
                    }

                    val y = (layoutModel.layerModel.bottom - offsetX).coerceIn(0f, layoutModel.layerModel.bottom)
                    labelPainter.drawRectAround(canvas, x, y, boundaryRect, 5f)
                    labelPainter.drawText(canvas, x, y, text)

                    lastRenderedX = x + boundaryRect.width() + 5f
                    renderCount++
                }
            }

        } else {
            // When there are too few visible indices to give a step, only index 0 is labelled,
            // wherever the visible range starts.
            val i = 0
            x = mappers.xMapper.valueToPixel(i)

            val entry = data.getValueAtIndex(i) ?: return

            val text = dataContainer.formatDate(entry.time)

            // 获取文本块信息
            val boundaryRect = labelPainter.fitByWidth(layoutModel.rightAxisWidth, listOf(text)) ?: return
            val offsetX = (layoutModel.rightAxisWidth - boundaryRect.height()) / 2f

            // 坐标修正
            val finalX = Math.max(layoutModel.chartContentModel.left, x + boundaryRect.width() / 2f).coerceAtMost(layoutModel.chartContentModel.right - boundaryRect.width())
            val finalY = (layoutModel.layerModel.bottom - offsetX).coerceIn(0f, layoutModel.layerModel.bottom)

            labelPainter.drawRectAround(canvas, finalX, finalY, boundaryRect, 5f)
            labelPainter.drawText(canvas, finalX, finalY, text)
        }
    }
}
