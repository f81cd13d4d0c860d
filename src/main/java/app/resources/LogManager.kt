package app.resources

import android.util.Log
import android.view.View

/**
 * Debug logging of the chart layers: a builder carries a tag, to which a method or a child name
 * can be added.
 */
object LogManager {

    class LogBuilder(private val tag: String) {
        /** Tagged with the owner's class name. */
        constructor(owner: Any) : this(owner.javaClass.simpleName)

        fun tag(name: String) = LogBuilder("$tag:$name")
        fun withMethod(name: String) = LogBuilder("$tag.$name")
        fun child(name: String) = LogBuilder("$tag/$name")

        fun log(message: String) {
            Log.d(tag, message)
        }

        fun trace(message: String) {
            Log.v(tag, message)
        }

        fun error(message: String) {
            Log.e(tag, message)
        }
    }

    /** Class name and identity of the object, for telling instances apart in a log. */
    fun describe(target: Any?): String =
        target?.let { "${it.javaClass.simpleName}@${Integer.toHexString(System.identityHashCode(it))}" } ?: "null"

    fun describeView(view: View?): String = describe(view)
}
