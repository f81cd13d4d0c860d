package app.chart.style

/** KDJ line colours. */
data class KdjStyle(val kColor: Int, val dColor: Int, val jColor: Int)
