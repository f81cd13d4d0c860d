/*
 * Keeps marker entries in labels, each cast to Sample, and in draw selects those whose index lies
 * in the visible x range before grouping them by key. Marker size depends only on whether labels
 * is non-empty: the offset is half of the 4 dp radius, and getMarkerSize doubles it. setSelectedId
 * records the selection, drops cachedList and notifies listener.
 */
package app.chart.layer2

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import app.chart.layout.ChartLayoutManager
import app.chart.layout.Series
import app.chart.range.ChartMapper
import app.chart.range.PaintFactory
import app.chart.range.ChartDrawer.dpToPx
import app.chart.range.xDistancePx
import chart.data.ChartDataContainer

class MarkerLayer(context: Context) : LayerDrawer(context) {

    interface Listener {
        fun onChanged(items: List<*>?)
    }

    /** sample marker */
    private abstract class Sample {
        abstract val key: Long
        abstract val index: Int
        abstract val series: Series
    }

    var listener: Listener? = null

    /** Data source */
    var data: ChartDataContainer? = null

    /** Label data (markers) */
    var labels: List<*>? = null

    private val radius = dpToPx(4.0F, context)
    private val paint = PaintFactory.PaintBuilder.createPaint(context)
    private val fillPaint = PaintFactory.createFillPaint(Color.TRANSPARENT)
    private var selectedId: Long? = null
    private var cachedList: List<*>? = null

    private fun computeOffset(): Float {
        val hasLabel = labels?.isNotEmpty() == true
        return if (hasLabel) {
            radius / 2.0f
        } else {
            0.0f
        }
    }

    /** Draw all markers grouped by key */
    override fun draw(
        canvas: Canvas,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper
    ) {
        labels ?: return

        drawClipped(canvas, layoutModel) {
            val offset = computeOffset()

            // Half the pixel width of one x unit, never more than offset.
            val xStep = (xDistancePx(mappers.xMapper, 1f) / 2).coerceAtMost(offset)

            val bottom = layoutModel.chartContentModel.bottom
            val list = computeLabels(mappers)
            // groupBy keeps first-seen key order, so groups follow the index of their first entry.
            val byKey = list.groupBy { it.key }
            val grouped = byKey.values.filter { it.isNotEmpty() }

            grouped.forEach { points ->
                val first = points.first()
                val x = mappers.xMapper.valueToPixel(first.index.toDouble())
                val series = first.series
            }
        }
    }

    /**
     * Returns empty unless data has a display chart, labels is non-empty and the view range has
     * max greater than min; every label element must be a Sample or the cast throws
     * ClassCastException.
     */
    private fun computeLabels(mappers: ChartMapper): List<Sample> {
        val dataContainer = data ?: return emptyList()
        val dataPair = dataContainer.defaultDataPair ?: return emptyList()
        val chartData = dataPair.displayChartData ?: return emptyList()
        val labels = labels?.takeIf { it.isNotEmpty() } ?: return emptyList()

        val viewRange = mappers.xMapper.valueRange
            .takeIf { it.maxValue.toDouble() > it.minValue.toDouble() } ?: return emptyList()

        // toInt truncates; for range 2.7..9.3 with 8 time keys, startIndex is 2 and endIndex is
        // min(10, 8) = 8, so indices 2 through 7 are scanned.
        val startIndex = viewRange.minValue.toDouble().toInt()
            .coerceAtLeast(0)
        val endIndex = (viewRange.maxValue.toDouble().toInt() + 1)
            .coerceAtMost(chartData.timeKeys.size)

        val result = ArrayList<Sample>()
        // throws if the visible index range lies outside the time keys
        chartData.timeKeys.subList(startIndex, endIndex)

        // Half-open range, so endIndex itself is not scanned.
        for (index in startIndex until endIndex) {
            // Output is ordered by index, keeping the labels' own order within an index; each
            // index rescans the whole list.
            result.addAll(
                labels
                    .filter { (it as Sample).index == index }
                    .map { it as Sample }
            )
        }

        return result
    }

    fun getMarkerSize(): Float {
        return computeOffset() * 2.0f
    }

    fun setSelectedId(id: Long?) {
        selectedId = id
        labels?.find { (it as Sample).key == id }
        cachedList = null
        // The listener receives null, not the new selection.
        listener?.onChanged(null)
    }
}
