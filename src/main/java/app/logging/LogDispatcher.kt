/*
 * Writes a [level, tag, text] list to Android Log, with the second element used as the tag. The
 * text is split into chunks when its UTF-8 form exceeds 4000 bytes. Safe casts throw "Invalid
 * Argument" for wrongly typed elements, while a list shorter than three elements throws on
 * indexing. The level picks Log.i, d, e or w, and an unknown level throws before anything is
 * written.
 */
package app.logging

import android.util.Log

@Throws(Exception::class)
fun log(o: Any) {
    writeLog(o)
}

@Throws(Exception::class)
private fun writeLog(o: Any) {
    val args = o as? List<*> ?: throw Exception("Invalid Argument")
    val level = args[0] as? String ?: throw Exception("Invalid Argument")
    val fileName = args[1] as? String ?: throw Exception("Invalid Argument")
    val text = args[2] as? String ?: throw Exception("Invalid Argument")


    val logSizeLimit = 4000

    val logBytes = text.toByteArray()

    if (logBytes.size > logSizeLimit) {
        var indexLimit: Int
        var startIndex = 0
        val length: Int = logBytes.size
        while (startIndex < length) {
            // A chunk ends at most 3999 bytes after its start, so it holds at most 4000 bytes. For
            // example, 9000 ASCII bytes are written as 0..3999, 4000..7999 and 8000..8999.
            indexLimit = startIndex + (logSizeLimit - 1)
            if (indexLimit >= logBytes.size) {
                indexLimit = logBytes.size - 1
            } else {
                // Move the chunk end back so a multi-byte UTF-8 sequence is not split
                if (logBytes[indexLimit] >= -64 && logBytes[indexLimit] <= -9) {
                    indexLimit = startIndex + (logSizeLimit - 2)
                } else if (logBytes[indexLimit] <= -65) {
                    while (logBytes[indexLimit - 1] <= -65) {
                        indexLimit -= 1
                    }
                    indexLimit -= 2
                }
            }
            val dwnField =
                String(logBytes.copyOfRange(startIndex, startIndex + (indexLimit - startIndex + 1)))
            when (level) {
                "info" -> Log.i(fileName, dwnField)
                "debug" -> Log.d(fileName, dwnField)
                "error" -> Log.e(fileName, dwnField)
                "warning" -> Log.w(fileName, dwnField)
                else -> throw Exception("Level '$level' is not supported")
            }
            // The next chunk starts right after the byte that ended this one, so no byte is
            // skipped or repeated.
            startIndex = indexLimit + 1
        }
    } else {
        // Text of 4000 bytes or fewer is decoded as UTF-8 and logged in one call.
        val dwnField = logBytes.toString(Charsets.UTF_8)
        when (level) {
            "info" -> Log.i(fileName, dwnField)
            "debug" -> Log.d(fileName, dwnField)
            "error" -> Log.e(fileName, dwnField)
            "warning" -> Log.w(fileName, dwnField)
            else -> throw Exception("Level '$level' is not supported")
        }
    }
}
