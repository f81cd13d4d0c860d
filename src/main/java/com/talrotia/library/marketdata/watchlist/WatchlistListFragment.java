/*
 * Requests quotes for the watchlist codes, split across two sections, plus one chart bitmap per
 * code in chart mode, and reports every result to mHandler as a message code. CodesFetchThread
 * copies the codes and sections, then calls requestSections off the main thread.
 * TimedMessageCallback turns each section's reply into message 100001 or 100002, or into -1 or -2
 * on timeout, and the bitmap listeners fill bitmaps and send 100003. _refresh walks incoming
 * QuoteBatch items and updates only codes that already have a struct in resultMap, so
 * buildResultMap has to run before quotes arrive.
 */
package com.talrotia.library.marketdata.watchlist;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import app.res.StringRes2;
import app.res.TimingResIds;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import quote.QuoteBatch;
import quote.QuoteItem;

/**
 * Watchlist list in two sections (for example real-time and delayed), under SortHeaderFragment.
 * The list half of a BaseWatchlistFragment, whose fields it uses, so that the pages' callers (the
 * view mode, editing, reloads) reach it; the chart mode is the one BaseWatchlistFragment.setChartMode sets.
 */
public abstract class WatchlistListFragment extends BaseWatchlistFragment {

    /**
     * Set by any matched item in _refresh and cleared at its end, so a batch that updates many
     * codes sends message 100003 once rather than once per code.
     */
    private boolean pendingRefresh;

