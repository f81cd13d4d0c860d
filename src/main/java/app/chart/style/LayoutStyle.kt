package app.chart.style

/** Layout of a chart: the padding kept around its content. */
data class LayoutStyle(val padding: Padding?) {
    /** Each side in dp; a side left null gets no padding. */
    data class Padding(val left: Size?, val top: Size?, val right: Size?, val bottom: Size?)

    data class Size(val size: Float)
}
