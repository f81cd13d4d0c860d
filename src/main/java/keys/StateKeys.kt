/*
 * Gives each indicator settings type a fixed string key and a localized display name.
 * StateKeys.typeOf maps a state object to its key object, key() yields the string, and localize
 * looks up the name resource. Because StateKey is sealed and localize's when has no else branch,
 * adding a key object without a branch there stops the code from compiling.
 */
package keys

import android.content.Context
import app.res.StringRes2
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
    /**
     * Returns the id given at construction; for example, StcSlowKey.key() returns "stcl".
     */
    fun key(): String = id

    /** The indicator's name as the settings list shows it. */
    fun localize(context: Context): String = context.getString(
        when (this) {
            SmaKey -> StringRes2.com_talrotia_chart_ti_sma
            EMAKey -> StringRes2.com_talrotia_chart_ti_ema
            WmaKey -> StringRes2.com_talrotia_chart_ti_wma
            BBKey -> StringRes2.com_talrotia_chart_ti_bb
            SarKey -> StringRes2.com_talrotia_chart_ti_sar
            DMIKey -> StringRes2.com_talrotia_chart_ti_dmi
            KDJKey -> StringRes2.com_talrotia_chart_ti_kdj
            MACDKey -> StringRes2.com_talrotia_chart_ti_macd
            OBVKey -> StringRes2.com_talrotia_chart_ti_obv
            ROCKey -> StringRes2.com_talrotia_chart_ti_roc
            RSIKey -> StringRes2.com_talrotia_chart_ti_rsi
            // The fast stochastic uses "stc" and the slow one "stcl", each with its own resource.
            StcFastKey -> StringRes2.com_talrotia_chart_ti_stc
            StcSlowKey -> StringRes2.com_talrotia_chart_ti_stcl
            VolKey -> StringRes2.com_talrotia_chart_ti_vol
            WillPrKey -> StringRes2.com_talrotia_chart_ti_will
        }
    )
}

/**
 * Each object passes its stored id to StateKey; these ids are what key() returns, so they must
 * stay distinct to tell types apart.
 */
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
    /**
     * Picks the key by the state's runtime type, testing the is checks in order. With no else
     * branch, this when compiles only while the checks cover every IndicatorState subtype, so a
     * new state type needs a branch here and a key object above.
     */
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
