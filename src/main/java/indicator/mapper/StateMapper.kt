/*
 * Maps each indicator state type to a new default TiData object of the matching subtype. The
 * mapping is a default interface method, so implementers inherit it without writing any code of
 * their own.
 */
package indicator.mapper

import app.indicator.BBTiData
import app.indicator.DMITiData
import app.indicator.EMATiData
import app.indicator.KDJTiData
import app.indicator.MACDTiData
import app.indicator.OBVTiData
import app.indicator.ROCTiData
import app.indicator.RSITiData
import app.indicator.SARTiData
import app.indicator.SMATiData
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
import indicator.RSIState
import indicator.SARState
import indicator.SMAState
import indicator.STCFastState
import indicator.STCSlowState
import indicator.VOLState
import indicator.WillPrState
import indicator.WmaState

interface StateMapper {
    fun toViewState(state: IndicatorState): TiData {
        // The when is an expression with no else branch, so it compiles only while these branches
        // cover every subtype of the sealed IndicatorState; adding a new state type requires a
        // branch here. No field of the state is copied into the result.
        return when (state) {
            is SMAState -> SMATiData()
            is WmaState -> WMATiData()
            is EMAState -> EMATiData()
            is BBState -> BBTiData()
            is SARState -> SARTiData()
            is VOLState -> VOLTiData()
            is OBVState -> OBVTiData()
            is DMIState -> DMITiData()
            is WillPrState -> WILLPRTiData()
            is RSIState -> RSITiData()
            is ROCState -> ROCTiData()
            is MACDState -> MACDTiData()
            is STCFastState -> STCFastTiData()
            is STCSlowState -> STCSlowTiData()
            is KDJState -> KDJTiData()
        }
    }
}
