package com.talrotia.chart.library.main.layer_chart.layers

import android.content.Context
import android.util.AttributeSet
import app.chart.layer2.PriceLayer
import app.chart.model.ChartDataModel
import com.talrotia.chart.library.data.config.Shape
import indicator.mapper.NumberFormatAware

/** The labels of the highest and the lowest price in view, drawn over the bars when switched on. */
class OhlcLayer @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : DrawerLayer(context, attrs, defStyle), DataBoundLayer, ShapeMapper, NumberFormatAware {

    init {
        drawer = PriceLayer(context)
    }

    override fun load(data: ChartDataModel, callback: LoadCallback.Callback?) {
        (drawer as PriceLayer).chartData = data.dataContainer
        requestRedraw()
    }

    fun setDrawHighLowValues(visible: Boolean) {
        (drawer as PriceLayer).showLabels = visible
        requestRedraw()
    }

    /** The height one label takes when its text is fitted to [maxHeight]; 0 while hidden. */
    fun measureTextHeight(maxHeight: Float): Float = (drawer as PriceLayer).getLabelHeight(maxHeight)

    override fun setShape(shape: Shape) {
        (drawer as PriceLayer).shape = shape
        requestRedraw()
    }

    override fun setNumberFormat(numberFormat: String, refresh: Boolean) {
        (drawer as PriceLayer).format = numberFormat
        if (refresh) requestRedraw()
    }
}
