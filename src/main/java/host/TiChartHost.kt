package host

/**
 * A chart of one technical indicator: the room kept above and below its lines, in pixels or, when
 * [verticalOffsetPercentage] is not zero, as a share of the chart height.
 */
interface TiChartHost {
    var verticalOffset: Float
    var verticalOffsetPercentage: Float
}
