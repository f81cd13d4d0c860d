/*
 * Bundles one style value per sub chart indicator, each held as a read-only property.
 */
package app.chart.style

data class SubChartTiStyle(
    val dmi: AdxValues,
    val kdj: KdjStyle,
    val macd: GridStyle,
    val obv: ObvStyle,
    val roc: DimenStyle,
    val rsi: AxisColors,
    val stc: ScaleStyle,
    val vol: LabelStyle,
    val willPR: OffsetStyle
)
