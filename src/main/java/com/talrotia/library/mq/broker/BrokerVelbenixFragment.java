/*
 * Fetches one stock's participant rows as CSV text, splits them by their first field into buyList
 * and sellList, and shows them as slots 0 and 1 of dataList in a BrokerAdapter. sendRequest posts
 * MSG_FOOTER and MSG_CLEAR to mHandler and then calls requestData for the period in
 * BrokerUtils.menuIndex. The response fills the lists through setSectionData, which posts
 * MSG_SCROLL, and _refreshUI handles all three messages. Tag clicks, pull-to-refresh and
 * refreshChildAndScrollTop reload through the inherited performRequest. Static BrokerUtils fields
 * are shared with other screens; a row click writes defaultType, and onDestroyView resets
 * menuIndex to 0.
 */
package com.talrotia.library.mq.broker;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderItemDecoration;
import com.talrotia.library.components.pinnedheader.recyclerview.PinnedHeaderRecyclerView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.broker.BrokerMainFragment;
import app.broker.BrokerUtils;
import app.broker.FlowLabelAdapter;
import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Shows the VELBENIX participant details for one stock as two pinned-header sections, section 0 and
 * section 1, filled from a CSV response. The period is chosen from a tag row that shares
 * BrokerUtils.menuIndex with the other broker screens.
 */
public class BrokerVelbenixFragment extends RefreshContentFragment {
    /**
     * Shows BrokerUtils.participantId, copied into title when MSG_CLEAR is handled.
     */
    private TransTextView titleText;

    /**
     * Message codes posted to mHandler and handled in _refreshUI; they only need to differ from
     * one another within this fragment.
     */
    private final int MSG_CLEAR = 10000;
    private final int MSG_FOOTER = 10001;
    private final int MSG_SCROLL = 10002;

    /**
     * Date field of the last row accepted by the parser, formatted into the footer by MSG_FOOTER;
     * it stays "" until the first response.
     */
    private String updateTime = "";

    private View rootView;
    private LayoutInflater inflater;
    /**
     * Rows whose first CSV field is "0"; the same list object is placed in dataList slot 0, so
     * clearing it also empties that slot.
     */
    private ArrayList buyList = new ArrayList();
    /**
     * Rows whose first CSV field is anything other than "0"; this object sits in dataList slot 1.
     */
    private ArrayList sellList = new ArrayList();
    /**
     * Holds exactly two entries after MSG_CLEAR, buyList then sellList; setSectionData uses
     * set(index), so both slots must already exist.
     */
    private List dataList = new ArrayList();
    private String title;
    private PinnedHeaderRecyclerView brokerRecycler;
    private BrokerAdapter brokerAdapter;

    /**
     * Read by MSG_SCROLL; tag changes and pull-to-refresh clear it, so those reloads do not jump
     * to section 1.
     */
    public boolean pendingScroll = false;

    /**
     * Drawable ids read from the theme in initViews, -1 when the attribute is missing, and passed
     * to BrokerUtils.initIcons.
     */
    private int buyIconRes;
    private int sellIconRes;
    private AdManagerAdView adView;
    private LinearLayout adContainer;
    /**
     * Set in initViews and checked before any banner work, including the pause, resume and destroy
     * calls.
     */
    private boolean adEnabled;

    /**
     * Needs adEnabled from initViews. It stores adContainer, which loadAd needs, and colours the
     * 3-high padding strip with the normal colour when the current menu id is in the shortcut
     * list, otherwise the active one; each colour falls back to white.
     */
    private void initAds(View contentView) {
        if (!adEnabled) {
            return;
        }

        int[] adAttrs = new int[]{
                AttrRes.com_talrotia_nav_ad_line_normal,
                AttrRes.com_talrotia_nav_ad_line_active
        };
        TypedArray adTypedArray = getActivity().obtainStyledAttributes(adAttrs);
        int adColorNormal = adTypedArray.getColor(0, Color.WHITE);
        int adColorActive = adTypedArray.getColor(1, Color.WHITE);
        adTypedArray.recycle();
        View adPadding = contentView.findViewById(ViewIds.padding_view);
        AppGlobals.setViewSize(adPadding, ViewGroup.LayoutParams.MATCH_PARENT, 3);
        adContainer = contentView.findViewById(ViewIds.banner_ad);
        contentView.findViewById(ViewIds.banner_ad_parent).setVisibility(View.VISIBLE);
        if (SettingHelper.shortCutMenuIdList != null && SettingHelper.shortCutMenuIdList.contains(ModuleManager.curMenuId)) {
            adPadding.setBackgroundColor(adColorNormal);
        } else {
            adPadding.setBackgroundColor(adColorActive);
        }
    }

