/*
 * Gives a file's name without its last extension: "a.tar.gz" becomes "a.tar".
 */
package app.files

import java.io.File

internal fun File.nameWithoutExtension(): String = name.substringBeforeLast('.')
