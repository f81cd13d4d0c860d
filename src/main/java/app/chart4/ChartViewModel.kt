/*
 * Holds the chart screen's state as LiveData and drives chart loading. loadChart sends a chart
 * request through ChartCommand, parses the response, fills in display times, folds in realtime
 * field updates buffered by addFieldMap, and posts the resulting container. calculateTiData
 * computes indicator lines on a background coroutine and posts the container to chartDataLiveData.
 * adjustFutureInterval checks futures before a load, and onCleared cancels both jobs.
 */
package app.chart4

import android.content.Context
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import chart.util.ChartDataUtil
import chart.indicator.ChartTimeUtil
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.chart.library.test.formatters.DisplayTimeFormatter
import com.talrotia.chart.library.test.formatters.RawDataFormatter
import com.talrotia.library.android.util.LiveDataBus
import com.talrotia.library.external.contants.LiveDataBusKeys
import com.talrotia.library.mq.chart.ChartCommand
import com.talrotia.library.mq.chart.ChartCommand.ReqTypeOfChart
import com.talrotia.library.mq.chart.ChartRequest
import com.talrotia.library.mq.chart.TradePeriod
import com.android.volley.Response
import com.google.android.material.snackbar.Snackbar
import app.remoteconfig.RemoteConfig
import chart.data.ChartDataContainer
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.chart.layout.TimeModel
import app.marketdata.MarketDataCache
import app.chart.parse.RawDataParser
import app.indicator.TiDataFactory
import chart.popup.CodeValidator
import indicator.IndicatorState

class ChartViewModel : ViewModel() {

    /**
     * If this is showing when a load starts, loadChart dismisses it.
     */
    private var snackbar: Snackbar? = null
    var requestKey: String? = null
    var realtimeEnabled = false

    /**
     * Each loadChart replaces this job and each calculateTiData replaces refreshJob, cancelling
     * the previous one first; onCleared cancels both.
     */
    private var dataJob: Job? = null
    private var refreshJob: Job? = null

    /**
     * Sends any failure in either coroutine to showError, which shows the message and ends the
     * loading state.
     */
    private val exceptionHandler = CoroutineExceptionHandler { _, throwable ->
        showError("Exception handled: " + throwable.localizedMessage)
    }

    val loadingLiveData = MutableLiveData(true)
    val codeLiveData = MutableLiveData<String>()
    val intervalLiveData = MutableLiveData<Interval>()
    val enabledLiveData = MutableLiveData(false)
    val preMarketLiveData = MutableLiveData(false)
    val chartLiveData = MutableLiveData<Any?>()
    val pricesLiveData = MutableLiveData<Any?>()
    val tradePeriodLiveData = MutableLiveData<TradePeriod>()
    val pendingLiveData = MutableLiveData<Any?>()
    val chartDataLiveData = MutableLiveData<Any?>()
    val errorMessageLiveData = MutableLiveData<Any?>(null)
    val displayTimesLiveData = MutableLiveData<List<Any?>>(emptyList())

    val priceLiveData = MutableLiveData(Double.NaN)
    val changeLiveData = MutableLiveData(Double.NaN)
    val volumeLiveData = MutableLiveData<Any?>()

    var reqType: ReqTypeOfChart = ReqTypeOfChart.Stock

    /**
     * Only adjustFutureInterval sets this: -1 at the start of every call, then 0 when the code is
     * a future with a contract month or a night session.
     */
    var futureStatus = -1
        private set

    /**
     * Holds realtime field updates that addFieldMap stores while a chart request is running;
     * loadChart merges them into the response and then empties the list.
     */
    private val fieldMaps = ArrayList<Map<*, *>>()
    var quoteList: List<Any?> = ArrayList()
    var historyList: List<Any?> = ArrayList()
    val toastLiveData = MutableLiveData<String>()
    var anchorView: View? = null

    /**
     * postValue makes this callable from any thread, including the coroutine exception handler.
     */
    private fun showError(message: String) {
        toastLiveData.postValue(message)
        loadingLiveData.postValue(false)
    }

    fun subscribeRealtime() {
        // Without realtime mode or a current code there is nothing to act on.
        if (!realtimeEnabled || TextUtils.isEmpty(codeLiveData.value)) {
            return
        }
        ChartCommand.removeCodeField(codeLiveData.value, ChartTimeUtil.getIntervalCode(codeLiveData.value, intervalLiveData.value), ChartTimeUtil.isUsStock(codeLiveData.value))
    }

