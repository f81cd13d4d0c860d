/*
 * Shows upcoming IPOs from one HTTP request and hides any whose code appears in a second, pre-IPO
 * code list. sendRequest fires both requests together, and each response or fallback stores its
 * result in items or codes and posts message 0. On that message, _refreshUI filters items against
 * codes, hands them to the adapter and shows the first item's server timestamp in the footer.
 * MarketDataCache keeps the last results, syncNames for codes and ipoList for items, and serves as
 * the fallback when a request fails. Codes on both sides pass through parseIntSafe so they compare
 * in the same form.
 */
package com.talrotia.library.mq.calendar;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.dynamic.bank.ListingIPOBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.dashboard.ItemDividerDecoration;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;

import app.marketdata.MarketDataCache;
import app.news.IpoParser;
import com.talrotia.android.iq.R;

public class IpoListingFragment extends RefreshContentFragment {
    private TransTextView timeLabel;
    private TextView timeLabel2;
    private LinearLayoutManager layoutManager;

    private RecyclerView recyclerView;
    private IpoListingAdapter adapter;
    private List items;
    /**
     * Pre-IPO codes after parseIntSafe; items whose codes are in this list are removed before
     * display.
     */
    private List codes=new ArrayList();
    private AdManagerAdView adView;
    private View rootView;
    private boolean adEnabled=false;

