/*
 * Shows a dashboard panel of index quotes plus one futures contract, keeps its quote subscriptions
 * and paints each update into text views, arrows and two small charts. sendRequest calls
 * requestData, which resets the code lists and subscribes over TCP in real-time mode; in delayed
 * mode it subscribes two codes and gets HSIS.CEI through a time callback. It also starts the
 * charts. Quotes arrive in handleQuoteStruct: the bare "HSI" quote carries field 292, which picks
 * indexCode, and after a delay quoteListener loads the contract code map and requests the chosen
 * contract as currentCode. Other quotes go through formatQuoteData into a shared map of formatted
 * strings per code, which handleUI reads to set text, colors and arrows. removeRequest undoes the
 * subscriptions made by requestData and requestSymbol, using the same mode and device checks.
 */
package com.talrotia.library.mq.dashboard;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.DataPreloader;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TimedRefreshFragment;
import com.talrotia.library.market.quote.QuoteSmallChartStruct;
import com.android.volley.Response;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

import app.futures.watchlist.FutureQuote;
import app.futures.watchlist.FutureUtil;
import app.marketdata.MarketDataCache;
import app.quote.parse.Parser;
import quote.QuoteItem;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * Overrides the TimedRefreshFragment hooks sendRequest, removeRequest, handleQuoteStruct and
 * handleUI. codes, fieldList, commandType, mHandler, isNeedRefresh and isRefreshing are inherited
 * rather than declared here.
 */
public class DashboardIndexFragment extends TimedRefreshFragment {

    private View rootView;

    private TransTextView hsiTextView;

    private TransTextView fhsiTextView;

    private TransTextView csiTextView;

    /**
     * Second small chart. initViews makes it visible only outside real-time mode, and sendRequest
     * requests its chart only in that mode.
     */
    private LayerChartView futureChartView;
    /**
     * Block that shows the contract quote. It is visible only in real-time mode, the only mode in
     * which formatQuoteData and handleUI process currentCode.
     */
    private View futureLayout;

    /**
     * futureChartStruct draws HSIS.CEI on the second chart view, and handleUI gives it the CEI
     * field 49 as previous close. hsiChartStruct draws HSIS.HSI and receives the HSI field 49.
     */
    private QuoteSmallChartStruct futureChartStruct, hsiChartStruct;
    /**
     * Parsed from field 292 of the "HSI" quote, defaulting to 0. It picks indexCode in
     * handleQuoteStruct and whether handleUI adds "*" to the future title.
     */
    private int indexType;

    /**
     * hsi* views are filled from HSIS.HSI, except hsiMarket, which shows field 37 of HSIS.AOI.
     * fhsi* views come from currentCode, csi* views from HSIS.CEI, and timeView from the
     * delayed-mode time callback.
     */
    private TransTextView hsiMarket, hsiNominal, hsiChange, hsiChangePercent, hsiHighLow, fhsiNominal, fhsiChange, fhsiChangePercent, fhsiHighLow, fhsiPremium, csiMarket, csiNominal, csiChange, csiChangePercent, csiHighLow, timeView;
    private ImageView hsiArrow, fhsiArrow, csiArrow;
    /**
     * Fields requested for every list code and for the contract. handleUI reads 34, 36, 37, 40,
     * 41, 42, 49 and 409 from the strings formatQuoteData produces from them.
     */
    private String[] fieldIds = { "36", "40", "36", "34", "41", "42", "49", "409","37"};
    /**
     * Only field 292 is requested for the bare "HSI" code, and handleQuoteStruct reads only that
     * field from it.
     */
    private String[] indexFieldIds = { "292"};
    private List indexFieldList = new ArrayList();
    /**
     * Codes subscribed in delayed mode, and unsubscribed by removeRequest in that mode. HSIS.CEI
     * is left out because it arrives through requestTimeCallback.
     */
    private List pendingCodes = new ArrayList();
    /**
     * Last formatted 41 and 42 per instrument (plus 49 for CEI). They persist across updates, so a
     * packet carrying only one of the two can still redraw the high/low pair.
     */
    private HashMap hsiExtras = new HashMap(),csiExtras= new HashMap(), fhsiExtras= new HashMap();

