package app.chart.layout

/** The data series (e.g. the default or the index series of a chart) that a marker belongs to. */
interface Series
