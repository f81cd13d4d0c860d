package indicator.mapper

/** A layer that prints values and takes the chart's number format (a DecimalFormat pattern). */
interface NumberFormatAware {
    fun setNumberFormat(numberFormat: String, refresh: Boolean)
}
