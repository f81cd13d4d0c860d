/*
 * Shows four short industry lists, gainers and decliners for the SH and the SZ market, plus an
 * optional banner ad. sendRequest clears codes and fires four sorted-data requests; each response
 * goes to fillList, which refills that list's backing List in place, seeds fresh entries in the
 * shared resultMap through initResultMap, writes name and change text into them, notifies the
 * matching adapter and updates the market's time label. fillList then sends message 2, which
 * _refreshUI handles by ending the swipe refresh and hiding the loading view. All four adapters
 * read the same resultMap, so each list's entries must be seeded before its adapter is notified.
 */
package app.industry;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.MyScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.IndustryStockAdapter;

import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class AShareIndustryFragment extends QuoteListFragment {

    private View rootView;
    private TransTextView shTimeText, szTimeText;
    /**
     * Backing lists handed to the adapters in initViews; fillList clears and refills them in
     * place, so each adapter keeps reading the same list object.
     */
    private final List shUpList = new ArrayList();
    private final List shDownList = new ArrayList();
    private final List szUpList = new ArrayList();
    private final List szDownList = new ArrayList();
    private IndustryStockAdapter shUpAdapter, shDownAdapter, szUpAdapter, szDownAdapter;
    private MyScrollView scrollView;
    private LinearLayout adLayout;
    private AdManagerAdView adView;

    /**
     * Fixed once per view creation in onCreateView; it decides both whether the ad container is
     * visible and whether sendRequest builds a banner.
     */
    private boolean showAd;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, and the result is passed to the base class's
        // createView, which supplies the view actually returned.
        rootView = inflater.inflate(LayoutRes.com_talrotia_ashare_industry_updown, null);
        // A banner is shown only when appsFlyerEnabled is false and the chart mode is exactly 2.
        showAd = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
        // initViews reads rootView and showAd, so it must come after both assignments above.
        initViews();
        return createView(rootView);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Logged only when the page becomes visible, not when it is hidden.
        if(isVisibleToUser){
            AppJumpUtil.logScreen("AShare_Industry_ADU");
        }
    }

    private void initViews() {
        String shStr = AppJumpUtil.getResString(StringRes2.com_talrotia_sh);
        String szStr = AppJumpUtil.getResString(StringRes2.com_talrotia_sz);
        String industryUpStr = AppJumpUtil.getResString(StringRes2.com_talrotia_industry_up);
        String industryDownStr = AppJumpUtil.getResString(StringRes2.com_talrotia_industry_down);

        swipe = rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Marks a user-started refresh so that message 2 in _refreshUI knows to stop the
                // swipe animation.
                isRefreshing = true;
                performRequest();
                MainHelper.delayRequestFullAd("");
            }
        });

        scrollView = rootView.findViewById(ViewIds.scrollView);
        scrollView.setSwipe(swipe);
        View shUpView = rootView.findViewById(ViewIds.sh_industry_up);
        ((TransTextView) shUpView.findViewById(ViewIds.industry_up_str)).setText(shStr + industryUpStr);
        // This local is the list view; it shadows the field of the same name, which is why the
        // adapter below is given this.shUpList, the data list.
        MyListViewAlmost shUpList = (MyListViewAlmost) shUpView.findViewById(ViewIds.industry_up);
        TransTextView shUpEmptyTv = (TransTextView) shUpView.findViewById(ViewIds.empty_tv);
        // The two flags match the SH and up arguments that fillList receives for this list in
        // sendRequest.
        shUpAdapter = new IndustryStockAdapter(this.shUpList, resultMap, true, true);
        // The empty text shows until fillList puts codes into the backing list.
        shUpList.setEmptyView(shUpEmptyTv);
        shUpList.setAdapter(shUpAdapter);
        shUpList.setFocusable(false);

        View shDownView = rootView.findViewById(ViewIds.sh_industry_down);
        ((TransTextView) shDownView.findViewById(ViewIds.industry_down_str)).setText(shStr + industryDownStr);
        MyListViewAlmost shDownList = (MyListViewAlmost) shDownView.findViewById(ViewIds.industry_down);
        TransTextView shDownEmptyTv = (TransTextView) shDownView.findViewById(ViewIds.empty_tv);
        shDownAdapter = new IndustryStockAdapter(this.shDownList, resultMap, true, false);
        shDownList.setEmptyView(shDownEmptyTv);
        shDownList.setAdapter(shDownAdapter);
        shDownList.setFocusable(false);

        View szUpView = rootView.findViewById(ViewIds.sz_industry_up);
        ((TransTextView) szUpView.findViewById(ViewIds.industry_up_str)).setText(szStr + industryUpStr);
        MyListViewAlmost szUpList = (MyListViewAlmost) szUpView.findViewById(ViewIds.industry_up);
        TransTextView szUpEmptyTv = (TransTextView) szUpView.findViewById(ViewIds.empty_tv);
        szUpAdapter = new IndustryStockAdapter(this.szUpList, resultMap, false, true);
        szUpList.setEmptyView(szUpEmptyTv);
        szUpList.setAdapter(szUpAdapter);
        szUpList.setFocusable(false);

        View szDownView = rootView.findViewById(ViewIds.sz_industry_down);
        ((TransTextView) szDownView.findViewById(ViewIds.industry_down_str)).setText(szStr + industryDownStr);
        MyListViewAlmost szDownList = (MyListViewAlmost) szDownView.findViewById(ViewIds.industry_down);
        TransTextView szDownEmptyTv = (TransTextView) szDownView.findViewById(ViewIds.empty_tv);
        szDownAdapter = new IndustryStockAdapter(this.szDownList, resultMap, false, false);
        szDownList.setEmptyView(szDownEmptyTv);
        szDownList.setAdapter(szDownAdapter);
        szDownList.setFocusable(false);
        View shTimeLayout = rootView.findViewById(ViewIds.ashare_remark);
        View szTimeLayout = rootView.findViewById(ViewIds.sz_remark);
        // Both remark layouts hold a child with the same time id, so each lookup is scoped to its
        // own parent.
        shTimeText = shTimeLayout.findViewById(ViewIds.time);
        szTimeText = szTimeLayout.findViewById(ViewIds.time);

        adLayout = rootView.findViewById(ViewIds.advertising_ly);
        if (showAd) {
            adLayout.setVisibility(View.VISIBLE);
        } else {
            adLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void initResultMap(List codeList) {
        // With null or empty input neither codes nor resultMap is touched.
        if (codeList == null || codeList.size() == 0) {
            return;
        }
        // Codes are appended, so after all four responses codes holds every list's codes; a code
        // in two lists appears twice there but keeps only one resultMap entry.
        codes.addAll(codeList);
        PorDataStruct mData;
        for (int i = 0; i < codeList.size(); i++) {
            String code = (String) codeList.get(i);
            // A fresh entry replaces any earlier one for the code, so values from the previous
            // round are dropped before fillList writes new ones.
            mData = new PorDataStruct(code);
            resultMap.put(code, mData);
        }
    }

    @Override
    public void updateQuote(String code, PorDataStruct data, Map symbol) {
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Returning false when already at the top lets the caller handle the tap itself; otherwise
        // the view scrolls up and data is requested again.
        if(scrollView.getScrollY() == 0) {
            return false;
        }else {
            scrollView.smoothScrollTo(0, 0);
            performRequest();
            return true;
        }
    }

    @Override
    public void sendRequest() {
        // Cleared so that codes is rebuilt only from the four responses of this round.
        codes.clear();
        // The SH pair of requests uses contentKey; the SZ pair below switches to contentDlKey and
        // passes 12 instead of 10 as the third argument.
        String token = RequestCommand.contentKey;
        RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
            @Override
            public void onData(List codeList, HashMap dataMap) {
                fillList(codeList, dataMap, shUpList, shUpAdapter, true, true);
            }

            @Override
            public void onError() {
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, token), "6", "10", "153", "D", 0, 5, "2,3,4,153", "153>0", true);
        RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
            @Override
            public void onData(List codeList, HashMap dataMap) {
                fillList(codeList, dataMap, shDownList, shDownAdapter, true, false);
            }

            @Override
            public void onError() {
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, token), "6", "10", "153", "A", 0, 5, "2,3,4,153", "153<0", true);
        token = RequestCommand.contentDlKey;
        RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
            @Override
            public void onData(List codeList, HashMap dataMap) {
                fillList(codeList, dataMap, szUpList, szUpAdapter, false, true);
            }

            @Override
            public void onError() {
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, token), "6", "12", "153", "D", 0, 5, "2,3,4,153", "153>0", true);
        RequestCommand.requestSortedData(new RequestCommand.SortDataCallBack() {
            @Override
            public void onData(List codeList, HashMap dataMap) {
                fillList(codeList, dataMap, szDownList, szDownAdapter, false, false);
            }

            @Override
            public void onError() {
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, token), "6", "12", "153", "A", 0, 5, "2,3,4,153", "153<0", true);

        if (showAd) {
            // Building the banner is posted to the handler so it runs on the thread that owns the
            // handler; a new banner is created on every request while showAd is true, and the
            // previous one is destroyed first.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adLayout.removeView(adView);
                        adView.destroy();
                    }
                    // The listener decides layout: on failure the container gets a null banner, on
                    // success the current banner is placed in it.
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "AShares", new AdListener() {

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            AdUtil.applyBannerLayout(adLayout, null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Clearing first keeps a later load from adding a banner that already
                            // has this container as its parent, which Android rejects.
                            adLayout.removeAllViews();
                            // adView is set to null in onDestroyView, and a load callback can
                            // still arrive after that.
                            if (adView != null) {
                                adLayout.addView(adView);
                            }
                            AdUtil.applyBannerLayout(adLayout, adView);
                        }

                    });
                }
            });
        }
    }

    @Override
    public void onDestroyView() {
        // The banner is destroyed and the reference dropped before the base class tears down the
        // view.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroyView();
    }

    private void fillList(List inputCodeList, HashMap dataMap, List codeList, IndustryStockAdapter adapter, boolean SH, boolean up) {
        // Refilling in place rather than replacing the list keeps the adapter's reference valid.
        codeList.clear();
        codeList.addAll(inputCodeList);
        // Seeds new resultMap entries for these codes before they are filled below.
        initResultMap(codeList);
        PorDataStruct porData;
        HashMap dataLineMap;
        for (String tempCode : (List<String>)codeList) {
            porData = (PorDataStruct) resultMap.get(tempCode);
            // Each code's row in dataMap is itself a map from field key to value.
            dataLineMap = (HashMap) dataMap.get(tempCode);
            // The name is replaced only if at least one of fields 2, 3 or 4 came back;
            // pickLocalizedText chooses among the three.
            if (dataLineMap.containsKey("2") || dataLineMap.containsKey("3") || dataLineMap.containsKey("4")) {
                porData.setIep(AppJumpUtil.pickLocalizedText(dataLineMap.get("2"), dataLineMap.get("3"), dataLineMap.get("4")));
            }
            if (dataLineMap.containsKey("153")) {
                // A null value becomes an empty string, which the zero check below does not match,
                // so it is stored as is.
                String iec = dataLineMap.get("153") == null ? "" : StringUtil.formatDecimal(dataLineMap.get("153"), 2, true) + "%";
                // a zero change is shown as the smallest step in the list's direction
                if(iec.matches("[+-]?0\\.00%")){
                    if(up){
                        iec = "+0.01%";
                    }else{
                        iec = "-0.01%";
                    }
                }
                porData.setIev(iec);
            }
        }
        adapter.notifyDataSetChanged();
        // Besides the code rows, dataMap carries the data time under the key time.
        String time = (String) dataMap.get("time");
        // The SH flag picks both the label prefix and which of the two time views is updated.
        if (SH) {
            String tmpStr = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sh_rt);
            shTimeText.setText(tmpStr + time);
        } else {
            String tmpStr = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sz_dl);
            szTimeText.setText(tmpStr + time);
        }
        // Sent after every list fill, so the first of the four responses to arrive already ends
        // loading.
        mHandler.sendEmptyMessage(2);
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                // isRefreshing is set only by a swipe, so refreshFinish runs once per swipe even
                // though message 2 comes up to four times.
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                setLoadingVisibility(false);
                break;
            case 10000:
                String tmpStr = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sh_rt);
                // For messages 10000 and 20000 msg.obj must be a String array; pickMarketCode
                // takes the SH or SZ entry for the time label.
                String[] data = (String[]) msg.obj;
                shTimeText.setText(tmpStr + QuoteHelper.pickMarketCode(data, "SH"));
                break;
            case 20000:
                String tmpStr1 = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sz_dl);
                String[] data1 = (String[]) msg.obj;
                szTimeText.setText(tmpStr1 + QuoteHelper.pickMarketCode(data1, "SZ"));
                break;
            case UIREADY:
                // These are static views shared through TabbedFragment, so hiding them affects the
                // whole tab container.
                TabbedFragment.firstLayout.setVisibility(View.GONE);
                TabbedFragment.refreshButton.setVisibility(View.GONE);
                TabbedFragment.sortSpinner.setVisibility(View.GONE);
                BaseFragment parent = (BaseFragment) getParentFragment();
                // The parent's refresh control is shown only when this fragment is nested in a
                // parent fragment.
                if(parent != null) {
                    parent.refresh.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
