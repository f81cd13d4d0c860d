package app.ixdelix

/**
 * One sample of a IxdeLix. alignTo matches samples by exact time, and value may be NaN for a gap.
 */
data class IxdeLixData(val time: Long, val value: Double)
