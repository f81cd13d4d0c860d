package app.chart.style

/** 主图表样式，包括蜡烛/柱状颜色及区域填充。 */
data class MainChartStyle(
        val candleUpColor: Int,
        val candleDownColor: Int,
        val barUpColor: Int,
        val barDownColor: Int,
        val lineColor: LineStyle,
        val areaColor: List<Any>,
        val areaBorderColor: LineStyle?
)