    fun loadChart(context: Context, key: String) {
        val activeSnackbar = snackbar
        if (activeSnackbar != null && activeSnackbar.isShown) {
            activeSnackbar.dismiss()
        }
        // Clears the retry flag on the bus; the error listener below sets it to true again if this
        // request fails.
        LiveDataBus.getInstance().with(LiveDataBusKeys.httpRetry).postValue(false)

        // A missing code falls back to an empty string and a missing interval falls back to MIN_1.
        val code = codeLiveData.value ?: ""
        val interval = intervalLiveData.value ?: Interval.MIN_1
        loadingLiveData.postValue(true)
        errorMessageLiveData.postValue(null)

        if (realtimeEnabled) {
            ChartCommand.requestCodeData(code, ChartTimeUtil.getIntervalCode(code, interval), "0", ChartTimeUtil.isUsStock(code))
        }
        // Drops updates left over from an earlier load, so only updates that arrive during this
        // request are merged into its response.
        fieldMaps.clear()

        // Switching the trade period triggers a new load, so this one stops here
        if (ChartTimeUtil.isUsStock(code) && interval.isDayWeekMonth && tradePeriodLiveData.value != TradePeriod.CORE) {
            // This uses setValue, so loadChart must run on the main thread. For example, a US
            // stock on DAY in a non-CORE period switches to CORE and sends no request here.
            tradePeriodLiveData.value = TradePeriod.CORE
            return
        }

        val requestListener = object : ChartRequest() {
            override fun handleResponse(data: Any?) {
                handleResponse(data as List<*>)
            }

            private fun handleResponse(data: List<*>) {
                // Forex charts parse only the four price columns, which matches the empty field
                // string sent for forex in the request below. Other codes parse every column and
                // request OPEN|HIGH|LOW|CLOSE|VOL.
                val columns = if (ChartTimeUtil.isForex(code)) {
                    arrayOf(
                        RawDataFormatter.Column.OPEN,
                        RawDataFormatter.Column.HIGH,
                        RawDataFormatter.Column.LOW,
                        RawDataFormatter.Column.CLOSE
                    )
                } else {
                    RawDataFormatter.Column.values()
                }

                val dataContainer = RawDataParser.parseChartData(code, interval, data as List<String>, columns.toList())
                updatePriceFromChart(dataContainer)

                // In pre-market mode, minute intervals get minute labels. DAY, WEEK and MONTH map
                // to the three-month, one-year and five-year small-chart labels, and any other
                // interval gets an empty list.
                if (preMarketLiveData.value == true) {
                    val displayTimes = when {
                        interval.isMin -> DisplayTimeFormatter.General.formatMinuteTimes(dataContainer, interval, TimeModel(930, 1200, 1300, 1600))
                        else -> when (interval) {
                            Interval.DAY -> DisplayTimeFormatter.General.formatSmallChartTimes(dataContainer, DisplayTimeFormatter.General.SmallChartType.THREE_MONTHS)
                            Interval.WEEK -> DisplayTimeFormatter.General.formatSmallChartTimes(dataContainer, DisplayTimeFormatter.General.SmallChartType.ONE_YEAR)
                            Interval.MONTH -> DisplayTimeFormatter.General.formatSmallChartTimes(dataContainer, DisplayTimeFormatter.General.SmallChartType.FIVE_YEARS)
                            else -> null
                        } ?: emptyList()
                    }
                    displayTimesLiveData.postValue(displayTimes)
                } else {
                    displayTimesLiveData.postValue(emptyList())
                    // Without pre-market labels, the container gets a date pattern instead: HH:mm
                    // for minute intervals and dd/MM/yyyy for the rest.
                    dataContainer?.datePattern = if (interval.isMin) "HH:mm" else "dd/MM/yyyy"
                }

                // Apply realtime field updates that arrived while the request was running
                var updatedContainer = dataContainer
                if (updatedContainer != null && !fieldMaps.isEmpty()) {
                    // The base time is read once from the parsed container. Each mergeUpdate
                    // result then feeds the next call, so the updates are applied in the order
                    // they arrived.
                    val compareMap = ChartDataUtil.getBaseTime(updatedContainer, "default")
                    for (fieldMap in fieldMaps) {
                        updatedContainer = ChartDataUtil.mergeUpdate(
                            updatedContainer,
                            "default",
                            code,
                            ChartTimeUtil.getIntervalCode(code, interval),
                            fieldMap,
                            true,
                            compareMap
                        )
                    }
                    fieldMaps.clear()
                }
                errorMessageLiveData.postValue(updatedContainer)
                // Posting null clears the empty toast that was posted when the request started.
                toastLiveData.postValue(null)
                loadingLiveData.postValue(false)
            }
        }

        // Volley calls this listener on the main thread, and that is what allows setValue here.
        val errorListener = com.android.volley.Response.ErrorListener { error ->
            loadingLiveData.postValue(false)
            LiveDataBus.getInstance().with(LiveDataBusKeys.httpRetry).setValue(true)
        }

        // Pre-market data is asked for only on minute intervals. The row limit is 400 when the
        // remote config lock is enabled and -1 otherwise.
        ChartCommand.requestChart(
            requestListener,
            errorListener,
            code,
            ChartTimeUtil.getIntervalCode(code, interval),
            if (ChartTimeUtil.isForex(code)) {
                ""
            } else {
                "OPEN|HIGH|LOW|CLOSE|VOL"
            },
            reqType,
            if (interval.isMin) {
                preMarketLiveData.value ?: false
            } else {
                false
            },
            if (RemoteConfig.isChartDataLimitLockEnabled()) 400 else -1,
            tradePeriodLiveData.value
        )

        // Only one data job is kept, and the previous one is cancelled before a new one is
        // launched.
        dataJob?.cancel()
        dataJob = CoroutineScope(Dispatchers.Main + exceptionHandler).launch { }
        toastLiveData.postValue("")
    }

