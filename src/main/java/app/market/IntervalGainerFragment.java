/*
 * Shows a ranked list of stocks ordered by their price change over a selectable interval, with
 * four tabs that pick which of the four interval field codes the list is sorted on. onCreateView
 * builds the tabs, list, sort header and optional ad slot. onResume restores the sort state and
 * reapplies the tab. Requests return codes and quotes through mHandler messages, the quote
 * callback and onQuoteUpdate, which fill each row's data. The tab selection and the saved sort
 * state are static, so they carry over to later instances; onPause writes that state and
 * newInstance, onCreate and onResume read it back.
 */
package app.market;

import android.animation.ObjectAnimator;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.lifecycle.Observer;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.MyOrientationEventListener;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.SortableListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.adapters.GainerListAdapter;

import app.res.AttrRes;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import quote.QuoteBatch;
import quote.QuoteItem;

public class IntervalGainerFragment extends SortableListFragment {
    private View rootView;
    /**
     * Static, so the chosen interval tab survives when the fragment is recreated; it indexes both
     * intervalTypes and the tab views.
     */
    private static int selectedIndex = 0;
    private ViewGroup timeLayout;
    private TransTextView timeText, timeText2;
    private LinearLayout noDataLayout;
    private GainerListAdapter adapter;
    private List tabViews;
    private int tabCount;
    /**
     * Static and shared by every instance: saveState fills it on pause, newInstance passes it as
     * arguments, and onResume reads it back.
     */
    private static Bundle savedArguments;
    private int activeColor;
    private int inactiveColor;
    private Drawable activeBackground;
    private Drawable inactiveBackground;
    private FrameLayout adLayout;
    private AdManagerAdView adView;
    /**
     * True when the fragment runs in its own activity: it then shows the refresh and close
     * buttons, uses five adapter columns, and skips the ad and the rotate animation.
     */
    private boolean standalone = false;
    private String[] intervalTypes = {"461", "462", "463", "464"}; /* 5 min, 15min, 30min, 1hr */
    /**
     * Bundle keys under which saveState stores the current and previous header ids, the sort field
     * and the sort order.
     */
    private String listKey = "key1";
    private String intervalKey = "key2";
    private String codeKey = "key3";
    private String typeKey = "key4";
    private MyOrientationEventListener orientationListener;

    /**
     * Field codes requested for every listed stock; initViews turns them into fieldList, and the
     * last four are the interval codes so each row carries all four changes.
     */
    private static String[] requestFieldIds = {
            "142", // change
            "43",  // P/E
            "49",
            "1",
            "2",
            "3",
            "4",
            "9",
            "10",
            "11",
            "12",
            "59",
            "18",
            "284",
            "34",
            "41",
            "42",
            "40",
            "36",
            "37",
            "38",
            "223",
            "286",
            "422",
            "217",
            "546",
            "461",
            "462",
            "463",
            "464",
    };


    /**
     * Colours and backgrounds every tab, giving the active look only to the one at selectedIndex;
     * tabViews must already hold tabCount views from initViews.
     */
    private void updateTabStyles() {
        for (int i = 0; i < tabCount; i++) {
            TransTextView textView = (TransTextView) tabViews.get(i);
            textView.setTextColor(i == selectedIndex ? activeColor : inactiveColor);
            AppJumpUtil.setBackgroundSafe(textView, i == selectedIndex ? activeBackground : inactiveBackground);
        }
    }

    /**
     * On the first call savedArguments is still null, so the fragment gets no arguments and
     * onCreate keeps the inherited sort defaults.
     */
    public static IntervalGainerFragment newInstance(boolean standalone) {
        IntervalGainerFragment fragment = new IntervalGainerFragment();
        fragment.setStandalone(standalone);
        fragment.setArguments(savedArguments);
        return fragment;
    }

    /**
     * Static, so the rotate hint plays at most once per process across all instances.
     */
    private static boolean animationShown = false;
    private static String animationKey = "showAnimation";

