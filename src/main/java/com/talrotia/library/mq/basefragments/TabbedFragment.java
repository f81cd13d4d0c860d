/*
 * Base for pages with a tab strip over a ViewPager of child fragments, where childFM tracks the
 * fragment on the selected tab. initViews wires the header buttons, tab strip, pager and adapter,
 * and must run before reloadPages, which asks the subclass to fill fragments and resets the tabs,
 * pager and start page. Page selection goes through selectPage, and AppJumpUtil.ipoType, when not
 * -1, forces the page. Data reaching _refresh goes to the current child and to indexbar, and
 * resetFlags copies one type value into three static switches.
 */
package com.talrotia.library.mq.basefragments;

import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.SortByFieldPopupWindow;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.ArrayList;
import java.util.List;

import chart.ChartRefresher;
import app.res.DrawableRes;
import app.res.ViewIds;

/**
 * 頭部有多個tab，滑動分頁面显示页面的基类
 */
public abstract class TabbedFragment extends BaseFragment {
    /**
     * Static, so one set of these header views is shared by every instance.
     */
    public static ImageView refreshButton;
    public static CustomSpinner sortSpinner;
    public static TransTextView firstLabel, secondLabel, thirdLabel;
    public static LinearLayout firstLayout, secondLayout, thirdLayout;
    public static TransTextView priceLabel;
    public static CustomSpinner filterSpinner;

    /**
     * Time initViews ran; onPageSelected compares against it.
     */
    private long lastPageChangeTime;
    protected int currentIndex;
    protected String[] tabTitles = {};
    protected boolean[] tabTitleFlags;
    protected boolean[] tabRedPoints;
    protected final int[] tabIcons = {DrawableRes.com_talrotia_icon_list_view, DrawableRes.com_talrotia_icon_graph_view};

    protected TabPagerStrip tabStrip;
    protected CustomSpinner typeSpinner;
    protected MyFragmentPageAdapter pageAdapter;

    public ViewPager viewPager;
    public List fragments = new ArrayList();

