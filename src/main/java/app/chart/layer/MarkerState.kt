package app.chart.layer

/** A marker that the chart's layers show (set on the chart through setStates). */
interface MarkerState
