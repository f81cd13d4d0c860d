package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.graphics.PointF
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import app.chart.layer2.TriangleIndicatorLayer
import app.chart.layout.ChartLayoutManager
import app.chart.model.ChartDataModel
import app.chart.range.ChartMapper

class ScrollIndicatorLayer @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle), LoadCallback, DataBoundLayer {

    init {
        // Every cast of the drawer in this class assumes it stays a TriangleIndicatorLayer.
        drawer = TriangleIndicatorLayer(context)
    }

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        // Locks on the model so the thresholds are read while no other layer load holds the same
        // model.
        synchronized(data) {
            val thresholds = data.dataContainer
            (drawer as TriangleIndicatorLayer).apply {
                this.thresholds = thresholds
            }
        }
        requestRedraw()
    }

    /**
     * Whether the end indicator was touched: the one at the left, shown while earlier bars lie
     * beyond the left edge.
     */
    fun isLeftIndicatorTouched(layoutModel: ChartLayoutManager, mappers: ChartMapper, touch: PointF): Boolean {
        return (drawer as TriangleIndicatorLayer).isEndTouched(layoutModel, mappers, touch)
    }

    /**
     * Whether the start indicator was touched: the one at the right, shown while later bars lie
     * beyond the right edge.
     */
    fun isRightIndicatorTouched(layoutModel: ChartLayoutManager, mappers: ChartMapper, touch: PointF): Boolean {
        return (drawer as TriangleIndicatorLayer).isStartTouched(layoutModel, mappers, touch)
    }

    /**
     * Toggles the indicator and redraws at once, so the change shows without a new data load.
     */
    fun setDrawScrollingIndicator(enabled: Boolean) {
        (drawer as TriangleIndicatorLayer).apply {
            this.enabled = enabled
        }
        requestRedraw()
    }
}
