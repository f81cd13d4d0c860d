/*
 * Fills two grids of industry codes with their paired share codes: one ranked by field "153"
 * descending and filtered to "153>0", the other ascending and filtered to "153<0". In streaming
 * mode (LoginState.isStatusThree()), sendRequest registers two sorted subscriptions. New orderings
 * arrive through handleSortStruct into onSortListUpdated, and quotes arrive through
 * handleQuoteStruct into applyQuoteStruct, with handleUI refreshing the flagged grid. Otherwise
 * requestSortedStocks makes one-shot sorted requests, and refreshIndustryStocks fetches details
 * for the paired shares. Both adapters read the same calcuMap entries, and initViews must run in
 * onCreateView before any response touches the adapters.
 */
package com.talrotia.library.mq.dashboard

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import app.marketdata.MarketDataCache
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.android.util.LoginState
import com.talrotia.library.android.util.QuoteHelper
import com.talrotia.library.android.util.StringUtil
import com.talrotia.library.components.TransTextView
import com.talrotia.library.external.RefreshContentFragment
import com.talrotia.library.external.struct.PorDataStruct
import com.talrotia.library.external.utils.SettingHelper
import com.talrotia.library.mq.basefragments.StockListFragment
import quote.QuoteBatch
import quote.QuoteItem
import quote.SortResult
import com.talrotia.android.iq.R

class DashBoardIndustryFragment2 : StockListFragment() {

    private var upGridView: DashBoardMyGridView? = null
    private var downGridView: DashBoardMyGridView? = null

    private var upNoDataView: TransTextView? = null
    private var downNoDataView: TransTextView? = null

    private var upAdapter: HkIndustryAdapter? = null
    private var downAdapter: HkIndustryAdapter? = null

    private var div_view: View?= null
    private var industry_ll: LinearLayout?= null

    private var dl_remark_div: View? = null

    private var dl_remark: TransTextView? = null

    /**
     * Set once in onCreateView from isStatusThree(); when false, _refresh and handleQuoteStruct
     * return at once and removeRequest does nothing.
     */
    private var isNeedRt = false

    private var rootView : View?= null

    /**
     * Requested for paired share codes; applyQuoteStruct builds the name from "2"/"3"/"4",
     * chgPercent from "36" and chg from "40".
     */
    private val quoteFields = listOf("2", "3", "4", "40", "36")
    /**
     * Requested for industry codes; applyQuoteStruct reads "153" as the change and "901"/"902" as
     * the paired share code for the up/down grid.
     */
    private val sortFields = listOf("153", "901", "902")

    /**
     * Filled only by addCode; refreshIndustryStocks skips any quote item whose code is not here,
     * and only the non-streaming branch of sendRequest clears it.
     */
    private val allCodes = ArrayList<String>()

    /**
     * Paired share codes per grid; handleQuoteStruct checks these alongside upCodes/downCodes to
     * decide which grid to flag for redraw.
     */
    private val upLimitCodes = ArrayList<String>()
    private val downLimitCodes = ArrayList<String>()

    /**
     * These exact list instances are handed to the adapters in initViews, so every update mutates
     * them in place with clear/addAll and never reassigns them.
     */
    private val upCodes = ArrayList<String>()
    private val downCodes = ArrayList<String>()

    /**
     * One PorDataStruct per code, for industries and shares alike, shared by both adapters;
     * addCode creates entries and streaming onSortListUpdated removes them for dropped codes.
     */
    private val calcuMap : HashMap<String, PorDataStruct> = HashMap<String, PorDataStruct>()

    /**
     * Id of the ascending subscription (the descending one uses the inherited requestId); stays -1
     * until sendRequest stores the value from fetchIntResultSync, and is passed back into that
     * call each time.
     */
    private var downRequestId = -1