    /**
     * Hints that the screen can be rotated: the panel starts hidden, appears after one second, the
     * icon turns to -90 degrees over one second, and the panel then fades to alpha 0 from two to
     * three seconds after the post. The panel stays VISIBLE but transparent afterwards.
     */
    private void animateRotateIcon(View root) {
        if (standalone) {
            return;
        }
        View rotateView = root.findViewById(ViewIds.rotate_ly);
        rotateView.setVisibility(View.GONE);
        AuxiliaryUtil.reSizeView(rotateView, 150, 70);

        TransTextView title1 = root.findViewById(ViewIds.title1);
        TransTextView title2 = root.findViewById(ViewIds.title2);
        // English text gets the smaller 12 size, presumably so the titles fit the 150 by 70 panel.
        if (SettingHelper.checkLan(SettingHelper.ENG)) {
            title1.setTextSize(12);
            title2.setTextSize(12);
        } else {
            title1.setTextSize(16);
            title2.setTextSize(16);
        }

        View rotateIcon = root.findViewById(ViewIds.rotate_icon);
        rotateView.postDelayed(new Runnable() {
            @Override
            public void run() {
                rotateView.setVisibility(View.VISIBLE);

                ObjectAnimator rotationAnimator = ObjectAnimator.ofFloat(rotateIcon, "Rotation", -90f);
                rotationAnimator.setDuration(1000);
                rotationAnimator.start();

                ObjectAnimator fadeOutAnimator = ObjectAnimator.ofFloat(rotateView, "alpha", 0f);
                fadeOutAnimator.setDuration(1000);
                fadeOutAnimator.setStartDelay(1000);
                fadeOutAnimator.start();
            }
        }, 1000);

    }

    private boolean adShown;

