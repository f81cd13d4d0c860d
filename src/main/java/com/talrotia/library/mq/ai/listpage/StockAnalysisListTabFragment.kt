/*
 * Shows one analysis list page: a row of tags, present only on the Index tab, picks a category,
 * and requestData fetches that category's rows into a ProductInfo adapter. The arguments give the
 * tab key and an initial category, and setupTags turns the category into the starting tag
 * position. Swipe-to-refresh, tag clicks and calls to sendRequest from the parent all lead to
 * requestData. Both its success and error callbacks hide the loading state and finish a pending
 * swipe refresh.
 */
package com.talrotia.library.mq.ai.listpage

import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.external.RefreshContentFragment
import com.talrotia.library.external.utils.MainHelper
import com.talrotia.library.external.utils.SettingHelper
import com.talrotia.library.mq.ai.AnalysisManager
import com.talrotia.library.mq.dashboard.ItemDividerDecoration
import com.talrotia.library.marketdata.watchlist.FlowTagAdapter
import com.talrotia.library.marketdata.watchlist.SortPair
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout
import analysis.ui.ProductInfo
import app.news2.NewsHelper
import app.res.AttrRes
import app.res.LayoutRes
import app.res.StringRes2
import app.res.ViewIds

class StockAnalysisListTabFragment : RefreshContentFragment() {

    companion object {
        /**
         * The argument keys match the ones onCreateView reads.
         */
        fun newInstance(tabKey: String, category: String?): StockAnalysisListTabFragment {
            val args = Bundle().apply {
                putString("tabKey", tabKey)
                putString("category", category)
            }
            return StockAnalysisListTabFragment().apply { arguments = args }
        }
    }

    private var tabKey: String? = "Index"
    private var rootView: View? = null
    private var tagLayout: WatchlistFlowLayout? = null
    private var recyclerView: RecyclerView? = null
    private var adapter: ProductInfo? = null
    /**
     * Index into categoryMap[tabKey]; requestData uses it to pick the category it sends.
     */
    private var selectedTagPos = 0
    private var category: String? = null
    // ── Tags ─────────────────────────────────────────────────────────────────

    private fun setupTags() {
        val sortPairs = ArrayList<SortPair>()
        // Only the Index tab builds tags. Other tabs get an empty tag row, selectedTagPos stays 0,
        // and requestData uses the first entry of their list.
        if (tabKey == "Index") {
            // If several items match, the last match wins. For example, items A, B, C with
            // category B give position 1 and the pairs ("0",A), ("1",B), ("2",C).
            AnalysisManager.instance.categoryMap[tabKey]?.forEachIndexed { index, item ->
                if(item.category == category){
                    selectedTagPos = index
                }
                sortPairs.add(SortPair(index.toString(), item.name))
            }
        }
        tagLayout?.setNeedScrollToCenter(true)
        tagLayout?.setSelecPos(selectedTagPos)
        tagLayout?.setAdapter(FlowTagAdapter(AppJumpUtil.currentActivity, sortPairs))
    }

    // ── Request ───────────────────────────────────────────────────────────────

    private fun requestData() {
        setLoadingVisibility(true)
        val manager = AnalysisManager.instance
        // getOrNull turns an out-of-range position into a null category instead of throwing.
        val selectedCategory = manager.categoryMap[tabKey]?.getOrNull(selectedTagPos)?.category

        val codeList = AppJumpUtil.getResString(StringRes2.com_talrotia_ai_stock_analysis_code_list)
            // isDelay is "Y" when appsFlyerEnabled is false and "N" otherwise.
            val delayStatus = if (!AppJumpUtil.appsFlyerEnabled) "Y" else "N"
            val params = buildString {
                append("category=$selectedCategory")
                append("&market=")
                append("hk")
                append("&language=")
                append(if (SettingHelper.checkLan(SettingHelper.SC)) "sc" else "tc")
                append("&customFields=${manager.fieldIds}")
                append("&sortFieldID=${manager.sortFieldCode}")
                append("&sort=${manager.sortOrder}")
                append("&isDelay=$delayStatus")
            }
        RequestCommand.send4StringData(
            { result ->
                val stockAnalysis = manager.parseAnalysis(result)
                if (stockAnalysis != null) {
                    val primaryMap = stockAnalysis.primaryMap
                    val secondaryMap = stockAnalysis.secondaryMap
                    val finalCodes: MutableList<String?> =
                        if (!secondaryMap[selectedCategory].isNullOrEmpty()) secondaryMap[selectedCategory] as MutableList<String?>
                        else ArrayList()
                    if(manager.isAdAccountType()){
                        NewsHelper.insertAdIds(finalCodes)
                    }
                    // The "header" marker goes at position 0 only when there are rows, so an empty
                    // result shows no header.
                    if (finalCodes.isNotEmpty()) finalCodes.add(0, "header")
                    adapter?.category = selectedCategory
                    adapter?.updateData(primaryMap, finalCodes as MutableList<String>?, stockAnalysis.currentKey)
                }

                setLoadingVisibility(false)
                // The swipe animation is ended only when a swipe started this request, and the
                // flag is reset so the next request is not taken for a swipe.
                if (isRefreshing) { isRefreshing = false; swipe.refreshFinish(0) }
            },
            { error ->
                setLoadingVisibility(false)
                if (isRefreshing) { isRefreshing = false; swipe.refreshFinish(0) }
            },
            codeList,
            params
        )
    }

    // ── 生命週期 ─────────────────────────────────────────────────────────────

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        tabKey = arguments?.getString("tabKey")
        category = arguments?.getString("category")
        // The initial category is removed after it is read, so a later view recreation does not
        // force the tag back to it.
        arguments?.remove("category")
        val rootView = inflater.inflate(LayoutRes.com_talrotia_stock_analysis_list_portfolio_ly, container, false)
        this.rootView = rootView
        return createView(rootView)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        swipe = view.findViewById(ViewIds.refresh_layout)
        swipe?.setOnRefreshListener {
            // isRefreshing is set before the request so that its callbacks know to finish the
            // swipe.
            isRefreshing = true
            sendRequest()
            MainHelper.delayRequestFullAd("")
        }

        tagLayout = view.findViewById<WatchlistFlowLayout>(ViewIds.taglayout)
        tagLayout?.setTagClickListener { index, _ ->
            if (selectedTagPos != index) {
                clearList()
                selectedTagPos = index
                sendRequest()
            }
        }
        setupTags()

        recyclerView = view.findViewById<RecyclerView>(ViewIds.list)

        adapter = ProductInfo().also { recyclerView?.adapter = it }
        recyclerView?.layoutManager = LinearLayoutManager(AppJumpUtil.appContext)
        recyclerView?.addItemDecoration(
            ItemDividerDecoration(AppJumpUtil.currentActivity, 1, AttrRes.com_talrotia_ai_listpage_listview_divider_line_color)
        )
    }

// ── 公開方法（給 MainPage 和 viewModel 呼叫）─────────────────────────────

    override fun sendRequest() {
        // Ads are requested with the adapter's listener before the data request, and only once the
        // adapter exists.
        adapter?.let {
            AnalysisManager.instance.showAds(it.adListener,"AI")
        }

        requestData()
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            // The screen is logged each time this page becomes visible to the user.
            AppJumpUtil.logScreen("AI_DrStock_List_Index")
        }
    }


    // ── 私有 ──────────────────────────────────────────────────────────────────

    fun clearList() {
        // Passing empty data and an empty key blanks the list while a new request is pending.
        adapter?.updateData(HashMap<String, Any>(), ArrayList(), "")
    }
    override fun _refreshUI(message: Message?) {}
}
