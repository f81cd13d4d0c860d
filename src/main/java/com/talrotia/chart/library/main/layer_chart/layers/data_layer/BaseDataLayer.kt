/*
 * Base for layers whose drawer both draws data and computes the x extent. Subclasses install the
 * drawer, fill it in their own load and then call this load. It reports the initial visible range
 * only when the model asks for a refresh, and then clears that flag.
 */
package com.talrotia.chart.library.main.layer_chart.layers.data_layer

import android.content.Context
import android.util.AttributeSet
import com.talrotia.chart.library.main.layer_chart.layers.DrawerLayer
import com.talrotia.chart.library.main.layer_chart.layers.DataBoundLayer
import com.talrotia.chart.library.main.layer_chart.layers.LoadCallback
import indicator.mapper.ExtentProvider
import app.chart.model.ChartDataModel
import app.chart.range.AxisMapper
import app.chart.range.Extent

abstract class BaseDataLayer(
        context: Context,
        attrs: AttributeSet?,
        defStyle: Int
) : DrawerLayer(context, attrs, defStyle), ExtentProvider, LoadCallback, DataBoundLayer {

    /**
     * Picks the data pair read from the container. Subclasses override it, as the index layer does
     * with "index".
     */
    protected open val refreshDataKey: String = "default"

    override fun computeExtent(xMapper: AxisMapper): Extent? {
        return (drawer as ExtentProvider).computeExtent(xMapper)
    }

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        if (data.isNeedRefresh) {
            val defaultDisplaySize = chartLayerInfoRetriever?.chartLayoutModel?.config?.defaultDisplayBarSize ?: 50

            val dataCount = if (data.displayTimes.isEmpty()) {
                data.dataContainer?.getDataPair(refreshDataKey)?.displayChartData?.count?.toDouble() ?: defaultDisplaySize.toDouble()
            } else {
                data.displayTimes.size.toDouble()
            }

            // Example with no display times, 200 bars and a default size of 50: the range is 149.5
            // to 200. With 20 bars, lowRange would be -30.5, which clamps to -1. Fewer than 10
            // bars still give a top of 10.
            val maxRange = dataCount.coerceAtLeast(10.0)
            // Without points, the range starts so that only the last defaultDisplaySize bars are visible
            val lowRange = if (data.displayTimes.isEmpty()) (maxRange - defaultDisplaySize - 0.5).coerceAtLeast(-1.0) else -1.0

            callback?.onRange(lowRange, maxRange)
            data.isNeedRefresh = false
        }
    }

    companion object
}
