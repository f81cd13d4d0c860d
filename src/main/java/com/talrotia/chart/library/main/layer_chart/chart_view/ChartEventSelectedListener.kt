package com.talrotia.chart.library.main.layer_chart.chart_view

/** Told when an event marker of a chart is selected. */
interface ChartEventSelectedListener
