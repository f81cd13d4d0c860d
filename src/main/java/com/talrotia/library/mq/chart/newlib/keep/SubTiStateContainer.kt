/*
 * Gson-serialisable holder for sub-chart indicator states, stored under "sub_ti" with a version
 * number. It mirrors the main-chart container, except that toStates reads the states back as
 * ParamState.
 */
package com.talrotia.library.mq.chart.newlib.keep

import android.annotation.SuppressLint
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import indicator.IndicatorState
import indicator.ParamState

@SuppressLint("Keep")
@Keep
internal data class SubTiStateContainer(
    @Expose
    @SerializedName("sub_ti")
    override val states: List<StateWrapper>,
    @Expose
    @SerializedName("version")
    override val version: Int
) : TiStateContainer<ParamState>(states, version) {

    companion object {
        /**
         * Wraps each state through StateWrapper.createWrapper and keeps the list order.
         */
        fun createContainer(states: List<IndicatorState>, version: Int): SubTiStateContainer =
            SubTiStateContainer(states.map { state -> StateWrapper.createWrapper(state) }, version)
    }
}