    /**
     * The footer holding both time labels is inflated here and passed to the adapter. codes starts
     * from the cached syncNames, so filtering works before the pre-IPO request returns.
     */
    private void initViews(){
        swipe = (PullToRefreshLayout) rootView.findViewById(R.id.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("");
                isRefreshing = true;
                performRequest();
            }
        });

        LayoutInflater inflater = LayoutInflater.from(AppJumpUtil.currentActivity);
        View view = inflater.inflate(R.layout.com_talrotia_listing_ipo_footer_ly, null);
        timeLabel = (TransTextView) view.findViewById(R.id.time);
        timeLabel2 = (TextView) view.findViewById(R.id.time2);
        AppJumpUtil.setScaledTextSize(timeLabel2, 13);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.list);
        layoutManager = new LinearLayoutManager(AppJumpUtil.appContext);
        recyclerView.setLayoutManager(layoutManager);
        ItemDividerDecoration decoration = new ItemDividerDecoration(AppJumpUtil.currentActivity, LinearLayoutManager.VERTICAL, R.attr.com_talrotia_ipolisting_divider_color);
        // The divider is 5 density-independent pixels high, scaled by the app's scale factor.
        decoration.setDividerHeight((int)(5.0f * AppJumpUtil.density * AppJumpUtil.getScaleFactor()));
        recyclerView.addItemDecoration(decoration);
        items=new ArrayList();
        adapter = new IpoListingAdapter(view,this);
        recyclerView.setAdapter(adapter);
        if (MarketDataCache.syncNames != null) {
            setCodes(MarketDataCache.syncNames);
        }
    }

    /**
     * Removes from items every bean whose normalized code is in codes; looping over a copy lets
     * items shrink during the loop. Nothing happens while either list is empty, so with no codes
     * every item is shown.
     */
    private void removeFilteredItems() {
        if (codes == null || codes.size() == 0 ||items==null||items.size()==0) {
            return;
        }
        List<ListingIPOBean> tempItems = new ArrayList<>(items);
        for (ListingIPOBean item : tempItems) {
            if (item != null) {
                String code = item.getCode();
                code = StringUtil.parseIntSafe(code) + "";
                if (codes.contains(code)) {
                    items.remove(item);
                }
            }
        }
    }

    /**
     * Detaches the old banner from the adapter before destroying it, then attaches the new one
     * only once it loads.
     */
    private void loadAd() {
        if(adEnabled){
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "ipo", "MarketCal", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            adapter.setAdView(null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            adapter.setAdView(adView);
                        }
                    });
                }
            });
        }


    }

    /**
     * Replaces codes with each entry after parseIntSafe; a null list leaves the current codes
     * untouched. Each entry is cast to String.
     */
    private void setCodes(List vars) {
        if (vars != null) {
            codes.clear();
            List varCodes = vars;
            for (Object code : varCodes) {
                this.codes.add(StringUtil.parseIntSafe((String)code) + "");
            }
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 0 can come once per request in sendRequest, so a later one reapplies the filter
        // with whatever the other request has stored by then.
        switch (msg.what) {
            case 0:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                removeFilteredItems();
                adapter.setItems(items);
                String time ="";
                if(items!=null && items.size()>0){
                    ListingIPOBean first=(ListingIPOBean) items.get(0);
                    if (first != null){
                        time=first.getServerTimestamp();
                    }

                }
                // Shows only the label when there is no first item.
                timeLabel.setText(AppJumpUtil.getResString(R.string.com_talrotia_dashboard_forex_remark)+time);
                break;
            case UIREADY:
                TabbedFragment.secondLabel.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.com_talrotia_calendar_listing_ipo_main, null);
        initViews();
        // Ads need appsFlyerEnabled off and chart mode 2; the flag is read by loadAd, which only
        // sendRequest calls.
        adEnabled=!AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode()==2;
        return createView(rootView);
    }


    @Override
    public void onDestroy() {
        // Destroys the banner with the fragment and clears the field so the destroyed view is not
        // reused.
        if (adView != null) {
            adView.destroy();
            adView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // Reloads and returns true only when the first row is already at the top; otherwise
        // returns false and neither scrolls nor reloads.
        if (recyclerView != null && layoutManager != null) {
            int firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition();
            if(firstVisibleItemPosition==0){
                performRequest();
                return true;
            }
        }
        return false;
    }

    @Override
    public void sendRequest() {
        // The pre-IPO code request and the upcoming-IPO request run independently and may finish
        // in either order.
        String preIpoUrl= AppJumpUtil.getResString(R.string.com_talrotia_preipo_codelist);
        String ipoUrl= AppJumpUtil.getResString(R.string.com_talrotia_upcomingipo)+ "&lang=" + SettingHelper.getLang();
        RequestCommand.requestPlainData(new Response.Listener<List<String>>() {
            @Override
            public void onResponse(List<String> response) {
                List<String> contentItems = IpoUtils.extractContentItems(response);
                        // A null extraction leaves the cache and codes unchanged and posts no
                        // message; otherwise the cached names are replaced and codes rebuilt from
                        // the same items.
                        if (contentItems != null) {
                            MarketDataCache.syncNames.clear();
                            MarketDataCache.syncNames.addAll(contentItems);
                            setCodes(contentItems);
                            mHandler.sendEmptyMessage(0);
                        }
            }
        }, new AppJumpUtil.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // On failure the filter falls back to the last cached code list.
                setCodes(MarketDataCache.syncNames);
                mHandler.sendEmptyMessage(0);
            }
        },preIpoUrl,"");
        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // 清空旧数据，避免刷新后数据叠加
                items.clear();
                List<ListingIPOBean> list = IpoParser.parseIpoResult(response);
                // A null parse result leaves items empty and the cache untouched, so the list
                // redraws with no rows.
                if(list!=null){
                    items.addAll(list);
                    MarketDataCache.setList(items);
                }
               mHandler.sendEmptyMessage(0);
            }
        },new AppJumpUtil.RefreshErrorListener(){
            @Override
            public void onErrorResponse(VolleyError error) {
                super.onErrorResponse(error);
                // With no cached list, items keep their previous content and no redraw is posted.
                if (MarketDataCache.ipoList != null) {
                    items.clear();
                    items.addAll(MarketDataCache.ipoList);
                    mHandler.sendEmptyMessage(0);
                }
            }
        },ipoUrl,"");
        // When ads are enabled, the banner is rebuilt on every refresh.
        loadAd();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser) {
            AppJumpUtil.logScreen("Calendar_IPO_Listing");
            AppJumpUtil.showSecBaseIfMatched("listing");
        }
    }


}
