package crossvalue

import android.content.Context
import android.graphics.Canvas
import android.util.AttributeSet
import android.view.MotionEvent
import app.chart.layer.ChartTouchHandler
import app.chart.layer2.LayerDrawer
import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper
import app.chart.style.ChartStyle
import chart.data.ChartDataContainer
import chart.snapping.CloseSnapStyle
import chart.snapping.MultiSeriesSnapStyle
import chart.snapping.XAxisLabelRenderer
import chart.snapping.YAxisLabelRenderer
import chartlayout.CrossValueSource
import chartlayout.formatValue
import com.talrotia.chart.library.data.config.Shape
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.ShapeMapper
import com.talrotia.chart.library.main.model.MagnetStyle
import indicator.IndicatorState
import indicator.mapper.NumberFormatAware
import kotlin.math.roundToInt

/**
 * The cross-hair: a vertical line on the bar under the finger with its time below the chart, and
 * horizontal lines at the values it snaps to with those values beside the chart. The chart view
 * it stands in is told each bar the cross moves to, and when the cross goes.
 */
class CrossValueLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle), NumberFormatAware, ShapeMapper {

    var crossValueLayerDrawerListener: ChartTouchHandler.Host? = null

    private val crossDrawer = CrossValueDrawer(context)
    private val closeSnap = CloseSnapStyle(context)
    private val seriesSnap = MultiSeriesSnapStyle(context)
    private var states: List<IndicatorState> = emptyList()
    private var shape: Shape = Shape.CANDLE_STICK

    init {
        drawer = crossDrawer
    }

    /** The indicators of the chart; with any, the cross snaps to their lines instead of the closes. */
    fun setStates(states: List<IndicatorState>) {
        this.states = states.toList()
    }

    /** Values beside the chart are cut to K, M or B, as for volumes. */
    fun setUseKBMFormat(useKBM: Boolean) {
        crossDrawer.useKBM = useKBM
    }

    override fun setNumberFormat(numberFormat: String, refresh: Boolean) {
        crossDrawer.format = numberFormat
        if (refresh) requestRedraw()
    }

    override fun setShape(shape: Shape) {
        this.shape = shape
    }

    /**
     * Moves the cross to the bar under [event]; a null event takes the cross away. Nothing is
     * shown while the chart has no bars.
     */
    fun showCrossValue(
        event: MotionEvent?,
        layoutModel: ChartLayoutManager,
        mappers: ChartMapper,
        source: CrossValueSource,
        magnetStyle: MagnetStyle?
    ) {
        val listener = crossValueLayerDrawerListener
        val data = source.dataContainer
        val chartData = data?.defaultDataPair?.displayChartData
        if (event == null || chartData == null || chartData.count == 0) {
            crossDrawer.clear()
            requestRedraw()
            listener?.requestDisallowIntercept(false)
            listener?.onChartReset()
            return
        }
        // The bar nearest to the finger, held inside the data.
        val n = mappers.xMapper.pixelToValue(event.x).toDouble().roundToInt().coerceIn(0, chartData.count - 1)
        val values = chartData.getValueAtIndex(n) ?: return
        val yValue = mappers.yMapper.pixelToValue(event.y).toDouble()
        val snap = if (states.isEmpty()) closeSnap else seriesSnap
        val yList = snap.snapValues(
            magnetStyle ?: MagnetStyle.Disabled, n, event.y, listOf(chartData), states, shape, yValue
        ) { mappers.yMapper.valueToPixel(it) }
        crossDrawer.show(data, n.toDouble(), yList)
        requestRedraw()
        listener?.requestDisallowIntercept(true)
        listener?.notifyCrossValueSelected(n, values.time, values)
    }

    private class CrossValueDrawer(context: Context) : LayerDrawer(context) {
        private val xRenderer = XAxisLabelRenderer(context)
        private val yRenderer = YAxisLabelRenderer(context)
        var format = "#,##0.000"
        var useKBM = false
        private var data: ChartDataContainer? = null
        private var x = Double.NaN
        private var yList: List<Double> = emptyList()

        fun show(data: ChartDataContainer, x: Double, yList: List<Double>) {
            this.data = data
            this.x = x
            this.yList = yList
        }

        fun clear() {
            data = null
            x = Double.NaN
            yList = emptyList()
        }

        override fun draw(canvas: Canvas, layoutModel: ChartLayoutManager, mappers: ChartMapper) {
            val data = data ?: return
            drawClipped(canvas, layoutModel) {
                xRenderer.drawLine(canvas, layoutModel, mappers, x)
                yRenderer.drawLines(canvas, layoutModel, mappers, yList)
            }
            // The labels sit in the axis strips, outside the chart content.
            drawClippedOut(canvas, layoutModel) {
                xRenderer.drawDateLabel(canvas, layoutModel, mappers, data, x)
                yRenderer.drawLabels(canvas, layoutModel, mappers, yList) { formatValue(it, format, useKBM) }
            }
        }

        override fun onStyleChanged(chartStyle: ChartStyle) {
            xRenderer.updateStyle(chartStyle.crossValueStyle)
            yRenderer.updateStyle(chartStyle.crossValueStyle)
        }
    }
}
