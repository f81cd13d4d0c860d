package app.chart.layer

abstract class ObserverRegistry<T : Observer2> {

    protected abstract val observers: ArrayList<T>

    /**
     * Registers an observer unless one of the same class and hash code is already registered.
     */
    fun addObserver(observer: T) {
        if (observers.firstOrNull {
                it.javaClass == observer.javaClass && it.hashCode() == observer.hashCode()
            } == null)
            observers.add(observer)
    }

    fun removeObserver(observer: T) {
        observers.remove(observer)
    }

}
