/*
 * Hosts a row of tags that swap a single child fragment into trans_content. When
 * MarketDataCache.isFavourite reports the quote code, two web-view tabs (rating and chart, built
 * from ETF URLs) come first. Otherwise the tags start at id "2", and a clicked position is shifted
 * by 2 so it lands on the same six child slots. onCreate builds the children once, onCreateView
 * picks the first tab, and visibility hints, refreshes and handler messages go to whichever child
 * is current.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;
import com.talrotia.library.marketdata.watchlist.FlowTagAdapter;
import com.talrotia.library.marketdata.watchlist.SortPair;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;

import java.util.ArrayList;
import java.util.List;

import app.etf.LinkRouter;
import app.marketdata.MarketDataCache;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class QuoteTransTabFragment extends PlaceholderFragment {
    private View rootView;
    protected WatchlistFlowLayout tagLayout;
    /**
     * These are slots 0 to 5 in showChild; ratingFragment and chartFragment are null unless etf is
     * set.
     */
    private RefreshContentFragment ratingFragment, chartFragment, transFragment, transDetailFragment, transChartFragment, turnoverFragment;
    /**
     * Position of the selected tag. tabIndex is the child slot: equal to selectedIndex when etf is
     * set, and selectedIndex + 2 otherwise.
     */
    private int selectedIndex = 0;
    private int tabIndex = 0;
    private boolean etf = false;
    private QuoteContainerFragment parentFragment;
    /**
     * Holds a visible hint that arrived before any child existed, so initViews can pass it on.
     */
    private boolean initFlag = false;

    private void initViews() {
        tagLayout = (WatchlistFlowLayout) rootView.findViewById(ViewIds.taglayout);
        initTagLayout();
        // A pending QuoteHelper.pieMaxIndex2 overrides the first tag once and is then reset to -1;
        // for example, the value 1 without etf selects tag 1 and slot 3, transDetailFragment.
        if (QuoteHelper.pieMaxIndex2 != -1) {
            selectedIndex = QuoteHelper.pieMaxIndex2;
            tabIndex = etf ? selectedIndex : (selectedIndex + 2);
            QuoteHelper.pieMaxIndex2 = -1;
        }
        tagLayout.setSelecPos(selectedIndex);
        showChild(tabIndex);
        if (initFlag && child != null) {
            initFlag = false;
            child.setUserVisibleHint(true);
        }
    }

    private void initTagLayout() {
        List<SortPair> tags = new ArrayList<>();
        // Tag ids "0" to "5" match the slot numbers; without etf only ids 2 to 5 are listed, at
        // positions 0 to 3.
        if(etf) {
            tags.add(new SortPair("0", AppJumpUtil.getResString(StringRes2.com_talrotia_quote_etf_rating)));
            tags.add(new SortPair("1", AppJumpUtil.getResString(StringRes2.com_talrotia_quote_etf_chart)));
        }
        tags.add(new SortPair("2", AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans)));
        tags.add(new SortPair("3", AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_dets)));
        tags.add(new SortPair("4", AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_chart)));
        tags.add(new SortPair("5", AppJumpUtil.getResString(StringRes2.com_talrotia_quote_trans_turnover)));
        FlowTagAdapter adapter = new FlowTagAdapter(AppJumpUtil.currentActivity, tags);
        tagLayout.setAdapter(adapter);
        tagLayout.setNeedScrollToCenter(true);
        // index is the tag position, which is shifted by 2 without etf to reach slots 2 to 5. When
        // appsFlyerEnabled is off, each click also asks the parent for a full ad.
        tagLayout.setTagClickListener((int index, int pos) -> {
            selectedIndex = index;
            showChild(selectedIndex + (etf?0:2));
            if (child != null) {
                child.setUserVisibleHint(isVisible);
            }
            if (!AppJumpUtil.appsFlyerEnabled && parentFragment != null) {
                parentFragment.requestFullAdWithUnit("D");
            }
        });
    }

    private void showChild(int index) {
        this.tabIndex = index;
        // An index outside 0 to 5, or an ETF slot when etf is false, leaves child null, and no
        // fragment is replaced.
        child = null;
        if (index == 0) {
            child = ratingFragment;
        } else if (index == 1) {
            child = chartFragment;
        } else if (index == 2) {
            child = transFragment;
        } else if (index == 3) {
            child = transDetailFragment;
        } else if (index == 4) {
            child = transChartFragment;
        } else if (index == 5) {
            child = turnoverFragment;
        }

        // With appsFlyerEnabled, the parent's tabActionIcon is shown only for slots 0 and 1.
        if(AppJumpUtil.appsFlyerEnabled && parentFragment!=null && parentFragment.tabActionIcon!=null){
            if(index == 0 || index == 1)
                parentFragment.tabActionIcon.setVisibility(View.VISIBLE);
            else
                parentFragment.tabActionIcon.setVisibility(View.GONE);
        }

        if (child != null) {
            AppJumpUtil.replaceChildFragment(this, ViewIds.trans_content, child);
        }
    }

    @Override
    public void _refresh(List response) {
        if (child != null) {
            child._refresh(response);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            // Case 106 has no break: after the ad request it falls through to 101, so both codes
            // are passed to the child's handler with their own what value.
            case 106:
                if (!AppJumpUtil.appsFlyerEnabled && parentFragment != null) {
                    parentFragment.requestFullAdWithUnit("D");
                }
            case 101:
                if (child != null) {
                    child.mHandler.sendEmptyMessage(msg.what);
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // Without arguments, tabType keeps its current value, etf stays false and tabIndex
            // stays 0.
            tabType = RevampUtils.getQuoteCodeArgument(this);
            etf = MarketDataCache.isFavourite(tabType);
            tabIndex = etf ? 0 : 2;
        }

        if (etf) {
            // Each ETF URL is the framing string with the menu suffix, then the LinkRouter query
            // parameters, then "&code=" and the quote code.
            String url = AppJumpUtil.getResString(StringRes2.com_talrotia_etf_framing, ETFMenuEnum.ETF_QUOTE_ANALYSIS_RATIING.getUrl_suffix());
            url +=LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(ETFMenuEnum.ETF_QUOTE_ANALYSIS_RATIING));
            url += "&code=" + tabType;
            String chartUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_etf_framing, ETFMenuEnum.ETF_QUOTE_ANALYSIS_CHART.getUrl_suffix());
            chartUrl +=LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(ETFMenuEnum.ETF_QUOTE_ANALYSIS_CHART));
            chartUrl += "&code=" + tabType;
            ratingFragment = MarketETFWebviewCommonFrag.newInstanceWithUrl(ETFMenuEnum.ETF_QUOTE_ANALYSIS_RATIING.getKey(), url);
            chartFragment = MarketETFWebviewCommonFrag.newInstanceWithUrl(ETFMenuEnum.ETF_QUOTE_ANALYSIS_CHART.getKey(), chartUrl);
        }

        // The four transaction children are built once here, each carrying the quote code as an
        // argument, and reused on every tab switch.
        PieChartFragment pieChartFragment = new PieChartFragment();
        transFragment = RevampUtils.setQuoteCodeArgument(pieChartFragment, tabType);
        transDetailFragment =RevampUtils.setQuoteCodeArgument(new WholeDayTransFragment(), tabType);
        TransChartFragment transChartFragment1 = new TransChartFragment();
        transChartFragment = RevampUtils.setQuoteCodeArgument(transChartFragment1, tabType);
        QuoteTurnoverFragment quoteTurnoverFragment = new QuoteTurnoverFragment();
        turnoverFragment = RevampUtils.setQuoteCodeArgument(quoteTurnoverFragment, tabType);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_trans_frag, null);
        if (getParentFragment() instanceof QuoteContainerFragment) {
            parentFragment = ((QuoteContainerFragment) getParentFragment());
        }
        initViews();
        return rootView;
    }

    @Override
    public void sendRequest() {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (getParentFragment() instanceof QuoteContainerFragment) {
            parentFragment = ((QuoteContainerFragment) getParentFragment());
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Before initViews picks a child, the hint is kept in initFlag so it is not lost.
        if (child != null) {
            child.setUserVisibleHint(isVisibleToUser);
        } else {
            initFlag = isVisibleToUser;
        }
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * When appsFlyerEnabled is off and the pie chart child is current with a controller, it is
     * reloaded after 300 ms. The check is repeated inside the runnable because the tab may change
     * during the delay.
     */
    public void scheduleChartRefresh() {
        if(!AppJumpUtil.appsFlyerEnabled
                && child instanceof PieChartFragment
                && ((PieChartFragment)child).pieController  != null){
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(child instanceof PieChartFragment
                            && ((PieChartFragment)child).pieController  != null){
                        ((PieChartFragment)child).sendRequest();
                    }
                }
            },300);
        }
    }
}
