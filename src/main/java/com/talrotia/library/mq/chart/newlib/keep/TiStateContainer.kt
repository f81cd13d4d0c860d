package com.talrotia.library.mq.chart.newlib.keep

import android.annotation.SuppressLint
import androidx.annotation.Keep
import indicator.IndicatorState

@SuppressLint("Keep")
@Keep
internal abstract class TiStateContainer<STATE : IndicatorState>(open val states: List<StateWrapper>, open val version: Int) {
    /**
     * The cast is unchecked because of erasure, so states of another type may still pass. Null
     * states are dropped, and so are the entries StateWrapper.Deserializer refused (Gson leaves
     * null for them).
     */
    fun toStates(): List<STATE> =
        states.mapNotNull { stateWrapper -> stateWrapper?.state as? STATE }
}
