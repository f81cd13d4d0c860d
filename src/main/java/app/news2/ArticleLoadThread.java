/*
 * Parses an article or topic response on a worker thread, stores the result in the fragment's
 * caches and hands view work back through the fragment's handler. Content type 7 takes the topic
 * path, with its own parser, id key and language source, and every other type takes the article
 * path. run() reads and writes the listener's params map and the fragment's fields directly, and
 * adId indexes pageHolders. A non-empty body ends in message 2015 carrying "language|content", and
 * an empty one ends in message 2016.
 */
package app.news2;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import app.news.NewsJsonParser;
import com.talrotia.library.android.util.StringUtil;
import w3.NewsContentFragment;
import w3.NewsContentFragment.NewsShareInfo;

import java.util.HashMap;

class ArticleLoadThread extends Thread {
    final String response;
    final ArticleRequestListener requestListener;

    ArticleLoadThread(final ArticleRequestListener requestListener, final String response) {
        this.requestListener = requestListener;
        this.response = response;
    }

    @Override
    public void run() {
        // These are cleared first so that the share names and ids read into the bundle and share
        // info below hold only what this run sets.
        requestListener.fragment.shareNames = "";
        requestListener.fragment.shareIds = "";
        // This parse sits outside the try, so an exception thrown here ends the thread without
        // running the finally block.
        HashMap newsMap = requestListener.fragment.contentType == 7 ? NewsJsonParser.parseTopicDetail(response) : NewsJsonParser.parseNewsMap(this.response);
        try {
            String cacheId = (String) newsMap.get(requestListener.fragment.contentType == 7 ? "newsid" : "refid");
            // When the fragment reports that the new refid applies, the params' "refid" replaces
            // the id from the response as the cache id.
            if (requestListener.fragment.isUseNewRefid(requestListener.params)) {
                cacheId = (String) requestListener.params.get("refid");
            }
            String oldNewsId = (String) newsMap.get("oldnewsid");
            String language;
            if (requestListener.fragment.contentType == 7) {
                language = requestListener.fragment.language;
            } else {
                language = (String) newsMap.get("language");
            }
            requestListener.fragment.content = (String) newsMap.get("content");
            String content = requestListener.fragment.content;
            // Cache keys join the id and the language, so id "123" in "en" becomes "123_en", and a
            // null part is written as "null" by string concatenation. The same key is reused for
            // langCache, infoCache and shareInfoCache below.
            requestListener.fragment.newsDataCache.put(cacheId + "_" + language, newsMap);
            // Logs the entry stored under the listener's key, which can differ from the key just
            // written.
            requestListener.fragment.logNewsRead((HashMap) requestListener.fragment.newsDataCache.get(requestListener.key), requestListener.fragment.contentType);
            if (requestListener.fragment.contentType == 7) {
                final String topicText = (String) newsMap.get("hl");
                if (!TextUtils.isEmpty(topicText)) {
                    requestListener.params.put("hl", topicText);
                    requestListener.fragment.mHandler.post(() -> setTopicText(requestListener.adId, topicText));
                }
                final String timestamp = (String) newsMap.get("timestamp");
                // The response timestamp is used only when params carry none, so an existing
                // params timestamp is kept and the date view is left alone.
                if (TextUtils.isEmpty((String) requestListener.params.get("timestamp"))) {
                    requestListener.params.put("timestamp", timestamp);
                    requestListener.fragment.mHandler.post(() -> setDateText(requestListener.adId, timestamp));
                }

                Object tag = newsMap.get("tag");
                if (tag != null) {
                    requestListener.fragment.updateShareKeys(NewsJsonParser.parseLowerCaseMap(String.valueOf(tag)));
                }

            } else {
                final HashMap hashMap = newsMap;
                // The topic is copied into params even when blank, but only a non-blank topic
                // replaces the holder's topicText. A present topic also drops the isSpecialTopic
                // flag.
                if (hashMap.containsKey("topic")) {
                    requestListener.params.put("topic", hashMap.get("topic"));
                    if (!StringUtil.isBlank(hashMap.get("topic").toString())) {
                        requestListener.fragment.pageHolders[requestListener.adId].topicText = hashMap.get("topic").toString();
                    }

                    if (requestListener.params.containsKey("isSpecialTopic")) {
                        requestListener.params.remove("isSpecialTopic");
                    }
                }
                // The headline is applied only when NewsHelper confirms that the map belongs to
                // the requested newsId, so a response for a different article does not overwrite
                // it.
                if (hashMap.containsKey("headline") && NewsHelper.matchesNewsId(hashMap, requestListener.newsId)) {
                    final String headline = (String) hashMap.get("headline");
                    requestListener.params.put("headline", headline);
                    requestListener.fragment.mHandler.post(() -> setHeadlineText(requestListener.adId, hashMap, headline));
                }
                if (hashMap.containsKey("updon")) {
                    // The *_content names keep these values beside, not over, any updon or
                    // newsdate2 entries already in params.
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
                // This is posted after the params edits above, so bindRowViews formats dates from
                // the updated map.
                requestListener.fragment.mHandler.post(() -> bindRowViews(requestListener.params, requestListener.adId));
                requestListener.fragment.attachRefId(requestListener.params, hashMap);
            }
            if (!TextUtils.isEmpty(cacheId) && !TextUtils.isEmpty(oldNewsId)) {
                requestListener.fragment.refIdMap.put(cacheId, oldNewsId);
            }

            if (!TextUtils.isEmpty(content)) {
                // langCache holds the same "language|content" string that is sent as message.obj,
                // while infoCache holds the bare content.
                requestListener.fragment.langCache.put(cacheId + "_" + language, language + "|" + content);
                requestListener.fragment.infoCache.put(cacheId + "_" + language, requestListener.fragment.content);
                String catAlias = requestListener.params.get("catalias") == null ? "" : requestListener.params.get("catalias").toString();
                String newsId = requestListener.params.get("newsid") == null ? "" : requestListener.params.get("newsid").toString();
                Message message = requestListener.fragment.mHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putString("catalias", catAlias);
                bundle.putString("tagsValue", requestListener.fragment.shareNames);
                bundle.putString("tagsKey", requestListener.fragment.shareIds);
                bundle.putString("newsid", newsId);
                bundle.putInt("adId", requestListener.adId);
                // Message 2015 marks loaded content. arg2 carries the request code, and obj looks
                // like "en|<body>".
                message.what = 2015;
                message.arg2 = requestListener.requestCode;
                message.obj = language + "|" + content;
                message.setData(bundle);
                // The loaded type is saved before contentType is reset to 1, because the
                // full-screen ad branch below still needs to know whether a topic was loaded.
                final int loadedType = requestListener.fragment.contentType;
                requestListener.fragment.contentType = 1;
                requestListener.fragment.mHandler.sendMessage(message);

                NewsShareInfo articleInfo = requestListener.fragment.new NewsShareInfo();
                articleInfo.setCategory(catAlias);
                articleInfo.setArtId(newsId);
                articleInfo.setShareNames(requestListener.fragment.shareNames);
                articleInfo.setShareIds(requestListener.fragment.shareIds);
                requestListener.fragment.shareInfoCache.put(cacheId + "_" + language, articleInfo);

                // Topic loads pass the category, article id and tags to the ad and keep a copy in
                // articleBundle. Other types show the ad without extra data.
                if(requestListener.fragment.fullAdPending){
                    if (loadedType == 7) {
                        Bundle adBundle = new Bundle();
                        adBundle.putString("category", catAlias);
                        adBundle.putString("artid", newsId);
                        adBundle.putString("isArticleDetail", "1");
                        adBundle.putString("article_tags", requestListener.fragment.shareNames);
                        requestListener.fragment.showFullScreenAd("", adBundle);
                        requestListener.fragment.articleBundle = new Bundle();
                        // A fresh bundle is stored and filled with a copy, so later edits to
                        // adBundle do not reach it.
                        requestListener.fragment.articleBundle.putAll(adBundle);
                    } else {
                        requestListener.fragment.showFullScreenAd("");
                    }
                }

                requestListener.fragment.loadAndSendRequest(content, requestListener.requestCode);
            } else {
                // An empty body is reported as message 2016 with the request code, and nothing is
                // cached for it.
                Message message = requestListener.fragment.mHandler.obtainMessage();
                message.what = 2016;
                message.arg2 = requestListener.requestCode;
                requestListener.fragment.mHandler.sendMessage(message);
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // When loadingState is 0, the page ad is posted and a full-screen ad is shown with a
            // category and id bundle, without article_tags, whose copy replaces articleBundle.
            // This can come after the ad already shown above.
            if (requestListener.fragment.loadingState == 0) {
                String catAlias = requestListener.params.get("catalias") == null ? "" : requestListener.params.get("catalias").toString();
                String newsId = requestListener.params.get("newsid") == null ? "" : requestListener.params.get("newsid").toString();

                requestListener.fragment.mHandler.post(() -> reportArticleOpen(requestListener.adId, catAlias, newsId));
                Bundle bundle = new Bundle();
                bundle.putString("category", catAlias);
                bundle.putString("artid", newsId);
                bundle.putString("isArticleDetail", "1");
                requestListener.fragment.articleBundle = new Bundle();
                requestListener.fragment.articleBundle.putAll(bundle);
                requestListener.fragment.showFullScreenAd("", bundle);
            }
            // This is posted on every pass through finally, so the topic news list and related
            // assets are refreshed whether or not content arrived.
            requestListener.fragment.mHandler.post(() -> bindItemViews(requestListener.params, requestListener.adId));
        }
    }

    private void bindRowViews(final HashMap hashMap, final int i) {
        NewsHelper.setNewsDate(hashMap, this.requestListener.fragment.language, this.requestListener.fragment.pageHolders[i].timestampView, this.requestListener.fragment.pageHolders[i].updateTimeView, true);
    }

    /**
     * Loads the news list for the params' topic, which is null if params has none, then refreshes
     * related assets for the same holder.
     */
    private void bindItemViews(final HashMap hashMap, final int i) {
        this.requestListener.fragment.loadNewsList((String) hashMap.get("topic"), this.requestListener.fragment.language, this.requestListener.fragment.pageHolders[i]);

        this.requestListener.fragment.updateRelatedAssets(this.requestListener.fragment.pageHolders[i], this.requestListener.fragment.language);

    }

    private void reportArticleOpen(final int adId, final String catalias, final String newsId) {
       this.requestListener.fragment.loadAdForPage(adId, catalias, newsId, "", "");
    }

    private void setTopicText(final int adId, final String topictext) {
        this.requestListener.fragment.pageHolders[adId].headlineView.setText(topictext);
        this.requestListener.fragment.pageHolders[adId].topicText = topictext;
    }

    private void setDateText(final int adId, final String timestamp) {
        String normalizeDate = NewsHelper.normalizeDate(timestamp);
        this.requestListener.fragment.pageHolders[adId].timestampView.setText(normalizeDate);
    }

    /**
     * The topic, or nothing when it is absent, is prefixed with no separator: topic "Markets" and
     * headline "Rally" show "MarketsRally".
     */
    private void setHeadlineText(final int adId, final HashMap hashMap, final String headline) {
        this.requestListener.fragment.pageHolders[adId].headlineView.setText((hashMap.get("topic") == null ? "" : hashMap.get("topic").toString()) + headline);
    }

}