    private String chartLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_static_chart);

    public abstract void reloadData();

    protected abstract void refreshAdapter();

    public abstract void onStructUpdated(String code, PorDataStruct struct, Map qFlds);

    /**
     * Splits a contiguous run of requested codes between the two sections and requests their
     * quotes, plus their charts in chart mode.
     */
    private void requestSections(List requestCodes, List section1Codes, List section2Codes) {
        // Both strings stay empty when the first code is in neither section, or when the last code
        // is in neither; those empty code lists are still sent as requests.
        String firstCodes = "";
        String secondCodes = "";
        int codesSize = requestCodes.size();
        if (codesSize == 0) return;
        String firstCode = (String) requestCodes.get(0);
        String lastCode = (String) requestCodes.get(codesSize - 1);
        // The cases expect requestCodes to be an ordered run of section 1 followed by section 2.
        // Example: section 1 [A,B,C], section 2 [D,E] and request [B,C,D] give firstCodes "B,C,"
        // and secondCodes "D,", since the loops end each code with a comma.
        if (section1Codes.contains(firstCode)) {
            if (section1Codes.contains(lastCode)) {
                firstCodes = QuoteHelper.joinWithComma(requestCodes);
            } else if (section2Codes.contains(lastCode)) {
                for (int i = section1Codes.indexOf(firstCode); i < section1Codes.size(); i++)
                    firstCodes += (String) section1Codes.get(i) + ",";
                // Walks section 2 from its start and stops right after appending lastCode, so only
                // the codes up to and including it are requested.
                for (int i = 0; i < section2Codes.size(); i++) {
                    String code = (String) section2Codes.get(i);
                    secondCodes += code + ",";
                    if (code.equals(lastCode)) break;
                }
            }
        } else if (section2Codes.contains(firstCode)) {
            // A run that starts in section 2 lies wholly in it, so every requested code goes to
            // the second request.
            secondCodes = QuoteHelper.joinWithComma(requestCodes);
        }
        // Results come back as 100001 and 100002, errors as -1 and -2.
        RequestCommand.requestTimeCallback(new TimedMessageCallback(100001, -1),
                url.replace(RequestCommand.undefinedValue, firstRequestParam), firstCodes, "");
        RequestCommand.requestTimeCallback(new TimedMessageCallback(100002, -2),
                url.replace(RequestCommand.undefinedValue, secondRequestParam), secondCodes, "");
        // The charts use the same joined strings as the quote requests, which requestCharts splits
        // back into single codes.
        if (BaseWatchlistFragment.chartMode) {
            requestCharts(firstCodes, firstRequestSuffix);
            requestCharts(secondCodes, secondRequestSuffix);
        }
    }

    /**
     * Sends one chart request per code, and each listener keeps its code so the bitmap is stored
     * under the right key.
     */
    private void requestCharts(String joinedCodes, String suffix) {
        List codeList = QuoteHelper.splitToList(joinedCodes, ",");
        for (int i = 0; i < codeList.size(); i++) {
            String code = (String) codeList.get(i);
            RequestCommand.requestPagedCodes(new BitmapLoadListener(code), new BitmapErrorListener(code),
                    chartLabel, code, suffix, chartWidth, chartHeight);
        }
    }

    /** One empty struct per code: the first section1Count codes in section 0, the rest in 1. */
    public void buildResultMap(List symbolList, int section1Count) {
        // A null or empty list leaves the previous resultMap and codeFields as they were.
        if (symbolList == null || symbolList.size() == 0) return;
        resultMap.clear();
        codeFields.clear();
        for (int i = 0; i < symbolList.size(); i++) {
            String symbol = (String) symbolList.get(i);
            PorDataStruct struct = new PorDataStruct(symbol);
            // Example: five symbols with section1Count 3 put indexes 0 to 2 in section 0 and
            // indexes 3 and 4 in section 1. Every code maps to the same fieldList instance.
            struct.setSection(i < section1Count ? 0 : 1);
            codeFields.put(symbol, fieldList);
            resultMap.put(symbol, struct);
        }
    }

    @Override
    public void _refresh(List structList) {
        for (DataStruct baseStruct : (List<DataStruct>) structList) {
            if (baseStruct instanceof QuoteBatch) {
                QuoteBatch quote = (QuoteBatch) baseStruct;
                if (quote.getCount() > 0) {
                    for (QuoteItem item : quote.getItems()) {
                        String symbol = item.getCode();
                        // Items outside codes, or without a struct, are skipped here, but the "US"
                        // check below still runs for them.
                        if (!TextUtils.isEmpty(symbol) && codes.contains(symbol)) {
                            PorDataStruct struct = (PorDataStruct) resultMap.get(symbol);
                            if (struct != null) {
                                onStructUpdated(symbol, struct, item.getFields());
                                pendingRefresh = true;
                            }
                        }
                        // "US" carries the US market trade status in field 302.
                        if ("US".equals(symbol) && item.getFields().containsKey("302")) {
                            // Message 11113 is sent only after the shared trade status has been
                            // set, so its handler reads the new value.
                            SyriMexHelper.tradeStatus = QuoteHelper.getMapValue(item.getFields(), "302");
                            mHandler.sendEmptyMessage(11113);
                        }
                    }
                }
            }
        }
        if (pendingRefresh) {
            pendingRefresh = false;
            // The loading indicator is hidden only when some struct changed; a batch with no
            // matching code leaves it as it was.
            mHandler.sendEmptyMessage(100003);
            setLoadingVisibility(false);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Message 10087 removes the codes of both sections from the adapter's selection and then
        // redraws the list.
        if (msg.what == 10087 && adapter != null) {
            adapter.selectedCodes.removeAll(firstSection);
            adapter.selectedCodes.removeAll(secondSection);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void compeleteRefresh() {
        isRefreshing = false;
        swipe.refreshFinish(0);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        super.refreshChildAndScrollTop();
        // Scrolls only when the list is not already at its top, and the result tells the caller
        // whether a scroll happened.
        if (recyclerView != null && recyclerView.canScrollVertically(-1)) {
            recyclerView.scrollToPosition(0);
            return true;
        }
        return false;
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page closes edit mode, so hidden pages are not left editing.
        if (!isVisibleToUser) collapseSections();
    }

    protected void collapseSections() {
        if (adapter != null && adapter.isEditing()) adapter.exitEditMode();
    }

    /** Scales the field-name header's titles; the price title reads "US nominal" for US lists. */
    protected void applyTextSizes(View view) {
        int titleSize = AppJumpUtil.appResources.getInteger(TimingResIds.com_talrotia_listview_title);
        TextView tvNominal = (TextView) view.findViewById(ViewIds.nominal);
        // Only US lists relabel the price column; the other titles keep their layout text.
        if (syriMex) {
            tvNominal.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_list_us_nominal));
        }
        int[] ids = {ViewIds.code, ViewIds.name, ViewIds.nominal, ViewIds.high_low, ViewIds.change, ViewIds.changePer};
        for (int id : ids) {
            AppJumpUtil.setScaledTextSize((TextView) view.findViewById(id), titleSize);
        }
    }

    public void applySectionMode(int mode) {
        if (adapter != null) {
            // Edit mode is closed before the view mode changes, and the mode is set only when it
            // differs, so the adapter is not reset for nothing.
            if (adapter.isEditing()) adapter.exitEditMode();
            if (mode != adapter.getViewMode()) adapter.setViewMode(mode);
        }
    }

    /** Requests the quotes of a snapshot of the codes and of both sections. */
    class CodesFetchThread extends Thread {
        private List codes;
        private List firstSection;
        private List secondSection;

        public CodesFetchThread(List codes) {
            // Copies the lists so that later changes to the fragment's codes or sections do not
            // alter what this thread requests.
            this.codes = new ArrayList(codes);
            this.firstSection = new ArrayList(WatchlistListFragment.this.firstSection);
            this.secondSection = new ArrayList(WatchlistListFragment.this.secondSection);
        }

        @Override
        public void run() {
            super.run();
            // With no codes nothing is requested, and the loading indicator is hidden at once.
            if (codes.size() > 0) {
                requestSections(codes, firstSection, secondSection);
            } else {
                setLoadingVisibility(false);
            }
        }
    }

    protected class TimedMessageCallback implements RefreshContentFragment.TimeCallBack {
        private int type;
        private int errorWhat;

        TimedMessageCallback(int type, int errorWhat) {
            this.type = type;
            this.errorWhat = errorWhat;
        }

        @Override
        public void onTimeUpdate() {
            // A timeout sends only the error code, -1 or -2, with no data.
            mHandler.sendEmptyMessage(errorWhat);
        }

        @Override
        public void onCodesUpdate(String[] responseData) {
            Message msg = Message.obtain();
            msg.what = type;
            // The raw response strings travel as msg.obj, so the handler of 100001 or 100002 has
            // to read them as String[].
            msg.obj = responseData;
            mHandler.sendMessage(msg);
        }
    }

    class BitmapLoadListener implements Response.Listener {
        private String code;

        BitmapLoadListener(String code) {
            this.code = code;
        }

        @Override
        public void onResponse(Object response) {
            if (!TextUtils.isEmpty(code)) {
                // A successful response is cast to Bitmap and wrapped as a drawable under the
                // listener's code.
                bitmaps.put(code, new BitmapDrawable((Bitmap) response));
                mHandler.sendEmptyMessage(100003);
            }
        }
    }

    class BitmapErrorListener implements Response.ErrorListener {
        private String code;

        BitmapErrorListener(String code) {
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                // On failure, null is stored for the code and message 100003 is still sent, so the
                // list redraws without that chart.
                bitmaps.put(code, null);
                mHandler.sendEmptyMessage(100003);
            }
        }
    }
}
