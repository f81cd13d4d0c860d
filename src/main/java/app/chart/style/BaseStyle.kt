package app.chart.style

import android.graphics.drawable.Drawable

/** 图表基础样式，包括背景、边框、网格线、文字等。 */
data class BaseStyle(
        val backgroundColor: Int,
        val chartAreaBackgroundColor: Int,
        val borderStyle: BorderStyle?,
        val gridLineColor: LineStyle,
        val xAxisTextStyle: TextStyle,
        val yAxisTextStyle: TextStyle,
        val previousCloseColor: LineStyle,
        val highLowIndicatorStyle: HighLowIndicatorStyle,
        val scrollingIndicatorColor: Int,
        val watermarkDrawable: Drawable?
)