    private fun initViews() {
        dl_remark = rootView?.findViewById(R.id.dl_remark)
        dl_remark_div = rootView?.findViewById(R.id.remark_div)
        // Outside streaming mode the remark row stays visible and onCodesReceived fills in its
        // text.
        if(isNeedRt){
            dl_remark_div?.visibility = View.GONE
            dl_remark?.visibility = View.GONE
        }
        upNoDataView = rootView?.findViewById(R.id.industry_up_nodata)
        downNoDataView = rootView?.findViewById(R.id.industry_down_nodata)
        div_view = rootView?.findViewById(R.id.div_view)
        industry_ll = rootView?.findViewById(R.id.industry_ll)
        AppJumpUtil.setViewSize(industry_ll, 0, 201)
        upGridView = rootView?.findViewById(R.id.gridview_up)
        downGridView = rootView?.findViewById(R.id.gridview_down)
        AppJumpUtil.setViewSize(div_view, 0, 1)
        AppJumpUtil.setViewSize(upGridView, 0, 100)
        AppJumpUtil.setViewSize(downGridView, 0, 100)
        AppJumpUtil.setViewSize(upNoDataView, 0, 100)
        AppJumpUtil.setViewSize(downNoDataView, 0, 100)
        // Both adapters wrap the live code lists and the shared calcuMap, so later in-place
        // changes show up after notifyDataSetChanged.
        upAdapter = HkIndustryAdapter(upCodes, calcuMap)
        downAdapter = HkIndustryAdapter(downCodes, calcuMap)
        upAdapter?.setMode(0)
        downAdapter?.setMode(0)
        upGridView?.adapter = upAdapter
        downGridView?.adapter = downAdapter
    }

    /**
     * add limit up share
     */
    private fun replaceLimitUp(returnCode: String, code: String?, limitList: ArrayList<String>) {
        // The cast throws if returnCode has no entry; the streaming caller only gets here after
        // handleQuoteStruct found one. The old paired code is dropped from limitList, with
        // sendQuoteCodes sent for it only when commandType is "2". The new code is then appended,
        // stored, registered and subscribed by TCP. Example: with old "A" and new "B", [A, X]
        // becomes [X, B]. If the two codes are equal, the same code is removed and then subscribed
        // again.
        val ds = calcuMap[returnCode] as PorDataStruct
        val oldCode = ds.limit_up
        if (limitList.contains(oldCode)) {
            limitList.remove(oldCode)
            if (commandType.equals("2")) {
                RequestCommand.sendQuoteCodes(oldCode, quoteFields)
            }
        }
        // Callers pass only a non-empty limitShare, so the assertion holds for them.
        limitList.add(code!!)
        ds.limit_up = code
        addCode(code)
        RequestCommand.sendQuoteTcp(code, quoteFields, commandType)
    }

    /**
     * Makes a one-shot quote request for the given codes against the industry stock URL and runs
     * each matching item through applyQuoteStruct. While isStatusThree() is false, only the
     * share-code fields (name, chgPercent, chg) get updated.
     */
    private fun refreshIndustryStocks(codes: List<String?>, isUp: Boolean) {
        RequestCommand.requestQuoteCallback(object : RefreshContentFragment.QuoteDataCallBack {
            override fun onQuoteStart() {}
            override fun onCodesReceived(params: Array<String>) {
                // The HK entry of the received params is appended to the delay tip text.
                val time = QuoteHelper.pickMarketCode(params, "HK")
                dl_remark?.text = AppJumpUtil.getResString(R.string.com_talrotia_tip_dl15) + time
            }

            override fun onQuoteReceived(qb: QuoteBatch?) {
                val list = qb?.items
                list?.let {
                    list.forEach { item ->
                        val code = item.code
                        if (!TextUtils.isEmpty(code) && allCodes.contains(code)) {
                            val ds = calcuMap[code] as PorDataStruct
                            // The field map is copied into a mutable HashMap because
                            // applyQuoteStruct takes a MutableMap.
                            val dataMap: MutableMap<Any?, Any?> = HashMap(item.getFieldMap<Any?>())
                            dataMap?.let {
                                applyQuoteStruct(code!!, ds, dataMap)
                            }
                        }
                    }
                }
                // The grid refresh is posted to mHandler once, after every item in the batch has
                // been applied.
                mHandler.post {
                    if (isUp) {
                        upAdapter?.notifyDataSetChanged()
                    } else {
                        downAdapter?.notifyDataSetChanged()
                    }
                }
            }
        }, AppJumpUtil.getResString(
            R.string.com_talrotia_market_industry_stock_url,
            RequestCommand.contentDlKey
        ), QuoteHelper.joinWithComma(codes), "")
    }

    /**
     * Does nothing for an empty code and is idempotent, so allCodes and calcuMap gain an entry
     * together and never hold duplicates.
     */
    private fun addCode(code: String) {
        if (TextUtils.isEmpty(code)) return
        if (!allCodes.contains(code)) {
            allCodes.add(code)
        }
        if (!calcuMap.containsKey(code)) {
            calcuMap[code] = PorDataStruct(code)
        }
    }

