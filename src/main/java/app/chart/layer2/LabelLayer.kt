/*
 * Draws a legend in the band between the layer top and the chart content top. The series name sits
 * at the left edge, and up to two coloured entries are packed from the right edge leftwards. draw
 * fits all text to the band height and writes the name. It then calls drawLabel for the "default"
 * entry and then the "index" entry, and each call returns the x at which the next entry must end.
 */
package app.chart.layer2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.RectF
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.range.TextFitter
import app.chart.style.MaColors
import com.talrotia.chart.library.main.tools.TextRect

class LabelLayer(context: Context) : ChartLayerBase(context) {

    companion object {
        private const val LEGEND_KEY_DEFAULT = "default"
        private const val LEGEND_KEY_INDEX = "index"
    }

    data class FutureLabel(val label: String, val key: String)

    data class ChartLabelData(val name: String, val labels: List<FutureLabel>)

    private val textRenderer = TextFitter(context, Color.BLACK, 100f)
    private val paint = PaintFactory.createFillPaint(Color.BLACK)

    var labelData: ChartLabelData? = null

    override fun get(): Any? = labelData

    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper
    ) {
        // With no style there is no palette for text or swatches, so nothing is drawn.
        val maColor = chartStyle?.maColors ?: return
        textRenderer.setColor(maColor.textColor)
        drawClippedOut(canvas, layoutModel) {
            val heightLimit = layoutModel.run { chartContentModel.top - layerModel.top }
            val right = layoutModel.chartContentModel.right - 10f
            val rect = RectF(
                layoutModel.chartContentModel.left,
                layoutModel.layerModel.top,
                layoutModel.chartContentModel.right,
                layoutModel.chartContentModel.top
            )

            val data = labelData
            val names = data?.let { listOf(it.name) }.orEmpty()
            val labels = data?.labels
                ?.map { it.label }
                .orEmpty()

            val text = names + labels

            // The name and all labels are fitted together, capped at 40f; if this yields null the
            // whole legend is skipped, name included.
            val textMeta = textRenderer.fitByHeight(heightLimit, text, 40f) ?: return@drawClippedOut


            labelData?.name?.let { name ->
                val text = TextRect(name, textMeta.paint())
                // Passes a centre of left plus half the width so the name lines up with the
                // content's left edge.
                val pt = text.drawPosition(rect.left + text.halfWidth(), rect.centerY())

                canvas.drawText(name, pt.x, pt.y, textMeta.paint())
            }


            // Entries are placed right to left: the default entry takes the rightmost slot and the
            // index entry sits to its left. Only the first entry per key is used, and empty labels
            // take no space.
            var offset = right
            labelData?.labels
                ?.find { it.key == LEGEND_KEY_DEFAULT }
                ?.takeIf { it.label.isNotEmpty() }
                ?.let {
                    offset = drawLabel(maColor, it, canvas, offset, heightLimit, rect)
                }

            labelData?.labels
                ?.find { it.key == LEGEND_KEY_INDEX }
                ?.takeIf { it.label.isNotEmpty() }
                ?.let {
                    offset = drawLabel(maColor, it, canvas, offset, heightLimit, rect)
                }
        }
    }

    private fun drawLabel(
        maColor: MaColors,
        futureLabel: FutureLabel,
        canvas: Canvas,
        offsetX: Float,
        heightLimit: Float,
        rect: RectF
    ): Float {
        var offsetX = offsetX
        // Other keys keep whatever colour the shared paint last had.
        val color = when (futureLabel.key) {
            LEGEND_KEY_DEFAULT -> maColor.firstColor
            LEGEND_KEY_INDEX -> maColor.secondColor
            else -> null
        }
        if (color != null) paint.color = color

        val boxWidth = 55f
        // rect spans exactly heightLimit, so the swatch fills the middle third: with heightLimit
        // 60 it runs from rect.top+20 to rect.bottom-20.
        val boxHeight = heightLimit / 3f
        val boxSpace = 20f
        val boxTop = rect.top + boxHeight
        val boxBottom = rect.bottom - boxHeight
        val text = textRenderer.createTextRect(futureLabel.label)
        val pt = text.drawPosition(offsetX - text.halfWidth(), rect.centerY())
        textRenderer.drawText(
            canvas,
            pt.x,
            pt.y,
            futureLabel.label
        )

        // The swatch ends 10 px left of the text's left side; e.g. pt.x 470 and halfWidth 30 give
        // a swatch from 375 to 430.
        offsetX = pt.x - text.halfWidth() - 10f

        val boxLeft = offsetX - boxWidth
        val boxRight = offsetX

        canvas.drawRect(
            /* left = */ boxLeft,
            /* top = */ boxTop,
            /* right = */ boxRight,
            /* bottom = */ boxBottom,
            /* paint = */ paint
        )

        // Adds a 20 px gap, so in that example the next entry ends at 355.
        return boxLeft - boxSpace
    }
}
