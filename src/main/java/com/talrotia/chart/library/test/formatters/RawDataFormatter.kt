package com.talrotia.chart.library.test.formatters

/**
 * The layout of the chart server's rows: a time, then the requested columns in this order (the
 * request asks for "OPEN|HIGH|LOW|CLOSE|VOL").
 */
object RawDataFormatter {
    enum class Column { OPEN, HIGH, LOW, CLOSE, VOLUME }
}
