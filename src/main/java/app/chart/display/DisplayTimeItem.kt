package app.chart.display

/** One time label of a fixed x axis; hidden items keep their place but show no label. */
data class DisplayTimeItem(val time: Long, val isVisible: Boolean)
