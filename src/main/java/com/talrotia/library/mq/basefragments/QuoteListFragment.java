/*
 * Base for quote list pages, shown in a ListView or RecyclerView, that fill per-code PorDataStruct
 * entries from quote batches and fetch chart images for rows near the screen. _refresh passes each
 * quote for a listed code to updateQuote and posts message 2 once per call if any matched. When
 * scrolling stops far from the last request point on a list of more than 50 codes, a
 * QuoteRequestThread requests quote data for the visible slice and, if images are on, its chart
 * images. Image listeners store results in bitmapCache and post the same message.
 */
package com.talrotia.library.mq.basefragments;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.widget.AbsListView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.MyListViewItemNoMove;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;
import com.talrotia.library.external.struct.PorDataStruct;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import quote.QuoteBatch;
import quote.QuoteItem;
import app.res.StringRes2;

/**
 * 行情列表頁面的基類
 */
public abstract class QuoteListFragment extends RefreshContentFragment implements AbsListView.OnScrollListener {
    protected int columnWidth;
    protected int sizeHint;
    protected MyListViewItemNoMove listView;
    protected RecyclerView recyclerView;

    /**
     * Static switch shared by all instances; only setImageLoadEnabled(1) turns it on.
     */
    protected static boolean imageLoadEnabled;
    protected String requestSuffix;
    /**
     * First visible position at the last scroll-triggered request. A new request needs a move of
     * more than 10 rows from it.
     */
    protected int lastFirstVisible = 0;
    public RecyclerView.OnScrollListener recyclerScrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // Only a LinearLayoutManager can trigger a request. Starting from 0, stopping at 15
            // requests and stores 15; stopping next at 22 does nothing, since 7 is not more than
            // 10.
            if (newState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                LinearLayoutManager linearLayoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
                if (Math.abs(linearLayoutManager.findFirstVisibleItemPosition() - lastFirstVisible) > 10) {
                    lastFirstVisible = linearLayoutManager.findFirstVisibleItemPosition();
                    // Lists of 50 codes or fewer are not reloaded on scroll.
                    if (codes.size() > 50) {
                        new QuoteRequestThread(QuoteHelper.sliceAroundFirstVisible(recyclerView, QuoteListFragment.this.codes)).start();
                    }
                }
            }
        }
    };

    public String lastCode = "";
    public String requestCode = "";
    public Map bitmapCache = new HashMap();
    protected String chartLabel = AppJumpUtil.getResString(StringRes2.com_talrotia_static_chart);
    /**
     * Must be true, together with imageLoadEnabled, for QuoteRequestThread to fetch images.
     */
    protected boolean autoRequest = true;

    public QuoteListFragment() {
        // A screenValue of 1080 gives columnWidth 360 and sizeHint 360 / 5 * 3 = 216, sent with
        // every chart request.
        this.columnWidth = AppJumpUtil.screenValue / 3;
        this.sizeHint = this.columnWidth / 5 * 3;
    }

    /**
     * 更新股票數據
     *
     * @param code       股票代碼
     * @param stockStruct 数据类
     * @param map  股票報價
     */
    public abstract void updateQuote(String code, PorDataStruct stockStruct, Map map);

    /**
     * Sets requestSuffix for stock types 1 and 2 only; for any other type the value left by the
     * previous code stays.
     */
    private void updateRequestType(String code) {
        switch (AppJumpUtil.getStockType(code)) {
            case 1:
                requestSuffix = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                break;
            case 2:
                requestSuffix = "&type=szstock" + RequestCommand.groupIdParam + "=dl";
                break;
        }
    }

    public static void setImageLoadEnabled(int type) {
        if (type == 1) {
            imageLoadEnabled = true;
        } else {
            imageLoadEnabled = false;
        }

    }

    /**
     * Set when a batch updates at least one row, and cleared before the single redraw message is
     * sent.
     */
    boolean hasPendingUpdate;

    @Override
    public void _refresh(List datas) {
        for (DataStruct ybStruct : (List<DataStruct>) datas) {
            if (ybStruct instanceof QuoteBatch) {
                QuoteBatch quote = (QuoteBatch) ybStruct;
                // Empty batches are skipped.
                if (quote.getCount() <= 0) {
                    continue;
                }
                for (QuoteItem ybQuote : quote.getItems()) {
                    String code = ybQuote.getCode();
                    Map map = ybQuote.getFields();
                    if (!TextUtils.isEmpty(code)) {
                        // Only codes on the current list with a PorDataStruct already in resultMap
                        // are updated.
                        if (codes.contains(code)) {
                            PorDataStruct stockStruct = (PorDataStruct) resultMap.get(code);
                            if (stockStruct != null) {
                                updateQuote(code, stockStruct, map);
                                hasPendingUpdate = true;
                            }
                        }
                    }
                }
            }
        }
        if (hasPendingUpdate) {
            hasPendingUpdate = false;
            mHandler.sendEmptyMessage(2);
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            // Same rule as the RecyclerView listener: more than 10 rows moved and more than 50
            // codes.
            if (Math.abs(view.getFirstVisiblePosition() - lastFirstVisible) > 10) {
                lastFirstVisible = view.getFirstVisiblePosition();
                if (codes.size() > 50) {
                    new QuoteRequestThread(QuoteHelper.sliceVisibleItems(view, QuoteListFragment.this.codes)).start();
                }
            }
        }
    }

    public void reloadCodes(List codes) {
        requestCodeData(codes);
    }

    /**
     * Runs the quote request and then the image requests for a fixed list, off the calling thread.
     */
    public class QuoteRequestThread extends Thread {
        private List codeList;

        public QuoteRequestThread(List codeList) {
            this.codeList = codeList;
        }

        @Override
        public void run() {
            super.run();
            requestQuotes(codeList);
            if (imageLoadEnabled && autoRequest) {
                reloadCodes(codeList);
            }
        }
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (listView != null) {
            if (listView.isLoading()) {
                return false;
            }
            listView.setSelection(0);
            return true;
        } else if (recyclerView != null) {
            RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
            // Assumes a LinearLayoutManager. At the top it returns false; otherwise it scrolls to
            // row 0 and returns true.
            if (((LinearLayoutManager) layoutManager).findFirstVisibleItemPosition() == 0) {
                return false;
            } else {
                ((LinearLayoutManager) layoutManager).scrollToPosition(0);
                return true;
            }
        }
        return false;
    }

    protected void requestQuotes(List codes) {
        RequestCommand.requestTimeDataList(requestCode, codes, mHandler, "", !AppJumpUtil.appsFlyerEnabled);
    }

    /**
     * Synchronized because each code writes requestSuffix just before its request reads it. An
     * empty list returns at once.
     */
    public synchronized void requestCodeData(List codes) {
        if (codes.size() <= 0) {
            return;
        }
        for (int i = 0, size = codes.size(); i < size; i++) {
            String code = (String) codes.get(i);
            updateRequestType(code);
            RequestCommand.requestPagedCodes(new BitmapSuccessListener(code), new BitmapErrorListener(code), chartLabel, code, requestSuffix, columnWidth, sizeHint);
        }
    }

    public class BitmapSuccessListener implements Response.Listener {
        protected String code;

        public BitmapSuccessListener(String code) {
            super();
            this.code = code;
        }

        public void onBitmap(Bitmap bitmap) {
            if (!TextUtils.isEmpty(code)) {
                bitmapCache.put(code, new BitmapDrawable(bitmap));
                mHandler.sendEmptyMessage(2);
            }
        }

        @Override
        public void onResponse(Object response) {
            onBitmap((Bitmap) response);
        }
    }

    public class BitmapErrorListener implements Response.ErrorListener {
        String code;

        public BitmapErrorListener(String code) {
            super();
            this.code = code;
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            if (!TextUtils.isEmpty(code)) {
                // null marks a fetch that ended in error.
                bitmapCache.put(code, null);
                mHandler.sendEmptyMessage(2);
            }
        }
    }

    /**
     * Replaces every entry with a blank PorDataStruct. Null or empty input leaves resultMap
     * unchanged.
     */
    public void initResultMap(List codes) {
        if (codes == null || codes.size() == 0) {
            return;
        }
        if (resultMap != null) {
            resultMap.clear();
        }
        for (int i = 0; i < codes.size(); i++) {
            String code = (String) codes.get(i);
            PorDataStruct sr = new PorDataStruct(code);
            resultMap.put(code, sr);
        }
    }
}
