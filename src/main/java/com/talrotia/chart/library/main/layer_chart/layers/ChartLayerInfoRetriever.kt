package com.talrotia.chart.library.main.layer_chart.layers

import app.chart.layout.ChartLayoutManager
import app.chart.range.ChartMapper

/** What a layer reads of the chart it is drawn in: its layout and its mappers. */
interface ChartLayerInfoRetriever {
    val chartLayoutModel: ChartLayoutManager
    val chartMapper: ChartMapper
}
