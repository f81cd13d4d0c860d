package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.model.ChartDataModel
import app.chart.overlay.AxisLabelLayer
import app.chart.range.AxisMapper
import app.chart.range.Extent
import indicator.mapper.ExtentProvider

/** The layer of the axis labels: times below the chart and values beside it. */
open class AxisLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle), DataBoundLayer, ExtentProvider {

    init {
        drawer = AxisLabelLayer(context)
    }

    /** The times below the chart are read from the data. */
    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        (drawer as? AxisLabelLayer)?.timeMapper = data.dataContainer
        requestRedraw()
    }

    /** Labels need no values of their own; a drawer that marks values tells their range. */
    override fun computeExtent(xMapper: AxisMapper): Extent? = (drawer as? ExtentProvider)?.computeExtent(xMapper)
}
