package app.chart.layer

/**
 * The data of one chart view: a list screen or fragment makes one per chart, feeds it with
 * updateData / setDisplayTimes and hands it to the view, whose layers register on it.
 */
class ChartDataAdapter : AbstractChartLayers()
