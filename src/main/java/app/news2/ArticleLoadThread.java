package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.news.NewsJsonParser;
import com.talrotia.library.android.util.StringUtil;
import app.news2.NewsContentFragment2.ArticleInfo;

import java.util.HashMap;

/**
 * Parses an article, fills the fragment's caches and page holder, and sends the result to the
 * fragment's handler.
 */
class ArticleLoadThread extends Thread {
    final String response;
    final ArticleRequestListener requestListener;

    ArticleLoadThread(final ArticleRequestListener requestListener, final String response) {
        this.requestListener = requestListener;
        this.response = response;
    }

    @Override
    public void run() {
        // Tag key and value strings are reset so a tag-less article does not reuse the previous
        // article's tags.
        NewsContentFragment2.setValueString(requestListener.fragment, "");
        NewsContentFragment2.setKeyString(requestListener.fragment, "");
        // News type 7 uses a topic-detail payload with different keys; other types use the plain
        // news map.
        HashMap newsMap = NewsContentFragment2.getNewsType(requestListener.fragment) == 7 ? NewsJsonParser.parseTopicDetail(response) : NewsJsonParser.parseNewsMap(this.response);
        try {
            // The cache id comes from "newsid" for type 7 and "refid" otherwise, unless the
            // request params override it.
            String string2 = (String) newsMap.get(NewsContentFragment2.getNewsType(requestListener.fragment) == 7 ? "newsid" : "refid");
            if (NewsContentFragment2.useNewRefidOf(requestListener.fragment, requestListener.params)) {
                string2 = (String) requestListener.params.get("refid");
            }
            // When both are present, oldnewsid is recorded as an alias of the current id further
            // down.
            String string3 = (String) newsMap.get("oldnewsid");
            String str;
            if (NewsContentFragment2.getNewsType(requestListener.fragment) == 7) {
                // Type 7 payloads carry no language field, so the fragment's current language is
                // used.
                str = NewsContentFragment2.getLanguage(requestListener.fragment);
            } else {
                str = (String) newsMap.get("language");
            }
            NewsContentFragment2.setContentHtml(requestListener.fragment, (String) newsMap.get("content"));
            String string = NewsContentFragment2.getContentHtml(requestListener.fragment);
            // Cache keys are id and language joined by "_", e.g. "123_en", so each translation is
            // cached separately.
            NewsContentFragment2.getDetailCache(requestListener.fragment).put(string2 + "_" + str, newsMap);
            // The view is logged with the entry stored under the request key, which may differ
            // from the key just written.
            NewsContentFragment2.logNewsViewFrom(requestListener.fragment, (HashMap) NewsContentFragment2.getDetailCache(requestListener.fragment).get(requestListener.key), NewsContentFragment2.getNewsType(requestListener.fragment));
            if (NewsContentFragment2.getNewsType(requestListener.fragment) == 7) {
                final String topicText = (String) newsMap.get("hl");
                if (!TextUtils.isEmpty(topicText)) {
                    requestListener.params.put("hl", topicText);
                    requestListener.fragment.mHandler.post(() -> setTopicText(requestListener.adId, topicText));
                }
                final String timestamp = (String) newsMap.get("timestamp");
                // An existing timestamp in params is kept; the payload value only fills an empty
                // one.
                if (TextUtils.isEmpty((String) requestListener.params.get("timestamp"))) {
                    requestListener.params.put("timestamp", timestamp);
                    requestListener.fragment.mHandler.post(() -> setDateText(requestListener.adId, timestamp));
                }

                Object tag = newsMap.get("tag");
                if (tag != null) {
                    NewsContentFragment2.storeKeyValueFrom(requestListener.fragment, NewsJsonParser.parseLowerCaseMap(String.valueOf(tag)));
                }

            } else {
                final HashMap hashMap = newsMap;
                if (hashMap.containsKey("topic")) {
                    // topic is copied even when blank; only a non-blank value replaces the
                    // holder's headline.
                    requestListener.params.put("topic", hashMap.get("topic"));
                    if (!StringUtil.isBlank(hashMap.get("topic").toString())) {
                        NewsContentFragment2.getPageHolders(requestListener.fragment)[requestListener.adId].headlineText = hashMap.get("topic").toString();
                    }

                    if (requestListener.params.containsKey("isSpecialTopic")) {
                        requestListener.params.remove("isSpecialTopic");
                    }
                }
                // The headline is applied only when the payload matches the requested news id, so
                // a late response for another article leaves it alone.
                if (hashMap.containsKey("headline") && NewsHelper.matchesNewsId(hashMap, requestListener.newsId)) {
                    final String headline = (String) hashMap.get("headline");
                    requestListener.params.put("headline", headline);
                    requestListener.fragment.mHandler.post(() -> setHeadlineText(requestListener.adId, hashMap, headline));
                }
                if (hashMap.containsKey("updon")) {
                    requestListener.params.put("updon_content", hashMap.get("updon"));
                }
                if (hashMap.get("newsdate2") != null) {
                    requestListener.params.put("newsdate2_content", hashMap.get("newsdate2"));
                }
                if (hashMap.containsKey("newsdate")) {
                    String newsDate = (String) hashMap.get("newsdate");
                    if (!TextUtils.isEmpty(newsDate)) {
                        requestListener.params.put("newsdate", newsDate);
                    }
                }
                // Date views are bound on the UI thread from params, which now hold the dates
                // copied above.
                requestListener.fragment.mHandler.post(() -> bindRowViews(requestListener.params, requestListener.adId));
                NewsContentFragment2.applyRefIdFrom(requestListener.fragment, requestListener.params, hashMap);
            }
            if (!TextUtils.isEmpty(string2) && !TextUtils.isEmpty(string3)) {
                NewsContentFragment2.getRefAliases(requestListener.fragment).put(string2, string3);
            }

            // Empty content takes the 2016 path below instead of caching and rendering.
            if (!TextUtils.isEmpty(string)) {
                // The cached value is language and HTML joined by "|", e.g. "en|<p>..</p>";
                // readers split on the first "|".
                NewsContentFragment2.getContentCache(requestListener.fragment).put(string2 + "_" + str, str + "|" + string);
                NewsContentFragment2.getTranslationCache(requestListener.fragment).put(string2 + "_" + str, NewsContentFragment2.getContentHtml(requestListener.fragment));
                String catAlias = requestListener.params.get("catalias") == null ? "" : requestListener.params.get("catalias").toString();
                String newsId = requestListener.params.get("newsid") == null ? "" : requestListener.params.get("newsid").toString();
                Message message = requestListener.fragment.mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("catalias", catAlias);
                bundle.putString("tagsValue", NewsContentFragment2.getValueString(requestListener.fragment));
                bundle.putString("tagsKey", NewsContentFragment2.getKeyString(requestListener.fragment));
                bundle.putString("newsid", newsId);
                bundle.putInt("adId", requestListener.adId);
                message.what = 2015;
                message.arg2 = requestListener.requestCode;
                message.obj = str + "|" + string;
                message.setData(bundle);
                // Content type is set before the message is sent, so the handler sees the new
                // type.
                NewsContentFragment2.setContentType(requestListener.fragment, 1);
                requestListener.fragment.mHandler.sendMessage(message);

                ArticleInfo articleInfo = requestListener.fragment.new ArticleInfo();
                articleInfo.setCategory(catAlias);
                articleInfo.setArticleId(newsId);
                articleInfo.setTags(NewsContentFragment2.getValueString(requestListener.fragment));
                articleInfo.setChannel(NewsContentFragment2.getKeyString(requestListener.fragment));
                NewsContentFragment2.getArticleInfoCache(requestListener.fragment).put(string2 + "_" + str, articleInfo);

                // The full-screen ad is requested here only while one is pending; type 7 also
                // sends article tags and keeps a copy of the bundle.
                if(NewsContentFragment2.isFullAdPending(requestListener.fragment)){
                    if (NewsContentFragment2.getNewsType(requestListener.fragment) == 7) {
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("category", catAlias);
                        bundle2.putString("artid", newsId);
                        bundle2.putString("isArticleDetail", "1");
                        bundle2.putString("article_tags", NewsContentFragment2.getValueString(requestListener.fragment));
                        requestListener.fragment.requestFullAd("", bundle2);
                        NewsContentFragment2.setRequestBundle(requestListener.fragment, new Bundle());
                        // A fresh bundle is stored and filled with a copy, so later edits to
                        // bundle2 do not reach it.
                        NewsContentFragment2.getRequestBundle(requestListener.fragment).putAll(bundle2);
                    } else {
                        requestListener.fragment.requestFullAd("");
                    }
                }

                NewsContentFragment2.loadPageFrom(requestListener.fragment, string, requestListener.requestCode);
            } else {
                Message message = requestListener.fragment.mHandler.obtainMessage();
                message.what = 2016;
                message.arg2 = requestListener.requestCode;
                requestListener.fragment.mHandler.sendMessage(message);
            }

        } catch (Exception e) {
            // Any failure, such as a null map or a non-string value, is only logged; the finally
            // block still runs.
            e.printStackTrace();
        } finally {
            // Load state 0 triggers the page's ads and a full-screen ad request even when parsing
            // failed.
            if (NewsContentFragment2.getLoadState(requestListener.fragment) == 0) {
                String catAlias = requestListener.params.get("catalias") == null ? "" : requestListener.params.get("catalias").toString();
                String newsId = requestListener.params.get("newsid") == null ? "" : requestListener.params.get("newsid").toString();

                requestListener.fragment.mHandler.post(() -> reportArticleOpen(requestListener.adId, catAlias, newsId));
                Bundle bundle = new Bundle();
                bundle.putString("category", catAlias);
                bundle.putString("artid", newsId);
                bundle.putString("isArticleDetail", "1");
                NewsContentFragment2.setRequestBundle(requestListener.fragment, new Bundle());
                NewsContentFragment2.getRequestBundle(requestListener.fragment).putAll(bundle);
                requestListener.fragment.requestFullAd("", bundle);
            }
            // Related content is always rebound, using whatever topic reached params.
            requestListener.fragment.mHandler.post(() -> bindItemViews(requestListener.params, requestListener.adId));
        }
    }

