package app.chart.layout

/** A daily time span (e.g. pre-market 04:00-09:30) shaded in [color] on an intraday chart. */
data class HighlightRange(val segment: TimeSegment, val color: Int)
