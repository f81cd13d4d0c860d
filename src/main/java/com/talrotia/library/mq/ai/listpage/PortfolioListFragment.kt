/*
 * Shows a tabbed list of stock codes: the tab keys come from AnalysisManager.groupKeys, and each
 * key maps to a code group in AnalysisManager.codeGroups. Choosing a tab, pulling to refresh or
 * calling sendRequest fetches the selected group's analysis in pages of 50. Each page arrives
 * through CodeListResponseListener. The fragment stores each page in a map keyed by page index.
 * After every page arrives, it rebuilds the whole adapter list in page order. activeResponses
 * marks the current batch, so pages from a batch that was replaced or cancelled are ignored.
 */
package com.talrotia.library.mq.ai.listpage

import analysis.ui.ProductInfo
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.news2.BaseResponseListener
import app.news2.NewsHelper
import app.res.AttrRes
import app.res.LayoutRes
import app.res.StringRes2
import app.res.ViewIds
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.external.RefreshContentFragment
import com.talrotia.library.external.utils.LogUtil
import com.talrotia.library.external.utils.MainHelper
import com.talrotia.library.external.utils.SettingHelper
import com.talrotia.library.mq.ai.AiStore
import com.talrotia.library.mq.ai.AnalysisManager
import com.talrotia.library.mq.dashboard.ItemDividerDecoration
import com.talrotia.library.marketdata.watchlist.FlowTagAdapter
import com.talrotia.library.marketdata.watchlist.SortPair
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout
import com.android.volley.VolleyError
import java.util.LinkedHashMap

class PortfolioListFragment : RefreshContentFragment() {
    private var rootView: View? = null
    private var flowLayout: WatchlistFlowLayout? = null
    /**
     * Index into tabKeys. It is also the page that sendRequest loads.
     */
    private var selectedPos = 0
    private var recyclerView: RecyclerView? = null
    private var adapter: ProductInfo? = null
    /**
     * onCreateView replaces this with the "tabKey" argument, which may be null. Tab titles are
     * only built when the value is "Portfolio".
     */
    private var tabKey: String? = "Portfolio"

    /**
     * Used once by setupTabs to choose the first tab. onCreateView removes it from the arguments.
     */
    private var category: String? = null
    private var tabKeys: List<String> = mutableListOf()
    private var currentCode: String? = null
    /**
     * Marks the request batch in flight. Listeners compare their own map with this one by
     * identity. Setting it to null or to a new map makes earlier responses be dropped.
     */
    private var activeResponses: MutableMap<Int, AiStore?>? = null

    /**
     * Tapping the tab that is already selected does nothing. Otherwise the adapter is cleared
     * first, so old rows do not show while the new group loads.
     */
    private fun onTagClick(newPos: Int, i: Int) {
        if (selectedPos == newPos) return
        selectedPos = newPos
        resetAdapter()
        sendRequest()
    }

    private fun loadListAt(i: Int) {
        // The old batch is dropped before any early return, so an out-of-range tab also drops late
        // responses.
        activeResponses = null
        if (i !in 0 until tabKeys.size) {
            finishLoading()
            return
        }
        val list = AnalysisManager.instance.codeGroups[tabKeys[i]] ?: run {
            finishLoading()
            return
        }
        requestCodes(list)
    }

