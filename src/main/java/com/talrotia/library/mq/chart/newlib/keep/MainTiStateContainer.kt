/*
 * Gson-serialisable holder for main-chart indicator states, stored under "main_ti" with a version
 * number. Each state is wrapped with its type key, and toStates from the base class reads the
 * states back as HashableState.
 */
package com.talrotia.library.mq.chart.newlib.keep

import android.annotation.SuppressLint
import androidx.annotation.Keep
import com.google.gson.annotations.Expose
import com.google.gson.annotations.SerializedName
import indicator.HashableState
import indicator.IndicatorState

@SuppressLint("Keep")
@Keep
internal data class MainTiStateContainer(
    @Expose
    @SerializedName("main_ti")
    override val states: List<StateWrapper>,
    @Expose
    @SerializedName("version")
    override val version: Int
) : TiStateContainer<HashableState>(states, version) {

    companion object {
        /**
         * Wraps the states in their original order, with each key taken from
         * StateWrapper.createWrapper.
         */
        fun createContainer(states: List<IndicatorState>, version: Int): MainTiStateContainer =
            MainTiStateContainer(states.map { state -> StateWrapper.createWrapper(state) }, version)
    }
}
