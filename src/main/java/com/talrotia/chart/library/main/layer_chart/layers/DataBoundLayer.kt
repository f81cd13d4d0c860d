package com.talrotia.chart.library.main.layer_chart.layers

/** A layer that draws from the chart's data, so the chart hands it every new data model. */
interface DataBoundLayer : LoadCallback