    /**
     * 分页请求代码列表，每页50个
     */
    private fun requestCodes(list: List<String>) {
        setLoadingVisibility(true)
        val cmd = AppJumpUtil.getResString(StringRes2.com_talrotia_ai_stock_analysis_code_list)
        // isDelay is "Y" only when appsFlyerEnabled is false.
        val isDelay = if (!AppJumpUtil.appsFlyerEnabled) "Y" else "N"
        val language = if (SettingHelper.checkLan(SettingHelper.SC)) "sc" else "tc"
        val manager = AnalysisManager.instance
        val header = StringBuilder()
            .append("category=customCodes&language=$language&market=hk&customFields=${manager.fieldIds}&sortFieldID=${manager.sortFieldCode}&sort=${manager.sortOrder}&isDelay=$isDelay").toString()
        val codeList = list.joinToString(separator = ",")
        LogUtil.i("index", "request  ${list.size}  list:${list}")
        // An empty group stops the loading indicator, and activeResponses stays null.
        if (list.isEmpty()) {
            finishLoading()
            return
        }

        val size = 50
        // For example, 120 codes give pages of 50, 50 and 20. Their query strings use from=0, 50
        // and 100 with size=50, 50 and 20.
        val chunks = list.chunked(size)
        val responses = LinkedHashMap<Int, AiStore?>()
        // The map is published before any request is sent, so the listeners can recognise this
        // batch.
        activeResponses = responses

        chunks.forEachIndexed { index, chunk ->
            val start = index * size
            val queryParams = "$header&from=$start&size=${chunk.size}"
            val url = RequestCommand.buildUrl(cmd, queryParams)

            // The body carries the full joined list for every page. Each request picks its slice
            // with the from and size parameters.
            val postParams = "{\"customCodes\":\"$codeList\"}"
            LogUtil.i("index", "postParams: $postParams")
            LogUtil.i("index", "$cmd?$queryParams")
            RequestCommand.send4StringCommon(
                CodeListResponseListener(index, responses, this, "customCodes")::onResponse,
                { onRequestError(it) },
                url,
                postParams
            )
        }
    }

    /**
     * Ends loading only. Pages that already arrived stay on screen.
     */
    private fun onRequestError(e: VolleyError) {
        finishLoading()
    }

    /**
     * Handles one page of one batch. It holds the batch map it was created with, which lets it
     * tell whether that batch is still current.
     */
    class CodeListResponseListener(
        requestCode: Int,
        private val responses: MutableMap<Int, AiStore?>,
        private val fragment: PortfolioListFragment,
        private val category: String
    ) : BaseResponseListener(requestCode) {
        override fun onResponse(response: Any?) {
            handleResponse(response as String)
        }
        fun handleResponse(response: String) {
            // A response from a replaced or cancelled batch is discarded without touching the UI.
            if (fragment.activeResponses !== responses) return

            val store = AnalysisManager.instance.parseAnalysis(response)
            responses.put(requestCode,store)

            // The last page to arrive sets currentCode, whatever its index.
            fragment.currentCode = store?.currentKey
            // The list is rebuilt after every page, so partial results show before all pages are
            // in.
            fragment.updateList(responses, category)
        }
    }

    /**
     * refreshFinish is called only when a pull-to-refresh started the load.
     */
    private fun finishLoading() {
        setLoadingVisibility(false)
        if (isRefreshing) {
            isRefreshing = false
            swipe?.refreshFinish(0)
        }
    }

    private fun setupTabs() {
        val entities = mutableListOf<SortPair>()
        tabKeys = AnalysisManager.instance.groupKeys
        // For any other tabKey, entities stays empty and the tab bar is hidden. Keys not listed
        // below get an empty title.
        if (tabKey == "Portfolio") {
            tabKeys.forEach {
                val title = when (it) {
                    "watchlist" -> AppJumpUtil.getResString(StringRes2.com_talrotia_title_watchlsit)
                    "all" -> AppJumpUtil.getResString(StringRes2.com_talrotia_title_all)
                    "portfolio_1" -> AppJumpUtil.getResString(StringRes2.com_talrotia_title_portfolio1)
                    "portfolio_2" -> AppJumpUtil.getResString(StringRes2.com_talrotia_title_portfolio2)
                    "portfolio_3" -> AppJumpUtil.getResString(StringRes2.com_talrotia_title_portfolio3)
                    "portfolio_4" -> AppJumpUtil.getResString(StringRes2.com_talrotia_title_portfolio4)
                    "portfolio_5" -> AppJumpUtil.getResString(StringRes2.com_talrotia_title_portfolio5)
                    else -> ""
                }

                entities.add(SortPair( it , title))
            }
        }
        category?.let {
            // indexOf returns -1 for an unknown category, and coerceAtLeast turns that into the
            // first tab.
            selectedPos = tabKeys.indexOf(it).coerceAtLeast(0)
        }
        if (entities.size <= 1) {
            // 只有一个标签时隐藏标签栏
            view?.findViewById<View>(ViewIds.flow_divider)?.visibility = View.GONE
            flowLayout?.visibility = View.GONE
        } else {
            // 多个标签时显示标签栏
            flowLayout?.visibility = View.VISIBLE
            val tagAdapter = FlowTagAdapter(AppJumpUtil.currentActivity, entities)
            flowLayout?.setNeedScrollToCenter(true)
            // The selected position is set before the adapter, so the first layout already marks
            // it.
            flowLayout?.setSelecPos(selectedPos)
            flowLayout?.setAdapter(tagAdapter)
        }

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        swipe = view.findViewById(ViewIds.refresh_layout)
        swipe?.setOnRefreshListener { onRefresh() }
        flowLayout = view.findViewById(ViewIds.taglayout)
        flowLayout?.setTagClickListener { newPos, previousPos ->
            onTagClick(newPos, previousPos)
        }
        // Runs before the RecyclerView and adapter exist. It only uses flowLayout and view.
        setupTabs()
        recyclerView = view.findViewById(ViewIds.list) as RecyclerView?
        adapter = ProductInfo()
        recyclerView?.adapter = adapter
        val layoutManager = LinearLayoutManager(AppJumpUtil.appContext)
        recyclerView?.layoutManager = layoutManager;
        val itemDecoration = ItemDividerDecoration(
            AppJumpUtil.currentActivity, LinearLayoutManager.VERTICAL,
            AttrRes.com_talrotia_ai_listpage_listview_divider_line_color
        )
        recyclerView?.addItemDecoration(itemDecoration)
        // Restores the scroll position from the "SCROLL_POSITION" key, or starts at the top.
        val scrollPosition = savedInstanceState?.getInt("SCROLL_POSITION") ?: 0
        recyclerView?.scrollToPosition(scrollPosition)
    }

