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
        // Screen range ends are converted to Float and then truncated to Int, so fractional pixel
        // edges round toward zero.
        return Rect(
            xMapper.screenRange().start().toFloat().toInt(),
            yMapper.screenRange().start().toFloat().toInt(),
            xMapper.screenRange().end().toFloat().toInt(),
            yMapper.screenRange().end().toFloat().toInt()
        )
    }
}
