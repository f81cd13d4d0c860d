package app.chart.style

/** 主图技术指标颜色/样式配置。 */
data class MainChartTiStyle(
        val bb: SizeStyle,
        val ema: SpacingStyle,
        val sar: RadiusStyle,
        val sma: MarginStyle,
        val wma: PaddingStyle
)
