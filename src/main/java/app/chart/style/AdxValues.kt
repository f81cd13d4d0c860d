package app.chart.style

/** DMI line colours. */
data class AdxValues(val plusDI: Int, val minusDI: Int, val adx: Int, val adxr: Int)
