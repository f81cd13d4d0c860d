/*
 * Combines the main and sub chart indicator styles with an optional info box color.
 */
package app.chart.style

data class TechnicalIndicatorStyle(
    val infoBoxBackgroundColor: Int?,
    val mainChartTiStyle: MainChartTiStyle,
    val subChartTiStyle: SubChartTiStyle
)
