/*
 * An abstract FrameLayout base for a layered chart. It holds the x range controller, its own y
 * mapper, the layout model and four common layers, and turns size changes, touches, x range steps
 * and y axis tick work into layer redraws. A size change calls setChartLayoutConfig, which stores
 * the whole view and padded content rectangles and asks each layer to redraw. When the layout
 * model calls its listener with a rectangle, that rectangle becomes the mapper's pixel ranges and
 * refresh2 runs the subclass's onLayersUpdated. Subclasses supply the layers, data model, cross
 * value layer and layout offset, and can pass computeYAxisValues results to updateYAxis.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import android.content.Context
import android.graphics.RectF
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.widget.FrameLayout
import app.chart.layer.AbstractChartLayers
import app.chart.layer.ChartDataAdapter
import app.chart.layout.ChartLayoutManager
import app.chart.layer.ChartTouchHandler
import app.chart.layout.ChartLayoutConfig
import app.chart.layer.XRangeController
import chartlayout.CrossValueSource
import chartlayout.applyYAxisValues
import app.resources.LogManager
import app.chart.range.ChartMapper
import app.chart.range.YAxisMapper
import app.chart.range.ChartDrawer.dpToPx
import app.chart.style.ChartStyle
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.main.layer_chart.layers.AxisLayer
import com.talrotia.chart.library.main.layer_chart.layers.BackgroundLayer
import com.talrotia.chart.library.main.layer_chart.layers.BorderLayer
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.GridLineLayer
import com.talrotia.chart.library.main.model.MagnetStyle
import crossvalue.CrossValueLayer
import com.talrotia.chart.library.main.layer_chart.layers.DataBoundLayer
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import indicator.mapper.NumberFormatAware
import indicator.mapper.ScaleHolder
import app.chart.model.ChartDataModel
import com.talrotia.chart.library.main.layer_chart.layers.ChartLayerInfoRetriever
import app.chart.model.SingletonTypes
import kotlin.math.abs
import kotlin.math.max

abstract class BaseChartView(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int
) : FrameLayout(context, attrs, defStyleAttr),
    ChartLayerInfoRetriever,
    XRangeController.XRangeLayer,
    AbstractChartLayers.ChartLayer,
    ChartTouchHandler.TouchObserver,
    ChartTouchHandler.Host {

    /**
     * Any new handler gets this view as an observer. Setting null only clears the field, and the
     * previous handler keeps its observer.
     */
    var chartTouchAdapter: ChartTouchHandler? = null
        set(value) {
            field = value?.apply { addObserver(this@BaseChartView) }
        }
    protected var chartCrossValueSelectedListener: ChartCrossValueSelectedListener? = null

    internal val logBuilder = LogManager.LogBuilder(this)
    /**
     * The view owns this y mapper, while the x mapping is read from chartLayoutManager. Replacing
     * the manager therefore changes the x mapping but keeps the y mapping.
     */
    protected val yMapper: YAxisMapper = YAxisMapper()
    // The view follows its first manager's range as it does one set later.
    var chartLayoutManager: XRangeController = XRangeController().also { it.addObserver(this) }
        set(value) {
            // The new manager becomes the field before it tells its layers of this view, so a
            // view reading the manager then (LayerChartView's cross value listener) reads the new
            // one; style and clear callbacks run after. The previous manager is not unconfigured.
            value.addObserver(this)
            field = value
            value.chartView = this
            onZoomChanged(value.zoomState)
            onChartClear()
        }
    /**
     * The rectangle's left and right become the x pixel range, and its top and bottom become the y
     * pixel range. Any failure from refresh2 is swallowed.
     */
    override val chartLayoutModel: ChartLayoutManager = ChartLayoutManager(
        layoutListener = { rect: RectF ->
            val mapper = chartMapper
            mapper.xMapper.setPixelRange(rect.left, rect.right)
            mapper.yMapper.setPixelRange(rect.top, rect.bottom)
            runCatching { refresh2() }
        })


    /**
     * Each common layer gets this view as its info retriever, so it reads mapping and layout from
     * here.
     */
    internal val backgroundLayer = BackgroundLayer(context).apply {
        chartLayerInfoRetriever = this@BaseChartView
    }
    internal val gridLineLayer = GridLineLayer(context).apply {
        chartLayerInfoRetriever = this@BaseChartView
    }
    internal val axisLayer = AxisLayer(context).apply {
        chartLayerInfoRetriever = this@BaseChartView
    }
    internal val borderLayer = BorderLayer(context).apply {
        chartLayerInfoRetriever = this@BaseChartView
    }

    init {
        removeAllViews()
    }

    internal abstract val allLayers: List<DrawerLayer>
    protected abstract fun onLayersUpdated()

    /**
     * Keeps the last pattern passed to setNumberFormat. With this default, 1234.5 reads as
     * 1,234.500.
     */
    private var numberFormat = "#,##0.000"

    /**
     * This is handed to every loading layer in setVisible. A layer reporting a from/to pair moves
     * the manager's x range through setXRange, which also logs it.
     */
    internal val postRefreshDataCallback: LoadCallback.Callback =
        LoadCallback.Callback { from, to -> setXRange(from, to) }

    protected val onClickGestureDetector =
        GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
            // A tap performs a click only when a click listener is set, but it is reported as
            // handled either way.
            override fun onSingleTapUp(e: MotionEvent): Boolean {
                if (hasOnClickListeners()) performClick()
                return true
            }

            // Returning true on down lets the detector see the rest of the gesture, so it can
            // report the tap.
            override fun onDown(e: MotionEvent): Boolean {
                return true
            }
        })

    /**
     * The format goes to the axis model and to each layer that accepts one, and each of those
     * layers gets the redraw flag.
     */
    open fun setNumberFormat(numberFormat: String, redraw: Boolean = true) {
        this.numberFormat = numberFormat
        chartLayoutModel.axis.format = numberFormat
        allLayers.filterIsInstance<NumberFormatAware>().forEach {
            it.setNumberFormat(numberFormat, redraw)
        }
    }


    /**
     * This is read through the manager on every access, so it follows a replaced
     * chartLayoutManager.
     */
    protected val xMapper get() = chartLayoutManager.xRange


    protected fun setXRange(newXStart: Double, newXEnd: Double) {
        logBuilder.tag("setXRange").log("invoke $newXStart - $newXEnd")
        chartLayoutManager.setXRange(newXStart, newXEnd)
    }

    /**
     * A new pair is built on each read, combining the manager's x range and this view's y mapper.
     */
    override val chartMapper: ChartMapper
        get() = ChartMapper(xMapper, yMapper)

    internal inline fun <reified T> getLayers(): List<T> =
        allLayers.filter { it is T }.mapNotNull { it as? T }

    /**
     * The fling is stopped first when asked. Then every loading layer reloads the current data
     * with the range callback, and refresh2 runs.
     */
    override fun setVisible(visible: Boolean, clearFling: Boolean) {
        if (clearFling) chartTouchAdapter?.stopFling()

        allLayers.filterIsInstance<LoadCallback>().forEach {
            it.load(chartLayerData, postRefreshDataCallback)
        }
        refresh2()
    }

    override fun refresh2() {
        onLayersUpdated()
    }

    override fun refresh() {
        refreshAll()
    }

    /**
     * The data's own visibility flag is passed, and the fling is left running.
     */
    protected fun refreshAll() {
        // A refresh failure is printed and then ignored. The layers take the data again, as
        // updateData only notifies them.
        runCatching {
            setVisible(chartLayerData.isVisible, false)
        }.exceptionOrNull()?.printStackTrace()
    }


    abstract var chartDataAdapter: ChartDataAdapter

    override fun requestDisallowIntercept(disallow: Boolean) {
        requestDisallowInterceptTouchEvent(disallow)
    }

    abstract override fun onZoomChanged(zoom: ChartStyle?)

    abstract fun computeLayerValues(type: SingletonTypes): List<DrawerLayer>

    /**
     * Observers are added again only through the two setters, so a reattached view must set them
     * anew.
     */
    protected open fun detachListeners() {
        chartLayoutManager.removeObserver(this)
        chartTouchAdapter?.removeObserver(this)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        detachListeners()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The config is reapplied only on a real size change, because setChartLayoutConfig reads
        // the measured size.
        if (oldw != w || oldh != h) {
            setChartLayoutConfig(chartLayoutModel.config)
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        if (event == null) return false
        // When a handler is set, its result is returned and the click detector never sees the
        // event.
        val handled = chartTouchAdapter?.onTouchEvent(this, chartLayoutModel, event)
        if (handled != null) return handled
        return onClickGestureDetector.onTouchEvent(event)
    }

    override fun onChartCrossValueSelected(
        position: Int,
        originalData: Long?,
        originalChartValues: OriginalChartValues?
    ) {
        // A selection is dropped when no data container is loaded.
        val currentDataContainer = chartLayerData.dataContainer ?: return
        chartCrossValueSelectedListener?.onChartCrossValueSelected(
            currentDataContainer.code,
            currentDataContainer.interval,
            position,
            originalChartValues,
            currentDataContainer.timeZoneType
        )
    }

    internal abstract val chartLayerData: ChartDataModel
    internal abstract val crossValueLayer: CrossValueLayer

    /**
     * This does the same layer reload and refresh as setVisible, without stopping a fling.
     */
    override fun updateScale() {
        setVisible(false, false)
    }

    override fun onPress(event: MotionEvent?, magnetStyle: MagnetStyle?) {
        crossValueLayer.showCrossValue(
            event, chartLayoutModel, chartMapper, CrossValueSource(this), magnetStyle
        )
    }

    override fun onChartReset() {
    }

    override fun onChartClear() {
    }

    override fun onChartViewChanged() {
    }

    override fun onVisibilityChanged(visibility: Boolean) {
    }

    /**
     * Padding comes only from the zoom state's layout style, and each side is optional. For
     * example, a 1080x600 view with offset 40 and no padding gets a content rectangle of (0, 40,
     * 1080, 595). The config is stored and every layer is asked to redraw.
     */
    fun setChartLayoutConfig(chartLayoutConfig: ChartLayoutConfig) {
        val width = measuredWidth.toFloat()
        val height = measuredHeight.toFloat()
        chartLayoutModel.layerModel.set(0f, 0f, width, height)
        var top = measureLayoutOffset(chartLayoutConfig)
        var left = 0f
        var right = 0f
        var bottom = 0f
        chartLayoutManager.zoomState?.layoutStyle?.padding?.let { padding ->
            padding.left?.let { left += dpToPx(it.size, context) }
            padding.top?.let { top += dpToPx(it.size, context) }
            padding.right?.let { right += dpToPx(it.size, context) }
            padding.bottom?.let { bottom += dpToPx(it.size, context) }
        }
        // 5px is kept free below the chart area
        chartLayoutModel.chartContentModel.set(left, top, width - right, height - bottom - 5f)
        chartLayoutModel.config = chartLayoutConfig
        refreshAllLayers()
    }

    /**
     * The sign of amount is ignored here: zoomOut always moves by a negative step and zoomIn
     * always by a positive one.
     */
    fun zoomOut(amount: Int, callback: ((from: Double, to: Double, granted: Boolean) -> Unit)?) {
        adjustXRange(-abs(amount), callback)
    }

    fun zoomIn(amount: Int, callback: ((from: Double, to: Double, granted: Boolean) -> Unit)?) {
        adjustXRange(abs(amount), callback)
    }

    /**
     * The window keeps its width and its start moves by amount, but never below -1. Range 100..160
     * with amount 5 gives 105..165. With 150 real points this is applied; with 160 it is refused,
     * since 165 > 160. The callback gets the pair and the result either way. Amount -200 gives
     * -1..59.
     */
    private fun adjustXRange(
        amount: Int, callback: ((from: Double, to: Double, granted: Boolean) -> Unit)?
    ) {
        val xRangeCurrent = chartMapper.xMapper.valueRange
        val xRange = xRangeCurrent.maxValue.toDouble() - xRangeCurrent.minValue.toDouble()
        val startingPoint = max(-1.0, xRangeCurrent.minValue.toDouble() + amount)
        val endingPoint = xRange + startingPoint
        // Placeholder points are not counted, and the limit falls back to 10 when no chart data is
        // loaded.
        val displayLimit = chartDataAdapter.viewState.dataContainer?.defaultDataPair?.chartData?.countNonPlaceholder() ?: 10
        // The range only moves while its end stays within the available data
        val granted = endingPoint <= displayLimit
        if (granted) setXRange(startingPoint, endingPoint)
        callback?.invoke(startingPoint, endingPoint, granted)
    }

    protected open fun adjustYAxisValues(values: List<Double>): List<Double> {
        return values
    }

    protected abstract fun measureLayoutOffset(config: ChartLayoutConfig): Float


    /**
     * Each margin is clamped to 0 through 80% of the content height. The pixels beyond the top and
     * bottom edges by those margins are turned into values using the mapper's current range, and
     * only then does that span become the new range. The values list gives only the count of
     * ticks. For example, 10..20 with five values gives a gap of 2.5 and ticks 10, 12.5, 15, 17.5,
     * 20.
     */
    protected fun computeYAxisValues(
        adaptiveTopMargin: Float, adaptiveBottomMargin: Float, values: List<Double>
    ): List<Double> {
        val maxPixelPrice = chartLayoutModel.chartContentModel.height * 0.8F
        val yAxisPrices = mutableListOf<Double>()
        val yMapper = chartMapper.yMapper
        val maxPriceValue = yMapper.pixelToValue(yMapper.pixelRange.minValue
            .toFloat() - adaptiveTopMargin.coerceIn(0f, maxPixelPrice)).toDouble()
        val minPriceValue = yMapper.pixelToValue(yMapper.pixelRange.maxValue
            .toFloat() + adaptiveBottomMargin.coerceIn(0f, maxPixelPrice)).toDouble()
        val gap = (abs(maxPriceValue - minPriceValue) / (values.size - 1))
        for (index in 0 until values.size) {
            // Ticks are capped at the top value, so rounding in the gap cannot push the last one
            // past it.
            yAxisPrices.add((index * gap + minPriceValue).coerceAtMost(maxPriceValue))
        }

        yMapper.setValueRange(minPriceValue, maxPriceValue)

        return yAxisPrices
    }

    protected open fun onLayoutApplied() {

    }

    /**
     * The hook runs after the axis has its values. Only layers that are both scale holders and
     * drawer layers are redrawn here.
     */
    protected fun updateYAxis(yAxisPrices: List<Double>) {
        setYAxisValues(adjustYAxisValues(yAxisPrices))
        onLayoutApplied()

        allLayers.filterIsInstance<ScaleHolder>().filterIsInstance<DrawerLayer>().forEach {
            it.requestRedraw()
        }
    }


    /**
     * Values are copied into a mutable list, so filterYAxisValues can drop entries without
     * touching the caller's list. The config flag is passed on for min/max-only labelling.
     */
    protected open fun setYAxisValues(yAxisValues: List<Double>) {
        chartLayoutModel.axis.applyYAxisValues(
            yAxisValues.toMutableList().also { filterYAxisValues(it) },
            chartLayoutModel.config.isShowOnlyMinMaxValueOnYAxis
        )
    }

    /** Lets a chart drop ticks before they are labelled; all are kept by default. */
    protected open fun filterYAxisValues(yAxisValues: MutableList<Double>) {
    }

    private fun refreshAllLayers() {
        allLayers.forEach { it.requestRedraw() }
    }

}
