package app.chart.style

/** 最高/低点标记样式。 */
data class HighLowIndicatorStyle(
        val highValueIndicatorColor: Int,
        val highValueTextStyle: TextStyle,
        val lowValueIndicatorColor: Int,
        val lowValueTextStyle: TextStyle
)