    @SuppressWarnings({ "unchecked", "rawtypes" })
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // rootView must be set before initViews and setClickListeners, both of which look up child
        // views through it.
        rootView = inflater.inflate(LayoutRes.com_talrotia_dashboard_index_frag, null);
        initViews();
        setClickListeners();
        return createView(rootView);
    }

    private void initViews() {
        LinearLayout indexLayout = (LinearLayout) rootView.findViewById(ViewIds.index_layout);
        AppJumpUtil.setViewSize(indexLayout, ViewGroup.LayoutParams.MATCH_PARENT, 150);
        hsiTextView = (TransTextView) rootView.findViewById(ViewIds.hsis_tv);
        fhsiTextView = (TransTextView) rootView.findViewById(ViewIds.fhsi_tv);
        csiTextView = (TransTextView) rootView.findViewById(ViewIds.csi_tv);
        futureLayout = rootView.findViewById(ViewIds.future_ly);
        futureChartView = (LayerChartView) rootView.findViewById(ViewIds.layer_chart2);


        // Real-time mode shows the contract block instead of the second chart; delayed mode does
        // the reverse.
        if (AppJumpUtil.isRealTime()){
            futureLayout.setVisibility(View.VISIBLE);
            futureChartView.setVisibility(View.GONE);
        }else {
            futureLayout.setVisibility(View.GONE);
            futureChartView.setVisibility(View.VISIBLE);
        }


        futureChartStruct = new QuoteSmallChartStruct(futureChartView , "I5", QuoteSmallChartStruct.SmallChartType.INDEX, false);
        // The last argument is true only in real-time mode with updateType 1 on a device where
        // isSupportedDevice is false.
        hsiChartStruct =  new QuoteSmallChartStruct((LayerChartView) rootView.findViewById(ViewIds.layer_chart), "I5", QuoteSmallChartStruct.SmallChartType.INDEX
                , AppJumpUtil.isRealTime() && com.talrotia.library.external.utils.SettingHelper.updateType == 1 &&!LoginManager.isSupportedDevice());
        indexLayout.setFocusable(true);
        indexLayout.setFocusableInTouchMode(true);
        indexLayout.requestFocus();

        hsiMarket = (TransTextView) rootView.findViewById(ViewIds.hsis_market);
        hsiNominal = (TransTextView) rootView.findViewById(ViewIds.hsis_nominal);
        hsiChange = (TransTextView) rootView.findViewById(ViewIds.hsis_chg);
        hsiChangePercent = (TransTextView) rootView.findViewById(ViewIds.hsis_chg_per);
        hsiHighLow = (TransTextView) rootView.findViewById(ViewIds.hsis_hilo);
        hsiArrow = (ImageView) rootView.findViewById(ViewIds.hsis_arrow);
        fhsiNominal = (TransTextView) rootView.findViewById(ViewIds.fhsi_nominal);
        fhsiChange = (TransTextView) rootView.findViewById(ViewIds.fhsi_chg);
        fhsiChangePercent = (TransTextView) rootView.findViewById(ViewIds.fhsi_chg_per);
        fhsiHighLow = (TransTextView) rootView.findViewById(ViewIds.fhsi_hilo);
        fhsiPremium = (TransTextView) rootView.findViewById(ViewIds.fhsi_prem);
        fhsiArrow = (ImageView) rootView.findViewById(ViewIds.fhsi_arrow);
        csiMarket = (TransTextView) rootView.findViewById(ViewIds.csi_market);
        csiNominal = (TransTextView) rootView.findViewById(ViewIds.csi_nominal);
        csiChange = (TransTextView) rootView.findViewById(ViewIds.csi_chg);
        csiChangePercent = (TransTextView) rootView.findViewById(ViewIds.csi_chg_per);
        csiHighLow = (TransTextView) rootView.findViewById(ViewIds.csi_hilo);
        csiArrow = (ImageView) rootView.findViewById(ViewIds.csi_arrow);

        AppJumpUtil.setViewSize(hsiArrow, 17, ViewGroup.LayoutParams.MATCH_PARENT);
        AppJumpUtil.setViewSize(fhsiArrow, 17, ViewGroup.LayoutParams.MATCH_PARENT);
        AppJumpUtil.setViewSize(csiArrow, 17, ViewGroup.LayoutParams.MATCH_PARENT);

        timeView = (TransTextView) rootView.findViewById(ViewIds.time2);
        // The time line is shown only in delayed mode, where onCodesUpdate in requestData writes
        // its text.
        if (AppJumpUtil.isRealTime()){
            timeView.setVisibility(View.GONE);
        }else {
            timeView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Both stay empty until the first "HSI" quote sets indexCode. currentCode is set only by
     * quoteListener, as indexCode plus "." plus the first contract in the code map.
     */
    private String indexCode="",currentCode = "";
    /**
     * Runs after DataPreloader loads field 37. Its argument is ignored. If the contract code map
     * is missing or empty, the listener fetches it first; otherwise it picks the contract at once.
     */
    private DataPreloader.DataObserver quoteListener = new DataPreloader.DataObserver() {

        @Override
        public void onChanged(Object codeList) {
            if (FutureUtil.getCodeMap()==null||FutureUtil.getCodeMap().isEmpty()) {
              RequestCommand.requestWithData(new Response.Listener() {
                    @Override
                    public void onResponse(Object response) {
                        handleCodeList((List<String>) response);
                    }

                    // Rows before index 3 are skipped, so a list of three or fewer rows does
                    // nothing. Each later row is split as CSV into code and info and passed to
                    // that code's registered parser.
                    private void handleCodeList(List<String> codeList) {
                        if (codeList != null && codeList.size() > 3){
                            for (int i = 3; i < codeList.size(); i++) {
                                try {
                                    String[] arrCodeInfo = StringUtil.splitCsv(codeList.get(i));
                                    String code = arrCodeInfo[0];
                                    String strInfo = arrCodeInfo[1];
                                    Parser parser = (Parser) MarketDataCache.getHandlers().get(code);
                                    if(null != parser){
                                        parser.parse(code, "108", strInfo);
                                    }
                                    // This check runs after every row, so the contract is picked
                                    // as soon as a parser has filled the map entry for indexCode.
                                    // The codes.contains guard stops later rows from requesting it
                                    // again.
                                    if (FutureUtil.getCodeMap()!=null&&FutureUtil.getCodeMap().containsKey(indexCode)) {
                                        List<String> future = (List<String>) FutureUtil.getCodeMap().get(indexCode);
                                        if(future.size()>0) {
                                            // Example: indexCode "HSI" with first entry " A "
                                            // gives currentCode "HSI.A".
                                            currentCode = indexCode + "." + future.get(0).trim();
                                            if (!codes.contains(currentCode)) {
                                                codes.add(currentCode);
                                                requestSymbol(currentCode);
                                            }
                                        }
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }, null, AppJumpUtil.getResString(StringRes2.url_108), "code=37");
            }else {
                // The code map is already loaded, so the contract is chosen the same way as above
                // without a fetch.
                if (FutureUtil.getCodeMap()!=null&&FutureUtil.getCodeMap().containsKey(indexCode)) {
                    List<String> future = (List<String>) FutureUtil.getCodeMap().get(indexCode);
                    if(future.size()>0) {
                        currentCode = indexCode+"."+future.get(0).trim();
                        if (!codes.contains(currentCode)) {
                            codes.add(currentCode);
                            requestSymbol(currentCode);
                        }
                    }
                }

            }

        }
    };

    private void setClickListeners() {
        // The index block and the CSI block open main menu 80, and the contract block opens 60,
        // each with child 0. All three pass ipoFlag 0, so none of them sets ipoType.
        setMenuClickListener(rootView.findViewById(ViewIds.left_up_layout), 80, 0, 0);
        setMenuClickListener(rootView.findViewById(ViewIds.future_ly), 60, 0, 0);
        setMenuClickListener(rootView.findViewById(ViewIds.csi_ll), 80, 0, 0);
    }

    private void setMenuClickListener(View view, final int mainMenuId, final int childMenuId, final int ipoFlag) {
        view.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (ipoFlag == 2)AppJumpUtil.ipoType = 1;
                ModuleManager.changeMainMenuByChild(mainMenuId, childMenuId);
            }
        });
    }

    /**
     * Rebuilds the request lists from scratch on every request. codes ends up with the three index
     * codes only, so a contract added earlier must be re-added by quoteListener.
     */
    @SuppressWarnings("unchecked")
    private void resetRequestCodes() {
        fieldList.clear();
        codes.clear();
        fieldList = QuoteHelper.toList(fieldIds);
        indexFieldList = QuoteHelper.toList(indexFieldIds);
        codes.add("HSIS.HSI");
        codes.add("HSIS.AOI");
        codes.add("HSIS.CEI");
        pendingCodes.clear();
        pendingCodes.add("HSIS.HSI");
        pendingCodes.add("HSIS.AOI");
    }

    /**
     * Real-time mode subscribes "HSI" for field 292, then either fetches a snapshot of all three
     * codes to mHandler on supported devices or subscribes them over TCP. Delayed mode subscribes
     * pendingCodes and takes HSIS.CEI through a time callback.
     */
    private void requestData() {
        resetRequestCodes();
        if (AppJumpUtil.isRealTime()) {
            RequestCommand.sendQuoteTcp("HSI", indexFieldList, commandType);
            if (LoginManager.isSupportedDevice()){
                RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentKey), QuoteHelper.joinWithComma(codes), mHandler, "", false);
            }else {
                RequestCommand.sendQuoteListsTcp(codes, fieldList, commandType);
            }

        }else{
            RequestCommand.sendQuoteListsTcp(pendingCodes, fieldList, commandType);
            RequestCommand.requestTimeCallback(new RefreshContentFragment.TimeCallBack() {

                @Override
                public void onTimeUpdate() {
                }

                @Override
                public void onCodesUpdate(String[] codes) {
                    setLoadingVisibility(false);
                    DashboardIndexFragment.this.isRefreshing = false;
                    timeView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_tip_dashboard_index_csi) + QuoteHelper.pickMarketCode(codes, "SH"));
                }
            }, (AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentKey)), "HSIS.CEI", "");
        }

    }

    /**
     * With quote access the contract is subscribed over TCP. Without it, a one-off snapshot is
     * fetched with a null handler, which refreshFutureQuote repeats to keep it current.
     */
    private void requestSymbol(String code){
        if (LoginManager.isQuoteAccess()){
            RequestCommand.sendQuoteTcp(code, fieldList, commandType);
        }else {
            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentKey), code, null, "", false);
        }
    }

    @Override
    public void sendRequest() {
        requestData();
        if (hsiChartStruct!=null)hsiChartStruct.requestChart("HSIS.HSI", System.currentTimeMillis());
        if (!AppJumpUtil.isRealTime()&&futureChartStruct!=null)futureChartStruct.requestChart("HSIS.CEI", System.currentTimeMillis());
    }

    /**
     * Polls the contract again only when there is no quote access and updateType is 1, the case in
     * which requestSymbol fell back to a one-off snapshot.
     */
    public void refreshFutureQuote() {
        if ((!LoginManager.isQuoteAccess())&&(com.talrotia.library.external.utils.SettingHelper.updateType == 1)) {
            requestSymbol(currentCode);
        }
    }
    
    /**
     * Repeats the real-time snapshot of the three index codes. This applies only on supported
     * devices, which requestData served through requestTimeData instead of a TCP list.
     */
    public void refreshSnapshot() {
        if (LoginManager.isSupportedDevice()&&AppJumpUtil.isRealTime()){
            RequestCommand.requestTimeData(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_index_block_url, RequestCommand.contentKey), QuoteHelper.joinWithComma(codes), mHandler, "", false);
        }
    }

    @Override
    public void removeRequest() {
        super.removeRequest();
        if (AppJumpUtil.isRealTime()) {
            if (LoginManager.isQuoteAccess()) {
                RequestCommand.sendQuoteCodes(currentCode, fieldList);
            }
            if (!LoginManager.isSupportedDevice()){
                List list = new ArrayList();
                list.add("HSIS.HSI");
                list.add("HSIS.AOI");
                list.add("HSIS.CEI");
                RequestCommand.sendQuoteLists(list, fieldList);
            }
            RequestCommand.sendQuoteCodes("HSI", indexFieldList);
        }else{
            // Delayed mode subscribed only pendingCodes, so only those are removed.
            RequestCommand.sendQuoteLists(pendingCodes, fieldList);
        }

        // The HSI chart request is removed only when it has a code and the device is not
        // supported, the same device check that fed its constructor flag.
        if (hsiChartStruct!=null&&!TextUtils.isEmpty(hsiChartStruct.getChartCode())&&!LoginManager.isSupportedDevice())hsiChartStruct.removeRequest(hsiChartStruct.getChartCode());
    }


    /**
     * Turns raw field values into display strings stored in quoteMap under the quote's code. The
     * index codes use 2 decimals and the contract 0, with field 49 at 3. Null values of 34, 41,
     * 42, 49 and 409 become "", and any exception is printed and swallowed.
     */
    public void formatQuoteData(String key, Map dataMap, HashMap quoteMap) {
        try {
            // The per-code map is created once and then updated in place, so fields missing from a
            // packet keep their last formatted value.
            if (!quoteMap.containsKey(key))
                quoteMap.put(key, new HashMap());
            HashMap values = (HashMap) quoteMap.get(key);

            // For HSIS.AOI only field 37 is kept. A null value is stored as "0".
            if ("HSIS.AOI".equals(key) && dataMap.containsKey("37")) {
                Object obj = dataMap.get("37");
                String text = (obj == null ? 0 : obj).toString();
                values.put("37", text);
            } else if ("HSIS.HSI".equals(key)) {
                if (dataMap.containsKey("36")) {
                    String text = StringUtil.formatPercent(dataMap.get("36"), 2, true);
                    values.put("36", text);
                }
                if (dataMap.containsKey("34")) {
                    String text = dataMap.get("34") == null ? "" : StringUtil.formatFixed(dataMap.get("34"), 2);
                    values.put("34", text);
                }
                if (dataMap.containsKey("40")) {
                    String text = StringUtil.formatNumber(dataMap.get("40"), 2, true);
                    values.put("40", text);
                }
                if(dataMap.containsKey("41")){
                    String text = dataMap.get("41") == null ? "" : StringUtil.formatFixed(dataMap.get("41"), 2);
                    hsiExtras.put("41",text);
                    values.put("41",text);

                }
                if(dataMap.containsKey("42")){
                    String text = dataMap.get("42") == null ? "" : StringUtil.formatFixed(dataMap.get("42"), 2);
                    hsiExtras.put("42",text);
                    values.put("42",text);
                }
                if (dataMap.containsKey("49")) {
                    String text =dataMap.get("49") != null ? StringUtil.formatFixed(dataMap.get("49"), 3): "";
                    values.put("49", text);
                }
            }else if( "HSIS.CEI".equals(key)){
                if(dataMap.containsKey("37")) {
                    Object obj = dataMap.get("37");
                    String text = (obj == null ? 0 : obj).toString();
                    values.put("37", text);
                }
                if (dataMap.containsKey("36")) {
                    String text = StringUtil.formatPercent(dataMap.get("36"), 2, true);
                    values.put("36", text);
                }
                if (dataMap.containsKey("34")) {
                    String text = dataMap.get("34") == null ? "" : StringUtil.formatFixed(dataMap.get("34"), 2);
                    values.put("34", text);
                }
                if (dataMap.containsKey("40")) {
                    String text = StringUtil.formatNumber(dataMap.get("40"), 2, true);
                    values.put("40", text);
                }
                if(dataMap.containsKey("41")){
                    String text = dataMap.get("41") == null ? "" : StringUtil.formatFixed(dataMap.get("41"), 2);
                    csiExtras.put("41",text);
                    values.put("41",text);

                }
                if(dataMap.containsKey("42")){
                    String text = dataMap.get("42") == null ? "" : StringUtil.formatFixed(dataMap.get("42"), 2);
                    csiExtras.put("42",text);
                    values.put("42",text);
                }
                if (dataMap.containsKey("49")) {
                    String text =dataMap.get("49") != null ? StringUtil.formatFixed(dataMap.get("49"), 3): "";
                    csiExtras.put("49",text);
                    values.put("49", text);
                }

            }
            else if(key.contains(currentCode) && AppJumpUtil.isRealTime() ) {
                if (dataMap.containsKey("36")) {
                    String text = StringUtil.formatPercent(dataMap.get("36"), 2, true);
                    values.put("36", text);
                }
                if (dataMap.containsKey("34")) {
                    String text = dataMap.get("34") == null ? "" : StringUtil.formatFixed(dataMap.get("34"), 0);
                    values.put("34", text);
                }
                if (dataMap.containsKey("40")) {
                    String text = StringUtil.formatNumber(dataMap.get("40"), 0, true);
                    values.put("40", text);
                }
                if(dataMap.containsKey("41")){
                    String text = dataMap.get("41") == null ? "" : StringUtil.formatFixed(dataMap.get("41"), 0);
                    fhsiExtras.put("41",text);
                    values.put("41",text);

                }
                if(dataMap.containsKey("42")){
                    String text = dataMap.get("42") == null ? "" : StringUtil.formatFixed(dataMap.get("42"), 0);
                    fhsiExtras.put("42",text);
                    values.put("42",text);
                }
                if (dataMap.containsKey("409")) {
                    // Field 409 is formatted with 0 decimals. handleUI uses its sign to choose the
                    // premium label.
                    String text = dataMap.get("409") != null ? StringUtil.formatDecimal(dataMap.get("409"), 0, true): "";
                    values.put("409", text);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void handleQuoteStruct(QuoteItem quote, HashMap quoteMap) {

        String symbol = quote.getCode();
        Map dataMap = quote.getFieldMap();
        if ("HSI".equals(symbol)){
            // The old contract is dropped from codes and passed to sendQuoteCodes, as
            // removeRequest does. quoteListener's codes.contains guard then lets it re-add and
            // request the contract for the new indexCode.
            if (!TextUtils.isEmpty(currentCode)&&codes.contains(currentCode)){
                codes.remove(currentCode);
                RequestCommand.sendQuoteCodes(currentCode, fieldList);
            }
            // Example: field 292 equal to DIRECTION_LEFT gives indexCode "HSI"; any other value,
            // or a missing or unparsable one read as 0, gives "HS1" unless 0 equals
            // DIRECTION_LEFT.
            indexType = StringUtil.parseIntWithDefault((String) dataMap.get("292"), 0);
            if (indexType == FutureUtil.DIRECTION_LEFT){
                indexCode = "HSI";
            }else {
                indexCode = "HS1";
            }
            isNeedRefresh = true;
            // A null entry under "HSI" makes handleUI reach its "HSI" branch, which only sets the
            // future title and never reads values.
            quoteMap.put("HSI",null);
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    DataPreloader.loadAndObserve(com.talrotia.library.mq.dashboard.DashboardIndexFragment.this, new String[]{ "37"}, quoteListener); //extra request for get 代码

                }
            },FutureUtil.getCodeMap().containsKey(indexCode)?0:2000);
        }else if (!TextUtils.isEmpty(symbol)&&codes.contains(symbol)) {
            formatQuoteData(symbol, dataMap, quoteMap);
            isNeedRefresh=true;
        }
        // Field mapping is sent only while the HSI chart has no code and codeFieldMapping is
        // empty. It uses parallel lists, one entry per chart, each paired with field I5.
        if (hsiChartStruct != null && TextUtils.isEmpty(hsiChartStruct.getChartCode()) && com.talrotia.library.external.RefreshContentFragment.codeFieldMapping.isEmpty()) {

            ArrayList<String> listCode = new ArrayList<String>(1);
            ArrayList<String> listCodeFieldId = new ArrayList<String>(1);
            listCode.add(hsiChartStruct.getChartCode());
            listCodeFieldId.add("I5");
            if (futureChartStruct!=null) {
                listCode.add(futureChartStruct.getChartCode());
                listCodeFieldId.add("I5");
            }
            AppJumpUtil.mapCodeFields(listCodeFieldId, false, listCode);
        }
        if (hsiChartStruct!=null) hsiChartStruct.mapFields(dataMap, quoteMap);

    }

    @Override
    public void handleUI(HashMap quoteMap) {
        try {
            if (hsiChartStruct!=null)hsiChartStruct.updateUI(quoteMap);
            Iterator<?> it = quoteMap.entrySet().iterator();
            while (it.hasNext()) {
                @SuppressWarnings("unchecked")
                Entry<String, HashMap<String, String>> entry = (Entry<String, HashMap<String, String>>) it.next();
                String key = entry.getKey();
                HashMap<String, String> values = null;
                // values stays null for entries that are not maps, such as the "HSI" entry written
                // as null in handleQuoteStruct.
                if (entry.getValue() != null && entry.getValue() instanceof HashMap) {
                    values = entry.getValue();
                }
                if ("HSIS.HSI".equals(key)) {
                    if (values.containsKey("40")) {
                        // The display style comes from field 40. Element 0 is the text color
                        // shared by nominal, change and percent, element 1 the arrow drawable, and
                        // element 2 the arrow visibility.
                        Object[] priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, values.get("40"));
                        hsiNominal.setTextColor((Integer) priceStyle[0]);
                        hsiChange.setTextColor((Integer) priceStyle[0]);
                        hsiChangePercent.setTextColor((Integer) priceStyle[0]);
                        hsiArrow.setImageDrawable((Drawable) priceStyle[1]);
                        hsiArrow.setVisibility((Integer) priceStyle[2]);
                        hsiChange.setText(values.get("40"));
                    }
                    if (values.containsKey("36")) {
                        hsiChangePercent.setText(values.get("36"));
                    }
                    if (values.containsKey("34")) {
                        hsiNominal.setText(values.get("34"));
                    }
                    // The pair is redrawn when the packet has either 41 or 42, but only after both
                    // have been seen once. It reads the stored extras, 42 first, then 41.
                    if((values.containsKey("41") || values.containsKey("42")) && hsiExtras.containsKey("41") && hsiExtras.containsKey("42")){
                       hsiHighLow.setText(AppJumpUtil.formatPairText(hsiExtras.get("42").toString(),hsiExtras.get("41").toString()));
                    }
                    if (values.containsKey("49")) {
                        String swing = values.get("49");
                        if (hsiChartStruct!=null)hsiChartStruct.setPrevClose(swing);
                    }
                } else if (currentCode.equals(key) && (AppJumpUtil.isRealTime())){
                    if (values.containsKey("40")) {
                        Object[] priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, values.get("40"));
                        fhsiNominal.setTextColor((Integer) priceStyle[0]);
                        fhsiChange.setTextColor((Integer) priceStyle[0]);
                        fhsiChangePercent.setTextColor((Integer) priceStyle[0]);
                        fhsiArrow.setImageDrawable((Drawable) priceStyle[1]);
                        fhsiArrow.setVisibility((Integer) priceStyle[2]);
                        fhsiChange.setText(values.get("40"));
                    }
                    if (values.containsKey("36")) {
                        fhsiChangePercent.setText(values.get("36"));
                    }
                    if (values.containsKey("34")) {
                        fhsiNominal.setText(values.get("34"));
                    }
                    if((values.containsKey("41") || values.containsKey("42")) && fhsiExtras.containsKey("41") && fhsiExtras.containsKey("42")){
                        fhsiHighLow.setText(AppJumpUtil.formatPairText(fhsiExtras.get("42").toString(),fhsiExtras.get("41").toString()));
                    }
                    FutureQuote futureItem = null;
                    // The contract series is read back from the code prefix: "HSI" builds a
                    // FutureQuote with true, "HS1" with false. Any other prefix leaves the premium
                    // untouched.
                    if (currentCode.contains("HSI")) {
                        futureItem = new FutureQuote(true, currentCode);
                    } else if (currentCode.contains("HS1")) {
                        futureItem = new FutureQuote(false, currentCode);
                    }
                    if (futureItem!=null) {
                        // An empty or null 409 clears the premium text; a missing 409 leaves it as
                        // it was.
                        if (values.containsKey("409")) {
                            String swing = values.get("409");
                            if (swing!=null&&!TextUtils.isEmpty(swing)){
                                Object[] priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, ""+swing);
                                // The label follows the sign of 409. In English the sign is kept;
                                // otherwise it is stripped. Example: "+12" shows the high label
                                // with "12" in other languages and "+12" in English, "-5" shows
                                // the low label with "5", and a value parsing to 0 shows the
                                // premium label.
                                if ("eng".equals(SettingHelper.getLang())) {
                                    if (StringUtil.parseDoubleSafe(swing) > 0) {
                                        fhsiPremium.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_high) + " " + swing);
                                    } else if(StringUtil.parseDoubleSafe(swing) == 0){
                                        fhsiPremium.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_premium) + " "  + swing );
                                    }else {
                                        fhsiPremium.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_low) + " "+ swing);
                                    }
                                } else {
                                    if (StringUtil.parseDoubleSafe(swing) > 0) {
                                        fhsiPremium.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_high) + " " + swing.replace("+", ""));
                                    } else if(StringUtil.parseDoubleSafe(swing) == 0){
                                        fhsiPremium.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_premium) + " "  + swing );
                                    }else {
                                        fhsiPremium.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_water_low) + " " + swing.replace("-", "") );
                                    }
                                }
                                fhsiPremium.setTextColor((Integer) priceStyle[0]);
                            }else {
                                fhsiPremium.setText("");
                            }
                        }
                    }

                } else if ("HSIS.CEI".equals(key)) {
                    if(values.containsKey("37")){
                        // The turnover line is shown only for a value above 0. Example: "0" or an
                        // unparsable value hides it, though its text is still set.
                        long turnoverSH = StringUtil.parseLongSafe(values.get("37"));
                        if(turnoverSH > 0){
                            csiMarket.setVisibility(View.VISIBLE);
                        }else{
                            csiMarket.setVisibility(View.GONE);
                        }
                        String turnover = StringUtil.formatByLanguage(turnoverSH, 2);
                        csiMarket.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_mt) +" " + turnover);
                    }
                    if (values.containsKey("40")) {
                        Object[] priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, values.get("40"));
                        csiNominal.setTextColor((Integer) priceStyle[0]);
                        csiChange.setTextColor((Integer) priceStyle[0]);
                        csiChangePercent.setTextColor((Integer) priceStyle[0]);
                        csiArrow.setImageDrawable((Drawable) priceStyle[1]);
                        csiArrow.setVisibility((Integer) priceStyle[2]);
                        csiChange.setText(values.get("40"));
                    }
                    if (values.containsKey("36")) {
                        csiChangePercent.setText(values.get("36"));
                    }
                    if (values.containsKey("34")) {
                        csiNominal.setText(values.get("34"));
                    }
                    // Same rule as the HSI pair, checked here through non-null values in the
                    // current map.
                    if((values.get("41") != null || values.get("42") != null) && csiExtras.containsKey("41") && csiExtras.containsKey("42")){
                        csiHighLow.setText(AppJumpUtil.formatPairText(csiExtras.get("42").toString(),csiExtras.get("41").toString()));
                    }
                    // CEI's field 49 goes to the second chart, which draws HSIS.CEI.
                    if (values.containsKey("49")) {
                        String swing = values.get("49");
                        if (futureChartStruct!=null)futureChartStruct.setPrevClose(swing);
                    }
                } else if ("HSIS.AOI".equals(key)) {
                    // AOI feeds only the turnover line placed in the HSI block.
                    if(values.containsKey("37")){
                        long turnoverSH = StringUtil.parseLongSafe(values.get("37"));
                        if(turnoverSH > 0){
                            hsiMarket.setVisibility(View.VISIBLE);
                        }else{
                            hsiMarket.setVisibility(View.GONE);
                        }
                        String turnover = StringUtil.formatByLanguage(turnoverSH, 2);
                        hsiMarket.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_turnover)+" " +turnover);
                    }
                } else if ("HSI".equals(key)) {
                    // The title gets a trailing "*" in the same case in which handleQuoteStruct
                    // chose "HS1" as indexCode.
                    if (indexType == FutureUtil.DIRECTION_LEFT){
                        fhsiTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_Hang_Sheng_future));
                    }else {
                        fhsiTextView.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_Hang_Sheng_future)+"*");

                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }
}
