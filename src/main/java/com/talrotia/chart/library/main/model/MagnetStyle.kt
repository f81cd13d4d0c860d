package com.talrotia.chart.library.main.model

/**
 * How the cross-hair follows the finger: not at all ([Disabled]), or snapping to the values of
 * the series under it.
 */
sealed class MagnetStyle {
    object Disabled : MagnetStyle()

    /**
     * With [snapToNearest] the cross-hair takes the one value nearest to the finger, after each
     * value went through [onSnapPointMapping]; without it, it marks all of them.
     */
    sealed class SnappingStyle(
        val snapToNearest: Boolean,
        val onSnapPointMapping: (Double) -> Double
    ) : MagnetStyle() {
        /** Stays where the finger is. */
        object Free : SnappingStyle(true, { it })
    }

    /** Snaps to the nearest value as it is. */
    object Default : SnappingStyle(true, { it })
}
