package com.talrotia.chart.library.main.layer_chart.chart_view

import chart.time.TimeZoneType
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval

/** Told which bar of which chart the cross-hair stands on. */
fun interface ChartCrossValueSelectedListener {
    fun onChartCrossValueSelected(
        code: String,
        interval: Interval,
        position: Int,
        originalChartValues: OriginalChartValues?,
        timeZoneType: TimeZoneType
    )
}
