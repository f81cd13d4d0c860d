/*
 * Turns raw touch events on a chart view into chart actions: one-finger drags and flings pan the
 * visible x range through the layout controller, two fingers zoom it, a long press shows a cross
 * reported to registered TouchObservers, and a plain tap goes to the click listener. onTouchEvent
 * is the entry point; it filters new gestures by a horizontal band, handles multi-pointer events
 * itself and hands single-pointer events to a GestureDetector whose callbacks move a shared
 * TouchState. Pans are measured as the value shift from an anchor recorded on down, and
 * clampedScroll keeps the shifted range near the data. Flings are stepped by an OverScroller, each
 * step launching the next on the main dispatcher.
 */
package app.chart.layer

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.OverScroller
import app.chart.layout.ChartLayoutManager
import app.chart.range.ViewportRange
import app.resources.LogManager
import app.resources.LogManager.LogBuilder
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.main.model.MagnetStyle
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Suppressed because clampedScroll redeclares its start parameter as a local var and the inner let
 * in the zoom branch shadows the event's it.
 */
@Suppress("NAME_SHADOWING")
class ChartTouchHandler(
    context: Context,
    private val dataAdapter: AbstractChartLayers,
    private val layoutManager: XRangeController,
) : ObserverRegistry<Observer2>() {

    /**
     * dispatchPress casts every entry to TouchObserver, so each registered observer must implement
     * it or the cast throws.
     */
    override val observers: ArrayList<Observer2> = ArrayList()

    private val logger = LogBuilder(this)

    /**
     * States of the current touch gesture.
     */
    private enum class TouchState {
        // DOWN means a finger is down with no gesture decided yet; CROSS follows a long press;
        // ZOOM follows a second finger; IDLE is restored on revoke or on lift when no cross is
        // pending.
        IDLE, DOWN, CROSS, ZOOM
    }

    /**
     * Represents a pending cross event that can be revoked.
     */
    private class PendingCross(
        val crossInteractionStyle: CrossStyle,
        private val action: (() -> Unit)?,
    ) {
        var revoked = false

        /**
         * Only ever moves revoked from false to true, so calling it again has no effect.
         */
        fun markRevoked() {
            if (revoked) return
            revoked = true
        }

        /**
         * Only the Dismiss style runs the action, which revokes the cross; with Persist the cross
         * outlives the finger lift.
         */
        fun dismissIfNeeded() {
            if (crossInteractionStyle == CrossStyle.Dismiss) {
                action?.invoke()
            }
        }

    }

    //Observers
    interface TouchObserver : Observer2 {
        fun onPress(event: MotionEvent?, magnetStyle: MagnetStyle?)
    }

    /** The chart view a cross-hair is shown in: told where the cross stands and when it goes. */
    interface Host {
        fun requestDisallowIntercept(disallow: Boolean)

        /** The cross stands on bar [activeDataIndex]; the view reports it on. */
        fun notifyCrossValueSelected(activeDataIndex: Int, timestamp: Long?, originalChartValues: OriginalChartValues) {
            // Forwards the timestamp as originalData of onChartCrossValueSelected.
            onChartCrossValueSelected(activeDataIndex, timestamp, originalChartValues)
        }

        fun onChartCrossValueSelected(position: Int, originalData: Long?, originalChartValues: OriginalChartValues?)

        /** The cross was taken away. */
        fun onChartReset()

        fun onChartClear()
    }

    /**
     * Set only for events that pass the band check, and handed to the click listener on a tap.
     */
    var lastView: View? = null
        private set
    private var onClickListener: View.OnClickListener? = null
    private var touchEnabled = true
    private val scroller = OverScroller(context)
    /**
     * Chart x value under the fling's current pixel; NaN until the first fling and reset every
     * step.
     */
    private var flingAnchor = Double.NaN
    /**
     * Last range computed by a fling step; starts as NaN so the first step always differs.
     */
    private var lastMinValue = Double.NaN
    private var lastMaxValue = Double.NaN
    /**
     * Chart x value under the finger at down; NaN means no anchor, and handleScroll then ignores
     * the scroll.
     */
    private var touchAnchor = Double.NaN
    private val state = AtomicReference(TouchState.IDLE) // thread-safe state
    /**
     * Non-null exactly while a long-press cross is shown.
     */
    private var pendingCross: PendingCross? = null
    /**
     * Holds the values under both fingers at second-finger down, so later moves can stretch them
     * across the fingers' new pixels.
     */
    private var zoomRange: ViewportRange? = null
    /**
     * Passed to observers with every press dispatch.
     */
    var magnetStyle: MagnetStyle = MagnetStyle.Default
    private var zoomEnabled = true
    /**
     * Read when a long press creates a PendingCross, so a change applies from the next cross on.
     */
    var crossStyle: CrossStyle = CrossStyle.Persist

    // --- Gesture detector ---
    private val gestureDetector = GestureDetector(
        context,
        object : GestureDetector.SimpleOnGestureListener() {
        private val logger = this@ChartTouchHandler.logger.child("GestureDetector")

        // Revokes any shown cross and stops a fling before anchoring, so a new touch always starts
        // from a still chart; returning true lets the detector deliver the later callbacks.
        override fun onDown(e: MotionEvent): Boolean {
            revokeTouchEvent(null)
            logger.log("onDown ${state.get()}")
            stopFling()
            recordTouchAnchor(e)
            state.set(TouchState.DOWN)
            return true
        }

        override fun onSingleTapUp(e: MotionEvent): Boolean {
            // No tap while a cross is pending or once the state has left DOWN.
            if (pendingCross == null && state.get() == TouchState.DOWN) {
                performSingleTap(logger, lastView)
            }
            return true
        }

        /**
         * Shows the cross once a long press follows a down event.
         */
        override fun onLongPress(e: MotionEvent) {
            // compareAndSet means a long press does nothing if a second finger already moved the
            // state to ZOOM or a revoke set it to IDLE.
            if (state.compareAndSet(TouchState.DOWN, TouchState.CROSS)) {
                // The action revokes this same cross; it runs only through dismissIfNeeded on
                // finger up.
                pendingCross = PendingCross(
                    crossStyle,
                    action = {
                        revokeTouchEvent(null)
                    }
                )

                layoutManager.setLayersVisible(true)
                // Handle long press only when in down mode.
                logger.log("onLongPress ${state.get()}")
                dispatchPress(e)
                return
            }
        }

        override fun onFling(e1: MotionEvent?, e2: MotionEvent, vX: Float, vY: Float): Boolean {
            // Events without a start event are left unhandled.
            if (e1 != null) {
                logger.log("onFling $vX $e1 + $e2")
                handleFlingEvent(e2, vX)
                return true
            }
            return false
        }

        override fun onScroll(
            e1: MotionEvent?,
            e2: MotionEvent,
            distanceX: Float,
            distanceY: Float,
        ): Boolean {

            if (e1 != null) {
                logger.log("onScroll ${state.get()} $e1 + $e2")
                handleScroll(e2)
                return true
            }
            return false
        }
        })




    /**
     * Uses only the current position; the pan is the value shift between e2.x and touchAnchor, so
     * the detector's distance arguments are not needed. Multi-finger events are skipped.
     */
    private fun handleScroll(e2: MotionEvent?): Boolean {
        if (touchAnchor.isNaN())
            return true

        if (e2 != null && e2.pointerCount == 1) {
            layoutManager.setLayersVisible(true)
            clampedScroll(e2.x, touchAnchor) { min, max ->
                setViewport(min, max)
            }
        }
        return true
    }

    /**
     * Advances a running fling by one step and schedules the next one.
     */
    private fun continueFling() {
        // Returns false once the fling ends or forceFinished was called, which ends the step
        // chain.
        if (scroller.computeScrollOffset()) {
            val max = layoutManager.xRange.valueRange.maxValue.toDouble()
            // Data count, or 0 when no data is loaded.
            val candidates = dataAdapter.viewState.dataContainer?.defaultDataPair?.displayChartData?.count?.toDouble() ?: 0.0
            // A fling stops once the visible maximum reaches the data count and the next step
            // would move further toward it.
            val maxCandidate = max >= candidates && layoutManager.xRange.pixelToValue(scroller.currX.toFloat()).toDouble() < flingAnchor
            if (maxCandidate) {
                stopFling()
                return
            }
            val x = scroller.currX.toFloat()
            clampedScroll(x, flingAnchor) { min, max ->
                if (lastMinValue != min && lastMaxValue != max) {
                    logger.child("fling").log("$min - $max ($lastMinValue - $lastMaxValue)")
                    setViewport(min, max)
                }
                lastMinValue = min
                lastMaxValue = max
            }
            // Re-anchors under the moved viewport, so the next step shifts only by the scroller's
            // movement since this step.
            flingAnchor = layoutManager.xRange.pixelToValue(x).toDouble()
            // Schedule next step
            scheduleFling()
        }
    }

    /**
     * Starts a horizontal fling on the given scroller.
     */
    private fun startFling(
        scroller: OverScroller,
        startX: Float,
        velocityX: Float,
        minX: Int,
        maxX: Int,
    ) {
        // Horizontal only: the y range is zero and no overscroll is allowed.
        scroller.fling(
            startX.toInt(),
            0,
            velocityX.toInt(),
            0,
            minX,
            maxX,
            0,  // minY
            0,  // maxY
            0, // overX
            0, // overY
        )
    }

    /**
     * Shifts the visible range by the distance from [start] to [startX],
     * keeping it within the available data.
     */
    private fun clampedScroll(startX: Float, start: Double, setRange: (Double, Double) -> Unit) {
        val valueRange = layoutManager.xRange.valueRange
        val minValue = valueRange.minValue.toDouble()
        val maxValue = valueRange.maxValue.toDouble()
        val viewState = dataAdapter.viewState
        // displayTimes wins when non-empty; otherwise the data count is used, 0 with no data.
        val count = if (viewState.displayTimes.isEmpty()) {
            viewState.dataContainer?.defaultDataPair?.displayChartData?.count ?: 0
        } else viewState.displayTimes.size
        // With 10 items or fewer the range never pans.
        if (count > 10) {
            // start now holds the value shift. Example: range 20..80, count 100, anchor 50, finger
            // over 55 gives shift 5 and range 15..75.
            var start = layoutManager.xRange.pixelToValue(startX).toDouble() - start
            // Clamps keep the width: range 0..60 with shift 3 becomes -1..59; range 50..100 with
            // shift -5 and count 100 keeps 50..100.
            if (minValue - start < -1) {
                start = minValue + 1.0
            } else if ((maxValue - start) > count) {
                start = maxValue - count.toDouble()
            }
            setRange((minValue - start), (maxValue - start))
        }
    }

    private fun recordTouchAnchor(e: MotionEvent?) {
        // Multi-pointer events leave the anchor unchanged.
        if (e != null && e.pointerCount == 1) {
            touchAnchor = layoutManager.xRange.pixelToValue(e.x).toDouble()
        }
    }

    private fun resetTouchAnchor() {
        touchAnchor = Double.NaN
    }

    /**
     * Revoke cross event.
     */
    fun revokeTouchEvent(e: MotionEvent? = null) {
        logger.trace("revokeTouchEvent $e")
        // Acts only while a cross is pending; observers get the triggering event, or null from
        // onDown and the dismiss action.
        pendingCross?.let {
            it.markRevoked()
            pendingCross = null
            resetTouchAnchor()
            dispatchPress(e)
            zoomRange = null
            state.set(TouchState.IDLE)
            layoutManager.setLayersVisible(false)
        }
    }

    private fun setViewport(min: Double, max: Double) {
        layoutManager.setXRange(min, max)
    }

    /**
     * Stops any running fling.
     */
    fun stopFling() {
        logger.child("stopFling").log("stop")
        // Makes the next computeScrollOffset return false, so a scheduled step exits.
        scroller.forceFinished(true)
    }

    /**
     * Each step runs on its own coroutine on the main dispatcher, so the chain continues until
     * the scroller finishes or stopFling is called.
     */
    private fun scheduleFling() = CoroutineScope(Dispatchers.Main).launch { continueFling() }

    /**
     * Only data with more than 10 items flings; any running fling is stopped first and the
     * scroller may travel 10000 px either way.
     */
    private fun handleFlingEvent(e2: MotionEvent?, vX: Float) {
        e2?.let {
            val count = dataAdapter.viewState.dataContainer?.defaultDataPair?.displayChartData?.count
            if (count != null && count > 10) {
                stopFling()
                flingAnchor = layoutManager.xRange.pixelToValue(e2.x).toDouble()
                startFling(scroller, it.x, vX, -10000, 10000)
                scheduleFling()
            }
        }
    }

    private fun dispatchPress(event: MotionEvent?) {
        logger.trace("handlePressEvent $event")
        for (o in observers) {
            (o as TouchObserver).onPress(
                event,
                magnetStyle
            )
        }
    }

    fun performSingleTap(logBuilder: LogBuilder, view: View?) {
        logBuilder.log("onSingleTapUp ${LogManager.describeView(view)}")
        onClickListener?.onClick(view)
    }

    fun isInteractive(): Boolean {
        return zoomEnabled && touchEnabled
    }

    /**
     * Returns null when touch is disabled, false for a null event or a new touch outside the band,
     * otherwise whether the event was consumed.
     */
    fun onTouchEvent(view: View, chartLayoutModel: ChartLayoutManager, event: MotionEvent?): Boolean? {
        if (!touchEnabled)
            return null

        event?.let {
            // The horizontal band that may start a gesture depends on which side the y axis is on.
            val (start, end) =
                if (chartLayoutModel.config.isUseLeftYAxis)
                    Pair(
                        chartLayoutModel.contentLeft.toFloat(),
                        chartLayoutModel.chartContentModel.right.toFloat()
                    )
                else
                    Pair(
                        chartLayoutModel.chartContentModel.left.toFloat(),
                        chartLayoutModel.leftOffset.toFloat()
                    )

            // Only new gestures are filtered; once a gesture runs, fingers may leave the band.
            if (state.get() == TouchState.IDLE && it.x !in start..end) return false
            lastView = view
            var handled = false

            // Multi-pointer events never reach the gesture detector and always report handled.
            if (it.pointerCount > 1) {
                when (it.actionMasked) {

                    MotionEvent.ACTION_POINTER_DOWN -> {
                        // When 2nd finger touch.
                        revokeTouchEvent(it)
                        // With zoom or touch disabled the cross is still revoked but no zoom
                        // starts.
                        if (isInteractive()) {
                            layoutManager.setLayersVisible(true)
                            val x0 = it.getX(0)
                            val x1 = it.getX(1)
                            zoomRange = ViewportRange().apply {
                                setValueRange(
                                    layoutManager.xRange.pixelToValue(minOf(x0, x1)).toDouble(),
                                    layoutManager.xRange.pixelToValue(maxOf(x0, x1)).toDouble(),
                                )
                            }
                            state.set(TouchState.ZOOM)
                        }
                    }

                    MotionEvent.ACTION_POINTER_UP -> {
                        revokeTouchEvent(it)
                        // For the usual two fingers this picks the other pointer; re-anchoring on
                        // it lets a one-finger pan continue without a jump.
                        val remaining = if (it.actionIndex == 0) 1 else 0
                        touchAnchor = layoutManager.xRange.pixelToValue(it.getX(remaining)).toDouble()
                    }

                    else -> {
                        val count = dataAdapter.viewState.dataContainer?.defaultDataPair?.displayChartData?.count
                        // Zoom needs ZOOM state and more than 10 items.
                        if (state.get() == TouchState.ZOOM && (count ?: 0) > 10) {
                            val x0 = it.getX(0)
                            val x1 = it.getX(1)
                            // Equal finger positions would give a zero-width pixel span, so the
                            // move is skipped.
                            if (x0 == x1) return true
                            zoomRange?.let { range ->
                                range.setPixelRange(minOf(x0, x1), maxOf(x0, x1))
                                val min = range.pixelToValue(chartLayoutModel.chartContentModel.left).toDouble().coerceAtLeast(-1.0)
                                // max is at least 10, then at most the count: computed 130 with
                                // count 100 gives 100, computed 5 gives 10.
                                val max = range.pixelToValue(chartLayoutModel.chartContentModel.right).toDouble().coerceAtLeast(10.0).let { if (count != null) count.toDouble().coerceIn(10.0, it) else it }
                                // Spans under 10 values are widened leftward from max: min 3, max
                                // 10 becomes 0..10.
                                if (max - min < 10)
                                    setViewport(max - 10, max)
                                else
                                    setViewport(min, max)
                            }
                        }
                    }
                }
                return true
            }

            when (it.action) {
                MotionEvent.ACTION_DOWN -> Unit
                MotionEvent.ACTION_MOVE -> {
                    // While a cross is shown, each move is relayed so observers can follow the
                    // finger.
                    if (state.get() == TouchState.CROSS) {
                        dispatchPress(it)
                        logger.trace("motion move")

                    }
                }

                // Runs before the detector so a Dismiss cross is revoked, and pendingCross
                // cleared, before the IDLE check below.
                MotionEvent.ACTION_UP,
                MotionEvent.ACTION_CANCEL -> {
                    // Only dismiss on finger up if the pending cross
                    // can be dismissed.
                    pendingCross?.let { pending ->
                        pending.dismissIfNeeded()
                    }
                }
            }
            handled = gestureDetector.onTouchEvent(it)
            // A persisting cross keeps the state at CROSS after lift; the next onDown revokes it.
            if ((it.action == MotionEvent.ACTION_UP || it.action == MotionEvent.ACTION_CANCEL) && pendingCross == null)
                state.set(TouchState.IDLE)
            return handled
        }
        return false
    }

    sealed interface CrossStyle {
        /**
         * The cross stays after the finger lifts until the next down or a second finger.
         */
        object Persist : CrossStyle
        /**
         * The cross is revoked on finger up or cancel.
         */
        object Dismiss : CrossStyle
    }

}
