/*
 * Sealed parent of the two-line results; it adds no members of its own.
 */
package app.indicator

sealed class TwoLineTiData : TiData()
