package indicator.mapper

import app.indicator.BollingerBandsTiData
import app.indicator.DmiTiData
import app.indicator.EmaTiData
import app.indicator.KdjTiData
import app.indicator.MacdTiData
import app.indicator.OnBalanceVolumeTiData
import app.indicator.RocTiData
import app.indicator.RsiTiData
import app.indicator.SarTiData
import app.indicator.SmaTiData
import app.indicator.STCFastTiData
import app.indicator.STCSlowTiData
import app.indicator.TiData
import app.indicator.VOLTiData
import app.indicator.WILLPRTiData
import app.indicator.WMATiData
import indicator.BBState
import indicator.DMIState
import indicator.EMAState
import indicator.IndicatorState
import indicator.KDJState
import indicator.MACDState
import indicator.OBVState
import indicator.ROCState
import indicator.RsiState
import indicator.SarState
import indicator.SmaState
import indicator.StcFastState
import indicator.StcSlowState
import indicator.VolState
import indicator.WillPrState
import indicator.WmaState

/**
 * Picks the view data type that matches each state class; a new state type needs its own branch
 * here.
 */
interface StateMapper {
    fun toViewState(state: IndicatorState): TiData {
        // As a when expression this must be exhaustive, so it compiles only if these branches
        // cover every subtype of IndicatorState.
        return when (state) {
            is SmaState -> SmaTiData()
            is WmaState -> WMATiData()
            is EMAState -> EmaTiData()
            is BBState -> BollingerBandsTiData()
            is SarState -> SarTiData()
            is VolState -> VOLTiData()
            is OBVState -> OnBalanceVolumeTiData()
            is DMIState -> DmiTiData()
            is WillPrState -> WILLPRTiData()
            is RsiState -> RsiTiData()
            is ROCState -> RocTiData()
            is MACDState -> MacdTiData()
            is StcFastState -> STCFastTiData()
            is StcSlowState -> STCSlowTiData()
            is KDJState -> KdjTiData()
        }
    }
}
