package com.talrotia.chart.library.main.layer_chart.layers

import com.talrotia.chart.library.data.config.Shape

/** A layer that draws its data in the chart's shape (candlestick, bar, line or area). */
interface ShapeMapper {
    fun setShape(shape: Shape)
}
