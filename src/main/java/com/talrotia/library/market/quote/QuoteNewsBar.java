/*
 * Shows up to three related-news bars on a quote screen and opens the content of a tapped item.
 * requestRelatedNews clears the cached map and fetches news for the stored code in the language
 * chosen from settings. The response handler parses the L1, L17 and BlockTrade sections into
 * newsMap, then shows or hides each bar and its separators and reports whether any bar is visible.
 * The click listener reads the same newsMap, so it opens content only for sections stored from the
 * last response.
 */
package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.news.NewsContentStruct;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class QuoteNewsBar {
    private String relatedCode;
    /**
     * Default language code, replaced in the constructor by loadLanguage.
     */
    private String language="TC";
    private NewsVisibilityListener visibilityListener;

    private LinearLayout newsL1Layout;
    private View newsL1Line;
    private LinearLayout newsL17Layout;
    private View newsL17Line;
    private LinearLayout fluctuatedLayout;

    private TextView newsL1Title;
    private TextView newsL17Title;
    private TextView fluctuatedTitle;

    public View newsLine;

    private Map newsMap;

    /**
     * Fields declared further down, including clickListener and the section keys, are initialised
     * before this body runs, so the listeners assigned here are never null.
     */
    public QuoteNewsBar(String stockcode, View rootView, NewsVisibilityListener visibilityListener) {
        newsMap = new HashMap<>();
        this.relatedCode = stockcode;
        this.visibilityListener = visibilityListener;

        language = loadLanguage();

        newsL1Layout = (LinearLayout) rootView.findViewById(ViewIds.quote_news_L1);
        newsL1Line = rootView.findViewById(ViewIds.quote_news_L1_line);
        newsL17Layout = (LinearLayout) rootView.findViewById(ViewIds.quote_news_L17);
        newsL17Line = rootView.findViewById(ViewIds.quote_news_L17_line);
        fluctuatedLayout = (LinearLayout) rootView.findViewById(ViewIds.quote_news_fluctuated);

        newsL1Title = (TextView) rootView.findViewById(ViewIds.news_title_L1);
        newsL17Title = (TextView) rootView.findViewById(ViewIds.news_title_L17);
        fluctuatedTitle = (TextView) rootView.findViewById(ViewIds.news_title_fluctuated);

        newsLine = rootView.findViewById(ViewIds.quote_news_line);
        AppGlobals.setViewSize(rootView.findViewById(ViewIds.news_icon_L1),20,20);
        AppGlobals.setViewSize(rootView.findViewById(ViewIds.news_icon_L17),20,20);
        AppGlobals.setViewSize(rootView.findViewById(ViewIds.news_icon_fluctuated),20,20);

        newsL1Layout.setOnClickListener(clickListener);
        newsL17Layout.setOnClickListener(clickListener);
        fluctuatedLayout.setOnClickListener(clickListener);

    }

    /**
     * SC takes precedence over ENG; any other language maps to TC.
     */
    private String loadLanguage() {
        if (SettingHelper.checkLan(SettingHelper.SC))
            return "SC";
        else if (SettingHelper.checkLan(SettingHelper.ENG))
            return "EN";
        return "TC";
    }

    public interface NewsVisibilityListener {
        void onVisibilityChanged(Boolean bol);
    }

    private String keyL1 = "L1";
    private String keyL17 = "L17";
    private String keyBlockTrade = "BlockTrade";

    /**
     * The empty check guards only the parse; the bars are still rebound afterwards, so an empty
     * response after requestRelatedNews has cleared newsMap hides all three bars.
     */
    private void dealWithResponse(String response) {
        if (!TextUtils.isEmpty(response))
        try {
            JSONObject object = new JSONObject(response);
            String[] keys = new String[]{keyL1, keyL17, keyBlockTrade};
            for (String key : keys) {
                if (object.has(key)) {
                    // A section that is not a JSON object throws ClassCastException, caught below,
                    // which skips the remaining sections but keeps those already stored.
                    JSONObject data = (JSONObject) object.get(key);
                    if (data != null) {
                        Iterator<String> keys2 = data.keys();
                        Map dataNew = new HashMap();
                        while (keys2.hasNext()) {
                            String key2 = keys2.next();
                            // newsDate is stored twice: the raw string as newsdate2 and,
                            // re-formatted without seconds, as newsdate. If the value does not
                            // parse, neither entry is stored but the other fields still are.
                            // Example: a time of 10:15:30 becomes 10:15 in newsdate.
                            if ("newsDate".equals(key2)) {
                                SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                                String dt = data.optString(key2);
                                try {
                                    Date d = sdf.parse(dt);
                                    dataNew.put("newsdate2", dt);
                                    // applyPattern changes the same formatter in place, so the
                                    // parse has to happen before it.
                                    sdf.applyPattern("yyyy-MM-dd HH:mm");
                                    dataNew.put("newsdate", sdf.format(d));
                                } catch (ParseException e) {
                                    e.printStackTrace();
                                }
                            } else
                                dataNew.put(key2.toLowerCase(), data.get(key2));
                        }
                        newsMap.put(key, dataNew);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        bindNewsBar(keyL1, newsL1Layout, newsL1Title);
        bindNewsBar(keyL17, newsL17Layout, newsL17Title);
        bindNewsBar(keyBlockTrade, fluctuatedLayout, fluctuatedTitle);

        updateBarVisibility();
    }

    private void bindNewsBar(String key, View newsLayout, TextView newsTitle) {
        if (newsMap != null) {
            if (newsMap.get(key) != null) {
                newsLayout.setVisibility(View.VISIBLE);
                // The headline value is turned into text by string concatenation.
                newsTitle.setText("" + ((Map) newsMap.get(key)).get("headline"));
            } else {
                newsLayout.setVisibility(View.GONE);
            }
        }
    }

    private void updateBarVisibility() {
        // Each separator is shown only between two visible bars. Example: with L1 and BlockTrade
        // visible and L17 hidden, the L1 line is hidden and the L17 line is shown, so exactly one
        // separator sits between the two visible bars.
        if (newsL17Layout.getVisibility() == View.VISIBLE && newsL1Layout.getVisibility() == View.VISIBLE) {
            newsL1Line.setVisibility(View.VISIBLE);
        } else {
            newsL1Line.setVisibility(View.GONE);
        }
        if (fluctuatedLayout.getVisibility() == View.VISIBLE && (newsL17Layout.getVisibility() == View.VISIBLE || newsL1Layout.getVisibility() == View.VISIBLE)) {
            newsL17Line.setVisibility(View.VISIBLE);
        } else {
            newsL17Line.setVisibility(View.GONE);
        }
        // The listener is told on every call, even when the overall visibility has not changed.
        if (newsL1Layout.getVisibility() == View.VISIBLE || fluctuatedLayout.getVisibility() == View.VISIBLE || newsL17Layout.getVisibility() == View.VISIBLE) {
            newsLine.setVisibility(View.VISIBLE);
            if (visibilityListener != null)
                visibilityListener.onVisibilityChanged(Boolean.TRUE);
        } else {
            newsLine.setVisibility(View.GONE);
            if (visibilityListener != null)
                visibilityListener.onVisibilityChanged(Boolean.FALSE);
        }
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String key = null;
            // Ids are matched against the three bar layouts; any other view leaves key null, and
            // newsMap.get(null) then finds nothing to open.
            if (v.getId() == ViewIds.quote_news_L1) {
                key = keyL1;
            } else if (v.getId() == ViewIds.quote_news_L17) {
                key = keyL17;
            } else if (v.getId() == ViewIds.quote_news_fluctuated) {
                key = keyBlockTrade;
            }

            // The click is logged before the data check, so it is logged even when nothing opens.
            AppGlobals.logEvent("Quote", RevampUtils.versionTag + "Quote_Quote_ClickNewsBar");

            Map data = (Map) newsMap.get(key);

            if (data != null) {
                // The content screen receives a single-item list with start index 0 and the
                // related code, placed in the bundle under key_bundle_news_content.
                ArrayList list = new ArrayList<>();
                list.add((HashMap) data);
                NewsContentStruct nc = new NewsContentStruct(list, 0, false,
                        (LoginState.getChartMode() == 2) && !AppGlobals.appsFlyerEnabled, RevampUtils.versionTag + "Quote_CorpNews_RelNews_NewsContent", relatedCode);
                Bundle extras = new Bundle();
                extras.putSerializable("key_bundle_news_content", nc);
                RevampUtils.startCommonActivity(1, extras);
            }
        }
    };

    public Map getNewsMap2() {
        // Returns the field itself, so callers see it cleared by the next requestRelatedNews and
        // refilled by its response.
        return newsMap;
    }

    public void requestRelatedNews() {
        // The query uses the language fixed at construction, so a later settings change takes
        // effect only in a new instance.
        String url = "?packagecd=IQ&newsver=3&lang=" + language + "&relatedcode=" + relatedCode;
        // Clearing first makes bars from an earlier request disappear when the new response lacks
        // their section.
        newsMap.clear();
        RequestCommand.send4StringData(response -> dealWithResponse(response), null, AppGlobals.getResString(StringRes2.com_talrotia_news_related_quote) + url, null);
    }

}
