/*
 * Builds a swipeable carousel of popular-stock groups (Hong Kong, plus A-share and US unless
 * hkOnly), loads each group's top codes and live quotes, and redraws the visible page when quotes
 * arrive. The constructor calls initView, which calls initGroups to make one MelteVexData per type
 * in groups and, when looping, a padded loopList that backs the adapter. requestData starts the
 * network path: the US group goes through a sorted-codes request, and the others go through a
 * popularity list and onPopularityLoaded. Both paths end in requestQuoteData, whose callback
 * merges quote fields into the group's item map and posts message 1 to handler, which refreshes
 * the current page.
 */
package app.meltevex;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.global.search.SearchSelectListener;
import com.talrotia.library.android.mq.global.search.meltevex.MelteVexType;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.CircleIndicator;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.PorDataStruct;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import quote.QuoteBatch;
import quote.QuoteItem;

import org.json.JSONArray;
import org.json.JSONObject;

import app.res.StringRes2;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

public class MelteVexView {

    private ViewGroup container;

    private ViewPager viewPager;

    /**
     * Ordered group types with HK always first; a raw list holding MelteVexType values, so reads
     * are cast.
     */
    private List stockTypes = new ArrayList();

    private MelteVexPagerAdapter adapter;

    /**
     * Maps each type in stockTypes to its MelteVexData; a HashMap, so the order in which
     * requestData visits groups is not defined.
     */
    private Map groups = new HashMap();

    /**
     * Last selected pager index, written in onPageSelected; it indexes loopList when looping,
     * otherwise stockTypes.
     */
    private int position = 0;

    /**
     * When looping, holds stockTypes with the last type copied to the front and the first copied
     * to the end, e.g. [HK, A, US] becomes [US, HK, A, US, HK], so indexes 0 and size-1 are
     * duplicate pages.
     */
    List loopList = new ArrayList();

    private boolean hkOnly = false;

    /**
     * Set to !hkOnly in the constructor, so a lone HK page never wraps.
     */
    private boolean loop = true;
    private Context context;


    private SearchSelectListener callback;


    /**
     * loop must be set before initView, because initGroups and the adapter's list choice both read
     * it; context comes from AppGlobals.currentActivity, not from v.
     */
    public MelteVexView(View v, boolean hkOnly, SearchSelectListener callback) {
        this.context = AppGlobals.currentActivity;
        this.hkOnly = hkOnly;

        this.callback = callback;
        this.loop = !hkOnly;

        initView(v);
    }


    /**
     * Rebuilds the types, the per-type data and loopList from scratch, so earlier MelteVexData
     * objects and their item maps are dropped.
     */
    private void initGroups() {
        stockTypes.clear();
        stockTypes.add(MelteVexType.HK_STOCK);
        if (!hkOnly) {
            stockTypes.add(MelteVexType.ASHARE_STOCK);
            stockTypes.add(MelteVexType.US_STOCK);
        }
        groups.clear();
        for (Object type : stockTypes) {
            MelteVexData groupData = new MelteVexData((MelteVexType) type);
            groups.put((MelteVexType) type, groupData);
        }
        if (loop) {
            loopList.clear();
            loopList.add(stockTypes.get(stockTypes.size() - 1));
            loopList.addAll(stockTypes);
            loopList.add(stockTypes.get(0));
        }
    }

    /**
     * Base height passed to setViewSize; initView adds 15 for the indicator, giving 315.
     */
    private float height = 300f;


    private void initView(View v) {

        container = (ViewGroup) v;
        viewPager = v.findViewById(ViewIds.viewPager);
        initGroups();

        // One page uses padding 10; with more than one, padding 23 and clipToPadding false let
        // neighbouring pages show in the padding. Every size is scaled by density and the scale
        // factor.
        int padding = 10;
        if (stockTypes != null && stockTypes.size() > 1) {
            padding = 23;
            viewPager.setClipToPadding(false);
        }

        viewPager.setPadding((int) (padding * AppGlobals.density * AppGlobals.getScaleFactor()), 0, (int) (padding * AppGlobals.density * AppGlobals.getScaleFactor()), 0);
        //设置page之间的间距
        viewPager.setPageMargin((int) (10.0f * AppGlobals.density * AppGlobals.getScaleFactor()));

        // With three groups the adapter receives the five-entry loopList; with hkOnly it receives
        // the one-entry stockTypes.
        adapter = new MelteVexPagerAdapter(context, loop ? loopList : stockTypes, groups, callback);
        viewPager.setAdapter(adapter);
        // Must run after setAdapter, since resetToFirstPage reads the adapter's count.
        resetToFirstPage();

        CircleIndicator indicator = v.findViewById(ViewIds.indicator);
        AppGlobals.setViewSize(indicator, LinearLayout.LayoutParams.MATCH_PARENT, 15);

        indicator.setLoop(loop);
        indicator.setViewPager(viewPager);
        height += 15f;
        // Hidden when there is at most one page, which is the hkOnly case.
        indicator.setVisibility(viewPager.getAdapter().getCount() <= 1 ? View.GONE : View.VISIBLE);
        AppGlobals.setViewSize(v, LinearLayout.LayoutParams.MATCH_PARENT, (int) height);

        ViewPager.OnPageChangeListener onPageChangeListener = new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int pos, float posOffset, int posOffsetPx) {

            }