    /**
     * Makes a one-shot sorted request for one grid: descending with "153>0" for up, ascending with
     * "153<0" for down. listFields asks for "153" plus that grid's paired-code field. onError
     * ignores failures, so the previous lists and views stay as they were.
     */
    fun requestSortedStocks(isUp: Boolean) {
        val stockCodes = if(isUp) upCodes else downCodes
        val limitCodes = if(isUp) upLimitCodes else downLimitCodes
        var gdNoData: TransTextView? = null
        var adapter: HkIndustryAdapter? = null
        var gridView: DashBoardMyGridView? = null
        if (isUp) {
            gdNoData = upNoDataView
            adapter = upAdapter
            gridView = upGridView
        } else {
            gdNoData = downNoDataView
            adapter = downAdapter
            gridView = downGridView
        }
        // start request
        val dataField = if (isUp) "901" else "902"
        val filter = if (isUp) "153>0" else "153<0"
        val listFields = "153,$dataField"
        val sort = if (isUp) "D" else "A"
        RequestCommand.requestSortedData(object : RequestCommand.SortDataCallBack {
            override fun onError() {}

            // Replaces both lists for this grid, then fills each industry's iep from
            // MarketDataCache and its iev from "153", formatted to two decimals plus "%".
            override fun onData(codes: List<String> , map: HashMap<String,Any?>) {
                setLoadingVisibility(false)
                stockCodes.clear()
                stockCodes.addAll(codes)
                limitCodes.clear()
                for (code in stockCodes) {
                    addCode(code)
                    // Assumes the response map has a HashMap for every returned code; a missing or
                    // differently typed entry makes the cast throw.
                    val dsMap = map[code] as HashMap<String, Any?>
                    val ds = calcuMap[code] as PorDataStruct
                    ds.iep = MarketDataCache.getValueByType(0, ds.code, SettingHelper.globalLan)
                    if (dsMap.containsKey("153")) {
                        var change = if (dsMap["153"] == null) "" else StringUtil.formatDecimal(dsMap["153"], 2, true) + "%"
                        // A change that rounds to "0.00%", "+0.00%" or "-0.00%" is shown as
                        // "+0.01%" in the up grid and "-0.01%" in the down grid, keeping the
                        // grid's sign.
                        if (change.matches(Regex("[+-]?0\\.00%"))) {
                            change =  if (isUp)  "+0.01%"  else "-0.01%"
                        }
                        ds.iev= change
                        // If both "901" and "902" are present, "902" wins because it is read last.
                        var limitShare: String? = null
                        if (dsMap.containsKey("901")) {
                            limitShare = QuoteHelper.getMapValue(dsMap, "901")
                        }
                        if (dsMap.containsKey("902")) {
                            limitShare = QuoteHelper.getMapValue(dsMap, "902")
                        }
                        // A non-null but empty value is still added to limitCodes, but it is not
                        // stored in limit_up or registered.
                        limitShare?.let { limitCodes.add(it) }
                        if (!TextUtils.isEmpty(limitShare)) {
                            ds.limit_up = limitShare
                            limitShare?.let { addCode(it) }
                        }
                    }
                }
                adapter?.notifyDataSetChanged()
                // An empty result shows the no-data view; share details are fetched only when at
                // least one paired code came back.
                if (stockCodes.size > 0) {
                    gridView?.visibility = View.VISIBLE
                    gdNoData?.visibility = View.GONE
                    if (limitCodes.size > 0) {
                        refreshIndustryStocks(limitCodes, isUp)
                    }
                } else {
                    gridView?.visibility = View.GONE
                    gdNoData?.visibility = View.VISIBLE
                }
            }
        }, AppJumpUtil.getResString(R.string.com_talrotia_sort_url, RequestCommand.contentDlKey), "6", "7", "153", sort, 0, 3, listFields, filter, true)
    }

