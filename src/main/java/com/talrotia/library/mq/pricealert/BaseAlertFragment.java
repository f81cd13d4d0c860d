/*
 * Base fragment that loads price alerts through PriceAlertHelper and keeps
 * PriceAlertHelper.stockNameCache filled with names taken from quote batches. sendRequest re-reads
 * the arguments and then calls loadAlerts with quoteListener. The listener's showData stores the
 * alert codes, hands the cache to the subclass through onQuoteUpdated, sets dataReady and calls
 * onDataUpdated. Quote batches reach the name cache along two paths: through quoteCallback, or
 * through _refresh, which runs ItemsTask on AppJumpUtil.executor. Both paths post onUiRefresh to
 * mHandler, so the subclass redraws on the handler's thread.
 */
package com.talrotia.library.mq.pricealert;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.struct.DataStruct;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import quote.QuoteBatch;
import quote.QuoteItem;

public abstract class BaseAlertFragment extends RefreshContentFragment {
    HashMap quoteCache = new HashMap();
    public boolean dataReady = false;
    private QuoteDataCallBack quoteCallback = new QuoteDataCallBack() {
        @Override
        public void onCodesReceived(String[] codes) {
        }

        @Override
        public void onQuoteReceived(QuoteBatch batch) {
            // The flag becomes true when any item in the batch carries field "2", "3" or "4". The
            // UI refresh is posted once per batch, not once per item.
            boolean changed = false;
            if (batch.getCount() > 0) {
                List<QuoteItem> qs = batch.getItems();
                for (QuoteItem item : qs) {
                    String code = item.getCode();
                    Map fields = item.getFields();
                    if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
                        PriceAlertHelper.stockNameCache.put(code, AppJumpUtil.pickLocalizedText(fields.get("2"), fields.get("3"), fields.get("4")));
                        changed = true;
                    }
                }
            }

            if (changed) {
                // Posting moves the redraw onto mHandler's thread. This path passes a null cache,
                // while ItemsTask passes stockNameCache itself.
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUiRefresh(null);
                    }
                });
            }
        }

        @Override
        public void onQuoteStart() {

        }

        ;
    };
    AlertListView quoteListener = new AlertListView() {

        @Override
        public void onRefresh() {
        }

        @Override
        public void setLoading(boolean loading) {
        }

        @Override
        public void showData(Map cache, List codes) {
            // The codes must be stored before the subclass callbacks run, because ItemsTask
            // filters incoming quotes against this list.
            BaseAlertFragment.this.codes = codes;
            onQuoteUpdated(cache);
            dataReady = true;
            onDataUpdated();
        }

        @Override
        public void onAlertTypeChanged(int type) {
            // A requestId of 0 means no alert set has been requested yet, so a change of type
            // triggers no reload until one has.
            if (requestId != 0) {
                PriceAlertHelper.loadAlerts(requestId, type, this);
            }
        }

        @Override
        public void onTabSelected(int tabIndex) {

        }

        @Override
        public QuoteDataCallBack getQuoteDataCallBack() {
            return quoteCallback;
        }

        ;

    };
    public int requestId;
    protected int alertType = 1;


    boolean hasUpdate = false;

    SimpleDateFormat timeFormat;
    SimpleDateFormat dateFormat;

    @Override
    public void _refresh(List items) {
        // The task runs on the shared executor, off the UI thread.
        ItemsTask task = new ItemsTask();
        task.storeItems(items);
        AppJumpUtil.executor.execute(task);
    }

    class ItemsTask implements Runnable {
        private List items;

        private void storeItems(List items) {
            // A copy is taken so that the caller can change its own list after scheduling without
            // affecting the running task.
            this.items = new ArrayList(items);
        }

        @Override
        public void run() {
            for (DataStruct item : (List<DataStruct>) items) {
                if (item instanceof QuoteBatch) {
                    QuoteBatch batch = (QuoteBatch) item;
                    if (batch.getCount() > 0) {
                        List<QuoteItem> qs = batch.getItems();
                        for (QuoteItem v : qs) {
                            String code = v.getCode();
                            Map fields = v.getFields();
                            // Quotes with an empty code, or for a code that is not in the current
                            // alert list, are skipped.
                            if (TextUtils.isEmpty(code) || !codes.contains(code))
                                continue;
                            if (fields.containsKey("2") || fields.containsKey("3") || fields.containsKey("4")) {
                                hasUpdate = true;
                                PriceAlertHelper.stockNameCache
                                        .put(code, AppJumpUtil.pickLocalizedText(fields.get("2"), fields.get("3"), fields.get("4")));
                            }
                        }
                    }
                }
            }
            // hasUpdate is a fragment field, so it is cleared after posting to make the next task
            // start from false.
            if (hasUpdate) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        onUiRefresh(PriceAlertHelper.stockNameCache);
                    }
                });
                hasUpdate = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        // The saved type is restored first. readArguments then overrides it if arguments are still
        // attached.
        if (savedInstance != null) {
            alertType = savedInstance.getInt("alertType", alertType);
        }
        readArguments();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("alertType", alertType);
    }

    protected void onDataUpdated() {

    }

    @Override
    public void sendRequest() {
        readArguments();
        PriceAlertHelper.loadAlerts(requestId, alertType, quoteListener);
    }

    protected void readArguments() {
        Bundle data = getArguments();
        if (data != null) {
            alertType = data.getInt("alertType");
            // The arguments are consumed once. Later sendRequest calls keep the current alertType
            // instead of resetting it; getInt would return 0 if the key were missing.
            setArguments(null);
        }
    }

    protected void initFormats() {
        TimeZone tz = TimeZone.getTimeZone("Hongkong");
        timeFormat = StringUtil.getSimpleDateFormat("HH:mm");
        dateFormat = StringUtil.getSimpleDateFormat("dd/MM");
    }


    protected void loadCache() {
        // quoteCache is replaced with the label map built by PriceAlertHelper.
        quoteCache = PriceAlertHelper.buildAlertTypeLabels();
    }

    @Override
    public void _refreshUI(Message msg) {

    }

    protected abstract void onQuoteUpdated(Map cache);

    protected abstract void onUiRefresh(Map cache);
}
