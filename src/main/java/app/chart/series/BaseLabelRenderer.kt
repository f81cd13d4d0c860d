package app.chart.series

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import app.chart.layout.ChartLayoutManager
import app.chart.range.PaintFactory
import app.chart.style.ChartStyle
import app.indicator.TiData
import app.ixdelix.IxdeLix
import app.chart.series.SeriesBuilder.SeriesEntry
import com.talrotia.chart.library.main.tools.TextRect
import indicator.IndicatorState
import indicator.series.LineKey
import java.text.DecimalFormat
import java.util.LinkedList

/**
 * The info line of one indicator: a label per series ("9K: 12.345"), each in its line colour,
 * laid out left to right over the chart and wrapped to a new row at the right edge.
 */
abstract class BaseLabelRenderer<S : IndicatorState>(context: Context, val state: S) : SeriesBuilder {
    var chartStyle: ChartStyle? = null

    /** DecimalFormat pattern of the values. */
    open var format: String = "#,##0.000"

    /** The data that the labels show; bindData replaces it. */
    abstract val model: DataHolder<out TiData>

    /** The smallest top of all info lines of a layer, set by the layer before drawing. */
    var baseTop: Float = 0f

    /** Height taken by the last drawAt. */
    var height: Float = 0f
        private set

    private var series: List<SeriesEntry> = emptyList()
    /** The bar the cross-hair stands on, whose values the labels show; -1 shows the latest. */
    private var crossIndex: Int = -1
    private val textPaint: Paint =
        PaintFactory.createTextPaint(context, Color.WHITE, true, 10f).apply { textAlign = Paint.Align.LEFT }

    /** Colour of the line under [lineKey]; null hides its label. */
    abstract fun valueFor(lineKey: LineKey): Int?

    /** Label of one line; an empty label is not drawn. */
    abstract fun formatLabel(line: IxdeLix): String

    fun bindData(data: TiData) {
        model.update(data)
        series = buildSeries(model.value)
    }

    /** An entry for [line] under [key], or null when the indicator has no such line. */
    protected fun seriesEntry(key: LineKey, line: IxdeLix?): SeriesEntry? =
        line?.let { SeriesEntry(key, it) }

    /** The index whose values the labels show: the cross-hair's, else the latest that holds a value. */
    protected fun selectedIndex(): Int = crossIndex.takeIf { it >= 0 }
        ?: model.value.lineValues.filterNotNull().maxOfOrNull { it.lastValidIndex() } ?: -1

    /** The value of [line] at [index] in [format]; empty when there is none or it is NaN. */
    protected fun formatValue(line: IxdeLix, index: Int): String =
        line.dataList.getOrNull(index)?.value?.takeUnless { it.isNaN() }
            ?.let { DecimalFormat(format).format(it) } ?: ""

    /** Takes the cross-hair's bar index (the chart passes it here); -1 goes back to the latest. */
    fun setAlpha(alpha: Int) {
        crossIndex = alpha
    }

    /** Where this info line may start: the top of the chart content. */
    open fun measureTop(layoutModel: ChartLayoutManager): Float = layoutModel.chartContentModel.top

    /**
     * Draws the labels from [top] (never above [baseTop]) and returns the height they took, 0 when
     * there was nothing to show.
     */
    fun drawAt(canvas: Canvas, layoutModel: ChartLayoutManager, top: Float): Float {
        val content = layoutModel.chartContentModel
        val gap = 8f
        val rowTop = maxOf(top, baseTop)
        var x = content.left + gap
        var y = rowTop
        var rowHeight = 0f
        series.forEach { entry ->
            val color = valueFor(entry.key) ?: return@forEach
            val text = formatLabel(entry.line).takeIf { it.isNotEmpty() } ?: return@forEach
            val rect = TextRect(text, textPaint)
            // A label that would cross the right edge starts the next row, unless it is the first
            // of its row.
            if (x > content.left + gap && x + rect.width() > content.right) {
                x = content.left + gap
                y += rowHeight + gap / 2
                rowHeight = 0f
            }
            if (rowHeight == 0f) rowHeight = rect.height()
            textPaint.color = color
            val pt = rect.drawPosition(x + rect.halfWidth(), y + gap / 2 + rect.halfHeight())
            canvas.drawText(text, pt.x, pt.y, textPaint)
            x += rect.width() + gap * 2
        }
        height = if (rowHeight == 0f) 0f else y + rowHeight + gap - rowTop
        return height
    }

    abstract override fun buildSeries(data: TiData): LinkedList<SeriesEntry>
}