    /**
     * Streaming handler for a new ordering of one grid; the list is replaced in place, so the
     * adapter sees the new codes at once.
     */
    fun onSortListUpdated(isUp: Boolean, sortList: List<String>) {
        val codes: ArrayList<String> = if(isUp) upCodes else downCodes
        val limitCodes: ArrayList<String> = if(isUp) upLimitCodes else downLimitCodes
        var noData: TransTextView? = null
        var adapter: HkIndustryAdapter? = null
        var gridView: DashBoardMyGridView? = null
        if (isUp) {
            noData = upNoDataView
            adapter = upAdapter
            gridView = upGridView
        } else {
            noData = downNoDataView
            adapter = downAdapter
            gridView = downGridView
        }
        // The old ordering must be copied before the clear, because codes is the adapter's own
        // list.
        val oldCodes = ArrayList<String>()
        oldCodes.addAll(codes)
        codes.clear()
        codes.addAll(sortList)
        for (code in codes) {
            addCode(code)
        }
        mHandler.post {updateListView(adapter, codes, this@DashBoardIndustryFragment2, gridView, noData)}
        // When commandType is "2", checkCodes compares the new and old lists. Codes in
        // codesList[1] get the same sendQuoteLists call removeRequest uses on teardown, along with
        // their paired share code, and lose their calcuMap entry. Codes in codesList[0] are sent
        // by TCP. In any other mode the whole list is sent again.
        if (commandType.equals("2")) {
            val codesList = checkCodes(codes, oldCodes)
            for (code in codesList[1] as List<String>) {
                if (!StringUtil.isBlank(code)) {
                    if (calcuMap[code] != null) {
                        val limitCode = (calcuMap[code] as PorDataStruct).limit_up
                        if (limitCodes.contains(limitCode)) {
                            limitCodes.remove(limitCode)
                            RequestCommand.sendQuoteCodes(limitCode, quoteFields)
                        }
                        calcuMap.remove(code)
                    }
                }
            }
            RequestCommand.sendQuoteLists(codesList[1], sortFields)
            RequestCommand.sendQuoteListsTcp(codesList[0], sortFields, commandType)
        } else {
            RequestCommand.sendQuoteListsTcp(codes, sortFields, commandType)
        }
    }

    /**
     * Base refresh runs only in streaming mode.
     */
    override fun _refresh(dataStructList: MutableList<Any?>?) {
        if (!isNeedRt) {
            return
        }
        super._refresh(dataStructList)
    }

    /**
     * Applies a streaming quote to an existing calcuMap entry and sets isNeedRefresh. It adds "up"
     * and/or "down" to map so handleUI redraws only the grids holding that code; a code in both
     * grids flags both.
     */
    override fun handleQuoteStruct(qs: QuoteItem?, map: HashMap<Any?, Any?>?) {
        if (!isNeedRt) {
            return
        }
        val code = qs?.code
        val dataMap = qs?.getFieldMap<Any?>()?.let { HashMap<Any?, Any?>(it) }
        if (code != null && "" != code) {
            if (null != calcuMap[code]) {
                val ds = calcuMap[code] as PorDataStruct
                dataMap?.let {
                    applyQuoteStruct(code, ds, it)
                }
            }
        }
        if (upCodes.contains(code) || upLimitCodes.contains(code)) {
            map?.put("up", "")
            isNeedRefresh = true
        }
        if (downCodes.contains(code) || downLimitCodes.contains(code)) {
            map?.put("down", "")
            isNeedRefresh = true
        }
    }

    /**
     * Routes a sort result by id: the inherited requestId feeds the up grid and downRequestId
     * feeds the down grid.
     */
    override fun handleSortStruct(sortItem: SortResult?, map: HashMap<String, Any?>?) {
        if (sortItem != null && requestId==sortItem.requestId) {
            val list = sortItem.codes
            onSortListUpdated(true, list)
        }
        if (sortItem != null && downRequestId==sortItem.requestId) {
            val list = sortItem.codes
            onSortListUpdated(false, list)
        }
    }

