/*
 * Pairs the horizontal viewport range with the vertical axis mapper so drawing code can map data
 * on both axes, and turns their pixel ranges into one Rect.
 */
package app.chart.range

import android.graphics.Rect

/**
 * Helper class created to differentiate coordinate systems
 */
data class ChartMapper(val xMapper: ViewportRange, val yMapper: YAxisMapper) {

    /**
     * To rectangle
     */
    fun toRect(): Rect {
        // Each bound passes through toFloat then toInt, so fractional pixel limits are truncated
        // toward zero; for example 10.7 becomes 10.
        return Rect(
            xMapper.pixelRange.minValue.toFloat().toInt(),
            yMapper.pixelRange.minValue.toFloat().toInt(),
            xMapper.pixelRange.maxValue.toFloat().toInt(),
            yMapper.pixelRange.maxValue.toFloat().toInt()
        )
    }
}
