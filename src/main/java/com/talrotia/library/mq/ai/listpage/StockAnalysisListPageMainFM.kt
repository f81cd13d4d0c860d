/*
 * Hosts a tabbed ViewPager of analysis list pages that is built only after the activity-scoped
 * view model publishes categories. onCreateView reads the category and tab key arguments.
 * onViewCreated binds the toolbar icons, tab strip and pager, then observes the view model, and
 * each non-null emission rebuilds the pages and titles in setupTabs. Page selection runs through
 * changeMenu, which keeps childFM pointing at the visible page so that sort changes reach that
 * page. The tab key is used once, to choose the first selected tab.
 */
package com.talrotia.library.mq.ai.listpage

import android.graphics.Color
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.viewpager.widget.ViewPager
import com.talrotia.library.android.adapter.MyFragmentPageAdapter
import com.talrotia.library.android.util.AppJumpUtil
import com.talrotia.library.components.TabPagerStrip
import com.talrotia.library.external.BaseFragment
import com.talrotia.library.external.RefreshContentFragment
import com.talrotia.library.external.struct.DataStruct
import com.talrotia.library.mq.ai.AiStockHelper
import com.talrotia.library.mq.ai.AnalysisManager
import analysis.ui.AnalysisViewModel
import analysis.ui.FutureQuote
import analysis.ui.SortPopup
import app.res.AttrRes
import app.res.LayoutRes
import app.res.StringRes2
import app.res.ViewIds

class StockAnalysisListPageMainFM : BaseFragment() {

    companion object

    private var viewPager: ViewPager? = null
    private var tabStrip: TabPagerStrip? = null
    private var titles: Array<String>? = null
    private var adapter: MyFragmentPageAdapter? = null
    /**
     * Page index that is kept across rebuilds; it is set from the tab key during setup and from
     * page selection when hasNewsSync is false.
     */
    private var selectedIndex = 0       // ✅ 記住 tab 位置
    private var infoDialog: FutureQuote? = null
    private var sortPopup: SortPopup? = null
    private var sortType: Int = 0

    /**
     * Passed unchanged to every child page, which uses it to preselect its own tag.
     */
    private var category: String? = null
    private var tabKey: String? = null

    /**
     * Kept in the same order as titles, so title i labels page i.
     */
    private val fragments = mutableListOf<Fragment>()
    /**
     * Scoped to the activity, so categories that are already loaded survive when this fragment is
     * recreated.
     */
    private val viewModel: AnalysisViewModel by activityViewModels()

