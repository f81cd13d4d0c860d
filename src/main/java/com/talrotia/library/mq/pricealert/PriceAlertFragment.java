package com.talrotia.library.mq.pricealert;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.ViewPager;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The main container fragment for the price alert screen.
 * <p>
 * It hosts {@link AlertSettingFragment} and {@link ForexAlertFragment} pages in a tabbed view pager.
 * </p>
 */
public class PriceAlertFragment extends BaseFragment {

    /** The view pager containing the alert settings and tracking fragments */
    private ViewPager viewPager;
    /** Title tabs for switching between pages */
    private TabPagerStrip tabStrip;
    /** The currently selected tab index */
    private int selectedIndex;
    /** Child fragments, one per tab */
    private List fragments;
    /** Adapter used in the pager */
    private MyFragmentPageAdapter pagerAdapter;
    /** Quote code passed in the fragment arguments */
    private String quoteCode = null;
    /**
     * Public flag that is not read or written in this class.
     */
    public boolean pendingRefresh = false;

    /**
     * Handles page transitions on the pager view.
     */
    private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // Clears the news-sync flag once the user drags the pager.
            if (AppJumpUtil.hasNewsSync) {
                AppJumpUtil.hasNewsSync = false;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }

        @Override
        public void onPageSelected(int position) {
            // While news sync is set, selection is redirected: the strip returns to
            // currentChildIndex and the indices are swapped without calling changeMenu.
            if (AppJumpUtil.hasNewsSync) {
                int previousIndex = selectedIndex;
                tabStrip.setCurrentItem(currentChildIndex);
                lastChildIndex = currentChildIndex;
                currentChildIndex = previousIndex;
            } else {
                selectedIndex = position;
                changeMenu(selectedIndex);
            }
        }
    }

    /**
     * refresh UI
     */
    @Override
    public void _refresh(List list) {
        if (childFM != null) {
            childFM._refresh(list);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
    }

    /**
     * Hide loading screen
     */

    @Override
    public void dismissAllLoading() {
        if (null != childFM)
            childFM.setLoadingVisibility(false);
    }

    /**
     * Switches to the tab at the given index; selecting the current tab again
     * refreshes it and scrolls it to the top.
     */
    @Override
    public void changeMenu(int index) {
        // Selecting the tab that is already shown refreshes it instead of switching;
        // lastChildIndex -1 marks the state after onDestroyView.
        if (lastChildIndex!= -1 && currentChildIndex == index) {
            childFM.refreshChildAndScrollTop();
        } else {
            super.changeMenu(index);

            childFM = (RefreshContentFragment) fragments.get(index);
            tabStrip.setCurrentItem(index);
            onIndexChanged(index);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Reads the initial quote code from the arguments and removes it from them.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The quote code is taken only when swipe-back is enabled, and removed so a recreated view
        // does not apply it again.
        if (RevampUtils.swipeBackEnabled) {
            if (getArguments() != null) {
                Bundle arguments = getArguments();
                quoteCode = arguments.getString("key_quote_code", null);
                arguments.remove("key_quote_code");
                setArguments(arguments);
            }
        }
    }

    /**
     * Sets up the search and refresh buttons, the tab strip and the view pager.
     */
    private void initViews() {
        if (view == null) {
            return;
        }
        bindBackButton(view);

        search = (ImageView) view.findViewById(ViewIds.search);
        AppJumpUtil.setViewSize(search, 28, 28);
        search.setOnClickListener(toolbarClickListener);

        refresh = (ImageView) view.findViewById(ViewIds.refresh);
        AppJumpUtil.setViewSize(refresh, 28, 28);
        refresh.setOnClickListener(toolbarClickListener);
        refresh.setVisibility(LoginState.isStatusThree() ? View.GONE : View.VISIBLE);

        tabStrip = (TabPagerStrip) view.findViewById(ViewIds.id_tab);
        viewPager = (ViewPager) view.findViewById(ViewIds.viewpage);
        viewPager.setSaveFromParentEnabled(false);   // the tab comes from currentChildIndex, not the last view's saved page
        setupPages();
    }

    /**
     * Setup the viewpager and the titlebar
     */
    public void setupPages() {
        fragments = new ArrayList();
        String[] tabTitles;

        // Status-three logins get an extra first tab at position 0, so the stock-tracking tab
        // index differs between the two layouts.
        if (LoginState.isStatusThree()) {
            tabTitles = new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_price_alert), AppJumpUtil.getResString(StringRes2.com_talrotia_stock_tracking), AppJumpUtil.getResString(StringRes2.com_talrotia_menu_Forex_Alert)};
            fragments.add(0, AlertSettingFragment.newInstance(0, quoteCode));
            fragments.add(1, AlertSettingFragment.newInstance(2, quoteCode));
            fragments.add(2, ForexAlertFragment.newInstance(null));
        } else {
            tabTitles =  new String[]{AppJumpUtil.getResString(StringRes2.com_talrotia_stock_tracking), AppJumpUtil.getResString(StringRes2.com_talrotia_menu_Forex_Alert)};
            fragments.add(0, AlertSettingFragment.newInstance(2, quoteCode));
            fragments.add(1, ForexAlertFragment.newInstance(null));
        }

        // currentChildIndex must be a valid index for the chosen layout: 0 to 2 with three tabs,
        // or 0 to 1 with two.
        selectedIndex = currentChildIndex;
        pagerAdapter = new MyFragmentPageAdapter(this, getChildFragmentManager(), fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setOnPageChangeListener(new TabPageChangeListener());

        childFM = (RefreshContentFragment) fragments.get(selectedIndex);

        tabStrip.setTitles(viewPager, tabTitles);

        tabStrip.setCurrentItem(selectedIndex);
        onIndexChanged(selectedIndex);
    }

    private void onIndexChanged(int index) {
    }

    /**
     * Inflate the main view and initializes child views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(LayoutRes.com_talrotia_alert_main, null, false);
        initViews();
        return view;
    }

    /**
     * Handles clicks on the search and refresh buttons in the toolbar.
     */
    private View.OnClickListener toolbarClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            int id = view.getId();
            if (id == ViewIds.search) {
                showPopupBar(true);
            } else if (id == ViewIds.refresh) {
                refresh();
            }
        }
    };

    /**
     * Finishes any pending retry and refreshes the current child page.
     */
    @Override
    public void refresh() {
        if (AppJumpUtil.getRetryCallback() != null) AppJumpUtil.getRetryCallback().retryFinish();

        if (null != childFM) {
            ((PriceAlertFragment2) childFM).refresh();
        }
    }

    /**
     * Clears all data.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // fragments is created in setupPages; onDestroyView depends on onCreateView having run
        // first.
        fragments.clear();
        if (null != pagerAdapter) {
            pagerAdapter.notifyDataSetChanged();
            pagerAdapter = null;
        }
        viewPager = null;
        childFM = null;
        fragments = null;
        quoteCode = null;
        lastChildIndex = -1;
    }
}
