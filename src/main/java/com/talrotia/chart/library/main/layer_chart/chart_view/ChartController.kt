/*
 * Base chart view that links its shared layers to itself, tracks the current data adapter and
 * sends touches either to repeated zooming or to the touch adapter. Each layer gets this
 * controller as its chartLayerInfoRetriever. chartLayerData always reads the current adapter's
 * viewState, so swapping the adapter changes what the layers draw. A press on a scrolling
 * indicator starts a RepeatTimer that calls zoomOut or zoomIn on every tick until the touch ends.
 * Other touches go to chartTouchAdapter, or to onClickGestureDetector when there is none.
 */
package com.talrotia.chart.library.main.layer_chart.chart_view

import app.chart.layer.ChartDataAdapter
import app.chart.layer.ChartTouchHandler
import android.content.Context
import android.graphics.PointF
import android.os.CountDownTimer
import android.util.AttributeSet
import android.view.MotionEvent
import android.widget.FrameLayout
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.main.layer_chart.layers.ScrollIndicatorLayer
import com.talrotia.chart.library.main.layer_chart.layers.VolumeLayer
import com.talrotia.chart.library.main.layer_chart.layers.data_layer.ChartDataLayer
import indicator.IndicatorState
import app.chart.view.ComparisonChartView
import app.chart.model.SingletonTypes
import app.chart.style.ChartStyle

abstract class ChartController @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseChartView(context, attrs, defStyleAttr) {

    /**
     * At most one timer runs at a time. It is cancelled and replaced on each indicator press, and
     * cleared on ACTION_UP or ACTION_CANCEL.
     */
    private var repeatTimer: RepeatTimer? = null

    internal val scrollingIndicatorLayer =
        ScrollIndicatorLayer(context).apply {
            chartLayerInfoRetriever = this@ChartController
        }

    internal val highlightLayer =
        VolumeLayer(context).apply {
            chartLayerInfoRetriever = this@ChartController
        }

    internal val barLayer =
        ChartDataLayer(context).apply {
            chartLayerInfoRetriever = this@ChartController
        }

    /**
     * Holds the indicator view, which subclasses swap in and out.
     */
    internal val tiLayerContainer = FrameLayout(context)

    internal val tiInfoLayer =
        ComparisonChartView(context).apply {
            chartLayerInfoRetriever = this@ChartController
        }

    override var chartDataAdapter: ChartDataAdapter =
        ChartDataAdapter()
        set(value) {
            // The old adapter is unsubscribed before the field is replaced; otherwise it would
            // keep notifying this view after the swap.
            field.removeObserver(this@ChartController)
            field =
                value.apply {
                    addObserver(this@ChartController)
                }
            // The relayout is posted to the view's message queue, so it runs after the setter
            // returns.
            post { chartLayoutManager.relayout() }
        }

    protected abstract val tiStates: List<IndicatorState>

    override fun detachListeners() {
        chartDataAdapter.removeObserver(this)
        super.detachListeners()
    }

    fun setDrawScrollingIndicator(draw: Boolean) {
        scrollingIndicatorLayer.setDrawScrollingIndicator(draw)
    }

