package com.talrotia.library.android.mq;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.news2.BaseResponseListener;
import app.res.StringRes2;
import app.res.ViewIds;

/**
 * The results part of the news search panel: searches the news for a keyword and lists what it
 * finds, grouped by day (NewsSearchAdapter2), in the results view.
 */
public class SearchHelper {

    public interface SearchListener {
        /** True when a search starts; false when the panel goes back to its default sections. */
        void onLoadingChanged(boolean isLoading);

        void onKeywordChanged(String keyword, boolean requestNews);
    }

    /** The results view, shown by the panel while a keyword is searched. */
    public View emptyView;
    private Context context;
    private NewsSearchAdapter2 adapter;
    private SearchListener listener;
    private String requestTag;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public SearchHelper(Context context) {
        this.context = context;
    }

    public void attachView(View view) {
        RecyclerView list = view.findViewById(ViewIds.news_result_list);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setNestedScrollingEnabled(false);
        adapter = new NewsSearchAdapter2();
        list.setAdapter(adapter);
        emptyView = list;
    }

    public void setSearchListener(SearchListener listener) {
        this.listener = listener;
    }

    /** The results view shows its loading row while a keyword is typed. */
    public void showLoading() {
        requestTag = null;
        adapter.clearData();
    }

    /** Blank keyword: drops any pending search and empties the results. */
    public void refresh() {
        requestTag = null;
        adapter.clearData();
        if (listener != null) {
            listener.onLoadingChanged(false);
        }
    }

    /** Called off the main thread with each keyword submitted: records it and searches the news. */
    public void saveKeyword(final String keyword) {
        final String tag = System.currentTimeMillis() + "";
        handler.post(() -> {
            requestTag = tag;
            adapter.clearData();
            adapter.setHighlightStr(keyword);
            if (listener != null) {
                listener.onKeywordChanged(keyword, true);
                listener.onLoadingChanged(true);
            }
        });
        String url = AppJumpUtil.appContext.getString(StringRes2.com_talrotia_global_search_news_headline);
        String param = "keyword=" + Uri.encode(keyword) + "&provider=talrotia&limit=20";
        param += "&lang=" + (SettingHelper.checkNewsLan(SettingHelper.SC) ? "sc" : "tc");
        BaseResponseListener responseListener = new BaseResponseListener(tag) {
            @Override
            public void onResponse(Object o) {
                final List<String> dates = new ArrayList<>();
                final HashMap<String, ArrayList<HashMap<String, Object>>> grouped = new HashMap<>();
                final ArrayList<HashMap<String, Object>> news = new ArrayList<>();
                KeyboardUtil.formatNewsList((String) o, dates, grouped, news, false);
                handler.post(() -> {
                    // A later keyword, or a cleared one, makes this response stale
                    if (!tag.equals(requestTag)) {
                        return;
                    }
                    adapter.setData(dates, grouped, news);
                    adapter.setHasFooter(!news.isEmpty());
                    adapter.setLoading(false);
                    adapter.notifyDataSetChanged();
                });
            }
        };
        RequestCommand.send4StringData(responseListener, null, url, param);
    }
}
