/*
 * Timer task that polls for a bookmarked news item's content and posts a notification once it is
 * available. The constructor splits the bookmark string into a reference id and a language. Each
 * run either requests the content or, with no id, cancels its own timer. A response with non-empty
 * content shows the notification, then cancels the timer and removes the saved id, so polling ends
 * after the first hit.
 */
package app.news2;

import android.text.TextUtils;
import android.util.Log;

import app.news.NewsJsonParser;
import app.res.StringRes2;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.TimerTask;

public class NewsCheckTimerTask extends TimerTask {

    private String refId;
    private String language;
    private String bookmarkString;

    public NewsCheckTimerTask(final String bookmarkStr) {
        this.bookmarkString = bookmarkStr;
        Log.i("aaa", "start NewsCheckTimerTask bookmarkString=" + bookmarkStr);
        if(!TextUtils.isEmpty(bookmarkStr)){
            // Pipe characters are removed and the rest is split on underscores, so "|123_SC|"
            // gives refId "123" and language "SC". With fewer than two parts, refId stays null.
            String[] bmkStrs = bookmarkStr.replaceAll("\\|", "").split("_");
            if(bmkStrs != null && bmkStrs.length > 1){
                refId = bmkStrs[0];
                language = bmkStrs[1];
            }
        }
    }

    private void checkNewsContent(final String refids, String lang) {
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_news_content_url);
        // A blank language falls back to the app's news language setting.
        if (StringUtil.isBlank(lang)) {
            if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                lang = "SC";
            } else {
                lang = "TC";
            }
        }
        String params = "isinclude=Y&lang=" + lang + "&refId=" + refids + "&newsver=3";

        RequestCommand.send4StringData(new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                handleResponse(response);
            }

            public void handleResponse(String response) {
                HashMap map = NewsJsonParser.parseNewsMap(response);
                Log.e("aaa", "checkNewsContent content=" + response);
                // Only a parsed map with non-empty content counts; otherwise the timer keeps
                // running and the next run asks again.
                if (map != null) {
                    String DETAIL = (String) map.get("content");
                    if (!TextUtils.isEmpty(DETAIL)) {
                        // The title joins topic and headline with no separator.
                        String title = "" + map.get("topic") + map.get("headline");
                        String language_code = "" + map.get("language");
                        PushNotificationHelper.showNewsNotification("" + title, refId, language_code);
                        NewsHelper.cancelRefreshTimer(bookmarkString);
                        NewsHelper.removeSavedId(bookmarkString);
                    }
                }
            }
        }, null, url, params);

    }

    @Override
    public void run() {
        Log.e("aaa", "NewsCheckTimerTask run  " + refId + "  " + language + "  " + bookmarkString + "    ");
        // With no refId the task has nothing to poll for, so it cancels its timer.
        if(!TextUtils.isEmpty(refId))
            checkNewsContent(refId, language);
        else
            NewsHelper.cancelRefreshTimer(bookmarkString);
    }
}