    override fun handleUI(map: HashMap<String, Any?>?) {
        // map is asserted non-null, so a null map throws here.
        if (map!!.containsKey("up")) {
            upAdapter?.notifyDataSetChanged()
        }
        if (map.containsKey("down")) {
            downAdapter?.notifyDataSetChanged()
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // isNeedRt is read once here, and initViews must run before createView so the adapters
        // exist when requests start.
        rootView = inflater.inflate(R.layout.com_talrotia_dashboard_hk_industry, null)
        isNeedRt = LoginState.isStatusThree()
        code108 = arrayOf("77")
        initViews()
        return createView(rootView)
    }

    /**
     * Streaming teardown sends sendQuoteIndex for both sort ids and sendQuoteLists for all four
     * lists, then empties them; calcuMap and allCodes are left unchanged.
     */
    override fun removeRequest() {
        if(isNeedRt) {
            RequestCommand.sendQuoteIndex("6", requestId, "153")
            RequestCommand.sendQuoteIndex("6", downRequestId, "153")
            RequestCommand.sendQuoteLists(upCodes, sortFields)
            RequestCommand.sendQuoteLists(downCodes, sortFields)
            RequestCommand.sendQuoteLists(upLimitCodes, quoteFields)
            RequestCommand.sendQuoteLists(downLimitCodes, quoteFields)
            upCodes.clear()
            downCodes.clear()
            upLimitCodes.clear()
            downLimitCodes.clear()
        }
    }

    /**
     * Streaming mode opens the descending sort via requestQuote and the ascending one via
     * fetchIntResultSync. Otherwise allCodes is reset and both grids are fetched once; calcuMap is
     * not cleared.
     */
    override fun sendRequest() {
        if (LoginState.isStatusThree()) {
            requestQuote("6", "7", "153", "D", 0, 3, "", "153>0", "")
            downRequestId = RequestCommand.fetchIntResultSync("6", downRequestId,
                commandType, "7", "153", "A", 0, 3, "", "153<0", "")
        } else {
            allCodes.clear()
            requestSortedStocks(true)
            requestSortedStocks(false)
        }
    }

    /**
     * Only streaming mode uses the inherited timer; otherwise a single sendRequest is issued.
     */
    override fun startMyTimer() {
        if(LoginState.isStatusThree()) {
            super.startMyTimer()
        } else {
            sendRequest()
        }
    }

    /**
     * Works in two parts. First, in streaming mode only, industry codes get iep and iev, using the
     * same zero clamp as requestSortedStocks. The up grid takes precedence when a code is in both
     * grids. A non-empty paired code is passed to replaceLimitUp. Second, paired share codes get
     * their name, chgPercent and chg from the quoteFields values.
     */
    override fun applyQuoteStruct(
        returnCode: String,
        ds: PorDataStruct,
        fieldValueMap: MutableMap<Any?, Any?>
    ) {
        if (LoginState.isStatusThree()) {
            if (upCodes.contains(returnCode) || downCodes.contains(returnCode)) {
                ds.iep = MarketDataCache.getValueByType(0, ds.code, SettingHelper.globalLan)
                if (fieldValueMap.containsKey("153")) {
                    var change = if (fieldValueMap["153"] == null) "" else StringUtil.formatDecimal(fieldValueMap["153"], 2, true) + "%"
                    // This empty list is replaced only when the paired field is present, and only
                    // that branch can set limitShare, so replaceLimitUp always receives a real
                    // grid list.
                    var limitCodeList = ArrayList<String>()
                    var limitShare: String? = null
                    if (upCodes.contains(returnCode)) {
                        if (change.matches(Regex("[+-]?0\\.00%"))) { change  = "+0.01%" }
                        if (fieldValueMap.containsKey("901")) {
                            limitShare = QuoteHelper.getMapValue(fieldValueMap, "901")
                            limitCodeList = upLimitCodes
                        }
                    }else if (downCodes.contains(returnCode)) {
                        if(change.matches(Regex("[+-]?0\\.00%"))) {  change  = "-0.01%"}
                        if (fieldValueMap.containsKey("902")) {
                            limitShare = QuoteHelper.getMapValue(fieldValueMap, "902")
                            limitCodeList = downLimitCodes
                        }
                    }
                    ds.iev= change
                    if (!TextUtils.isEmpty(limitShare)) {
                        replaceLimitUp(returnCode, limitShare, limitCodeList)
                    }
                }
            }
        }
        // Each field is written only when its key is present, so a partial quote keeps the earlier
        // values of the other fields.
        if (upLimitCodes.contains(returnCode) || downLimitCodes.contains(returnCode)) {
            if (fieldValueMap.containsKey("2") || fieldValueMap.containsKey("3") || fieldValueMap.containsKey("4")) {
                ds.name = AppJumpUtil.pickLocalizedText(
                    fieldValueMap["2"],
                    fieldValueMap["3"],
                    fieldValueMap["4"]
                ) }
            if (fieldValueMap.containsKey("36")) {
                ds.chgPercent = StringUtil.formatPercentWrapped(
                    fieldValueMap["36"],
                    2,
                    true,
                    false
                ) }
            if (fieldValueMap.containsKey("40")) {
                ds.chg = StringUtil.formatNumber(
                    fieldValueMap["40"],
                    3,
                    true
                ) }
        }
    }

    companion object {
        @JvmStatic
        fun getInstance(): DashBoardIndustryFragment2 {
            return DashBoardIndustryFragment2()
        }

        /**
         * update listview
         */
        private fun updateListView(
            adapter: HkIndustryAdapter?, codes: ArrayList<String>,
            currentFragment: DashBoardIndustryFragment2,
            gridView: DashBoardMyGridView?, tmpNoDataView: TransTextView?
        ) {
            adapter?.setItems(codes)
            if (codes.size == 0) {
                currentFragment.setLoadingVisibility(false)
                gridView?.visibility = View.GONE
                tmpNoDataView?.visibility = View.VISIBLE
            } else {
                gridView?.visibility = View.VISIBLE
                tmpNoDataView?.visibility = View.GONE
            }
        }
    }
}
