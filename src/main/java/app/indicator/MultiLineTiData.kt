/*
 * Sealed parent that requires four optional line slots from its subclasses.
 */
package app.indicator

import app.ixdelix.IxdeLix

sealed class MultiLineTiData : TiDataBase() {
    abstract val line1: IxdeLix?
    abstract val line2: IxdeLix?
    abstract val line3: IxdeLix?
    abstract val line4: IxdeLix?

}
