package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.layer2.MarkerLayer
import app.chart.model.ChartDataModel

/** The event markers along the bottom of the chart, at the bars of the chart's data. */
class EventLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle), DataBoundLayer {

    init {
        drawer = MarkerLayer(context)
    }

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        (drawer as MarkerLayer).data = data.dataContainer
        requestRedraw()
    }

    fun setEventLayerDrawerListener(listener: MarkerLayer.Listener?) {
        (drawer as MarkerLayer).listener = listener
    }

    /** Selects the marker at the bar of [timestamp]; null selects none. */
    fun setKey(timestamp: Long?) {
        (drawer as MarkerLayer).setSelectedId(timestamp)
        requestRedraw()
    }

    /** The strip the markers take below the bars; 0 while there is no marker. */
    fun getEventHeight(): Float = (drawer as MarkerLayer).getMarkerSize()
}
