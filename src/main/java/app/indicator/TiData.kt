/*
 * Stores an indicator's lines by key in a map made fresh per instance; subclasses fill it and
 * resample.
 */
package app.indicator

import app.ixdelix.IxdeLix
import indicator.series.LineKey

sealed class TiData(val lines: HashMap<LineKey, IxdeLix?> = HashMap()) {
    fun getLine(key: LineKey): IxdeLix? = lines[key]
    val lineValues: List<IxdeLix?> get() = lines.values.toList()
    abstract fun resample(timeList: List<Long>): TiData
}
