/*
 * Holds a volatile map snapshot that starts empty, and looks keys up in that map; any absent key
 * gives null.
 */
package store

import java.util.concurrent.atomic.AtomicReferenceFieldUpdater

class StateHolder {
    @Volatile
    private var current: Any = emptyMap<Any, Any>()

    fun lookup(key: Any): Any? = (current as Map<*, *>)[key]

    companion object {
        private val CURRENT_UPDATER = AtomicReferenceFieldUpdater.newUpdater(
            StateHolder::class.java,
            Any::class.java,
            "current"
        )
    }
}