    /**
     * Cleared after the first ignored early page change, so the guard acts at most once per
     * initViews.
     */
    private boolean pageChangeAllowed = true; // 是否允许切换页面
    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
                // Search opens the popup bar and refresh calls refresh(). Sort shows the sortPopup
                // of the current child if it is one of three sortable types; any other child, or a
                // null popup, does nothing.
                int id = v.getId();
                if (id == ViewIds.search) {
                    showPopupBar(true);
                } else if (id == ViewIds.refresh) {
                    refresh();
                } else if (id == ViewIds.sort) {
                    if (TabbedFragment.this.childFM != null) {
                        if (TabbedFragment.this.childFM instanceof SortableFragment) {
                            SortByFieldPopupWindow popup = ((SortableFragment) TabbedFragment.this.childFM).sortPopup;
                            if (popup != null) {
                                popup.show();
                            }
                        } else if (TabbedFragment.this.childFM instanceof BaseSortFragment) {
                            SortByFieldPopupWindow popup = ((BaseSortFragment) TabbedFragment.this.childFM).sortPopup;
                            if (popup != null) {
                                popup.show();
                            }
                        } else if (TabbedFragment.this.childFM instanceof SortableListFragment) {
                            SortByFieldPopupWindow popup = ((SortableListFragment) TabbedFragment.this.childFM).sortPopup;
                            if (popup != null) {
                                popup.show();
                            }
                        }
                    }
                }
            }
    };

    protected ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageScrollStateChanged(int state) {
            // debugMode is true while the pager is dragging or settling and false once it stops,
            // when ChartRefresher is told to refresh.
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                AppJumpUtil.debugMode = false;
                ChartRefresher.refresh();
            } else if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                AppJumpUtil.debugMode = true;
            } else if (state == ViewPager.SCROLL_STATE_SETTLING) {
                AppJumpUtil.debugMode = true;
            }
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // a page change within 50ms of setting up the views keeps the current page, once
            if (TabbedFragment.this.pageChangeAllowed) {
                // With initViews at time t and a change to another page at t + 30 ms, position is
                // reset to currentIndex and the guard turns off.
                if (System.currentTimeMillis() - TabbedFragment.this.lastPageChangeTime < 50l) {
                    if (position != TabbedFragment.this.currentIndex) {
                        TabbedFragment.this.pageChangeAllowed = false;
                        position = TabbedFragment.this.currentIndex;
                    }
                }
            }
            // While ipoType is not -1, it overrides the swiped position; only reloadPages resets
            // it.
            if (AppJumpUtil.ipoType != -1) {
                TabbedFragment.this.selectPage(AppJumpUtil.ipoType);
            } else {
                TabbedFragment.this.selectPage(position);
            }
        }
    };

    @Override
    public void setRefreshEnabled(boolean enabled) {
        super.setRefreshEnabled(enabled);
        // The static sortSpinner follows the refresh enabled state.
        if (sortSpinner != null) {
            sortSpinner.setEnabled(enabled);
        }
    }

    public void selectPage(int index) {
        // Out-of-range indexes leave the selection unchanged.
        if (index >= this.fragments.size()) {
            return;
        }
        this.currentIndex = index;
        this.childFM = (RefreshContentFragment) this.fragments.get(index);
        tabStrip.setCurrentItem(this.currentIndex);
    }

    protected void reloadPages(int type) {
        // The subclass refills fragments first, then the adapter is set again so the pager reads
        // the new pages.
        fragments.clear();
        populateFragments(type);
        viewPager.setAdapter(pageAdapter);
        currentIndex = 0;
        // A pending ipoType is used once as the start page and then reset to -1.
        if (AppJumpUtil.ipoType != -1) {
            currentIndex = AppJumpUtil.ipoType;
            AppJumpUtil.ipoType = -1;
        }
        // If the start page is out of range, childFM and the tab strip keep their previous state.
        if (currentIndex < fragments.size()) {
            childFM = (RefreshContentFragment) fragments.get(currentIndex);
            tabStrip.setRedPoints(tabRedPoints);
            tabStrip.setTitles(viewPager, tabTitles, tabTitleFlags);
            if (tabTitles == null) {
                tabStrip.setVisibility(View.GONE);
            } else {
                tabStrip.setVisibility(View.VISIBLE);
            }
            tabStrip.setCurrentItem(currentIndex);
        }
    }

    protected void resetFlags(int type) {
        // One type value drives three static switches; for both image switches only 1 means on.
        StockListFragment.setPushEnabled(type);
        QuoteListFragment.setImageLoadEnabled(type);
        PullRefreshListFragment.setImageLoadEnabled(type);
    }

    protected abstract void populateFragments(int type);

    @Override
    public void _refresh(List datas) {
        // Empty data lists are not forwarded.
        if (datas.size() == 0) {
            return;
        }
        if (childFM != null) {
            childFM._refresh(datas);
        }
        if (indexbar != null) {
            indexbar._refresh(datas);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    protected void initViews() {
        typeSpinner = (CustomSpinner) view.findViewById(ViewIds.type);
        refresh = (ImageView) view.findViewById(ViewIds.refresh);
        search = (ImageView) view.findViewById(ViewIds.search);
        AppJumpUtil.setViewSize(search, 28, 28);
        AppJumpUtil.setViewSize(refresh, 28, 28);
        search.setOnClickListener(clickListener);
        refresh.setOnClickListener(clickListener);
        tabStrip = (TabPagerStrip) view.findViewById(ViewIds.id_tab);
        viewPager = (ViewPager) view.findViewById(ViewIds.viewpage);
        pageAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        if (viewPager != null) {
            viewPager.addOnPageChangeListener(pageChangeListener);
        }
        // Re-arms the 50 ms early page change guard in onPageSelected.
        pageChangeAllowed = true;
        lastPageChangeTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Leaving the page clears the static SearchKeypadDialog.voiceAvailable flag.
        SearchKeypadDialog.voiceAvailable = false;
    }
}