    fun prepare(context: Context) {
    }

    /**
     * Works out the lines of the given indicators from a copy of the container's bars, puts them in
     * its data and posts the container to chartDataLiveData; a later call cancels an earlier one.
     */
    fun calculateTiData(container: ChartDataContainer?, states: List<IndicatorState>) {
        refreshJob?.cancel()
        val pair = container?.defaultDataPair ?: return
        // The indicator calculation runs on Dispatchers.Default and reads the copied bars rather
        // than the container's own.
        val bars = pair.chartData.copy()
        refreshJob = CoroutineScope(Dispatchers.Default + exceptionHandler).launch {
            val tiData = TiDataFactory.calculateAll(bars, states)
            // The result is stored and posted on Main because the LiveData value setter requires
            // the main thread. A job cancelled before this point never overwrites the newer
            // result.
            withContext(Dispatchers.Main) {
                pair.chartData.setTiData(tiData)
                chartDataLiveData.value = container
            }
        }
    }

    fun addFieldMap(fieldMap: Map<*, *>) {
        // The buffered map is merged only if a request is still running when it is added; the next
        // loadChart clears it otherwise.
        fieldMaps.add(fieldMap)
    }

    fun updatePriceFromChart(container: ChartDataContainer?) {
        // Futures, other non-stock types, forex and US stocks all get NaN, with no tick lookup.
        if (reqType != ReqTypeOfChart.Stock || ChartTimeUtil.isForex(codeLiveData.value) || ChartTimeUtil.isUsStock(codeLiveData.value)) {
            priceLiveData.postValue(Double.NaN)
            return
        }

        // Takes the first bar in the iteration order of the default pair's map. With no container
        // or no bars, it returns without posting anything.
        val values = container?.getDataPair("default")?.chartData?.chartDataMap?.values?.firstOrNull() ?: return
        // A NaN close becomes null before the tick-size lookup.
        val close = values.close.takeIf { !it.toDouble().isNaN() }
        val price = MarketDataCache.getTickSize(codeLiveData.value, close.toString())
            ?: MarketDataCache.getLowestRatio()
        // If neither the tick size nor the lowest ratio is found, NaN is posted.
        priceLiveData.postValue(price?.toDouble() ?: Double.NaN)
    }

    // Futures with a contract month or a night session cannot show day/week/month charts
    fun adjustFutureInterval(): Boolean {
        // Resetting first means a non-future, or a future without a contract month or night code,
        // leaves the status at -1. A future with a contract month on WEEK changes to MIN_60 and
        // returns true; on MIN_5 it returns false with status 0.
        futureStatus = -1
        if (reqType == ReqTypeOfChart.Future) {
            val contractCode = CodeValidator.findContract(codeLiveData.value)
            if (contractCode != null && (contractCode.month != 0 || contractCode.isNightCode)) {
                futureStatus = 0
                val interval = intervalLiveData.value
                if (interval != null && interval.isDayWeekMonth) {
                    intervalLiveData.value = Interval.MIN_60
                    return true
                }
            }
        }
        return false
    }

    override fun onCleared() {
        super.onCleared()
        // Both jobs run in their own CoroutineScope rather than viewModelScope, so these cancels
        // are the only thing tying them to the ViewModel's lifetime.
        dataJob?.cancel()
        refreshJob?.cancel()
    }

    companion object
}