            @Override
            public void onPageSelected(final int pos) {

                // Wrap-around: landing on index size-1 (4 of 5) jumps without animation to index
                // 1, the real first page; landing on 0 jumps to size-2 (3), the real last. The 300
                // ms delay lets the swipe settle first, and each jump fires onPageSelected again
                // with the real index.
                if (loop) {
                    if (pos == loopList.size() - 1) {
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToFirst();
                            }
                        }, 300);
                    } else if (pos == 0) {
                        viewPager.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                scrollToLast();
                            }
                        }, 300);
                    }
                }

                // Runs for duplicate pages too, so the page shown before the jump is already
                // refreshed.
                position = pos;
                adapter.refreshPage(pos);
            }


            private void scrollToFirst() {
                viewPager.setCurrentItem(1, false);
            }

            private void scrollToLast() {
                viewPager.setCurrentItem(loopList.size() - 2, false);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        };
        viewPager.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * Handler built from a callback on the looper of the thread that creates this object; it is
     * also handed to SyriMexHelper.requestTradeStatus.
     */
    private Handler handler = new Handler(this::handleMessage);

    /**
     * Only what == 1 with non-null data triggers a refresh, and it refreshes the current pager
     * item rather than the page of the group that changed; returning false lets the Handler's own
     * handleMessage also run.
     */
    private boolean handleMessage(Message message) {
        if (message.what == 1) {
            MelteVexData data = (MelteVexData) message.obj;
            if(data != null){
                adapter.refreshPage(viewPager.getCurrentItem());
            }
        }
        return false;
    }

    /**
     * Errors are ignored, so a failed group keeps its previous items.
     */
    private static void onError(VolleyError error) {

    }

    /**
     * Parses the top codes into data, then picks quote requests. Non-A-share groups and A-share
     * during isTradeTwo send every code to the ah_url_a URL. Otherwise the A-share codes are
     * split: [SH600000, SZ000001] gives codes "SH600000," and szCodes "SZ000001,", each built with
     * a trailing comma.
     */
    private void onPopularityLoaded(final MelteVexData data, String s) {

        parseCodeList(s, data);

        String codes = "";
        String szCodes = "";
        String url = AppGlobals.getResString(StringRes2.com_talrotia_market_sector_ah_url_a);
        if (data.getType() == MelteVexType.ASHARE_STOCK) {
            if (MarketStatus.isTradeTwo()) {
                codes = QuoteHelper.joinWithComma(data.getItems());
            } else {
                codes = "";
                String shCodes="";
                for (String code : (List<String>) data.getItems()) {
                    if (code.startsWith("SZ")) {
                        szCodes += code + ",";
                    } else {
                        shCodes += code + ",";
                    }
                }
                codes=shCodes;
            }
        } else {
            codes = QuoteHelper.joinWithComma(data.getItems());
        }
        // SZ codes go to the other URL with the flag set, so their returned codes are stored;
        // showInfo follows whether any SZ code exists.
        if(!TextUtils.isEmpty(szCodes)){
            data.setShowInfo(true);
            requestQuoteData(AppGlobals.getResString(StringRes2.com_talrotia_market_sector_ah_url), szCodes, data, true);
        }else {
            data.setShowInfo(false);
        }
        // Always sent, even when codes is empty.
        requestQuoteData(url, codes, data, false);
    }


    /**
     * Reads the "stock" array for HK and "ashare" otherwise, keeping at most the first 5 entries.
     * Existing entries in the item map are reused, so quote fields from earlier loads stay. If
     * parsing fails, items holds only the codes read before the failure, and it still replaces the
     * previous list, e.g. malformed JSON leaves it empty.
     */
    private void parseCodeList(String s, MelteVexData data) {
        if (data == null) {
            return;
        }
        Map codeMap = data.getItemMap();

        List items = new ArrayList();
        try {
            JSONArray array =
                    new JSONObject(s).getJSONArray(data.getType() == MelteVexType.HK_STOCK ? "stock" : "ashare");
            for (int i = 0; i < Math.min(5, array.length()); i++) {
                JSONObject tmp = array.getJSONObject(i);
                String code = tmp.optString("code");
                PorDataStruct ps = (PorDataStruct) codeMap.get(code);
                if (ps == null) {
                    ps = new PorDataStruct(code);
                    codeMap.put(code, ps);
                }
                ps.setName(AppGlobals.pickLocalizedText(tmp.opt("nametc"), tmp.opt("namesc"), tmp.opt("nameeng")));
                items.add(code);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        data.setItems(items);
    }

    /**
     * 获取实时报价
     */
    private void requestQuoteData(String url, String codes, MelteVexData data, boolean isHkStockOrAStock) {
        // With null data no request is made.
        if (data == null) {
            return;
        }
        RequestCommand.requestQuoteCallback(new RefreshContentFragment.QuoteDataCallBack() {
            @Override
            public void onQuoteStart() {

            }

            @Override
            public void onCodesReceived(String[] codeArr) {
                // Returned codes are stored only for requests flagged true (the SZ split and US),
                // and other requests skip them.
                if (data != null) {
                    if (isHkStockOrAStock) {
                        data.setCodes(codeArr);
                    }
                }
            }

            @Override
            public void onQuoteReceived(QuoteBatch quoteUpdate) {

                // An empty batch sends no message, so the page is not refreshed.
                if (quoteUpdate.getSize() > 0) {
                    // Quotes are keyed by code; a code missing from the map gets a new entry, so
                    // quotes for codes not seen by parseCodeList are still kept.
                    Map itemMap = data.getItemMap();
                    for (QuoteItem qu : quoteUpdate.getItems()) {
                        String code = qu.getCode();
                        Map quoteMap = qu.getFields();
                        if (TextUtils.isEmpty(code)) {
                            continue;
                        }
                        PorDataStruct ps = (PorDataStruct) itemMap.get(code);
                        if (ps == null) {
                            ps = new PorDataStruct(code);
                            itemMap.put(code, ps);
                        }
                        // Codes starting with "US." keep each language's name separately and
                        // format values through QuoteHelper; other codes store one localized name
                        // and format prices and change to 3 places. Empty names never overwrite an
                        // existing one.
                        if (code.startsWith("US.")) {//美股
                            if (quoteMap.containsKey("4")) {//英文名字
                                String name_en = QuoteHelper.getMapValue(quoteMap, "4");
                                if (!TextUtils.isEmpty(name_en)) {
                                    ps.setName_en(name_en);
                                }
                            }
                            if (quoteMap.containsKey("3")) {//简体名字
                                String name_sc = QuoteHelper.getMapValue(quoteMap, "3");
                                if (!TextUtils.isEmpty(name_sc)) {
                                    ps.setName_sc(name_sc);
                                }
                            }
                            if (quoteMap.containsKey("2")) {//繁体名字
                                String name_tc = QuoteHelper.getMapValue(quoteMap, "2");
                                if (!TextUtils.isEmpty(name_tc)) {
                                    ps.setName_tc(name_tc);
                                }
                            }
                            if (quoteMap.containsKey("34")) {//最新价
                                ps.setNominal(QuoteHelper.formatPrice(quoteMap.get("34")));
                            }
                            if (quoteMap.containsKey("40")) {//涨跌
                                ps.setChg(QuoteHelper.formatSignedValue(quoteMap.get("40")));
                            }
                            if (quoteMap.containsKey("36")) {//涨跌幅
                                ps.setChgPercent(StringUtil.formatPercentWrapped(quoteMap.get("36"), 2, true, false));
                            }
                            if (quoteMap.containsKey("49")) {//收盘价
                                ps.setPrvClose(QuoteHelper.formatPrice(quoteMap.get("49")));
                            }
                        } else {//港股，A股

                            if (quoteMap.containsKey("2") || quoteMap.containsKey("3") || quoteMap.containsKey("4")) {//名字
                                String name = AppGlobals.pickLocalizedText(quoteMap.get("2"), quoteMap.get("3"), quoteMap.get("4"));
                                if (!TextUtils.isEmpty(name)) {
                                    ps.setName(name);
                                }
                            }
                            if (quoteMap.containsKey("34")) {//最新价
                                ps.setNominal(StringUtil.formatPrice(quoteMap.get("34"), 3));
                            }
                            if (quoteMap.containsKey("36")) {//涨跌幅
                                ps.setChgPercent(StringUtil.formatPercentWrapped(quoteMap.get("36"), 2, true, false));
                            }
                            if (quoteMap.containsKey("40")) {//涨跌
                                ps.setChg(StringUtil.formatNumber(quoteMap.get("40"), 3, true));
                            }
                            if (quoteMap.containsKey("49")) {//收盘价
                                ps.setPrvClose(StringUtil.formatPrice(quoteMap.get("49"), 3));
                            }
                        }

                    }
                    // One message per batch, sent after every item has been merged.
                    Message message = Message.obtain();
                    message.obj = data;
                    message.what = 1;
                    handler.sendMessage(message);
                }
            }
        }, url, codes, "");
    }

    /**
     * 获取热炒数据
     */
    public void requestData() {
        // Asks for trade status through handler first, then starts one request per group; null
        // entries are skipped.
        Log.i("aaa", "热炒股  requestData");
        if (null != groups) {
            SyriMexHelper.requestTradeStatus(handler);
            Set<MelteVexType> sets = groups.keySet();
            for (MelteVexType type : sets) {
                MelteVexData data = (MelteVexData) groups.get(type);
                if (data == null) {
                    continue;
                }
                if (data.getType() == MelteVexType.US_STOCK) {//美股
                    // For US, the codes string passed to getSortKey is cut to its first 5
                    // comma-separated codes, which replace the items and are quoted with the flag
                    // set; the method returns null.
                    data.setShowInfo(true);
                    RequestCommand.requestSortedCodes(new RefreshContentFragment.SortCodesCallBack() {
                        @Override
                        public void onSortComplete() {

                        }

                        @Override
                        public String getSortKey(String codes) {

                            List items = new ArrayList();
                            if (!TextUtils.isEmpty(codes)) {
                                String[] codeArr = codes.split(",");
                                for (int i = 0; i < Math.min(5, codeArr.length); i++) {
                                    String code = codeArr[i];
                                    items.add(code);
                                }
                            }
                            data.setItems(items);
                            requestQuoteData(AppGlobals.getResString(StringRes2.com_talrotia_us_stock_name), QuoteHelper.joinWithComma(data.getItems()), data, true);
                            return null;
                        }
                    }, AppGlobals.getResString(StringRes2.com_talrotia_sort_us_url, RequestCommand.contentDlKey), "23", "SEC.9", "37", "D", 0, 8, "", SyriMexHelper.buildExchangeFilter(), true);
                } else {
                    // The popularity URL is suffixed "stock" or "ashare", matching the array key
                    // that parseCodeList reads.
                    RequestCommand.send4StringData(s -> {
                                onPopularityLoaded(data, s);
                            }, MelteVexView::onError,
                            AppGlobals.getResString(StringRes2.com_talrotia_popularity_list) + ((data.getType() == MelteVexType.HK_STOCK) ? "stock" : "ashare"), "");
                }

            }
        }
    }

    /**
     * Looping and market open selects count-2, the real last group (index 3 of 5, US); looping
     * otherwise selects index 1, the real first (HK); without looping, index 0.
     */
    public void resetToFirstPage() {
        if (viewPager == null) {
            return;
        }
        if (loop) {
            if(!hkOnly && SyriMexHelper.isMarketOpen()){
                viewPager.setCurrentItem(viewPager.getAdapter().getCount() - 2);
            }else {
                viewPager.setCurrentItem(1);
            }
        } else {
            viewPager.setCurrentItem(0);
        }
    }

    /**
     * Re-adds viewPager to container only when it has no parent, and removes it only from a parent
     * it has; addView without an index appends it as the container's last child.
     */
    public void setAttached(boolean attached) {
        if (viewPager != null) {
            ViewGroup parent = (ViewGroup) viewPager.getParent();
            if (attached) {
                if (parent == null) {
                    container.addView(viewPager);
                }
            } else {
                if (parent != null) {
                    parent.removeView(viewPager);
                }
            }
        }
    }


}
