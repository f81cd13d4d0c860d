/*
 * Builds the quote screen from the revamp layout and embeds a single QuoteContainerFragment,
 * handing it the title bar's code, name and price views so the child fills them in directly. State
 * moves between the two both ways: the child reports scroll expansion through its price listener,
 * and LiveDataBus delivers top-panel and ad-request events. Both paths end in updatePanelState and
 * togglePanel, which slide nominalLayout and consLayout using the y offset captured after layout.
 * Refresh vectors, handler messages and price-alert results come in through _refresh and
 * _refreshUI and are passed on to the child, while showNextTip picks guide tips in a fixed
 * priority. onCreate must run before onCreateView, because the quote code it reads from the
 * arguments is the one given to the child.
 */
package com.talrotia.library.market.quote;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import app.guide.GuideManager;
import app.marketdata.MarketDataCache;
import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.ShadowHelper;
import com.talrotia.library.components.ShadowProperty;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.pricealert.PriceAlertHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;
import com.google.android.material.bottomsheet.BottomSheetBehavior;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * Quote screen container for the revamp layout: hosts {@link QuoteContainerFragment} in the main
 * content area and manages the title bar, the "more" dropdown, guide tips and the live video ad.
 */
public class QuoteMainFragment3 extends BaseFragment {

    /* ConstraintLayout wrapping other elements in the title panel */
    private ConstraintLayout consLayout;
    /* Vertical position of consLayout after layout */
    private float consLayoutY = 0.0F;
    /**
     * Row holding the price and change views; animateViewTranslation slides it when the panel
     * toggles.
     */
    private LinearLayout nominalLayout;
    /* Top panel mode from the panel change event */
    public int topPanelMode = 0;
    /**
     * animateViewTranslation sets these two flags as a pair: its expand branch sets panelHidden
     * true and quickQuoteHidden false, and its collapse branch does the reverse. updatePanelState
     * reads them so the same animation is not started twice in a row.
     */
    private boolean panelHidden = true;
    private boolean quickQuoteHidden = false;
    /**
     * Last visibility flag from the top panel event; updatePanelState reads it together with
     * topPanelMode.
     */
    public boolean topPanelVisible = true;

    /* Live video ad */
    private LinearLayout liveVideoLayout;
    /* Whether live video ad is enabled */
    private boolean liveVideoEnabled = false;
    /**
     * Current live video banner; destroyed before a replacement is created and again in
     * onDestroyView.
     */
    private AdManagerAdView adView7;
    /**
     * Targeting bundle for the live video banner, created once and cleared on each later ad check
     * response.
     */
    private Bundle adBundle;

    /**
     * Container of the floating search icon; onCreateView sets its bottom margin.
     */
    private RelativeLayout quickQuoteLayout;
    private ImageView quickQuoteIcon;
    /** Title bar */
    private RelativeLayout titleLayout;
    private LinearLayout titleCodeLayout;
    /**
     * Title bar text views. The child fragment gets these references and writes quote data into
     * them.
     */
    private TextView aTypeView, codeView, nameView;
    private TransTextView nominalView, changeView, changePreView;
    /**
     * Public because the child receives it as queueSettingIcon.
     */
    public ImageView highlightIcon;
    private CustomSpinner moreSpinner;

    private View rootView;
    /**
     * Current child container. It is null before onCreateView and after onDestroyView, so every
     * caller here checks it first.
     */
    public QuoteContainerFragment quoteFragment;
    /**
     * Read from the arguments in onCreate and replaced by onCodeSelected. Both the child's
     * arguments and the ad requests are keyed on it.
     */
    public String quoteCode;
    private int marketType;
    /**
     * Filled by loadDropdownItems. The item positions are the indexes that the spinner's
     * onItemClick switch handles.
     */
    private List dropdownItems = new ArrayList();

    /**
     * Drawable ids read from theme attributes; -1 when the theme does not define the attribute.
     */
    private int dashboardIconRes;
    private int watchlistIconRes;
    private int dualIconRes;
    private int chartIconRes;

    /**
     * One listener shared by all title text views and the search icon, so a tap on any of them
     * opens the search popup.
     */
    private View.OnClickListener clickListener =
            view -> onHeaderSearchClick(view);

    /**
     * Codes whose alert request was deferred because they were not the current quote. Every full
     * or single-code request empties it.
     */
    public Set pendingCodes = new HashSet<>();

