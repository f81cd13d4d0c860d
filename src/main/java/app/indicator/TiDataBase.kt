/*
 * Sealed layer under TiData, extended directly by the Bollinger and SAR data and by
 * MultiLineTiData.
 */
package app.indicator

sealed class TiDataBase : TiData()