    private void bindRowViews(final HashMap hashMap, final int i) {
        NewsHelper.setNewsDate(hashMap, NewsContentFragment2.getLanguage(this.requestListener.fragment), NewsContentFragment2.getPageHolders(this.requestListener.fragment)[i].timestamp, NewsContentFragment2.getPageHolders(this.requestListener.fragment)[i].updateTime, true);
    }

    private void bindItemViews(final HashMap hashMap, final int i) {
        NewsContentFragment2.loadRelatedContentFrom(this.requestListener.fragment, (String) hashMap.get("topic"), NewsContentFragment2.getLanguage(this.requestListener.fragment), NewsContentFragment2.getPageHolders(this.requestListener.fragment)[i]);

        NewsContentFragment2.updateRelatedFor(this.requestListener.fragment, NewsContentFragment2.getPageHolders(this.requestListener.fragment)[i], NewsContentFragment2.getLanguage(this.requestListener.fragment));

    }

    private void reportArticleOpen(final int adId, final String catalias, final String newsId) {
       NewsContentFragment2.loadAdsForPageFrom(this.requestListener.fragment, adId, catalias, newsId, "", "");
    }

    private void setTopicText(final int adId, final String topictext) {
        NewsContentFragment2.getPageHolders(this.requestListener.fragment)[adId].headline.setText(topictext);
        NewsContentFragment2.getPageHolders(this.requestListener.fragment)[adId].headlineText = topictext;
    }

    private void setDateText(final int adId, final String timestamp) {
        String normalizeDate = NewsHelper.normalizeDate(timestamp);
        NewsContentFragment2.getPageHolders(this.requestListener.fragment)[adId].timestamp.setText(normalizeDate);
    }

    private void setHeadlineText(final int adId, final HashMap hashMap, final String headline) {
        // The topic, when present, is put in front of the headline with no separator.
        NewsContentFragment2.getPageHolders(this.requestListener.fragment)[adId].headline.setText((hashMap.get("topic") == null ? "" : hashMap.get("topic").toString()) + headline);
    }

}