    // ── init ViewPager ───────────────────────────────────────────────────────
    private fun setupTabs(categories: Map<*, *>) {
        val titleList = mutableListOf<String>()
        // setupTabs runs again on every emission, so the old page list is dropped first to avoid
        // duplicate pages.
        fragments.clear()

        val manager = AnalysisManager.instance
        val groupKeys = manager.groupKeys

        // Portfolio is added first and only when group keys exist; it then shifts every category
        // page one index to the right.
        if (!groupKeys.isNullOrEmpty()) {
            titleList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_ai_list_page_tab1_portfolio))
            fragments.add(PortfolioListFragment.newInstance("Portfolio", category))
        }

        // Only the three labels below make pages; any other category value is skipped and gets no
        // tab.
        manager.categories.forEach {
            when (it) {
                "Focus" -> {
                    titleList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_ai_list_page_tab1_focus))
                    fragments.add(StockAnalysisListTabFragment.newInstance("Focus", category))
                }
                "Index" -> {
                    titleList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_ai_list_page_tab1_index))
                    fragments.add(StockAnalysisListTabFragment.newInstance("Index", category))
                }
                "Hot sector" -> {
                    titleList.add(AppJumpUtil.getResString(StringRes2.com_talrotia_ai_list_page_tab1_hotsector))
                    fragments.add(StockAnalysisListTabFragment.newInstance("Hot sector", category))
                }
            }
        }



        titles = titleList.toTypedArray()
        adapter = MyFragmentPageAdapter(this, childFragmentManager, fragments)
        viewPager?.adapter = adapter
        viewPager?.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                // Any scroll clears the hasNewsSync flag, so the special handling in
                // onPageSelected happens at most once per flag set.
                if(AppJumpUtil.hasNewsSync){
                    AppJumpUtil.hasNewsSync = false
                }
            }
            override fun onPageSelected(position: Int) {
                // While the flag is set, changeMenu is skipped: the strip is moved back to
                // currentChildIndex, and the current and last indices are shifted using
                // selectedIndex.
                if(AppJumpUtil.hasNewsSync){
                    val currentIndex = selectedIndex
                    tabStrip?.setCurrentItem(currentChildIndex)
                    lastChildIndex = currentChildIndex
                    currentChildIndex = currentIndex
                } else {
                    selectedIndex = position
                    changeMenu(selectedIndex)
                }
            }
            override fun onPageScrollStateChanged(state: Int) {}
        })
        // The tab key is turned into a page index and then cleared, so later emissions keep the
        // user's current tab.
        tabKey?.let { key ->
            val index = AnalysisManager.instance.getCategoryIndex(key)
            selectedIndex = index
            tabKey = null  // 用完後清掉，不影響後續切換
        }
        tabStrip?.setPadding(20, 0, 20, 0)
        tabStrip?.setTitles(viewPager, titles)  // viewPager 已經有 adapter 了
        tabStrip?.setCurrentItem(selectedIndex)
        // The bounds check guards against an index outside the built pages, for example when no
        // pages exist. The cast requires each page to be a RefreshContentFragment.
        if (selectedIndex >= 0 && selectedIndex < fragments.size) {
            childFM = fragments[selectedIndex] as RefreshContentFragment
        }
    }

    private fun bindViews(view: View) {
        // The obtained TypedArray is recycled right after reading so that it goes back to the
        // pool.
        val typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(
            intArrayOf(AttrRes.com_talrotia_ai_remark_text_color)
        )
        val textColor = typedArray.getColor(0, Color.BLACK)
        typedArray.recycle()

        bindBackButton(view)
        // The stored sort is loaded before the popup can open, so the popup shows the saved
        // choice.
        sortType = AiStockHelper.getListPageSort()

        view.findViewById<ImageView>(ViewIds.refresh)!!.apply {
            AppJumpUtil.setViewSize(this, 28, 28)
            setOnClickListener {
                refresh()
            }
        }

        val info = view.findViewById<ImageView>(ViewIds.info)!!
        AppJumpUtil.setViewSize(info, 25, 25)
        info.setOnClickListener {
            // The dialog is created once and reused, and it is shown only if it is not already
            // showing, so repeated taps do not stack dialogs.
            if (infoDialog == null) infoDialog = FutureQuote(AppJumpUtil.currentActivity)
            if (infoDialog?.isShowing != true) infoDialog?.show()
        }

        val sortIcon = view.findViewById<ImageView>(ViewIds.sort_icon)!!
        AppJumpUtil.setViewSize(sortIcon, 28, 28)

        sortIcon.setOnClickListener {
            if (sortPopup == null) {
                // The popup is created on first tap. Its callback saves the chosen type, asks the
                // visible page to request again, then closes the popup.
                sortPopup = SortPopup(AppJumpUtil.currentActivity) { type ->
                    sortType = type
                    AiStockHelper.setListPageSort(sortType)
                    childFM?.performRequest()
                    sortPopup?.dismiss()
                }
            }
            sortPopup?.showAt(sortIcon, sortType)
        }

        tabStrip = view.findViewById<View>(ViewIds.id_tab) as TabPagerStrip
        tabStrip?.setFixCount(3)

        viewPager = view.findViewById<View>(ViewIds.viewpage) as ViewPager

    }
    override fun changeMenu(id: Int) {
        // Selecting the page that is already current, once a previous page has been recorded,
        // refreshes it and scrolls it to the top instead of switching.
        if (lastChildIndex != -1 && currentChildIndex == id) {
            childFM.refreshChildAndScrollTop()
        } else {
            super.changeMenu(id)
            // The switch updates childFM so that refresh and sort actions target the new page.
            childFM = fragments[id] as RefreshContentFragment
            tabStrip!!.setCurrentItem(id)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        AiStockHelper.saveViewTimestamp()
        category = arguments?.getString("key_category")
        tabKey = arguments?.getString("key_tabkey", null)
        // When no tab key is passed, the tab is derived from the group of the category.
        if (tabKey.isNullOrEmpty()) tabKey = AnalysisManager.instance.getCategoryGroup(category)
        view = inflater.inflate(LayoutRes.com_talrotia_stock_analysis_list_page_main, container, false)
        return view
    }

    override fun onResume() {
        super.onResume()
    }

    // ── 生命週期 ─────────────────────────────────────────────────────────────
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        bindViews(view)

        // Bound to viewLifecycleOwner, so the observer stops when the view is destroyed, and a
        // value already cached is delivered on reattach.
        viewModel.liveData.observe(viewLifecycleOwner) { categories ->
            if (categories != null) {
                AnalysisManager.instance.refreshCodeGroups()
                setupTabs(categories)
            }
        }

        // A load is started only when nothing is cached, so returning to this screen reuses the
        // categories it already has.
        if (viewModel.liveData.value == null) {
            viewModel.loadCategories()
        }
        AiStockHelper.showDisclaimerDialog("ai_list_disclaimer", null)
    }

    override fun _refresh(data: MutableList<DataStruct>?) {}
    override fun _refreshUI(msg: Message?) {}
}
