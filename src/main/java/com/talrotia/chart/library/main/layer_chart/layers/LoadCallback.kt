package com.talrotia.chart.library.main.layer_chart.layers

import app.chart.model.ChartDataModel

/** A layer that takes the chart's data when it changes. */
interface LoadCallback {
    fun load(data: ChartDataModel, callback: Callback?)

    /** Told the x range (in bar indices) that the loaded data asks for. */
    fun interface Callback {
        fun onRange(from: Double, to: Double)
    }
}
