/*
 * Shows a sortable stock list for one of four market types, chosen by the "type" argument. The
 * screen also has a quota balance line in its header, an industry filter popup, an optional banner
 * ad and a toggle between a wide and a narrow filter expression. onCreateView runs initViews,
 * which wires the sort header, pull-to-refresh, the list adapter and the industry dropdown. It
 * then runs setupMarketParams, which fills in the URLs, codes and filterExpr for the chosen
 * market. sendRequest asks for the quota balance and then calls requestQuotes, and the results
 * come back through _refreshUI, keyed by message number. The static ecMode flag is shared by every
 * instance, so the filter toggle outlives any single fragment.
 */
package app.raldelia;

import android.graphics.Point;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.SpinnerItemAdapter;
import app.adapters.StockListAdapter;
import app.industry.EventQuoteHelper;
import app.market.StockDataFiller;
import app.marketdata.MarketDataCache;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CustomSpinner;
import com.talrotia.library.components.MyListView;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.components.PullToRefreshLayout;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.QuoteListFragment;
import com.talrotia.library.mq.basefragments.SortableFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.market.quote.RevampUtils;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class NorthboundFragment extends SortableFragment {

    /**
     * Read from the arguments in onCreate. Values 1 to 4 pick a branch in every per-market switch;
     * 0 or any other value matches none of those branches, so setupMarketParams sets no URL or
     * codes for it.
     */
    private int type;
    private StockListAdapter adapter;
    private View rootView;
    private AdManagerAdView adView;
    private TransTextView title1View;

    private TransTextView industryText;
    private RelativeLayout dropdownLayout;
    private boolean showAd;
    /**
     * Kept in step with industryNames with an offset of one: industryNames[0] is the "all
     * industries" entry, so industryNames[i + 1] is the name of industryCodes[i].
     */
    private List industryCodes = new ArrayList();
    private List industryNames = new ArrayList();
    /**
     * Index into industryNames, not industryCodes. Value 0 means all industries, and selectedCode
     * is then empty.
     */
    private int selectedIndex = 0;
    /**
     * Empty means no industry filter, and requestQuotes then falls back to the market-wide
     * requestType.
     */
    public String selectedCode = "";

    /**
     * Passed as the last argument of both sorted-list calls in requestQuotes. It starts as the
     * two-value form on field 319. setupMarketParams moves type 4 to field 437, and the ecMode
     * toggle narrows either form to the C value alone.
     */
    public String filterExpr = "(319=C|319=E)";
    /**
     * Static, so the toggle is shared by every instance and survives recreating the fragment. A
     * new instance starts with the matching label, and setupMarketParams applies the matching
     * filterExpr.
     */
    private static boolean ecMode = false;

    /**
     * The value that case 7859631 of _refreshUI passes to QuoteHelper.pickMarketCode to choose
     * this market's update time. Types 3 and 4 both use "HK".
     */
    private String marketTag = "";
    private String requestType;
    private String sortUrl;
    /**
     * Sent with quotaTitle in the quota request in sendRequest, and lists the two quota codes for
     * this market.
     */
    private String codeFilter = "";
    private String quotaTitle;
    /**
     * Holds the industry dialog while it is open. The confirm and close buttons set it back to
     * null when they dismiss it.
     */
    private AlertDialog popupDialog;

    /**
     * The type goes into the arguments Bundle rather than a field, so onCreate can read it back
     * even when the system recreates the fragment from its arguments.
     */
    public static NorthboundFragment newInstance(int type) {
        NorthboundFragment fragment = new NorthboundFragment();
        Bundle args = new Bundle();
        args.putInt("type", type);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With no arguments, type stays at its default of 0.
        if ((getArguments() != null)) {
            type = getArguments().getInt("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Worked out again each time the view is built. sendRequest creates a banner only when
        // this is true.
        showAd = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;

        rootView = inflater.inflate(LayoutRes.com_talrotia_ashare_northbound, null);
        // This order matters: initViews creates the adapter, and setupMarketParams calls
        // adapter.setListType. Swapping the two calls would dereference a null adapter.
        initViews();
        setupMarketParams();
        return createView(rootView);
    }

    /**
     * Builds the industry name list, with "all" first, and shows the current choice on the
     * dropdown label. The label opens showIndustryPopup when tapped.
     */
    private void setupIndustryDropdown(View view) {
        industryText = (TransTextView) view.findViewById(ViewIds.tv_dropdown_Industry);
        AppJumpUtil.setScaledTextSize(industryText, 16.0F);
        dropdownLayout = (RelativeLayout) view.findViewById(ViewIds.ll_Industry);
        dropdownLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                showIndustryPopup();
            }
        });
        // Names are cleared first so that building the view again does not add the "all" entry
        // twice.
        industryNames.clear();
        industryNames.add(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_conn_pop_all_industry));
        // Maps type 1 to 1 and type 2 to 2; every other type uses 0. The same value chooses both
        // the code list and the name lookup.
        int lookupType = type == 1 ? 1 : (type == 2 ? 2 : 0);
        StockDataFiller.fillSortedCodes(industryCodes, lookupType);
        for (int i = 0; i < industryCodes.size(); i++) {
            String code = (String) industryCodes.get(i);
            String name = MarketDataCache.getValueByType(lookupType, code, SettingHelper.globalLan);
            industryNames.add(name);
            // Restores the highlight from a code that was already chosen. Example: if selectedCode
            // equals industryCodes[3], selectedIndex becomes 4 because of the "all" entry. If
            // nothing matches, selectedIndex keeps its earlier value.
            if (code.equals(selectedCode)) {
                selectedIndex = i + 1;
            }
        }
        // Guards against a stored index that is beyond a shorter, newly built list; the label then
        // keeps its layout text.
        if (industryNames != null && industryNames.size() > selectedIndex) {
            industryText.setText((String) industryNames.get(selectedIndex));
        }
    }

    /**
     * Requests up to 2000 rows from index 0, sorted by currentField and currentOrder and filtered
     * by filterExpr. The reply goes to mHandler and is handled in _refreshUI.
     */
    public void requestQuotes() {
        if (!StringUtil.isBlank(selectedCode)) {
            // An industry is selected, so the list type depends on the market and the industry
            // code is the key. Example: type 2 sends "17" with selectedCode, while types 3 and 4
            // send "2".
            String type2 = (type == 1) ? "15" : (type == 2) ? "17" : "2";
            RequestCommand.requestSortedList(this.mHandler, sortUrl, type2, selectedCode, this.currentField, this.currentOrder, 0, 2000, "", this.filterExpr);
        } else {
            // No industry is selected, so list type "6" is sent with the market's requestType from
            // setupMarketParams.
            RequestCommand.requestSortedList(this.mHandler, sortUrl, "6", requestType, this.currentField, this.currentOrder, 0, 2000, "", this.filterExpr);
        }
    }

    /**
     * Builds a new dialog and adapter each time it is called. The adapter tracks taps on its own
     * copy of the names, and only confirm copies the choice back into the fragment's selectedIndex
     * and selectedCode.
     */
    public void showIndustryPopup(){
        try {
            View popupView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_connect_top10_struct_spinner_pop, null);
            Button btnConfirm = (Button) popupView.findViewById(ViewIds.but_confirm);
            ImageView imgClose = (ImageView) popupView.findViewById(ViewIds.img_close);
            TextView tvTitle = (TextView) popupView.findViewById(ViewIds.title);
            NestedScrollView nsv = popupView.findViewById(ViewIds.scrollView);
            MyListView listView = (MyListView) popupView.findViewById(ViewIds.myListView);
            popupDialog = new AlertDialog.Builder(AppJumpUtil.currentActivity).setView(popupView).create();
            popupDialog.show();

            IndustryAdapter adapter = new IndustryAdapter();
            listView.setAdapter(adapter);

            // Uses the full display width to size the dialog. Example: a 1080-pixel-wide screen
            // gives a dialog width of (int)(1080 * 0.7) = 756.
            Display display = AppJumpUtil.currentActivity.getWindowManager().getDefaultDisplay();
            Point deviceDisplay = new Point();
            display.getSize(deviceDisplay);
            int screenWidth = deviceDisplay.x;

            WindowManager.LayoutParams lp = popupDialog.getWindow().getAttributes();
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
            lp.width = (int) (screenWidth * 0.7);
            popupDialog.getWindow().setAttributes(lp);
            // Tapping outside also closes the dialog without applying the choice, just like the
            // close icon.
            popupDialog.setCanceledOnTouchOutside(true);
            popupDialog.getWindow().setBackgroundDrawable(null);
            popupDialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            // The list area is a fixed 350 units, scaled by density and the app's scale factor.
            // Example: density 3 and scale 1 give 1050 pixels, whether the list is short or long.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (350 * AppJumpUtil.density * AppJumpUtil.getScaleFactor()));
            nsv.setLayoutParams(params);

            tvTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_raldelia_conn_industry_pop_title));
            if (industryNames != null) {
                // Passes the current selectedIndex so the checkbox of the active industry starts
                // ticked.
                adapter.setItems(industryNames, selectedIndex);
            }
            btnConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    try {
                        if (popupDialog != null) {
                            popupDialog.dismiss();
                            popupDialog = null;
                        }
                        // Confirming an unchanged choice only closes the dialog, so no new request
                        // is sent.
                        if (industryNames != null && adapter.selectedIndex != -1 && selectedIndex != adapter.selectedIndex) {
                            selectedIndex = adapter.selectedIndex;
                            // Index 0 is "all" and clears the code. Any other index maps back
                            // through the offset of one. Example: index 2 selects
                            // industryCodes.get(1).
                            if (selectedIndex == 0) selectedCode = "";
                            if (industryCodes != null && industryCodes.size() > selectedIndex - 1 && selectedIndex != 0) {
                                selectedCode = (String) industryCodes.get(selectedIndex - 1);
                            }
                            if (industryNames != null && industryNames.size() > selectedIndex) {
                                industryText.setText((String) industryNames.get(selectedIndex));
                            }
                            // Calls the same performRequest that pull-to-refresh uses, so the list
                            // is fetched again with the new industry key.
                            performRequest();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
            // Closes without touching selectedIndex or selectedCode, so any row tapped in the
            // dialog is thrown away.
            imgClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (popupDialog != null && popupDialog.isShowing()) {
                        popupDialog.dismiss();
                        popupDialog = null;
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets up the sort header, the refresh and list views and the industry dropdown, and labels
     * the header for the market type. The list adapter created here is required by
     * setupMarketParams, which runs after this method.
     */
    private void initViews() {
        // Two labels for the "more" spinner. Entry 0 is the filter toggle, set by updateMoreLabel;
        // entry 1 is not set here.
        sortNameLabels = new String[2];
        sortTitleResIds = new int[]{DrawableRes.com_talrotia_icon_connect, DrawableRes.com_talrotia_desc};
        sortViewIds = new int[]{ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.change, ViewIds.changePer};
        // Type 3 sorts on nine fields, one more than the other types.
        if (type == 3) {
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43", "55"};
        } else {
            sortNames = new String[]{"1", "2", "34", "40", "36", "37", "38", "43"};
        }
        initSortViews(rootView);
        // Must follow the allocation of sortNameLabels, because updateMoreLabel writes index 0 of
        // that array.
        updateMoreLabel();

        swipe = (PullToRefreshLayout) rootView.findViewById(ViewIds.refresh_layout);
        swipe.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                MainHelper.delayRequestFullAd("RaldeLia");
                // Tells case 2 of _refreshUI to stop the pull-to-refresh spinner once the list
                // reply arrives.
                isRefreshing = true;
                performRequest();
            }
        });
        listView = (MyListViewItemNoMove) rootView.findViewById(ViewIds.list);
        // The adapter shares the codes, resultMap and bitmapCache collections that the base class
        // fills, so the message handlers only need to call setItems afterwards.
        adapter = new StockListAdapter(codes, resultMap, bitmapCache);
        listView.setAdapter(adapter);
        listView.setSwipe(swipe);
        listView.setOnScrollListener(this);

        setupIndustryDropdown(rootView);

        TransTextView tv = (TransTextView) rootView.findViewById(ViewIds.title);
        title1View = (TransTextView) rootView.findViewById(ViewIds.title1);
        // Placeholder until the quota response in sendRequest sets a value.
        title1View.setText("--");

        if (TabbedFragment.secondLayout != null) {
            TabbedFragment.secondLayout.setVisibility(View.VISIBLE);
        }
        // Replaces the icons used later when the "more" spinner adapter is built (case UIREADY). The
        // header text gets a trailing colon, and the quota value goes into title1.
        switch (type) {
            case 1:
                sortTitleResIds = new int[]{DrawableRes.com_talrotia_connect_hk_sh_revamp, DrawableRes.com_talrotia_desc};
                tv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sh_north) + ":");
                break;
            case 2:
                sortTitleResIds = new int[]{DrawableRes.com_talrotia_connect_hk_sz_revamp, DrawableRes.com_talrotia_desc};
                tv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_sz_north) + ":");
                break;
            case 3:
                sortTitleResIds = new int[]{DrawableRes.com_talrotia_icon_connect, DrawableRes.com_talrotia_desc};
                tv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_hk_sh_south) + ":");
                break;
            case 4:
                sortTitleResIds = new int[]{DrawableRes.com_talrotia_icon_connect, DrawableRes.com_talrotia_desc};
                tv.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_hk_sz_south) + ":");
                break;
        }
    }

    /**
     * Picks the text of the toggle entry from type and ecMode, then pushes it to the header with
     * updateSortTitle. Types 3 and 4 share the HK strings, and any other type leaves the label
     * unchanged.
     */
    private void updateMoreLabel() {
        switch (type) {
            case 1:
                sortNameLabels[0] = ecMode ?
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_connect_more_ec_sh) :
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_connect_more_sh);
                break;
            case 2:
                sortNameLabels[0] = ecMode ?
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_connect_more_ec_sz) :
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_connect_more_sz);
                break;
            case 3:
                sortNameLabels[0] = ecMode ?
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_connect_more_ec_hk) :
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_connect_more_hk);
                break;
            case 4:
                sortNameLabels[0] = ecMode ?
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_connect_more_ec_hk) :
                        AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_connect_more_hk);
                break;
        }
        updateSortTitle();
    }

    /**
     * Per-market request parameters. Types 3 and 4 differ only in list type, quota codes and
     * filter field. Type 4 overrides filterExpr here, after the field initialiser, so a new
     * instance starts on the 437 field. The C-only filter is then applied when ecMode is set.
     */
    private void setupMarketParams() {
        if (type == 1) {
            marketTag = "SH";
            requestType = "9";
            requestSuffix = RequestCommand.groupIdParam + "=rt&type=csistock";
            // Needs the adapter built in initViews. The list type differs per market: 0, 3, 1 and
            // 2 for types 1 to 4.
            adapter.setListType(0);
            codeFilter = "code=GLOBAL.SDQ,GLOBAL.SDL";
            sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentKey);
        } else if (type == 2) {
            marketTag = "SZ";
            requestType = "11";
            requestSuffix = RequestCommand.groupIdParam + "=dl&type=szstock";
            adapter.setListType(3);
            codeFilter = "code=GLOBAL.ZDQ,GLOBAL.ZDL";
            sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
        } else if (type == 3) {
            marketTag = "HK";
            requestType = "1";
            requestSuffix = RequestCommand.groupIdParam + "=rt";
            adapter.setListType(1);
            codeFilter = "code=GLOBAL.HDQ,GLOBAL.HDL";
            sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
        } else if (type == 4) {
            marketTag = "HK";
            requestType = "1";
            requestSuffix = RequestCommand.groupIdParam + "=rt";
            adapter.setListType(2);
            codeFilter = "code=GLOBAL.KDQ,GLOBAL.KDL";
            sortUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_sort_url, RequestCommand.contentDlKey);
            filterExpr = "(437=C|437=E)";
        }
        // Runs after the per-type assignment, so the narrow form replaces the wide one for the
        // right field.
        if (ecMode) {
            filterExpr = (type == 4 ? "437=C" : "319=C");
        }
        quotaTitle = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_ashare_quota);

        // Defaults to field "1" in order "A" only when no sort field or order is set yet, so an
        // existing choice survives.
        if (currentField == null) {
            currentField = "1";
        }
        if (currentOrder == null) {
            currentOrder = "A";
        }
    }

    /**
     * Asks for the quota balance and the stock list, and replaces the banner first when ads are
     * on.
     */
    @Override
    public void sendRequest() {
        if (showAd) {
            // The banner work is posted to the handler rather than run here. The old banner is
            // detached from the adapter and destroyed before a new one is made, so each request
            // leaves at most one live banner.
            mHandler.post(new Runnable() {

                @Override
                public void run() {
                    if (adView != null) {
                        adapter.setAdView(null);
                        adView.destroy();
                    }
                    adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "", "RaldeLia", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // If loading fails, the adapter shows no ad; the adView field still
                            // points to the banner, and the next request destroys it.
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

        switch (type) {
            case 1: // Shanghai
                // The value of EventQuoteHelper.downColor chooses the URL: 0 picks the "unexpand"
                // resource, and any other value picks the plain one. Types 3 and 4 share the HK
                // resources.
                if (EventQuoteHelper.downColor == 0) {
                    requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentKey);
                } else {
                    requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentKey);
                }
                break;
            case 2: // Shenzhen
                if (EventQuoteHelper.downColor == 0) {
                    requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_unexpand_url, RequestCommand.contentDlKey);
                } else {
                    requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentDlKey);
                }
                break;
            case 3: // Hong Kong
            case 4: // Hong Kong
                if (EventQuoteHelper.downColor == 0) {
                    requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_hkstock_unexpand_url, RequestCommand.contentDlKey);
                } else {
                    requestCode = AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_hkstock_url, RequestCommand.contentDlKey);
                }
                break;
        }
        // Each result row is "code,value". Only rows for the four quota codes with a non-empty
        // value count, and the last matching row decides the text shown.
        RequestCommand.requestWithData(new Response.Listener<List<String>>() {

            @Override
            public void onResponse(List<String> result) {
                String balance = "";
                if (null != result && 0 != result.size()) {
                    for (String data : result) {
                        final String[] row = data.split(",");
                        if (row.length >= 2 && (row[0].equals("GLOBAL.SDQ") || row[0].equals("GLOBAL.HDQ") || row[0].equals("GLOBAL.ZDQ") || row[0].equals("GLOBAL.KDQ"))
                                && !TextUtils.isEmpty(row[1])) {
                            if (row[1].contains(".")) {
                                // Drops the fractional part before parsing. Example: "523000.75"
                                // becomes "523000".
                                row[1] = row[1].substring(0, row[1].indexOf("."));
                            }
                            // Non-numeric text shows "--". A value of exactly -1 shows the
                            // "available" string, for example "-1.00" trimmed to "-1". Any other
                            // negative shows "--", and a non-negative value is formatted with 2
                            // digits.
                            if (null == StringUtil.toDoubleOrNull(row[1])) {
                                balance = "--";
                            } else if (-1 == StringUtil.parseDoubleWithDefault(row[1], 0.00)) {
                                balance = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_connect_quota_balance_southbound_available);
                            } else {
                                if (StringUtil.isBlank(row[1]) || !row[1].startsWith("-")) {
                                    balance = StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(row[1]), 2);
                                } else {
                                    balance = "--";
                                }
                            }
                        }
                    }
                    // Runs only when the result has rows. An empty or null result leaves the
                    // earlier text in place, and a non-empty one with no matching row shows "--".
                    title1View.setText(StringUtil.isBlank(balance) ? "--" : balance);
                }
            }
        }, new AppJumpUtil.RefreshErrorListener(), quotaTitle, codeFilter);
        // Sent right after the quota request, without waiting for its reply.
        requestQuotes();
    }

    /**
     * Case 2 ends loading after list data arrives. Case 8575494 carries the sorted code list and
     * case 7859631 the update times. UIREADY installs the toggle and the sort spinner on the
     * current host, which is either the dashboard or the tabbed fragment.
     */
    @Override
    public void _refreshUI(Message msg) {
        switch (msg.what) {
            case 2:
                setLoadingVisibility(false);
                if (isRefreshing) {
                    isRefreshing = false;
                    swipe.refreshFinish(0);
                }
                adapter.setItems(codes);
                break;
            case 8575494:
                // The comma-separated code list replaces the old codes completely, and
                // initResultMap resets the quote map for the new order.
                codes.clear();
                String res = (String) msg.obj;
                List<String> digitsList = QuoteHelper.splitToList(res, ",");
                codes.addAll(digitsList);
                initResultMap(codes);
                if (adapter != null) {
                    adapter.setItems(codes);
                }
                // An empty list only hides the loading view. Otherwise loadCodes is posted so it
                // runs after this message and after the adapter has taken the new codes.
                if (codes.size() == 0) {
                    setLoadingVisibility(false);
                } else {
                    mHandler.post(() -> {
                        loadCodes();
                    });
                }
                break;
            case 7859631:
                // Type 1 uses the realtime tip and every other type uses the dl15 tip. Either tip
                // is followed by the time for this market's tag.
                String timeStr = QuoteHelper.pickMarketCode((String[]) msg.obj, marketTag);
                if (AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                    DashBoardMianFM dashBoard = ((DashBoardMianFM) AppJumpUtil.currentFragment);
                    if (dashBoard == null) {
                        return;
                    }
                    if (DashBoardMianFM.timeLayout != null)
                        DashBoardMianFM.timeLayout.setVisibility(View.VISIBLE);
                    if (DashBoardMianFM.timeText != null) {
                        DashBoardMianFM.timeText.setVisibility(View.VISIBLE);
                        if (type == 1) {
                            DashBoardMianFM.timeText.setText(AppJumpUtil.appResources.getString(StringRes2.com_talrotia_tip_realtime) + timeStr);
                        } else {
                            DashBoardMianFM.timeText.setText(AppJumpUtil.appResources.getString(StringRes2.com_talrotia_tip_dl15) + timeStr);
                        }
                    }
                } else if (AppJumpUtil.currentFragment instanceof TabbedFragment) {
                    if (TabbedFragment.firstLayout != null)
                        TabbedFragment.firstLayout.setVisibility(View.VISIBLE);
                    if (TabbedFragment.firstLabel != null) {
                        TabbedFragment.firstLabel.setVisibility(View.VISIBLE);
                        if (type == 1) {
                            TabbedFragment.firstLabel.setText(AppJumpUtil.appResources.getString(StringRes2.com_talrotia_tip_realtime) + timeStr);
                        } else {
                            TabbedFragment.firstLabel.setText(AppJumpUtil.appResources.getString(StringRes2.com_talrotia_tip_dl15) + timeStr);
                        }
                    }
                }
                break;
            case UIREADY:
                // Relabels first so the new spinner adapter shows the current state of ecMode.
                updateMoreLabel();
                final SpinnerItemAdapter moreAdapter = new SpinnerItemAdapter(sortTitleResIds, sortNameLabels, false);
                if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof TabbedFragment) {
                    if (TabbedFragment.filterSpinner != null) {
                        TabbedFragment.filterSpinner.setAdapter(moreAdapter);
                        TabbedFragment.filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                    case 0:
                                        // ecMode is static, so flipping it here also changes the
                                        // state that a new instance starts with. filterExpr is set
                                        // straight away because setupMarketParams does not run
                                        // again for this view.
                                        ecMode = !ecMode;
                                        if (ecMode) {
                                            filterExpr = (type == 4 ? "437=C" : "319=C");
                                        } else {
                                            filterExpr = (type == 4 ? "(437=C|437=E)" : "(319=C|319=E)");
                                        }
                                        updateMoreLabel();
                                        performRequest();
                                        MainHelper.delayRequestFullAd("RaldeLia");
                                        break;
                                    case 1:
                                        // Entry 1 opens the sort chooser that the base class
                                        // provides.
                                        sortPopup.show();
                                        break;
                                }
                            }
                        });
                    }
                    BaseFragment baseFragment = (BaseFragment) getParentFragment();
                    if (baseFragment != null) {
                        if (baseFragment.refresh != null) {
                            baseFragment.refresh.setVisibility(View.VISIBLE);
                        }
                    }
                    if (TabbedFragment.secondLayout != null) {
                        TabbedFragment.secondLayout.setVisibility(View.VISIBLE);
                    }
                    // The extra third row is shown only for type 2, and is hidden again in
                    // onDestroy when swipe-back is enabled.
                    if (TabbedFragment.thirdLayout != null && TabbedFragment.priceLabel != null) {
                        TabbedFragment.thirdLayout.setVisibility(View.GONE);
                        switch (type) {
                            case 1:
                                TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
                                break;
                            case 2:
                                TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
                                TabbedFragment.thirdLayout.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_hk));
                                break;
                            case 4:
                                TabbedFragment.priceLabel.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_hk));
                                break;
                        }
                    }
                } else if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                    final DashBoardMianFM fragment = (DashBoardMianFM) AppJumpUtil.currentFragment;
                    if (fragment == null) {
                        return;
                    }
                    if (fragment.refresh != null) {
                        fragment.refresh.setVisibility(View.VISIBLE);
                    }
                    if (DashBoardMianFM.filterSpinner != null) {
                        DashBoardMianFM.filterSpinner.setAdapter(moreAdapter);
                        // Behaves the same as the tabbed-host listener above, so any change to the
                        // toggle must be made in both places.
                        DashBoardMianFM.filterSpinner.setOnItemClickListener(new CustomSpinner.OnItemClickedListener() {

                            @Override
                            public void onItemClick(int position) {
                                switch (position) {
                                    case 0:
                                        ecMode = !ecMode;
                                        if (ecMode) {
                                            filterExpr = (type == 4 ? "437=C" : "319=C");
                                        } else {
                                            filterExpr = (type == 4 ? "(437=C|437=E)" : "(319=C|319=E)");
                                        }
                                        updateMoreLabel();
                                        performRequest();
                                        MainHelper.delayRequestFullAd("RaldeLia");
                                        break;
                                    case 1:
                                        sortPopup.show();
                                        break;
                                }
                            }
                        });
                    }
                    if (DashBoardMianFM.ashareHintLayout != null) {
                        DashBoardMianFM.ashareHintLayout.setVisibility(View.VISIBLE);
                    }
                    // Same per-type remark text as the tabbed branch. The SZ hint row is shown
                    // only for type 2.
                    if (DashBoardMianFM.ashareSzHintLayout != null && DashBoardMianFM.ashareHintText != null) {
                        DashBoardMianFM.ashareSzHintLayout.setVisibility(View.GONE);
                        switch (type) {
                            case 1:
                                DashBoardMianFM.ashareHintText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sh));
                                break;
                            case 2:
                                DashBoardMianFM.ashareHintText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_sz));
                                DashBoardMianFM.ashareSzHintLayout.setVisibility(View.VISIBLE);
                                break;
                            case 3:
                                DashBoardMianFM.ashareHintText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_hk));
                                break;
                            case 4:
                                DashBoardMianFM.ashareHintText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_connect_remark_ec_hk));
                                break;
                        }
                    }
                }
                break;
        }
    }

    @Override
    public void updateQuote(String code, PorDataStruct data, Map updateData) {
        // Types 3 and 4 use fillHkQuote; every other type, 1 and 2 included, uses fillAShareQuote.
        switch (type) {
            case 3:
            case 4:
                EventQuoteHelper.fillHkQuote(code, data, updateData);
                break;
            default:
                EventQuoteHelper.fillAShareQuote(code, data, updateData);
                break;
        }
    }

    // load quotes
    private void loadCodes() {
        // Takes only the codes that sliceVisibleItems selects from the list view and fetches their
        // quotes on a new thread, not on the UI thread.
        new QuoteListFragment.QuoteRequestThread(QuoteHelper.sliceVisibleItems(listView, codes)).start();
    }

    /**
     * Single-choice list for the industry dialog. Its selectedIndex starts at -1 and is set by
     * setItems, and it changes with each tapped row until confirm reads it.
     */
    class IndustryAdapter extends BaseAdapter {
        private List items = new ArrayList();
        public int selectedIndex = -1;

        public void setItems(List items, int selectedIndex) {
            // The index is stored even when items is null; only the copy into the list and the
            // redraw are skipped.
            this.selectedIndex = selectedIndex;
            if (items != null && this.items != null) {
                this.items.clear();
                this.items.addAll(items);
                notifyDataSetChanged();
            }
        }

        @Override
        public int getCount() {
            return items != null ? items.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            return (items != null && position < items.size()) ? items.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, final ViewGroup parent) {
            LinearLayout checkLayout;
            AppCompatTextView descTextView;
            CheckBox cbCheck;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_connect_top10_struct_spinner_pop_item, parent, false);
            }
            checkLayout = (LinearLayout) convertView.findViewById(ViewIds.rl_check);
            descTextView = (AppCompatTextView) convertView.findViewById(ViewIds.time);
            cbCheck = (CheckBox) convertView.findViewById(ViewIds.checkbox);
            // The tick follows selectedIndex, so a redraw after each tap moves it and only one row
            // is ever ticked.
            cbCheck.setChecked(position == selectedIndex);
            if (items != null && position < items.size() && items.get(position) != null) {
                descTextView.setText((String) items.get(position));
            }
            // The position is kept in the tag, and the listener reads it back from the view it
            // gets, so a recycled row reports its current position.
            checkLayout.setTag(Integer.valueOf(position));
            checkLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Integer position = (Integer) v.getTag();
                    selectedIndex = position;
                    notifyDataSetChanged();
                }
            });
            // Forces every row to a height of 30 through AppJumpUtil.setViewSize, whatever the
            // text length.
            AppJumpUtil.setViewSize(checkLayout, ViewGroup.LayoutParams.MATCH_PARENT, 30);
            return convertView;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        // Only delegates to the base class; visibility changes trigger no extra work in this
        // fragment.
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The cleanup depends on the swipe-back flag. Without it, the dashboard's SZ hint is
        // hidden. With it, type 2 hides the tabbed host's extra row, which case UIREADY showed.
        if (!RevampUtils.swipeBackEnabled) {
            if (AppJumpUtil.currentFragment != null && AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                DashBoardMianFM fragment = (DashBoardMianFM) AppJumpUtil.currentFragment;
                if (fragment == null) return;
                if (DashBoardMianFM.ashareSzHintLayout != null) {
                    DashBoardMianFM.ashareSzHintLayout.setVisibility(View.GONE);
                }
            }
        } else {
            // Only type 2 shows the third row in case UIREADY, so only type 2 needs to hide it
            // here.
            if (type == 2) {
                if (TabbedFragment.thirdLayout != null) {
                    TabbedFragment.thirdLayout.setVisibility(View.GONE);
                }
            }
        }

    }
}
