package com.talrotia.library.mq.chart.newlib.keep

import android.annotation.SuppressLint
import androidx.annotation.Keep
import indicator.IndicatorState

@SuppressLint("Keep")
@Keep
internal abstract class TiStateContainer<STATE : IndicatorState>(open val states: List<StateWrapper>, open val version: Int) {
    /**
     * The cast is unchecked because of erasure, so states of another type may still pass. Only
     * null states are dropped.
     */
    fun toStates(): List<STATE> =
        states.mapNotNull { stateWrapper -> stateWrapper.state as? STATE }
}
