package app.chart.style

/** 十字标注样式。 */
data class CrossValueStyle(val textStyle: TextStyle, val lineStyle: LineStyle)
