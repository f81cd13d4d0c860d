package app.chart.layout

import com.talrotia.chart.library.data.config.Interval

/** What a chart highlights: rows picked by id, and time spans shaded at the given interval. */
data class HighlightValue(val rowIds: List<*>, val ranges: List<HighlightRange>, val interval: Interval)
