package app.chart.series

import app.indicator.TiData

/**
 * Holds the indicator data that one chart element draws. It keeps data of its first value's type
 * only: an update with another TiData type throws ClassCastException.
 */
class DataHolder<T : TiData>(initial: T) {
    var value: T = initial
        private set

    fun get(): T = value

    fun update(data: TiData) {
        value = value.javaClass.cast(data)
    }
}
