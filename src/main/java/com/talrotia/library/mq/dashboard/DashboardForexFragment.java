/*
 * Shows a dashboard panel of forex or commodity quotes with a last-update time, and for forex also
 * a horizontal strip of news commentaries. The type argument read in onCreate picks the mode;
 * onCreateView builds the views, structList turns the cached bean lists into quote codes and
 * per-code maps, and sendRequestIsSSForHttp starts the quote request. For forex, two tabs swap
 * which code list and map are in use (requestCurrentCodes), and a handler message rebinds the
 * adapter to the new map. Quote fields arrive through onQuoteUpdate, and the market time arrives
 * through a handler message to _refreshUI.
 */
package com.talrotia.library.mq.dashboard;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.ForexListAdapter;
import app.marketdata.MarketDataCache;
import app.news.NewsJsonParser;
import app.news2.NewsHelper;
import app.news2.NewsItem;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CircleCrop;
import com.bumptech.glide.request.RequestOptions;
import com.talrotia.library.android.dynamic.bank.ForexCommodityBean;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.MyListViewAlmost;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexCommoditiesCryptocurrencyFragment;
import com.talrotia.library.mq.basefragments.PullRefreshListFragment;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class DashboardForexFragment extends PullRefreshListFragment {
    /**
     * 0 means forex and 1 means commodities; it drives which views are hidden, the precision and
     * which lists are built.
     */
    private int type;
    private MyListViewAlmost listView3;
    private ForexListAdapter forexAdapter;
    private int unselectedTextColor;
    private int selectedTextColor;
    private Drawable selectedBackground;
    private Drawable unselectedBackground;

    private LinearLayout timeLayout;
    private TransTextView timeRemarkView;
    private TransTextView remarkView;

    private LinearLayout[] tabLayouts;
    private TransTextView[] tabViews;

    /**
     * Static, so the chosen tab is shared by every instance and survives view recreation;
     * onDestroyView resets it to 0.
     */
    public static int selectedIndex;

    private String commodityUrl;

    private String title;
    private int decimalPlaces = 4;
    private View rootView;

    private int remarkColor;
    private int loginState;

    private String remark;
    /**
     * Quote field ids requested as fieldList and read back in onQuoteUpdate: 41 high, 42 low, 53
     * bid, 52 ask.
     */
    private String[] fieldCodes = {"41", "42", "53", "52"};

    private String language = "TC";
    private String languageSuffix = "_Z20TC_";
    private CommentaryAdapter commentaryAdapter;
    /**
     * The same list object is handed to CommentaryAdapter, so clearing and refilling it here
     * changes what the adapter shows.
     */
    private ArrayList commentaries = new ArrayList();

    private List usdCodes = new ArrayList();
    private List hkdCodes = new ArrayList();

    /**
     * currentResultMap only points at the map in use: requestCurrentCodes reassigns it to
     * usdResultMap or hkdResultMap, and the adapter is rebound through message 1.
     */
    private Map usdResultMap = new HashMap(), hkdResultMap = new HashMap(), currentResultMap = new HashMap();

    /**
     * Only FOREX.JPY/HKD is scaled by 100 before formatting, so a raw 0.05 is shown in the range
     * of 5. A value that cannot be parsed gives an empty string for that code, while other codes
     * pass the raw string straight to formatFixed.
     */
    private String formatValue(String code, String value, int decimalPlaces) {
        if ("FOREX.JPY/HKD".equals(code)) {
            double valueDouble;
            try {
                valueDouble = Double.parseDouble(value);
            } catch (Exception e) {
                return "";
            }
            value = (valueDouble * 100) + "";
        }
        return StringUtil.formatFixed(value, decimalPlaces);

    }

    /**
     * Creates a new instance.
     *
     * @param type 0-Forex | 1-Commodities
     * @return the instance
     */
    public static final DashboardForexFragment newInstance(int type) {
        DashboardForexFragment instance = new DashboardForexFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * For each bean, adds its fxcode to the returned list, seeds resultMap with a named
     * PorDataStruct and stores the bean in beanMap under the same code. A null list gives an empty
     * result. A repeated code overwrites the earlier entries in both maps but appears twice in the
     * list.
     */
    private List buildResultList(List beans, Map beanMap) {
        List result = new ArrayList();
        int size = beans == null ? 0 : beans.size();
        for (int i = 0; i < size; i++) {
            String fxcode = ((ForexCommodityBean) beans.get(i)).getFxcode();
            result.add(fxcode);
            PorDataStruct struct = new PorDataStruct(fxcode);
            struct.setName(((ForexCommodityBean) beans.get(i)).getName());
            resultMap.put(fxcode, struct);
            beanMap.put(fxcode, (ForexCommodityBean) beans.get(i));
        }
        return result;
    }

    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        switch (msg.what) {
            case 1:
                if (forexAdapter != null) {
                    // Needed after requestCurrentCodes, because the adapter still holds the map
                    // that currentResultMap referred to before the swap.
                    forexAdapter.setBeanMap(currentResultMap);
                }
                break;
            // Market-time message: msg.obj must be the String[] passed to
            // QuoteHelper.pickMarketCode.
            case 7859631:
                // The HK remark is shown only for forex on tab index 1. Every other case publishes
                // false on the crypto refresh key and hides it.
                if (type == 0 && selectedIndex == 1) {
                    remarkView.setVisibility(View.VISIBLE);
                } else {
                    LiveDataBus.getInstance().with(LiveDataBusKeys.cryptoCurrencyCompleteRefresh).setValue(false);
                    remarkView.setVisibility(View.GONE);
                }
                timeLayout.setVisibility(View.VISIBLE);
                String[] timeArr = (String[]) msg.obj;
                try {
                    // The picked time is read as GMT in dd/MM/yyyy HH:mm and written back in
                    // GMT+08:00, so 02:30 becomes 10:30 on the same day.
                    String strTime = QuoteHelper.pickMarketCode(timeArr, "HK");
                    SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                    format.setTimeZone(TimeZone.getTimeZone("GMT"));
                    Date date = format.parse(strTime);
                    // 再转回北京
                    format.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                    String realTime = format.format(date);
                    timeRemarkView.setText(remark + realTime);
                } catch (Exception e) {
                    e.printStackTrace();
                    // If parsing fails, the picked string is shown as received, without
                    // conversion.
                    timeRemarkView.setText(remark + QuoteHelper.pickMarketCode(timeArr, "HK"));
                }
                break;
        }
    }

    @Override
    public void sendRequest() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Without arguments the defaults remain: type 0, four decimals, a null title and a
            // null commodity URL.
            type = bundle.getInt("type");
            codes.clear();
            // Forex prices use four decimals and commodities use two. The value is passed to every
            // formatValue call.
            decimalPlaces = type == 0 ? 4 : 2;
            title = type == 0 ? AppJumpUtil.getResString(StringRes2.com_talrotia_forex_str) : AppJumpUtil.getResString(StringRes2.com_talrotia_forex_commodities);
            commodityUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_market_commodity_url);
        }
    }

    /**
     * 初始化views
     */
    private void initViews() {
        // The order of the attributes fixes the indexes read below, so adding or reordering one
        // means changing each index.
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_globel_selected_bg,//app中勾选的颜色
                AttrRes.com_talrotia_globel_unselected_bg, //app中未点的颜色
                AttrRes.com_talrotia_tab_txt,
                AttrRes.com_talrotia_tab_txt_active,
                AttrRes.com_talrotia_remark_text
        });
        selectedBackground = typedArray.getDrawable(0);
        unselectedBackground = typedArray.getDrawable(1);
        // If an attribute is missing, the colours fall back to -1, which is opaque white.
        unselectedTextColor = typedArray.getColor(2, -1);
        selectedTextColor = typedArray.getColor(3, -1);
        remarkColor = typedArray.getColor(4, -1);
        typedArray.recycle();
        // Index 0 is the USD tab and index 1 is the HKD tab. selectTab and requestCurrentCodes
        // depend on this order.
        tabLayouts = new LinearLayout[]{rootView.findViewById(ViewIds.usd_ll), rootView.findViewById(ViewIds.hkd_ll)};
        tabViews = new TransTextView[]{rootView.findViewById(ViewIds.usd_tv), rootView.findViewById(ViewIds.hkd_tv)};

        for (int i = 0; i < tabLayouts.length; i++) {
            AppJumpUtil.setViewSize(tabViews[i], 80, 0);
            final int tabIndex = i;
            tabLayouts[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    selectTab(tabIndex, true);
                }
            });
        }
        ((TransTextView) rootView.findViewById(ViewIds.forex_title)).setText(title);
        remark = AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_forex_remark);
        timeLayout = rootView.findViewById(ViewIds.time_ll);
        timeRemarkView = rootView.findViewById(ViewIds.dl_remark2);
        timeRemarkView.setVisibility(View.VISIBLE);
        // The time text is recoloured only when the parent is the combined forex, commodity and
        // crypto page with page type 2.
        if (this.getParentFragment() != null && this.getParentFragment() instanceof ForexCommoditiesCryptocurrencyFragment && ((ForexCommoditiesCryptocurrencyFragment) this.getParentFragment()).getPageType() == 2) {
            timeRemarkView.setTextColor(remarkColor);
        }
        remarkView = rootView.findViewById(ViewIds.dl_remark);
        remarkView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_forex_hk_remark));
        listView3 = rootView.findViewById(ViewIds.list);
        forexAdapter = new ForexListAdapter((Map) resultMap);
        forexAdapter.setBeanMap(currentResultMap);
        forexAdapter.setAdEnabled(false);
        listView3.setAdapter(forexAdapter);
        listView3.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                try {
                    // Ad rows are skipped. Any other position is converted to a data index before
                    // the code is read, so rows inserted by the adapter do not shift the chart
                    // that opens.
                    if (forexAdapter.isAdPosition(position)) {
                        return;
                    }
                    String code = (String) forexAdapter.getItem(forexAdapter.toDataIndex(position));
                    AppJumpUtil.openChart(AppJumpUtil.currentActivity, code, "I5");
                    AppJumpUtil.logEvent("Click", "Forex_Chart");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // Restores the styling for the shared selectedIndex without sending a request, because
        // views may be recreated with a tab already chosen.
        selectTab(selectedIndex, false);

    }

    /**
     * to set the resultMap and resultMaps' data
     */
    @Override
    public void structList() {
        super.structList();
        if (resultMap != null)
            resultMap.clear();
        // Forex mode leaves codes empty here. It is filled only when requestCurrentCodes picks one
        // of the tab lists.
        codes.clear();

        if (type == 1) {
            // Commodities have no tabs, so their beans go straight into codes and
            // currentResultMap.
            codes = buildResultList(MarketDataCache.getCommodityList(), currentResultMap);
        } else {
            // Beans from getForexHkd fill usdCodes and usdResultMap, and beans from getForexUsd
            // fill hkdCodes and hkdResultMap. requestCurrentCodes selects these by tab index.
            usdCodes = buildResultList(MarketDataCache.getForexHkd(), usdResultMap);
            hkdCodes = buildResultList(MarketDataCache.getForexUsd(), hkdResultMap);
        }
    }

    @Override
    public void removeRequest() {
    }

    /**
     * Highlights the tab at index and dims the others. The request flag is true only for user
     * clicks, so only those re-request quotes and log a screen view.
     */
    private void selectTab(int index, boolean request) {
        selectedIndex = index;
        for (int i = 0; i < tabViews.length; i++) {
            if (index == i) {
                AuxiliaryUtil.setBackgroundDrawable(tabViews[i], selectedBackground);
                tabViews[i].setTextColor(selectedTextColor);
            } else {
                AuxiliaryUtil.setBackgroundDrawable(tabViews[i], unselectedBackground);
                tabViews[i].setTextColor(unselectedTextColor);
            }
        }
        if (type == 0) {
            // The adapter gets the tab index as its header position, which only applies in forex
            // mode.
            forexAdapter.setHeaderPosition(selectedIndex);
        }
        if (request) {
            removeRequest();
            requestCurrentCodes();
        }

        if (type == 0 && request) {
            if (index == 0) {
                AppJumpUtil.logScreen("Dashboard_Global_Forex_USD");
            }

            if (index == 1) {
                AppJumpUtil.logScreen("Dashboard_Global_Forex_HKD");
            }
        }
    }

    private void requestCurrentCodes() {
        // Tab index 1 uses usdCodes and usdResultMap, and index 0 uses hkdCodes and hkdResultMap.
        // Both are assigned before message 1 is sent, so the handler rebinds to the new map.
        codes = selectedIndex == 1 ? usdCodes : hkdCodes;
        currentResultMap = selectedIndex == 1 ? usdResultMap : hkdResultMap;
        mHandler.sendEmptyMessage(1);
        // The codes are joined into one comma-separated parameter for a single request.
        RequestCommand.requestTimeData(commodityUrl, QuoteHelper.joinWithComma(codes), mHandler, "", true);
    }

    @Override
    public void sendRequestIsSSForHttp() {
        if (type == 0) {
            // Only forex loads the commentary strip; commodities hide it.
            requestNewsList();
        }

        if (type == 1) {
            RequestCommand.requestTimeData(commodityUrl, QuoteHelper.joinWithComma(codes), mHandler, "", true);
        } else {
            requestCurrentCodes();
        }
    }

    @Override
    public void handleUI(HashMap map) {
        setLoadingVisibility(false);
        // The adapter receives codes by reference, so a later swap in requestCurrentCodes needs
        // another handleUI call to show the new list.
        forexAdapter.setItems(codes);
    }

    @Override
    public void onQuoteUpdate(String code, PorDataStruct _porDataStruct, Map receviedMap) {
        try {
            // Each field is written only if present. A null value becomes an empty string before
            // formatting. An exception stops the remaining fields of this update and is only
            // printed.
            if (receviedMap.containsKey("41")) {
                _porDataStruct.setHigh(formatValue(code, receviedMap.get("41") == null ? "" : receviedMap.get("41").toString(), decimalPlaces));
            }
            if (receviedMap.containsKey("42")) {
                _porDataStruct.setLow(formatValue(code, receviedMap.get("42") == null ? "" : receviedMap.get("42").toString(), decimalPlaces));
            }
            if (receviedMap.containsKey("53")) {
                _porDataStruct.setBid(formatValue(code, receviedMap.get("53") == null ? "" : receviedMap.get("53").toString(), decimalPlaces));
            }
            if (receviedMap.containsKey("52")) {
                _porDataStruct.setAsk(formatValue(code, receviedMap.get("52") == null ? "" : receviedMap.get("52").toString(), decimalPlaces));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root view must exist before initRecyclerView and initViews, because both look up
        // children from it.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_forex, container, false);
        loginState = LoginState.getChartMode();
        // Registers the four field ids that onQuoteUpdate later reads from each update.
        fieldList = QuoteHelper.toList(fieldCodes);
        prepareForReWait108();
        code108 = new String[]{"FOREX_CURRENCY"};
        if (type == 1) {
            // Commodities have no commentary strip and no currency tabs, so both sections are
            // hidden.
            rootView.findViewById(ViewIds.newCommentaryLL).setVisibility(View.GONE);
            rootView.findViewById(ViewIds.tab_ll).setVisibility(View.GONE);
        }
        if (type == 0)
            initRecyclerView();
        initViews();
        return createView(rootView);
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = rootView.findViewById(ViewIds.recycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        commentaryAdapter = new CommentaryAdapter(commentaries);
        recyclerView.setAdapter(commentaryAdapter);
        // Traditional and simplified Chinese select their own language and suffix, and English
        // falls back to the traditional values. Any other setting keeps the field defaults.
        int indexLan = SettingHelper.globalLan;
        switch (indexLan) {
            case SettingHelper.TC:
                language = "TC";
                languageSuffix = "_Z20TC_";
                break;
            case SettingHelper.SC:
                language = "SC";
                languageSuffix = "_Z20SC_";
                break;
            case SettingHelper.ENG:
                language = "TC";
                languageSuffix = "_Z20TC_";
                break;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        setLoadingVisibility(false);
        // Posted rather than called directly, so it runs on a later pass of the message loop
        // instead of inside onResume.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                openPendingChart();
            }
        });
    }

    /**
     * Consumes a pending deep link of the form commodity|CODE, for example commodity|ABC opens the
     * chart for ABC. It acts only on page type 2 and only if ABC is already in codes. Clearing
     * menuParam first makes it open once.
     */
    public void openPendingChart() {
        if (!TextUtils.isEmpty(AppJumpUtil.menuParam)) {
            //menuParam : commodity|{FID}
            if (AppJumpUtil.menuParam.contains("|")) {
                if (this.getParentFragment() != null && this.getParentFragment() instanceof ForexCommoditiesCryptocurrencyFragment
                        && ((ForexCommoditiesCryptocurrencyFragment) this.getParentFragment()).getPageType() == 2) {
                    String[] openKey = AppJumpUtil.menuParam.split("\\|");
                    if ("commodity".equals(openKey[0])) {
                        if (codes != null && codes.contains(openKey[1])) {
                            AppJumpUtil.menuParam = null;
                            AppJumpUtil.openChart(AppJumpUtil.currentActivity, openKey[1], "I5");
                        }
                    }
                }
            }
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Resets the static tab choice and empties the maps, so a rebuilt view starts on tab 0
        // with no stale quotes.
        selectedIndex = 0;
        currentResultMap.clear();
        usdResultMap.clear();
        hkdResultMap.clear();

    }

    private void requestNewsList() {
        // The query sends the language and pseudocategory suffix chosen in initRecyclerView, so
        // those must be set before this runs.
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_news_comment_list) + "?lang=" + language + "&section=COM_EACH&packagecd=IQ&pseudocategory=" + languageSuffix + "&isrestricted=" + AppJumpUtil.getCategory() + "&newsver=3";
        RequestCommand.send4StringData(new com.android.volley.Response.Listener<String>() {
                                           @Override
                                           public void onResponse(String s) {
                                               // The list is cleared before parsing, so each
                                               // response replaces the strip instead of appending
                                               // to it. Only the commentaries list is kept from the
                                               // parser output.
                                               commentaries.clear();
                                               NewsJsonParser.parseNewsRowsGrouped(s, new ArrayList(), new HashMap(), commentaries);
                                               commentaryAdapter.notifyDataSetChanged();
                                           }
                                       }, new AppJumpUtil.RefreshErrorListener(),
                url,
                null);
    }

    static class CommentaryViewHolder extends RecyclerView.ViewHolder {
        ImageView authorView;
        TextView headlineView;
        TextView topicView;
        LinearLayout itemLayout;

        /**
         * The view should resized in this constructor.
         */
        public CommentaryViewHolder(View itemView, int index) {
            super(itemView);
            authorView = itemView.findViewById(ViewIds.author);
            headlineView = itemView.findViewById(ViewIds.header);
            topicView = itemView.findViewById(ViewIds.topic);
            itemLayout = itemView.findViewById(ViewIds.itemLL);

            AppJumpUtil.setScaledTextSize(headlineView, 16);
            AppJumpUtil.setScaledTextSize(topicView, 12);
            // Each card is half the screen value wide and 100 scaled units high, for example 200
            // pixels at density 2 and scale factor 1.
            itemLayout.getLayoutParams().width = (int) (AppJumpUtil.screenValue * .5);
            itemLayout.getLayoutParams().height = (int) (100 * AppJumpUtil.density * AppJumpUtil.getScaleFactor());
        }
    }

    class CommentaryAdapter extends RecyclerView.Adapter {
        private ArrayList items;
        Drawable avatarDrawable = AppJumpUtil.getDrawableSafe(DrawableRes.com_talrotia_commentary_avator);

        public CommentaryAdapter(ArrayList items) {
            this.items = items;
        }

        /**
         * The size check keeps a stale position from reading past the list after a refresh has
         * shrunk it.
         */
        public void bindItem(CommentaryViewHolder commentaryViewHolder, int position) {

            if (items != null && items.size() > position) {

                commentaryViewHolder.headlineView.setText(StringUtil.toFullWidth(((HashMap) items.get(position)).get("headline") + ""));
                commentaryViewHolder.topicView.setVisibility(View.VISIBLE);

                String oldTopic = ((HashMap) items.get(position)).get("topic") + "";

                // The 《》 marks are removed before splitting, and the cleaned topic is also the key
                // for the author lookup below.
                String cleanTopic = oldTopic.replaceAll("《", "").replaceAll("》", "");

                String[] splitText = cleanTopic.split(NewsHelper.separator);


                // With two or more parts, the second part is shown before the first, so A,
                // separator, B is shown as B, two spaces, A. Otherwise the cleaned topic is shown
                // unchanged.
                commentaryViewHolder.topicView.setText(splitText.length > 1 ? splitText[1] + "  " + splitText[0] : cleanTopic);


                NewsItem item = (NewsItem) NewsHelper.getAuthorsByLanguage(SettingHelper.globalLan).get(cleanTopic);
                // Without a matching author the default avatar is shown.
                if (item != null) {
                    Glide.with(AppJumpUtil.appContext)
                            .asBitmap()
                            .apply(RequestOptions.bitmapTransform(new CircleCrop()))
                            .placeholder(avatarDrawable)
                            .error(avatarDrawable)
                            .load(item.getDate())
                            .into(commentaryViewHolder.authorView);
                } else {
                    // Clearing any pending load stops a recycled card from later receiving the
                    // image of a previous author.
                    Glide.with(AppJumpUtil.appContext).clear(commentaryViewHolder.authorView);
                    commentaryViewHolder.authorView.setImageDrawable(avatarDrawable);
                }
                
                commentaryViewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the full news list at this position only when the current fragment
                        // is the dashboard main fragment; otherwise the click does nothing.
                        if (AppJumpUtil.currentFragment instanceof DashBoardMianFM) {
                            ((DashBoardMianFM) AppJumpUtil.currentFragment).quoteFM.showNewsList(items, position, false, null, 2);
                            ((DashBoardMianFM) AppJumpUtil.currentFragment).showSubPage(DashBoardMianFM.MODE_HOME);
                        }
                    }
                });
            }
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_dashboard_forex_commentary_item, null);
            return new CommentaryViewHolder(convertView, viewType);
        }

        @Override
        public int getItemCount() {
            // Counts the outer commentaries list, which is the same object as items.
            return commentaries.size();
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {

            bindItem((CommentaryViewHolder) viewHolder, position);
        }

    }
}