    private void loadAd(String adUnit, String... keywords) {
        // Runs on mHandler's thread. The previous banner is removed and destroyed before a new one
        // is created, so at most one banner lives in the container.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adContainer == null) {
                    return;
                }
                if (adView != null) {
                    adContainer.removeView(adView);
                    adView.destroy();
                }
                adView = AdUtil.createCategoryBanner(AdUtil.financeChannel, "stocks", adUnit, new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        // A failed load empties the container and gives it a 50-high banner layout
                        // with no ad view.
                        adContainer.removeAllViews();
                        AdUtil.applyBannerLayoutWithHeight(adContainer, null, 50);
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        adContainer.removeAllViews();
                        AdUtil.applyBannerLayout(adContainer, adView);
                        adContainer.addView(adView);
                    }
                }, "");
            }
        });
    }

    private TransTextView headerText;
    private FlowLabelAdapter labelAdapter;
    private BrokerStockFlowLayout stockFlowLayout;

    public BrokerVelbenixFragment() {
    }

    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case MSG_CLEAR:
                title = "";

                try {
                    title = BrokerUtils.participantId;

                    if (brokerAdapter != null) {
                        buyList.clear();
                        sellList.clear();

                        // Rebuilds dataList in a fixed order, buyList at 0 and sellList at 1,
                        // which setSectionData and the item click listener rely on.
                        dataList.clear();
                        dataList.add(0, buyList);
                        dataList.add(1, sellList);
                        brokerAdapter.setData(dataList);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }


                // The title is set even when brokerAdapter is null.
                titleText.setText(title);
                break;

            case MSG_FOOTER:
                if (brokerAdapter != null) {
                    // The footer is the second footer label, then the time label, then the
                    // formatted date; if formatDate returns empty, only the two labels are shown.
                    String timeString = BrokerUtils.formatDate(updateTime);
                    brokerAdapter.setFooter(true,
                            AppGlobals.getResString(StringRes2.com_talrotia_broker_list_footer2)
                                    + AppGlobals.getResString(StringRes2.com_talrotia_broker_list_footer_time)
                                    + (!TextUtils.isEmpty(timeString) ? timeString : ""));
                }
                break;

            case MSG_SCROLL:
                try {
                    // Scrolls only when both sections have rows. With 5 rows in buyList, position
                    // 6 is brought to the top with offset 0.
                    if (pendingScroll && brokerRecycler.getLayoutManager() != null &&
                            buyList != null && buyList.size() > 0 && sellList != null && sellList.size() > 0) {
                        LinearLayoutManager layoutManager = (LinearLayoutManager) brokerRecycler.getLayoutManager();
                        layoutManager.scrollToPositionWithOffset(buyList.size() + 1, 0);
                        brokerAdapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
        }
    }


    @Override
    public boolean onBackPressed() {
        if (AppGlobals.currentFragment != null) {
            if (AppGlobals.currentFragment instanceof BrokerMainFragment) {
                BrokerMainFragment main = (BrokerMainFragment) AppGlobals.currentFragment;
                if (main.childFM != null && main.childFM instanceof BrokerVelbenixFragment) {
                    main.returnToMain();
                    return true;
                }
            }
            if (AppGlobals.currentFragment instanceof QuoteMainFragment) {
                QuoteMainFragment main = (QuoteMainFragment) AppGlobals.currentFragment;
                if (main.childFM != null && main.childFM instanceof BrokerVelbenixFragment) {
                    main.backFromBroker();
                    return true;
                }
            }
        }


        return super.onBackPressed();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        // The inflater is saved first because initViews builds the BrokerAdapter with it, and
        // initViews must run before initAds because it sets adEnabled.
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_broker_velbenix_details, null);
        initViews();
        initAds(rootView);
        return createView(rootView);
    }

    private void initViews() {
        // Banners are used only when chart mode is 2 and appsFlyerEnabled is false.
        adEnabled = MarketStatus.getChartMode() == 2 && !AppGlobals.appsFlyerEnabled;
        // The typed-array reads below use these positions: 0 text colour, 1 background colour, 2
        // buy icon, 3 sell icon.
        int[] attrs = new int[]{AttrRes.com_talrotia_txt01, AttrRes.com_talrotia_remark_bg,
                AttrRes.com_talrotia_borker_country_icon_buy,AttrRes.com_talrotia_borker_country_icon_sell};
        TypedArray typedArray = AppGlobals.currentActivity.obtainStyledAttributes(attrs);
        headerText = new TransTextView(AppGlobals.appContext, null);
        headerText.setBackgroundColor(typedArray.getColor(1, Color.WHITE));
        headerText.setTextColor(typedArray.getColor(0, Color.WHITE));
        headerText.setTextSize(14);
        buyIconRes = typedArray.getResourceId(2,-1);
        sellIconRes = typedArray.getResourceId(3, -1);
        typedArray.recycle();

        titleText = (TransTextView) rootView.findViewById(ViewIds.name);
        brokerRecycler = rootView.findViewById(ViewIds.broker_recycler);
        brokerRecycler.setLayoutManager(new LinearLayoutManager(AppGlobals.appContext));

        brokerRecycler.addItemDecoration(new PinnedHeaderItemDecoration());
        swipe = rootView.findViewById(ViewIds.refresh_layout);

        rootView.findViewById(ViewIds.countryLayout).findViewById(ViewIds.lv_region).setVisibility(View.INVISIBLE);
        stockFlowLayout = rootView.findViewById(ViewIds.taglayout);
        stockFlowLayout.setVisibility(View.VISIBLE);
        labelAdapter = new FlowLabelAdapter(
                AppGlobals.currentActivity, BrokerUtils.getPeriodsNoLatest());

        // A negative shared index is raised to 0 so the tag row always starts with a valid
        // selection.
        if (BrokerUtils.menuIndex < 0) {
            BrokerUtils.menuIndex = 0;
        }
        stockFlowLayout.setSelecPos(BrokerUtils.menuIndex);
        stockFlowLayout.setAdapter(labelAdapter);

        stockFlowLayout.setTagClickListener(new BrokerStockFlowLayout.TagClickListener() {
            @Override
            public void onSelectionChanged(int pos,int aa) {
                if (pos == -1)
                    return;

                AppGlobals.logEvent("Click","VELBENIX_ClickRange");

                BrokerUtils.menuIndex = pos;
                pendingScroll = false;

                performRequest();

                MainHelper.delayRequestFullAd("velbenix", "D", new Bundle[0]);
            }
        });

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);

        titleText.setText(title);
        BrokerUtils.initIcons(rootView, buyIconRes, sellIconRes);

        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // isRefreshing makes the next successful response call refreshFinish(0).
                isRefreshing = true;
                pendingScroll = false;
                performRequest();

                MainHelper.delayRequestFullAd("velbenix", "D", new Bundle[0]);
            }
        });

        // The adapter starts with the still-empty dataList and a no-data footer, which MSG_FOOTER
        // later replaces.
        brokerAdapter = new BrokerAdapter(dataList, inflater);
        brokerAdapter.setFooter(true, AppGlobals.getResString(StringRes2.com_talrotia_nodata));
        brokerRecycler.setAdapter(brokerAdapter);


        brokerAdapter.setListener(new BrokerAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int section, int positionOrHeader) {
                try {
                    if (section == 0) {
                        if (buyList != null && buyList.size() > positionOrHeader) {
                            if (buyList.get(positionOrHeader) != null) {
                                BrokerUtils.defaultType = ((Map<String, String>) buyList.get(positionOrHeader)).get("pid");
                            }
                        }
                    } else if (section == 1) {
                        if (sellList != null && sellList.size() > positionOrHeader) {
                            if (sellList.get(positionOrHeader) != null) {
                                BrokerUtils.defaultType = ((Map<String, String>) sellList.get(positionOrHeader)).get("pid");
                            }
                        }
                    }
                } catch (Exception ex) {
                    BrokerUtils.defaultType = "1";
                    ex.printStackTrace();
                }

                if (AppGlobals.currentFragment != null) {
                    // A blank defaultType stops here, so no menu change happens.
                    if (StringUtil.isBlank(BrokerUtils.defaultType)) {
                        return;
                    }
                    AppGlobals.hasNewsSync = true;
                    // In BrokerMainFragment the host switches to menu 0 and refreshes. In
                    // QuoteMainFragment the secondary base is shown again when the current menu id
                    // is 50, then the main menu changes to 50 with child 0.
                    if (AppGlobals.currentFragment instanceof BrokerMainFragment) {
                        AppGlobals.currentFragment.changeMenu(0);
                        AppGlobals.currentFragment.refresh();
                    } else if (AppGlobals.currentFragment instanceof QuoteMainFragment) {

                        if (AppGlobals.getMenuCallback() != null&&ModuleManager.curMenuId == 50) {
                            AppGlobals.getMenuCallback().hideSecBase(false);
                        }
                        ModuleManager.changeMainMenuByChild(
                                50, 0);
                    }
                }
            }
        });


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        BrokerUtils.menuIndex = 0;
        this.showPopupBar(false);
        if (adEnabled && adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (adEnabled && adView != null) {
            adView.pause();
        }
        // Hides the soft keyboard of the keypad's edit text when a keypad exists.
        InputMethodManager imm = (InputMethodManager) AppGlobals.currentActivity.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            if (keyboard != null) {
                imm.hideSoftInputFromWindow(
                        keyboard.getEditText().getWindowToken(), 0);
            }
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        if (adEnabled && adView != null) adView.resume();
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        // The check uses the vertical scroll offset, so a list already at the top returns false
        // and is not refreshed.
        if (brokerRecycler != null && brokerRecycler.computeVerticalScrollOffset() != 0) {
            // Jumps to the top before reloading; returning true tells the caller the tap was
            // handled here.
            brokerRecycler.scrollToPosition(0);
            performRequest();
            return true;
        }
        return false;
    }

    @Override
    public void sendRequest() {


        mHandler.sendEmptyMessage(MSG_FOOTER);
        mHandler.sendEmptyMessage(MSG_CLEAR);
        requestData(BrokerUtils.menuIndex);
    }

    private void requestData(int index) {
        // The URL is built from the period index and the shared BrokerUtils.stockCode.
        String str = BrokerUtils.getVelbenixDetailsUrl(index, BrokerUtils.stockCode);

        RequestCommand.send4StringData(new Response.Listener<String>() {
            @Override
            public void onResponse(String str) {
                try {
                    // Clearing first makes a reload replace the rows rather than append to them;
                    // because these lists are dataList's slots, the shown data empties too.
                    buyList.clear();
                    sellList.clear();
                    // An empty body still reaches split, which gives one empty line. splitCsv then
                    // yields fewer than 9 fields, so that line is skipped.
                    if (TextUtils.isEmpty(str)) {
                        setSectionData(buyList, 0);
                        setSectionData(sellList, 1);
                    }
                    String[] list = str.split("\\n");

                    // at most 20 rows are taken
                    int i = 0;
                    for (String data : list) {
                        if (i > 19)
                            break;
                        String[] details = StringUtil.splitCsv(data);

                        // A line with fewer than 9 fields is skipped.
                        if (details.length < 9)
                            continue;
                        // "pid" from field 2 is the value the row click copies into
                        // BrokerUtils.defaultType; "code" is always empty.
                        Map<String, String> item = new HashMap<String, String>();
                        item.put("code", "");
                        item.put("part", details[0]);
                        item.put("date", details[1]);
                        item.put("pid", details[2]);
                        item.put("nDayChg", details[3]);
                        item.put("nDayPctChg", details[4]);
                        item.put("iSCPct", details[5]);
                        item.put("nDayISCPct", details[6]);
                        item.put("participantNameEng", details[7]);
                        item.put("participantNameChi", details[8]);

                        // Overwritten on each accepted row, so the footer shows the date of the
                        // last accepted row.
                        updateTime = details[1];
                        // The comparison ignores case. "0" goes to section 0; any other value,
                        // including blank, goes to section 1.
                        if (details[0].equalsIgnoreCase("0"))
                            buyList.add(item);
                        else sellList.add(item);


                        i++;
                    }
                    setSectionData(buyList, 0);
                    setSectionData(sellList, 1);
                    // Only pull-to-refresh sets isRefreshing, so other reloads skip refreshFinish
                    // on success.
                    if (isRefreshing) {
                        isRefreshing = false;
                        swipe.refreshFinish(0);
                    }
                    setLoadingVisibility(false);
                } catch (Exception e) {
                    e.printStackTrace();
                    swipe.refreshFinish(1);
                    setLoadingVisibility(false);
                }
                // The footer is refreshed after a parse failure as well as after success.
                mHandler.sendEmptyMessage(MSG_FOOTER);
            }
        }, new AppGlobals.RefreshErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // On a network error the lists keep their old rows, and the pull-to-refresh
                // indicator ends with code 1.
                setLoadingVisibility(false);
                swipe.refreshFinish(1);
            }
        }, str, "");
    }


    /**
     * Replaces one slot, hands the whole dataList to the adapter and queues MSG_SCROLL; each
     * response calls it twice, so MSG_SCROLL is queued twice.
     */
    private void setSectionData(ArrayList data, int sectionIndex) {
        dataList.set(sectionIndex, data);
        brokerAdapter.setData(dataList);
        mHandler.sendEmptyMessage(MSG_SCROLL);
    }


    @Override
    public void setUserVisibleHint(boolean visible) {
        super.setUserVisibleHint(visible);
        if (visible) {
            AppGlobals.logScreen("BrokerVELBENIX");

            if (adEnabled) {
                loadAd("velbenix");
            }
            MainHelper.delayRequestFullAd("velbenix", "D", new Bundle[0]);
        }
    }

    /**
     * Passing true builds the keypad dialog once and reuses it later, refreshing its lock state,
     * then shows it at the bottom of the fragment's view. Passing false dismisses it if it exists.
     * Any exception is printed and ignored.
     */
    private void showPopupBar(boolean isShown) {
        try {
            if (isShown) {
                if (keyboard == null) {
                    keyboard = new SearchKeypadDialog.Builder()
                            .setCallback(new SearchKeypadDialog.SearchCallback() {
                        @Override
                        public void onCodeSelected(String code) {
                            // A blank code leaves the previous BrokerUtils.defaultCode in place.
                            if ( ! StringUtil.isBlank(code)) {
                                BrokerUtils.defaultCode = code;
                            }
                            if (isContainCode(code108)) {
                                performRequest();
                            }
                        }

                        @Override
                        public void onDismiss() {
                            showPopupBar(false);
                        }
                    }).setVelbenixMode(true)
                            .setDefaultPageEnabled(false)
                            .setAdEnabled(false)
                            .setTabsVisible(false)
                            .build();

                    keyboard.setHintText(AppGlobals.getResString(StringRes2.com_talrotia_keyboard_borker_trans_hint));
                } else {
                    keyboard.refreshKeypadLock();
                }
                keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);

            } else {
                if (keyboard != null) {
                    keyboard.dismiss();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
