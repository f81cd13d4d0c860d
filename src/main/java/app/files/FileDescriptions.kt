package app.files

import java.io.File

/** Builds a description of a file, an optional second file and an optional detail. */
object FileDescriptions {
    fun describe(
        sourceFile: File,
        targetFile: File?,
        detail: String?,
    ): String =
        buildString {
            append(sourceFile)
            if (targetFile != null) {
                append(" -> ")
                append(targetFile)
            }
            if (detail != null) {
                append(": ")
                append(detail)
            }
        }
}
