package app.chart.layer

abstract class ObserverRegistry {

    protected abstract val observers: ArrayList<Observer2>

    /**
     * Registers an observer unless one of the same class and hash code is already registered.
     */
    fun addObserver(observer: Observer2) {
        if (observers.firstOrNull {
                it.javaClass == observer.javaClass && it.hashCode() == observer.hashCode()
            } == null)
            observers.add(observer)
    }

    fun removeObserver(observer: Observer2) {
        observers.remove(observer)
    }

}