    /**
     * The ad slot is only looked up when the chart mode is 2, AppsFlyer is off and the fragment is
     * not standalone; otherwise adLayout stays null and attachAdView does nothing.
     */
    private void updateAdVisibility() {
        adShown = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled && !standalone;
        if (!adShown) {
            return;
        }
        adLayout = rootView.findViewById(ViewIds.advertising_ly);
        adLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Builds the interval tabs, the list with its adapter, the sortable header and the
     * standalone-only controls; it needs rootView inflated first and runs before any data arrives.
     */
    private void initViews() {
        fieldList = QuoteHelper.toList(requestFieldIds);
        activeColor = AuxiliaryUtil.getColor(ColorRes.com_talrotia_sub_section_active_txt);
        inactiveColor = AuxiliaryUtil.getColor(ColorRes.com_talrotia_sub_section_inactive_txt);
        LinearLayout btnLayout = rootView.findViewById(ViewIds.btn_ll);
        activeBackground = AuxiliaryUtil.getDrawable(DrawableRes.com_talrotia_interval_selectbg);
        inactiveBackground = AuxiliaryUtil.getDrawable(DrawableRes.com_talrotia_interval_unselectbg);
        int[] intervals = {5, 15, 30, 60};
        // Tab spacing scales with screen density: with scale factor 1 and density 2 the margin is
        // 16 px, giving 16 px side margins, 8 px horizontal padding and 4 px vertical padding.
        int margin = (int) (8 * AppJumpUtil.getScaleFactor() * AppJumpUtil.density);

        tabCount = 4;
        tabViews = new ArrayList();
        for (int i = 0; i < tabCount; i++) {
            TransTextView textView = new TransTextView(AuxiliaryUtil.getCurActivity(), null);
            // Zero width with weight 1 splits the button row evenly among the four tabs.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1);
            layoutParams.setMargins(margin, 0, margin, 0);
            textView.setLayoutParams(layoutParams);
            textView.setPadding(margin / 2, margin / 4, margin / 2, margin / 4);
            textView.setText(intervals[i] + AuxiliaryUtil.getString(StringRes2.com_talrotia_list_min));
            textView.setTextSize(16);
            textView.setOnClickListener(new IntervalTabClickListener(i));
            tabViews.add(textView);
            btnLayout.addView(textView);
        }

        initPullToRefresh(rootView);
        noDataLayout = rootView.findViewById(ViewIds.nodata);
        listView = rootView.findViewById(ViewIds.list);
        adapter = new GainerListAdapter(resultMap);
        listView.setAdapter(adapter);
        if (swipe.getPullable()) {
            setSwipeLayout(swipe);
        }
        listView.setOnScrollListener(this);

        View headerView = rootView.findViewById(ViewIds.header);
        // A single sortable header column: its field code is replaced by the chosen interval in
        // refreshData, and the list starts sorted on the first interval.
        sortFieldCodes = new String[]{"461"};
        sortViewIds = new int[]{ViewIds.header3};
        currentField = "461";
        currentIds = new ArrayList<>();
        currentIds.add(sortViewIds[0]);

        // All four interval codes share one id list, so switching tabs keeps the sort arrow on the
        // same header column.
        viewIdsByField.put(intervalTypes[0], currentIds);
        viewIdsByField.put(intervalTypes[1], currentIds);
        viewIdsByField.put(intervalTypes[2], currentIds);
        viewIdsByField.put(intervalTypes[3], currentIds);

        bindSortViews(headerView, intervalTypes[selectedIndex]);

        ImageView closeView = rootView.findViewById(ViewIds.close);
        ImageView refreshView = rootView.findViewById(ViewIds.refresh);
        refreshView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                performRequest();
            }
        });

        AppJumpUtil.setViewSize(refreshView, 30, 30);
        AppJumpUtil.setViewSize(closeView, 25, 25);

        if (standalone) {
            // Standalone mode takes the top bar colour from the theme attribute, falling back to
            // white when it is unset.
            TypedArray attrs = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_index_bg});
            int bgColor = attrs.getColor(0, Color.WHITE);
            attrs.recycle();
            rootView.findViewById(ViewIds.top_ll).setBackgroundColor(bgColor);
            refreshView.setVisibility(View.VISIBLE);
            closeView.setVisibility(View.VISIBLE);

            closeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Closing the standalone screen also resets the global device-type flags to
                    // phone.
                    getActivity().finish();
                    AppJumpUtil.isPhone = true;
                    AppJumpUtil.isTablet = false;
                }
            });
        } else {
            refreshView.setVisibility(View.GONE);
            closeView.setVisibility(View.GONE);
        }

        adapter.setColumnCount(standalone ? 5 : 2);
        adapter.bindHeader(headerView, 110);

        timeLayout = rootView.findViewById(ViewIds.time_ll);
        timeText = timeLayout.findViewById(ViewIds.time);
        timeText2 = timeLayout.findViewById(ViewIds.time2);
    }

    /**
     * Reapplies the selected interval to the sort machinery: the header column's field code, the
     * field-to-view mapping, tab styles, the adapter's displayed interval, the arrows and the sort
     * title. Call it after selectedIndex or currentField changes.
     */
    private void refreshData() {
        sortFieldCodes[0] = intervalTypes[selectedIndex];
        int viewId = sortViewIds[0];
        if (viewIdsByField.containsKey(currentField)) {
            currentIds = (ArrayList) viewIdsByField.get(currentField);
        }
        fieldByViewId.put(viewId, sortFieldCodes[0]);
        updateTabStyles();
        adapter.setInterval(selectedIndex);
        updateArrows(currentIds, previousIds);
        updateSortTitle();
    }

    /**
     * Reuses and clears the static Bundle so keys from an earlier save do not linger, then stores
     * the header ids, field and order.
     */
    private void saveState() {
        if (savedArguments == null) {
            savedArguments = new Bundle();
        } else {
            savedArguments.clear();
        }
        savedArguments.putIntegerArrayList(listKey, currentIds);
        savedArguments.putIntegerArrayList(intervalKey, previousIds);
        savedArguments.putString(codeKey, currentField);
        savedArguments.putString(typeKey, currentOrder);
    }

    /**
     * Copies the values this screen adds onto a row's data, formatting each to two decimals, or
     * three for the value under key 284. For some keys a null value becomes an empty string. For
     * OrderRatioAH a missing or null value leaves the row's previous value untouched. The key 36
     * and interval values go to the formatter without a null check.
     */
    private void fillQuoteFields(PorDataStruct data, Map quoteMap) {
        if (quoteMap.containsKey("43")) {
            data.setPeRatio((quoteMap.get("43") == null) ? "" : StringUtil.formatEnUnits((Double) quoteMap.get("43"), 2));
        }
        if (quoteMap.containsKey("142")) {
            data.setFluc((quoteMap.get("142") == null) ? "" : StringUtil.formatFixed(quoteMap.get("142"), 2));
        }
        if (quoteMap.containsKey("18")) {
            data.setMktCap((quoteMap.get("18") == null) ? "" : StringUtil.formatEnUnits((Double) quoteMap.get("18"), 2));
        }
        if (quoteMap.containsKey("59")) {
            data.setVolume_ratio((quoteMap.get("59") == null) ? "" : StringUtil.formatFixed(quoteMap.get("59"), 2));
        }
        if (quoteMap.containsKey("OrderRatioAH") && quoteMap.get("OrderRatioAH") != null) {
            data.setSpcl_order(StringUtil.formatDecimal(quoteMap.get("OrderRatioAH"), 2, true));
        }
        if (quoteMap.containsKey("284")) {
            data.setVwap(quoteMap.get("284") != null ? StringUtil.formatFixed(quoteMap.get("284"), 3) : "");
        }
        if (quoteMap.containsKey("36")) {
            data.setChgPercent(StringUtil.formatPercentWrapped(quoteMap.get("36"), 2, true, false));
        }
        if (quoteMap.containsKey("461")) {
            data.setChangewithin5min(StringUtil.formatPercentWrapped(quoteMap.get("461"), 2, true, false));
        }
        if (quoteMap.containsKey("462")) {
            data.setChangewithin15min(StringUtil.formatPercentWrapped(quoteMap.get("462"), 2, true, false));
        }
        if (quoteMap.containsKey("463")) {
            data.setChangewithin30min(StringUtil.formatPercentWrapped(quoteMap.get("463"), 2, true, false));
        }
        if (quoteMap.containsKey("464")) {
            data.setChangewithin1hr(StringUtil.formatPercentWrapped(quoteMap.get("464"), 2, true, false));
        }
    }

    @Override
    public void onQuoteUpdate(String requestId, PorDataStruct data, Map quoteMap) {
        StockDataFiller.fillQuoteData(requestId, data, quoteMap);
        fillQuoteFields(data, quoteMap);
    }

    @Override
    protected void pushCodes(List codes) {
        adapter.setItems(codes);
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    compeleteRefresh();
                }
                adapter.setItems(codes);
                break;
            // The sort spinner is static on TabbedFragment, so hiding it here affects the shared
            // tab host, and the parent fragment's refresh icon is shown instead.
            case UIREADY:
                TabbedFragment.sortSpinner.setVisibility(View.GONE);
                BaseFragment parent = (BaseFragment) getParentFragment();
                if (parent != null) {
                    ImageView refreshView = parent.refresh;
                    if (refreshView != null) {
                        refreshView.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // Carries the ranked codes as one comma-separated string; an empty result swaps the
            // list for the no-data layout, otherwise the result map is reset for the new codes and
            // the first page is reloaded.
            case 8575494:
                String indexStr = (String) msg.obj;
                codes.clear();
                codes.addAll(QuoteHelper.splitToList(indexStr, ","));
                adapter.setItems(codes);
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                    listView.setVisibility(View.GONE);
                    noDataLayout.setVisibility(View.VISIBLE);
                } else {
                    listView.setVisibility(View.VISIBLE);
                    noDataLayout.setVisibility(View.GONE);
                    resetResultMap(codes);
                    reloadFirstPage();
                }
                break;
            // Carries the symbols from the quote callback; the label shows the realtime tip
            // followed by the entry that QuoteHelper picks for the HK market.
            case 7859631:
                timeLayout.setVisibility(View.VISIBLE);
                String timeStr = AuxiliaryUtil.getString(StringRes2.com_talrotia_tip_realtime);
                String[] timeValues = (String[]) msg.obj;
                timeText.setText(timeStr + QuoteHelper.pickMarketCode(timeValues, "HK"));
                break;
        }
    }

    @Override
    public void handleUI(HashMap quoteMap) {
        adapter.notifyDataSetChanged();
    }

    public void setStandalone(boolean standalone) {
        this.standalone = standalone;
    }

    /**
     * Receives the HTTP quote replies requested in onCodesAdded when pull refresh is off; both
     * data paths end on mHandler so the views are only touched on its thread.
     */
    RefreshContentFragment.QuoteDataCallBack quoteCallback = new RefreshContentFragment.QuoteDataCallBack() {
        @Override
        public void onQuoteStart() {
        }

        @Override
        public void onCodesReceived(String[] symbols) {
            mHandler.sendMessage(Message.obtain(mHandler, 7859631, symbols));
        }

        @Override
        public void onQuoteReceived(QuoteBatch batch) {
            // Each batch is converted into a new map; it is only handed on when isNeedRefresh is
            // set, and an empty batch is ignored.
            if (batch.getCount() > 0) {
                final HashMap managerHashMap = new HashMap();
                for (QuoteItem quoteItem : batch.getItems()) {
                    handleQuoteStruct(quoteItem, managerHashMap);
                }

                if (isNeedRefresh) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            handleCallback(managerHashMap);
                        }
                    });
                }
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (data != null) {
                    String code = data.getStringExtra("code");
                    if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(code)) {
                        if (AppJumpUtil.isFlagS()) {
                            AppJumpUtil.getMenuCallback().hideSecBase(false);
                            AppJumpUtil.getMenuCallback().showSecBase(code, false);
                        } else {
                            AppJumpUtil.getMenuCallback().showSecBase(code, true);
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments come from the static savedArguments set in newInstance, restoring the sort
        // state of an earlier instance.
        Bundle args = getArguments();
        if (args != null) {
            currentIds = args.getIntegerArrayList(listKey);
            previousIds = args.getIntegerArrayList(intervalKey);
            currentField = args.getString(codeKey);
            currentOrder = args.getString(typeKey);
        }
    }

    /**
     * Lets setUserVisibleHint only trigger the animation once onCreateView has registered its
     * observer.
     */
    boolean viewCreated = false;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(LayoutRes.com_talrotia_interval_gainer_layout, null);
        setUsePullRefresh(false);
        initViews();
        updateAdVisibility();
        // The animation runs through a bus value so both onResume and setUserVisibleHint can
        // request it; the observer is tied to the view lifecycle and the static flag keeps it to
        // one run.
        LiveDataBus.getInstance().with(animationKey, Boolean.class).observe(getViewLifecycleOwner(), new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean bool) {
                if (bool && !animationShown) {
                    animateRotateIcon(rootView);
                    animationShown = true;
                }
            }
        });

        viewCreated = true;
        return createView(rootView);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        viewCreated = false;
    }

    @Override
    public void onPause() {
        super.onPause();
        saveState();
        // orientationListener is created lazily in onResume or setUserVisibleHint, so this relies
        // on one of them having run.
        orientationListener.disable();
        if (adapter != null) {
            adapter.getScrollObserver().close();
        }
    }

    @Override
    public void onResume() {
        // Restores the state saved in onPause, then points the sort column at the currently
        // selected interval before refreshData applies it.
        if (savedArguments != null) {
            currentIds = savedArguments.getIntegerArrayList(listKey);
            previousIds = savedArguments.getIntegerArrayList(intervalKey);
            currentField = savedArguments.getString(codeKey);
            currentOrder = savedArguments.getString(typeKey);
            sortFieldCodes[0] = intervalTypes[selectedIndex];
        }
        refreshData();
        if (isVisible) {
            if (orientationListener == null) {
                orientationListener = new MyOrientationEventListener(AppJumpUtil.appContext);
            }
            orientationListener.enable();
            // The hint is requested only while visible, not yet shown and not standalone.
            LiveDataBus.getInstance().with(animationKey).setValue(!animationShown && !standalone);
        }
        super.onResume();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Touch scrolling dismisses the adapter's scroll popup.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL && adapter != null) {
            adapter.getScrollObserver().close();
        }
    }

    @Override
    public void removeRequest() {
        // With pull refresh on, sends index and list commands for the current request and
        // displayed codes, then marks requestId as -1 so sendRequest skips the old-field command.
        if (usePullRefresh) {
            RequestCommand.sendQuoteIndex("6", requestId, currentField);
            requestId = -1;
            RequestCommand.sendQuoteLists(displayedCodes, fieldList);
            displayedCodes.clear();
        }
    }

    @Override
    public void sendRequest() {
        // The ad is rebuilt on every request; see attachAdView.
        attachAdView();
        if (usePullRefresh) {
            if (requestId != -1) {
                RequestCommand.sendQuoteIndex("6", requestId, previousField);
            }
            requestData("6", "1", currentField, currentOrder, 0, 100, "", "", "");
        } else {
            // Without pull refresh the ranked list comes from one HTTP request; status three users
            // get up to 10000 rows, others 20.
            RequestCommand.requestSortedList(mHandler, AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey), "6", "1", currentField, currentOrder, 0, LoginState.isStatusThree() ? 10000 : 20, "", "");
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (orientationListener == null) {
            orientationListener = new MyOrientationEventListener(AppJumpUtil.appContext);
        }

        // Losing visibility only stops orientation tracking; the screen view is logged and the
        // hint requested only when it becomes visible.
        if (!isVisibleToUser) {
            orientationListener.disable();
            return;
        }

        AppJumpUtil.logScreen("HKStock_Ranking_IntvlRank");

        orientationListener.enable();
        // Unlike onResume, this also requires viewCreated, because it can be called before the
        // view and its observer exist.
        LiveDataBus.getInstance().with(animationKey).setValue(!animationShown && viewCreated && !standalone);
    }

    @Override
    public void startMyTimer() {
        // Only status three users get the periodic timer from the base class; everyone else gets a
        // single request.
        if (LoginState.isStatusThree()) {
            super.startMyTimer();
        } else {
            sendRequest();
        }
    }

    /**
     * Posted to the handler so the views change on its thread; any earlier banner is destroyed
     * before it is replaced, and an Integer tag on the new banner sets the slot height.
     */
    private void attachAdView() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (adLayout == null) {
                    return;
                }

                if (adView != null) {
                    adView.destroy();
                }
                adLayout.removeAllViews();
                adView = AdUtil.createCategoryBanner(AdUtil.financeChannel, "stocks", "Market", null);
                Object tag = adView.getTag();
                if (tag != null && (tag instanceof Integer)) {
                    int height = (int) tag;
                    adLayout.getLayoutParams().height = height;
                }
                adLayout.addView(adView);
            }
        });
    }

    /**
     * Each tab carries its fixed index into intervalTypes.
     */
    class IntervalTabClickListener implements View.OnClickListener {
        private int index;

        IntervalTabClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            // Tapping the already active tab does nothing, so no duplicate request is made.
            if (selectedIndex == index) {
                return;
            }
            selectedIndex = index;
            // Keeps the old ids and field so arrows can be updated and the old field's index
            // command sent; a new interval always starts in order "D".
            previousIds = currentIds;
            previousField = currentField;
            currentOrder = "D";
            currentField = intervalTypes[selectedIndex];
            refreshData();
            refreshSort();
            MainHelper.delayRequestFullAd("");
        }

    }

    @Override
    public void onCodesDropped(List codes) {
        if (usePullRefresh) {
            RequestCommand.sendQuoteLists(codes, fieldList);
        }
    }

    @Override
    public void onCodesAdded(List codes) {
        if (usePullRefresh) {
            RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType, false);
        } else {
            RequestCommand.requestQuoteCallback(quoteCallback, AppJumpUtil.getResString(StringRes2.com_talrotia_interval_gainer_url, RequestCommand.contentKey), QuoteHelper.joinWithComma(codes), "");
        }
    }
}
