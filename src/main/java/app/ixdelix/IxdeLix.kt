/*
 * Pairs a LineKey with time-stamped samples. alignTo rebuilds them on a time list, taking the
 * first sample with an equal time. lastValidIndex scans backwards for the last non-NaN value and
 * returns -1 if there is none.
 */
package app.ixdelix

import indicator.series.LineKey

data class IxdeLix(val lineKey: LineKey, val dataList: List<IxdeLixData>) {
    // Times without a matching data point get NaN as value
    fun alignTo(timeList: List<Long>) = IxdeLix(lineKey, timeList.map {
        (dataList.firstOrNull { data -> data.time == it }?.value ?: Double.NaN).let { v -> IxdeLixData(time = it, value = v) }
    })

    val values get() = dataList.map { it.value }

    fun lastValidIndex(): Int {
        for (i in dataList.indices.reversed()) {
            if (!dataList[i].value.isNaN()) return i
        }
        return -1
    }
}