    /**
     * Only ACTION_DOWN produces a touch point, so the indicator hit tests run only at the start of
     * a gesture. Later moves go to the touch adapter.
     */
    protected fun handleTouchEvent(event: MotionEvent?): Boolean {
        val logger = logBuilder.child("onTouchEvent")
        val underTouchPointF = event?.let {
            if (it.action == MotionEvent.ACTION_UP || it.action == MotionEvent.ACTION_CANCEL) {
                repeatTimer?.cancel()
                repeatTimer = null
                logger.log("RepeatTimer cancelled")
            }
            if (it.action == MotionEvent.ACTION_DOWN) {
                PointF(it.x, it.y)
            } else null
        }
        val scrollingIndicatorLeftTouched =
            underTouchPointF?.let { scrollingIndicatorLayer.isLeftIndicatorTouched(chartLayoutModel, chartMapper, it) }
                ?: false
        val scrollingIndicatorRightTouched =
            underTouchPointF?.let { scrollingIndicatorLayer.isRightIndicatorTouched(chartLayoutModel, chartMapper, it) } == true

        // A null event also takes this branch. It starts a timer whose ticks zoom neither way.
        val uptakenTouchEvent = if (scrollingIndicatorLeftTouched || scrollingIndicatorRightTouched || event == null) {
            repeatTimer?.cancel()
            // Keeps scrolling while a scrolling indicator is held down
            repeatTimer = object : RepeatTimer() {
                override fun onFinish() {
                    super.onFinish()
                    logger.log("RepeatTimer finished and restarted")
                }
                override fun onTick(l: Long) {
                    val onScrolled: (Double, Double, Boolean) -> Unit = { oldBoundary, newBoundary, isScrolled ->
                        if (isScrolled) {
                            logger.log("scrollingIndicatorClicked: ${when {
                                scrollingIndicatorLeftTouched -> "left"
                                scrollingIndicatorRightTouched -> "right"
                                else -> "null"
                            }}, $oldBoundary to $newBoundary")
                        } else {
                            // When a step reports no scroll, the timer is cancelled, so a held
                            // indicator stops repeating once a step no longer moves the range.
                            repeatTimer?.cancel()
                            repeatTimer = null
                        }
                    }
                    // Stops any fling so that it and the repeated zoom do not act at the same
                    // time.
                    chartTouchAdapter?.stopFling()
                    if (scrollingIndicatorLeftTouched) {
                        zoomOut(1, onScrolled)
                    } else if (scrollingIndicatorRightTouched) {
                        zoomIn(1, onScrolled)
                    }
                }
            }
            repeatTimer?.start()

            true
        } else {
            chartTouchAdapter?.onTouchEvent(
                this,
                chartLayoutModel,
                event
            )
                ?: run {
                    onClickGestureDetector.onTouchEvent(event)
                }
        }
        return uptakenTouchEvent
    }


    override fun notifyCrossValueSelected(
        activeDataIndex: Int,
        timestamp: Long?,
        originalChartValues: OriginalChartValues
    ) {
        // The info layer follows the cross-hair bar before the base class handles the selection.
        tiInfoLayer.setIndex(activeDataIndex)
        super.notifyCrossValueSelected(activeDataIndex, timestamp, originalChartValues)
    }

    /** With the cross-hair gone the indicator info shows the latest bar again. */
    override fun onChartReset() {
        tiInfoLayer.setIndex(-1)
        super.onChartReset()
    }

    override fun release() {
        // Rebinds each VolumeLayer among the Highlight layers to the current view state.
        computeLayerValues(SingletonTypes.Highlight).filterIsInstance<VolumeLayer>()
            .forEach {
                it.bind(chartDataAdapter.viewState)
            }
    }

    override val chartLayerData
        get() = chartDataAdapter.viewState

    override fun onZoomChanged(style: ChartStyle?) {
        chartLayerData.applyChartStyle(style)
        allLayers.forEach {
            it.applyChartStyle(style)
        }
    }

    override fun setVisible(isGoingToChange: Boolean, hasData: Boolean) {
        super.setVisible(isGoingToChange, hasData)
        if(isGoingToChange) {
            chartLayerData.dataContainer?.let { container ->
                container.defaultDataPair?.displayChartData?.takeIf { it.count > 0 }?.let { data ->
                    // Only the default pair: no further series drawn beside it.
                    if (container.getDataPairMap().size <= 1) {
                        val dataCount = data.count.toDouble()
                        // True when the visible end lies between the last index and the data
                        // count. For example, with 200 bars a maxValue of 199.5 gives -0.5, which
                        // is in range, while 190 gives 9, which is out of range.
                        val isLatestDataAvailable = dataCount - 1.0 - xMapper.valueRange.maxValue.toDouble() in -1.0..0.0
                        if(isLatestDataAvailable) {
                            // Moves the window to end at the data count and keeps its span. With
                            // 200 bars and a span of 50, the range becomes 150 to 200.
                            setXRange(dataCount - xMapper.valueRange.span, dataCount)
                        }
                    }
                }
            }
        }
    }

    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return handleTouchEvent(event)
    }


    /**
     * onFinish restarts the countdown, so ticks arrive every 100 ms until cancel is called. A
     * subclass that overrides onFinish must call super to keep the timer repeating.
     */
    private abstract class RepeatTimer : CountDownTimer(5000L, 100L) {

        override fun onFinish() {
            start()
        }

    }
}
