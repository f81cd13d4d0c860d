package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.layer2.RangeBandLayer
import app.chart.model.ChartDataModel
import java.util.Date
import java.util.LinkedList

/**
 * The highlight layer behind the bars: shades the time spans of the model's selection, e.g. the
 * pre-market and after-hours sessions of an intraday chart, over the bars whose time of day falls
 * in them.
 */
class VolumeLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle), DataBoundLayer {

    init {
        drawer = RangeBandLayer(context)
    }

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        bind(data)
    }

    /** Works out one band per run of bars inside each range, half a bar wider on each side. */
    fun bind(data: ChartDataModel) {
        val bands = LinkedList<List<RangeBandLayer.Band>>()
        synchronized(data) {
            val container = data.dataContainer
            val ranges = data.selection?.ranges.orEmpty()
            val times = container?.defaultDataPair?.displayChartData?.timeList.orEmpty()
            if (container != null && ranges.isNotEmpty()) {
                // Times of day as hhmm numbers in the market's zone, the form the segments use.
                val format = container.timeZoneType.createDateFormat("HHmm")
                val hhmm = times.map { format.format(Date(it)).toInt() }
                ranges.forEach { range ->
                    val group = ArrayList<RangeBandLayer.Band>()
                    var start = -1
                    for (i in 0..hhmm.size) {
                        val inside = i < hhmm.size && hhmm[i] >= range.segment.start && hhmm[i] < range.segment.end
                        if (inside && start < 0) start = i
                        if (!inside && start >= 0) {
                            group.add(RangeBandLayer.Band(start - 0.5f, i - 0.5f, range.color))
                            start = -1
                        }
                    }
                    bands.add(group)
                }
            }
        }
        (drawer as RangeBandLayer).bands = bands
        requestRedraw()
    }
}
