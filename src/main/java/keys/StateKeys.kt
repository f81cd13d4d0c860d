package keys

import indicator.BBState
import indicator.DMIState
import indicator.EMAState
import indicator.IndicatorState
import indicator.KDJState
import indicator.MACDState
import indicator.OBVState
import indicator.ROCState
import indicator.RSIState
import indicator.SARState
import indicator.SMAState
import indicator.STCFastState
import indicator.STCSlowState
import indicator.VOLState
import indicator.WillPrState
import indicator.WmaState

/**
 * Names an indicator type in storage: the saved states and the saved selections carry this
 * key. The keys are the indicator names the legacy chart settings stored.
 */
sealed class StateKey(private val id: String) {
    fun key(): String = id
}

object SmaKey : StateKey("sma")
object EMAKey : StateKey("ema")
object WmaKey : StateKey("wma")
object BBKey : StateKey("bb")
object SarKey : StateKey("sar")
object DMIKey : StateKey("dmi")
object KDJKey : StateKey("kdj")
object MACDKey : StateKey("macd")
object OBVKey : StateKey("obv")
object ROCKey : StateKey("roc")
object RSIKey : StateKey("rsi")
object StcFastKey : StateKey("stc")
object StcSlowKey : StateKey("stcl")
object VolKey : StateKey("vol")
object WillPrKey : StateKey("will")

object StateKeys {
    fun typeOf(state: IndicatorState): StateKey = when (state) {
        is SMAState -> SmaKey
        is EMAState -> EMAKey
        is WmaState -> WmaKey
        is BBState -> BBKey
        is SARState -> SarKey
        is DMIState -> DMIKey
        is KDJState -> KDJKey
        is MACDState -> MACDKey
        is OBVState -> OBVKey
        is ROCState -> ROCKey
        is RSIState -> RSIKey
        is STCFastState -> StcFastKey
        is STCSlowState -> StcSlowKey
        is VOLState -> VolKey
        is WillPrState -> WillPrKey
    }
}