    private fun onRefresh() {
        // The flag makes finishLoading stop the swipe animation.
        isRefreshing = true;
        sendRequest()
        MainHelper.delayRequestFullAd("")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        tabKey = arguments?.getString("tabKey")
        category = arguments?.getString("category")
        // The category is removed so that a later view creation with the same arguments does not
        // jump back to the first tab.
        arguments?.remove("category")

        rootView = inflater.inflate(LayoutRes.com_talrotia_stock_analysis_list_portfolio_ly, container, false)
        return createView(rootView)
    }

    override fun _refreshUI(msg: Message) {
    }

    /**
     * Shows ads through the adapter's listener when the adapter exists, then loads the selected
     * tab.
     */
    override fun sendRequest() {
        adapter?.let {
            AnalysisManager.instance.showAds(it.adListener, "AI")
        }
        loadListAt(selectedPos)
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (isVisibleToUser) {
            AppJumpUtil.logScreen("AI_DrStock_List_Portfolio")
        }
    }

    fun resetAdapter() {
        // Empty data with the current code clears the visible rows.
        adapter?.updateData(hashMapOf<String, Any>(), mutableListOf(), currentCode)
    }

    fun updateList(
        responses: MutableMap<Int, AiStore?>,
        category: String
    ) {
        val list = mutableListOf<String>()
        val pairs = hashMapOf<String, Any?>()
        // Keys are sorted so that page order is kept even when pages arrive out of order. For
        // example, if page 1 arrives before page 0, the keys are still read as 0, 1.
        responses.keys.sorted().forEach { i ->
            responses[i]?.let { store ->
                val codes = store.secondaryMap?.get(category) ?:return@let
                if (codes.isNotEmpty()) {
                    list.addAll(codes)
                    store.primaryMap?.let { pairs.putAll(it) }
                }
            }
        }
        if (AnalysisManager.instance.isAdAccountType()) {
            // Ad ids go in before the "header" row is added.
            NewsHelper.insertAdIds(list)
        }
        // The "header" row is added only when the list is not empty, so an empty result shows no
        // header.
        if (list.isNotEmpty()) list.add(0, "header")
        // getOrElse gives an empty category when selectedPos is outside tabKeys.
        adapter?.category = tabKeys.getOrElse(selectedPos) { "" }
        adapter?.updateData(pairs, list, currentCode)
        finishLoading()
    }

    companion object {
        /**
         * Both values go into the arguments bundle, which onCreateView reads.
         */
        fun newInstance( tabKey: String, category: String?): PortfolioListFragment {
            val fragment = PortfolioListFragment()
            val args = Bundle()
            args.putString("tabKey", tabKey)
            args.putString("category",category)
            fragment.arguments = args
            return fragment
        }
    }
}