    /**
     * Converts dp to pixels with the display metrics of the fragment's context, or of
     * AppJumpUtil.appContext when the fragment is detached. With neither context the value comes
     * back unchanged. For example, 28dp at density 3 gives 84px.
     */
    private float dpToPx(float dp) {
        Context context = getContext() != null ? getContext() : AppJumpUtil.appContext;
        if (context == null) {
            return dp;
        }
        return TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP,
                dp,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Enables the live video ad only when LoginState.getChartMode() is 2 and appsFlyerEnabled is
     * false. When disabled, liveVideoLayout is never looked up and stays null, which is why the ad
     * callbacks null-check it.
     */
    private void initLiveVideoAd() {
        QuoteMainFragment3 quoteMainFragment = this;
        if(LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled){
            quoteMainFragment.liveVideoEnabled = true;
        }else{
            quoteMainFragment.liveVideoEnabled = false;
        }
        if (!quoteMainFragment.liveVideoEnabled) return;
        quoteMainFragment.liveVideoLayout = (LinearLayout) rootView.findViewById(ViewIds.liveVideoAdll);
    }

    private void initChildFragment() {
        // A previous child is removed before a new QuoteContainerFragment is created, so at most one
        // child sits in the content area.
        if (childFM != null) {
            getChildFragmentManager().beginTransaction().remove(childFM).commitAllowingStateLoss();
            quoteFragment = null;
        }

        // Creates the new child. Each view reference below belongs to this fragment's title bar,
        // so setupViews must have run first or the child gets nulls.
        quoteFragment = new QuoteContainerFragment();
        quoteFragment.marketTagText = aTypeView;
        quoteFragment.codeText = codeView;
        quoteFragment.nameText = nameView;
        quoteFragment.priceText = nominalView;
        quoteFragment.changeText = changeView;
        quoteFragment.changePercentText = changePreView;
        quoteFragment.queueSettingIcon  = highlightIcon;
        quoteFragment.tabActionIcon  = refresh;
        // The child calls back with its expanded state, and onChildScrollChanged turns that into
        // panel animations.
        quoteFragment.setPriceListener(expanded -> onChildScrollChanged(expanded));

        // The bundle from getArguments is passed on to the child, or a fresh one is made when this
        // fragment has none.
        Bundle args = getArguments();
        if (args == null) {
            args = new Bundle();
        }
        // Either branch writes the current quoteCode, so the child always starts on the code held
        // here, even when the key was already present.
        if (!args.containsKey("key_quote_code")) {
            args.putString("key_quote_code", quoteCode);
        } else {
            args.putString("key_quote_code", quoteCode);
        }
        quoteFragment.setArguments(args);

        // childFM is what _refresh, _refreshUI, refresh and setUserVisibleHint forward to.
        // commitAllowingStateLoss lets the replace go through even after state has been saved.
        childFM = quoteFragment;
        getChildFragmentManager()
                .beginTransaction()
                .replace(ViewIds.base_main_content, childFM)
                .commitAllowingStateLoss();
    }

    /**
     * An expanded child sends the panel back through the full mode rules in updatePanelState. A
     * collapsed child only re-expands the title when the quick quote row was hidden before.
     */
    private void onChildScrollChanged(boolean expanded) {
        if (expanded) {
            updatePanelState();
        } else {
            if (quickQuoteHidden) {
                togglePanel(true);
            }
        }
    }

    /**
     * Closes the host activity; it relies on the fragment still being attached.
     */
    private void onBackClick(View v) {
        getActivity().finish();
    }

    private void onRefreshClick(View v) {
        refresh();
    }

    private void setupViews() {
        initViews();
    }

    /**
     * loadDropdownItems runs before the spinner adapter is created at the end, so the adapter
     * receives a filled list.
     */
    private void initViews() {
        titleLayout = (RelativeLayout) rootView.findViewById(ViewIds.title_layout);
        loadDropdownItems();
        titleCodeLayout = (LinearLayout) rootView.findViewById(ViewIds.title_code_layout);
        consLayout = (ConstraintLayout) rootView.findViewById(ViewIds.cons_layout);

        // getY is only valid after a layout pass, so the capture is posted. Until it runs
        // consLayoutY stays 0, which togglePanel treats as not yet measured.
        consLayout.post(new Runnable() {
            @Override
            public void run() {
                consLayoutY = consLayout.getY();
            }
        });

        nominalLayout = (LinearLayout) rootView.findViewById(ViewIds.nominal_layout);
        aTypeView = (TextView) rootView.findViewById(ViewIds.a_type);
        codeView = (TextView) rootView.findViewById(ViewIds.code);
        nameView = (TextView) rootView.findViewById(ViewIds.name);
        nominalView = (TransTextView) rootView.findViewById(ViewIds.nominal);
        changeView = (TransTextView) rootView.findViewById(ViewIds.change);
        changePreView = (TransTextView) rootView.findViewById(ViewIds.changepre);

        // The title group gets a fixed height of 28 and scaled text sizes through AppJumpUtil. The
        // three price fields use TextView.setTextSize, which takes sp and applies no extra
        // scaling.
        AppJumpUtil.setViewSize(consLayout, ViewGroup.LayoutParams.WRAP_CONTENT, 28);
        AppJumpUtil.setScaledTextSize(aTypeView, 16);
        AppJumpUtil.setScaledTextSize(codeView, 16);
        AppJumpUtil.setScaledTextSize(nameView, 16);
       nominalView.setTextSize(14);
        changeView.setTextSize(14);
        changePreView.setTextSize(14);

        rootView.findViewById(ViewIds.back).setOnClickListener(view -> onBackClick(view));
        highlightIcon = (ImageView) rootView.findViewById(ViewIds.highlight);
        refresh = (ImageView) rootView.findViewById(ViewIds.refresh);
        search = (ImageView) rootView.findViewById(ViewIds.search);

        // Every quote field and the search icon share clickListener, so each one opens the search
        // keypad.
        aTypeView.setOnClickListener(clickListener);
        codeView.setOnClickListener(clickListener);
        nameView.setOnClickListener(clickListener);
        search.setOnClickListener(clickListener);
        nominalView.setOnClickListener(clickListener);
        changeView.setOnClickListener(clickListener);
        changePreView.setOnClickListener(clickListener);

        moreSpinner = (CustomSpinner) rootView.findViewById(ViewIds.more_spinner);
        // The refresh icon is hidden when appsFlyerEnabled is set.
        refresh.setVisibility(AppJumpUtil.appsFlyerEnabled ? View.GONE : View.VISIBLE);
        refresh.setOnClickListener(view -> onRefreshClick(view));

        // The popup width is set to AppJumpUtil.screenValue, and only the icon is shown, not a
        // text label.
        moreSpinner.setPopupWidth(AppJumpUtil.screenValue);
        moreSpinner.setIconVisibility(true);
        moreSpinner.setSpinnerIcon(DrawableRes.com_talrotia_icon_quote_more);
        moreSpinner.setTextViewVisibility(false);
        moreSpinner.setAdapter(new AhSpinnerAdapter(dropdownItems));
        // The dual item is added only under the same condition that case 2 checks. With four
        // items, index 2 is dual and index 3 is chart. With three items, index 2 is the chart
        // item, which the else branch opens, and index 3 never occurs.
        moreSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {
            @Override
            public void onItemClick(int index) {
                switch (index) {
                    case 0:  // Dashboard
                        AppJumpUtil.logEvent("Quote", "NewQuote_Quote_Dashboard");
                        RevampUtils.startMainActivity(20);
                        break;
                    case 1:  // Watchlist
                        AppJumpUtil.logEvent("Quote", "NewQuote_Quote_Portfolio");
                        RevampUtils.startMainActivity(30);
                        break;
                    case 2:  // Dual quote when available, otherwise full chart
                        if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
                            AppJumpUtil.logEvent("Quote", "NewQuote_Quote_DualQuote");
                            RevampUtils.startCommonActivity(6);
                        } else {
                            AppJumpUtil.logEvent("Quote", "NewQuote_Quote_FullChart");
                            AppJumpUtil.openChart(AppJumpUtil.currentActivity, quoteCode, null);
                        }
                        break;
                    case 3:  // Full Chart
                        AppJumpUtil.logEvent("Quote", "NewQuote_Quote_FullChart");
                        AppJumpUtil.openChart(AppJumpUtil.currentActivity, quoteCode, null);
                        break;
                }
            }
        });
    }

    private void loadDropdownItems() {
        // The four theme attributes are read from the current activity and recycled right away.
        // The order of the array sets the indexes 0 to 3 used below.
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_title_more_dash_icon,
                AttrRes.com_talrotia_title_more_watchlist_icon,
                AttrRes.com_talrotia_title_more_dual_icon,
                AttrRes.com_talrotia_title_more_chart_icon,
        });
        dashboardIconRes = ta.getResourceId(0, -1);
        watchlistIconRes = ta.getResourceId(1, -1);
        dualIconRes      = ta.getResourceId(2, -1);
        chartIconRes     = ta.getResourceId(3, -1);
        ta.recycle();

        // Cleared first so that calling this again does not duplicate entries.
        dropdownItems.clear();
        dropdownItems.add(new CodeName(dashboardIconRes, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dropdown_dashboard)));
        dropdownItems.add(new CodeName(watchlistIconRes, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dropdown_watchlist)));
        // The dual item exists only when appsFlyerEnabled and LoginState.isStatusThree() both
        // hold, so the list has three or four entries.
        if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
            dropdownItems.add(new CodeName(dualIconRes, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dropdown_dual)));
        }
        dropdownItems.add(new CodeName(chartIconRes, AppJumpUtil.getResString(StringRes2.com_talrotia_quote_dropdown_chart)));
    }

    /**
     * Search icon and quote fields in the header title bar — opens the search/keypad popup.
     */
    private void onHeaderSearchClick(View view) {
        // Logs both a plain event name and one prefixed with RevampUtils.versionTag, then opens
        // the keypad.
        AppJumpUtil.logEvent("Click", "HeaderSearchIcon");
        AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_HeaderSearchIcon");
        showPopupBar(true);
    }

    /**
     * Runs 500 ms after a code change so guide tips are chosen again for the new quote.
     */
    private void onDelayedRefresh() {
        showNextTip();
    }

    /**
     * Floating quick quote icon in the main layout — same search popup.
     */
    private void onFloatingSearchClick(View view) {
        AppJumpUtil.logEvent("Click", "FloatingSearchIcon");
        AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_FloatingSearchIcon");
        showPopupBar(true);
    }

    /**
     * Observer for the top panel change event: when the panel mode or visibility changes,
     * updates the title panel state.
     */
    private void onTopPanelChange(IntBoolPair change) {
        // The bus key is shared, so only the instance whose activity is
        // AppJumpUtil.currentActivity reacts.
        if (getActivity() == null || getActivity() != AppJumpUtil.currentActivity) return;
        if (change == null) return;

        int value = change.value;
        boolean flag = change.flag;

        // A mode change stores both values and updates the panel. With the same mode, only a
        // visibility change triggers an update, and an identical event does nothing.
        if (topPanelMode != value) {
            topPanelMode = value;
            topPanelVisible = flag;
            updatePanelState();
        } else if (topPanelVisible != flag) {
            topPanelVisible = flag;
            updatePanelState();
        }
    }

    /**
     * Observer for the quote ad request event: requests the banner ad via
     * {@link #loadBannerAdByParams}, then loads the live video ad.
     *
     * <p>The ad parameter string uses comma-separated key|value pairs
     * (e.g. "isWarrant|Y,stock_name|A,issuer|B").
     */
    private void onQuoteAdRequest(QuoteAdRequest request) {
        // Only handles a request for the current code and only when bannerAdParent exists.
        // Requests for other codes still fall through to the live video load below.
        if (request != null && quoteCode.equals(request.code) && bannerAdParent != null) {
            String code = request.code;
            int marketType = 0;
            // The code prefix gives 1 for SH, 2 for SZ, 3 for US and 0 otherwise; this number is
            // used only for the industry lookup.
            if (code.startsWith("SH")) marketType = 1;
            else if (code.startsWith("SZ")) marketType = 2;
            else if (code.startsWith("US")) marketType = 3;

            boolean isWarrant = request.codeType == 1;
            boolean isCBBC = request.codeType == 2;
            boolean isETF = MarketDataCache.isFavourite(code);

            // Exactly one leading pair is written: warrant, then CBBC, then the isETF flag from
            // MarketDataCache.isFavourite, and otherwise stock_industry. The industry name is
            // looked up by type 0 first and by type 2 when that is empty. An unknown industry
            // gives "stock_industry|" with an empty value.
            String adParam = "";
            if (isWarrant) {
                adParam += "isWarrant|Y";
            } else if (isCBBC) {
                adParam += "isCBBC|Y";
            } else if (isETF) {
                adParam += "isETF|Y";
            } else {
                String name = null;
                if (request.industryCode != null) {
                    name = MarketDataCache.getValueByType(marketType, request.industryCode, 0);
                    if (TextUtils.isEmpty(name)) {
                        name = MarketDataCache.getValueByType(marketType, request.industryCode, 2);
                    }
                }
                adParam += "stock_industry|" + (TextUtils.isEmpty(name) ? "" : name);
            }
            adParam += ",stock_name|" + (request.stockName == null ? "" : request.stockName);
            adParam += ",issuer|" + (request.issuer != null ? request.issuer : "");
            loadBannerAdByParams(AdUtil.financeChannel, quoteCode, "Quote", adParam);
        }

        // Always attempted; loadLiveVideoAd returns at once if live video or ads are off.
        loadLiveVideoAd();
    }

    private void showSpinnerTip() {
        // The anchor is the spinner's right edge, two-thirds of the way down. With the spinner at
        // (900,100), width 120 and height 90, the tip goes to (1020,160); integer division gives
        // 90/3*2 = 60.
        int[] loc = new int[2];
        moreSpinner.getLocationOnScreen(loc);
        loc[0] += moreSpinner.getWidth();
        loc[1] += moreSpinner.getHeight() / 3 * 2;
        // The guide id follows appsFlyerEnabled, the same choice that isSpinnerTipEnabled makes.
        GuideManager.showGuideForIds(AppJumpUtil.appsFlyerEnabled ? 56 : 55, loc);
    }

    private void showTitleTip() {
        int[] loc = new int[2];
        titleCodeLayout.getLocationOnScreen(loc);
        // The anchor is the left edge of the code group, two-thirds of the way down its height.
        loc[1] += titleCodeLayout.getHeight() / 3 * 2;
        GuideManager.showGuideForIds(54, loc);
    }

    private void saveConsLayoutY() {
        consLayoutY = consLayout.getY();
    }

    /**
     * Returns whether the spinner guide for the current appsFlyerEnabled state is still unseen.
     */
    private boolean isSpinnerTipEnabled() {
        return AppJumpUtil.appsFlyerEnabled ? GuideManager.isGuideUnseen(56) : GuideManager.isGuideUnseen(55);
    }

    private void loadLiveVideoAd() {
        // Both the per-fragment flag and the global AdUtil.adsEnabled must be on.
        if (!liveVideoEnabled || !AdUtil.adsEnabled) return;

        ShadowHelper.applyShadow(
                new ShadowProperty()
                        .setShadowColor(0x88000000).setShadowDy(5).setShadowRadius(10),
                liveVideoLayout,
                0x88000000);

        // A check request runs first. If its JSON fails to parse, the method returns and the
        // layout stays as it was.
        RequestCommand.send4StringCommon(new Response.Listener<String>() {
            @Override
            public void onResponse(String json) {
                JSONObject topObj = null;
                try {
                    topObj = new JSONObject(json);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (topObj == null) return;

                String entryPointsStatus = topObj.optString("entry_points_status");
                // Any status other than exactly "ON", including a missing one, hides the layout.
                // INVISIBLE keeps the space it takes.
                if (StringUtil.isBlank(entryPointsStatus) || !entryPointsStatus.equals("ON")) {
                    if (liveVideoLayout == null) return;
                    liveVideoLayout.setVisibility(View.INVISIBLE);
                    return;
                }

                // build bundle
                if (adBundle == null) {
                    adBundle = new Bundle();
                } else {
                    adBundle.clear();
                }
                // Targeting uses the child's fields. The warrant and CBBC flags come from
                // quoteFragment.marketType values 1 and 2, while the local prefix-based marketType
                // feeds only the industry lookup. When the child or its code is missing, the
                // bundle stays empty.
                if (quoteFragment != null && !TextUtils.isEmpty(quoteFragment.quoteCode)) {
                    int marketType = 0;
                    if (quoteFragment.quoteCode.startsWith("SH")) {
                        marketType = 1;
                    } else if (quoteFragment.quoteCode.startsWith("SZ")) {
                        marketType = 2;
                    } else if (quoteFragment.quoteCode.startsWith("US")) {
                        marketType = 3;
                    }

                    if (quoteFragment.marketType == 1) {
                        adBundle.putString("isWarrant", "Y");
                    } else if (quoteFragment.marketType == 2) {
                        adBundle.putString("isCBBC", "Y");
                    } else if (MarketDataCache.isFavourite(quoteFragment.quoteCode)) {
                        adBundle.putString("isETF", "Y");
                    } else {
                        String name = null;
                        if (quoteFragment.industryCode != null) {
                            name = MarketDataCache.getValueByType(marketType, quoteFragment.industryCode, 0);
                            if (TextUtils.isEmpty(name)) {
                                name = MarketDataCache.getValueByType(marketType, quoteFragment.industryCode, 2);
                            }
                        }
                        adBundle.putString("stock_industry", TextUtils.isEmpty(name) ? "" : name);
                    }

                    adBundle.putString("stock_name", quoteFragment.stockName != null ? quoteFragment.stockName : "");
                    adBundle.putString("issuer", quoteFragment.marketCategory != null ? quoteFragment.marketCategory : "");
                }

                // The previous banner is destroyed before a new one is built, so only one live
                // video view is active.
                if (adView7 != null) {
                    adView7.destroy();
                }
                adView7 = AdUtil.createQuoteLiveVideoBanner(AdUtil.financeChannel,"", "Quote", new AdListener() {
                    @Override
                    public void onAdFailedToLoad(LoadAdError error) {
                        super.onAdFailedToLoad(error);

                        // On failure the layout is resized with no ad view, then emptied and made
                        // invisible.
                        AdUtil.applyBannerLayoutWithHeight(liveVideoLayout,null, 40);

                        if (liveVideoLayout != null) {
                            liveVideoLayout.removeAllViews();
                            liveVideoLayout.setVisibility(View.INVISIBLE);
                        }
                    }

                    @Override
                    public void onAdLoaded() {
                        super.onAdLoaded();
                        // The flags are checked again because an app event may have turned ads off
                        // while the banner was loading.
                        if (!liveVideoEnabled || !AdUtil.adsEnabled) return;
                        if (liveVideoLayout == null) return;
                        liveVideoLayout.setVisibility(View.VISIBLE);
                        AdUtil.applyBannerLayoutWithHeight(liveVideoLayout, adView7, 40);
                        liveVideoLayout.removeAllViews();
                        if (adView7 != null) {
                            liveVideoLayout.addView(adView7);
                        }
                    }
                }, new AppEventListener() {
                    @Override
                    public void onAppEvent(String key, String value) {
                        // A close event sets the global AdUtil.adsEnabled to false, so every later
                        // loadLiveVideoAd call returns early, and then hides the layout.
                        if ("close_live_video_entry_point".equals(key) && "Y".equals(value)) {
                            if (liveVideoLayout == null) return;
                            AdUtil.adsEnabled = false;
                            if (liveVideoLayout == null) return;
                            liveVideoLayout.setVisibility(View.INVISIBLE);
                        }
                    }
                }, adBundle);
            }
        }, null, AuxiliaryUtil.getString(StringRes2.com_talrotia_check_video_ad), "");
    }

    /**
     * Only for codes that MarketDataCache.isFavourite reports, and only while guide 65 is unseen;
     * the child shows the tab guide itself.
     */
    private void showPrimaryTip() {
        if (MarketDataCache.isFavourite(quoteCode) && GuideManager.isGuideUnseen(65)) {
            if (quoteFragment != null) quoteFragment.showTabGuideIfNeeded();
        }
    }

    /**
     * Same gate with guide 66; the child shows the ETF compare guide.
     */
    private void showSecondaryTip() {
        if (MarketDataCache.isFavourite(quoteCode) && GuideManager.isGuideUnseen(66)) {
            quoteFragment.showEtfCompareGuideIfNeeded();
        }
    }

    /**
     * Posted to the spinner so its screen location and size are measured before the anchor is
     * computed.
     */
    private void showSpinnerTipDelayed() {
        if (!isSpinnerTipEnabled() || moreSpinner == null) return;
        moreSpinner.post(() -> showSpinnerTip());
    }

    /**
     * The expand branch moves the view down 28dp over 300 ms and marks panelHidden. The collapse
     * branch makes the view visible, places it 65 pixels lower (raw pixels, not dp) and slides it
     * back to 0. The end listeners only call super.
     */
    private void animateViewTranslation(View view, boolean expand) {
        if (view == null) return;
        if (expand) {
            int duration = 300;
            panelHidden = true;
            quickQuoteHidden = false;
            view.animate()
                    .translationY(dpToPx(28))
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        } else {
            int duration = 300;
            quickQuoteHidden = true;
            panelHidden = false;
            view.setVisibility(View.VISIBLE);
            view.setTranslationY(65);
            view.animate()
                    .translationY(0)
                    .setDuration(duration)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        }
    }

    /**
     * Posted to the title group so its location and height are measured first.
     */
    private void showTitleTipDelayed() {
        if (titleCodeLayout == null) {
            return;
        }
        titleCodeLayout.post(() -> showTitleTip());
    }

    /**
     * The expand branch moves the view to the captured consLayoutY minus 1dp; with consLayoutY 84
     * at density 3 the target is 81px. The collapse branch moves it to 1dp on a hardware layer.
     * Both take 300 ms.
     */
    private void animateConsLayout(View view, boolean expand) {
        if (view == null) return;
        if (expand) {
            view.animate()
                    .translationY(consLayoutY - dpToPx(1))
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        } else {
            view.animate()
                    .translationY(dpToPx(1))
                    .withLayer()
                    .setDuration(300)
                    .setListener(new AnimatorListenerAdapter(){
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                        }
                    })
                    .start();
        }
    }

    /**
     * Expanding needs a measured consLayoutY. If it is still 0 or less, a capture is posted and
     * nothing animates, so a later event has to call again. Collapsing is skipped while the price
     * text is blank, so an empty price row is never slid into view.
     */
    private void togglePanel(boolean expand) {
        if (expand) {
            if (consLayoutY <= 0) {
                if (consLayout != null) {
                    consLayout.post(() -> saveConsLayoutY());
                }
                return;
            }
        } else {
            if (nominalView == null || StringUtil.isBlank(nominalView.getText().trim())) {
                return;
            }
        }

        animateViewTranslation(nominalLayout, expand);
        animateConsLayout(consLayout, expand);
    }

    /** Requests the full price-alert list when a device token is available. */
    public void requestRefreshPopup() {
        // Needs a push device token. Pending codes are dropped because the full list covers them,
        // and the reply comes back to _refreshUI as what 205.
        if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
            return;
        }
        pendingCodes.clear();
        PriceAlertHelper.requestAlertList(uiHandler, 205);
    }

    /**
     * Determine and display the next pending guide tip while the bottom sheet is collapsed
     * and no popup is showing.
     */
    public void showNextTip() {
        // Tips wait until the child exists, no guide is showing, its bottom sheet is collapsed,
        // the activity is not a swipe-back one and the keypad is closed. At most one tip per call
        // is chosen, in this order: 54, spinner, 65, 66, 50. Exceptions are printed and swallowed.
        try {
            if (quoteFragment == null || quoteFragment.guideShowing) return;
            if (quoteFragment.bottomSheetBehavior == null || quoteFragment.bottomSheetBehavior.getState() != BottomSheetBehavior.STATE_COLLAPSED) return;
            if (RevampUtils.isSwipeBackActivity()) return;
            if (keyboard != null && keyboard.isShowing()) return;
            if (GuideManager.isGuideUnseen(54)) {
                showTitleTipDelayed();
            } else if (isSpinnerTipEnabled()) {
                showSpinnerTipDelayed();
            } else if (MarketDataCache.isFavourite(quoteCode) && GuideManager.isGuideUnseen(65)) {
                showPrimaryTip();
            } else if (MarketDataCache.isFavourite(quoteCode) && GuideManager.isGuideUnseen(66)) {
                showSecondaryTip();
            } else if (GuideManager.isGuideUnseen(50)) {
                // For guide 50 there is no tip here; the AI helper of whichever known child type
                // is shown gets its position adjusted.
                if (quoteFragment != null && quoteFragment.child != null) {
                    RefreshContentFragment child = quoteFragment.child;
                    AiDrStockHelper aiDrStockHelper = null;
                    if (child instanceof QuoteFragment) {
                        aiDrStockHelper = ((QuoteFragment) child).aiStockHelper;
                    } else if (child instanceof StockQuoteFragment) {
                        aiDrStockHelper = ((StockQuoteFragment) child).aiStockHelper;
                    } else if (child instanceof QuoteDetailFragment2) {
                        aiDrStockHelper = ((QuoteDetailFragment2) child).aiController;
                    }
                    if (aiDrStockHelper != null) aiDrStockHelper.adjustPosition();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Determine whether index bars should be visible for the given guide and store the result
     * on the child fragment. Returns {@code true} when no guide restricts it.
     */
    public boolean updateRefreshFlag(int guideId) {
        // Returns true when there is no child, no activity or the fragment is not added. Only
        // guide 50 with a collapsed sheet can give false: bars show when the child's AI helper is
        // missing or reports a stable position.
        try {
            if (quoteFragment == null || getActivity() == null || !isAdded()) return true;
            boolean indexBarVisible = true;
            if (guideId == 50) {
                if (quoteFragment.bottomSheetBehavior != null && quoteFragment.bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_COLLAPSED) {
                    RefreshContentFragment child = quoteFragment.child;
                    if (child instanceof QuoteFragment) {
                        QuoteFragment c = (QuoteFragment) child;
                        indexBarVisible = c == null || c.aiStockHelper == null || c.aiStockHelper.isPositionStable();
                    } else if (child instanceof QuoteDetailFragment2) {
                        QuoteDetailFragment2 c = (QuoteDetailFragment2) child;
                        indexBarVisible = c == null || c.aiController == null || c.aiController.isPositionStable();
                    } else if (child instanceof StockQuoteFragment) {
                        StockQuoteFragment c = (StockQuoteFragment) child;
                        indexBarVisible = c == null || c.aiStockHelper == null || c.aiStockHelper.isPositionStable();
                    }
                }
            }
            // The result is also stored on the child so it can read it later.
            quoteFragment.indexBarVisible = indexBarVisible;
            return indexBarVisible;
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }
    }

    /** Synchronise panel expand state and dispatch to {@link #togglePanel}. */
    public void updatePanelState() {
        // Needs both animated views. Mode 0 follows topPanelVisible, mode 1 depends on
        // appsFlyerEnabled, mode 2 always collapses and mode 3 always expands; other modes do
        // nothing. Each branch checks its flag first. For example, mode 0 with visible true and
        // panelHidden false calls togglePanel(true), which sets panelHidden true, so the same
        // event does not animate again.
        if (nominalLayout == null || consLayout == null) return;

        switch (topPanelMode) {
            case 0:
                if (topPanelVisible && !panelHidden) {
                    togglePanel(topPanelVisible);
                }else if(!topPanelVisible && !quickQuoteHidden){
                    togglePanel(topPanelVisible);
                }
                break;
            case 1:
                if (AppJumpUtil.appsFlyerEnabled) {
                    if (!panelHidden) {
                        togglePanel(true);
                    }
                } else {
                    if (!quickQuoteHidden) {
                        togglePanel(false);
                    }
                }
                break;
            case 2:
                if (!quickQuoteHidden) {
                    togglePanel(false);
                }
                break;
            case 3:
                if (!panelHidden) {
                    togglePanel(true);
                }
                break;
        }
    }

    @Override
    public void _refresh(List vector) {
        // Only non-empty vectors go to the child, but the open-trade popup is refreshed whenever
        // AppJumpUtil.isFlagO() is false.
        if (vector.size() != 0 && childFM != null) {
            childFM._refresh(vector);
        }
        if (!AppJumpUtil.isFlagO()) {
            AppJumpUtil.getOpenTradePop().refreshPop(vector);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // 205 is the full alert list and 206 a single-code request. The map is stored in the
        // static PriceAlertHelper.alertMap. The child method is then chosen by child type and
        // market: SH gives 1, SZ gives 2, everything else 0. An SZ code on an AshareQuoteFragment
        // updates only when LoginState.isTradeTwo().
        if (msg.what == 206 || msg.what == 205) {
            boolean isSingleRefresh = msg.what == 206;
            if (msg.obj != null) {
                PriceAlertHelper.alertMap = (Map) msg.obj;
                if (quoteFragment != null && !TextUtils.isEmpty(quoteFragment.quoteCode) && quoteFragment.child != null) {
                    int market = 0;
                    if (quoteFragment.quoteCode.startsWith("SH")) {
                        market = 1;
                    } else if (quoteFragment.quoteCode.startsWith("SZ")) {
                        market = 2;
                    }
                    if (quoteFragment.child instanceof StockQuoteFragment && market == 0) {
                        ((StockQuoteFragment) quoteFragment.child)
                                .updateAlerts(isSingleRefresh);
                    } else if (quoteFragment.child instanceof QuoteDetailFragment2 && market == 0) {
                        ((QuoteDetailFragment2) quoteFragment.child)
                                .setPriceAlertVisible(isSingleRefresh);
                    } else if (quoteFragment.child instanceof AshareQuoteFragment
                            && ((market == 1 && LoginState.isGroupTwo())
                            || (market == 2 && LoginState.isTradeTwo()))) {
                        ((AshareQuoteFragment) quoteFragment.child)
                                .setPresenterVisible(isSingleRefresh);
                    }
                }
            }
        }
        // Every message, alert or not, is also forwarded to the child.
        if (childFM != null) childFM._refreshUI(msg);
    }

    /**
     * Request price-alert data for a specific code.
     * If the code is the current quote, clears {@code pendingCodes} and requests the alert list;
     * otherwise the code is kept in {@code pendingCodes}.
     */
    public void addPendingCode(String code) {
        // Needs a device token and a non-empty code. The current code triggers a single-code
        // request (reply what 206); any other code is only queued in the set, where duplicates
        // collapse.
        if (TextUtils.isEmpty(PushNotificationHelper.deviceToken)) return;
        if (TextUtils.isEmpty(code)) return;
        if (code.equals(quoteCode)) {
            pendingCodes.clear();
            PriceAlertHelper.requestAlertList(uiHandler, 206);
        } else {
            pendingCodes.add(code);
        }
    }

    /**
     * Dismiss loading indicator on the current child fragment and its nested child fragment.
     */
    @Override
    public void dismissAllLoading() {
        // Hides loading on the container and on its nested child, when each exists.
        if (quoteFragment != null) {
            quoteFragment.setLoadingVisibility(false);
            RefreshContentFragment nestedChild = quoteFragment.child;
            if (nestedChild != null) {
                nestedChild.setLoadingVisibility(false);
            }
        }
    }

    /**
     * Called when a new quote code is selected from the search popup.
     */
    @Override
    public void onCodeSelected(String code) {
        // Saves the new code to layout and watchlist storage and reconfigures real-time quotes
        // before the child is pointed at it.
        AppJumpUtil.logEvent("Quote", RevampUtils.versionTag + "Quote_ChgCode");
        AppJumpUtil.setLayoutValue(code);
        WatchlistStore.saveSearchCode();
        QuoteHelper.configNeedRt(LoginState.isStatusOne());

        if (getActivity() instanceof QuoteRevampActivity) {
            ((QuoteRevampActivity) getActivity()).setQuoteCode(code);
        }

        // The keypad is dismissed only when AdUtil.popupPending is set, and that flag is then
        // reset.
        if (keyboard != null && AdUtil.popupPending) {
            keyboard.dismiss();
            AdUtil.popupPending = false;
        }

        quoteCode  = code;
        marketType = RevampUtils.getMarketType(quoteCode);
        // Requires that arguments were set; onCreate depends on the same bundle.
        getArguments().putString("key_quote_code", quoteCode);

        // Without a child handler the new code is stored here but the child is not refreshed.
        // Otherwise messages 110 and 101 are sent, then the code and a forced refresh flag are set
        // before performRequest.
        if (quoteFragment != null && quoteFragment.mHandler != null) {
            quoteFragment.mHandler.sendEmptyMessage(110);
            quoteFragment.mHandler.sendEmptyMessage(101);
            RevampUtils.setQuoteCodeArgument(quoteFragment, quoteCode);
            quoteFragment.forceRefresh  = true;
            quoteFragment.quoteCode = quoteCode;
            quoteFragment.performRequest();
        }

        // Tips are chosen again after 500 ms through onDelayedRefresh.
        uiHandler.postDelayed(() -> onDelayedRefresh(), 500);
    }

    @Override
    public void onCreate(Bundle savedState) {
        super.onCreate(savedState);
        // Arguments must be present; a missing key leaves quoteCode null, and getMarketType
        // receives null.
        quoteCode = getArguments().getString("key_quote_code", null);
        marketType = RevampUtils.getMarketType(quoteCode);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_quote_main_base_revamp, container, false);
        // The base ad area is added only when appsFlyerEnabled is false.
        if (!AppJumpUtil.appsFlyerEnabled) {
            super.addAd(rootView);
        }
        setupViews();

        quickQuoteLayout = (RelativeLayout) rootView.findViewById(ViewIds.quickQuote_layout);
        if(quickQuoteLayout != null){
            ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) quickQuoteLayout.getLayoutParams();
            // The margin is 65 or 125, times the scale factor and density. For example 125 * 1.0 *
            // 3 = 375 px.
            int marginBottom = (int) ((AppJumpUtil.appsFlyerEnabled ? 65 : 125)  * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);
            lp.setMargins(lp.leftMargin, lp.topMargin, lp.rightMargin, marginBottom);
            quickQuoteLayout.setLayoutParams(lp);
        }
        // Runs after rootView exists, because it looks up the ad layout there.
        initLiveVideoAd();

        quickQuoteIcon = (ImageView) rootView.findViewById(ViewIds.quickQuote);
        // The floating search icon follows SettingHelper.floatingIcon.
        if (SettingHelper.floatingIcon) {
            quickQuoteIcon.setVisibility(View.VISIBLE);
        } else {
            quickQuoteIcon.setVisibility(View.GONE);
        }
        quickQuoteIcon.setOnClickListener(view -> onFloatingSearchClick(view));


        // Must come after setupViews, which fills the title views the child receives. The bus
        // observers below are tied to the view lifecycle, so they stop with onDestroyView.
        initChildFragment();

        // Observe event bus for top-panel change
        LiveDataBus.getInstance().with("key_top_panel_change", IntBoolPair.class)
                .observe(getViewLifecycleOwner(), change -> onTopPanelChange(change));

        // Observe event bus for quote ad request
        LiveDataBus.getInstance().with("request_quote_ad_revamp", QuoteAdRequest.class)
                .observe(getViewLifecycleOwner(), request -> onQuoteAdRequest(request));

        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Restores the initial panel flags and sets consLayoutY to 0, so togglePanel measures
        // again on the next view, then releases the banner.
        super.onDestroyView();
        quoteFragment = null;
        panelHidden = true;
        quickQuoteHidden = false;
        consLayoutY = 0;
        if (adView7 != null) {
            adView7.destroy();
            adView7 = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the alert list again whenever the fragment resumes. An open, lockable keypad
        // has its lock and state refreshed.
        requestRefreshPopup();

        if (keyboard != null && keyboard.isShowing()) {
            if (keyboard.isKeypadLockable()) {
                keyboard.refreshKeypadLock();
                keyboard.updateKeypadState();
            }
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        if (childFM == null || childFM.mHandler == null) return;
        // Refresh goes only to the current QuoteContainerFragment, and never while
        // QuoteHelper.isRefreshing is set.
        if (childFM != quoteFragment || QuoteHelper.isRefreshing) return;
        // Messages 110 then 106 go to the child's handler, in that order.
        childFM.mHandler.sendEmptyMessage(110);
        childFM.mHandler.sendEmptyMessage(106);
    }

    @Override
    public void requestFullAd(String time) {
        // Skipped when appsFlyerEnabled is set or no child exists. A QuoteTransTabFragment child
        // also gets a delayed request with tag "D".
        if (AppJumpUtil.appsFlyerEnabled) return;
        if (quoteFragment == null) return;
        if (quoteFragment.child != null && quoteFragment.child instanceof QuoteTransTabFragment) {
            MainHelper.delayRequestFullAd(time, "D");
        }
        quoteFragment.requestFullAd(time);
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // The visibility hint is passed on to the current child.
        if (childFM != null) childFM.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void showPopupBar(boolean show) {
        // The start tab follows the child's marketType: 104 gives 2, 102 or 103 gives 1, and
        // anything else or no child gives 0. The dialog is built once and later reused through
        // refreshSearch, and it is anchored at the bottom of this fragment's view.
        if (show) {
            int startTab;
            if (quoteFragment != null && quoteFragment.marketType == 104) {
                startTab = 2;
            } else if (quoteFragment != null && (quoteFragment.marketType == 102 || quoteFragment.marketType == 103)) {
                startTab = 1;
            } else {
                startTab = 0;
            }
            if (keyboard == null) {
                keyboard = new SearchKeypadDialog.Builder()
                        .setCallback(this)
                        .setKeypadLockable(true)
                        .setStartTab(startTab)
                        .build();
            } else {
                keyboard.refreshSearch(startTab);
            }
            keyboard.showFromAnchor(getView(), Gravity.BOTTOM, 0, 0);
        } else {
            if (keyboard != null) {
                keyboard.dismiss();
            }
        }
    }

    /** Notified by the child fragment when its panel expands or collapses. */
    public interface OnPanelChangeListener {
        /**
         * Receives true when the panel expands and false when it collapses.
         */
        void onPanelChange(boolean expanded);
    }
}
