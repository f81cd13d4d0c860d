/*
 * Static state and helpers for a news section: tab numbering, text sizes, bookmark, notify and
 * push ID strings kept in SharedPreferences, per-language author data, ad slots in article lists,
 * banner setup for several adapters, and localized publish/update labels. loadCollectedNews must
 * run first, because the bookmark and collect methods return early while the ID strings are null.
 * refreshAuthors leads to loadAuthorsForDate, which takes saved or downloaded JSON, parses it into
 * authorsCache and copies the current language into the flat maps via parseAuthorData. Every
 * ad-insertion method derives its slots from AD_INTERVALS through cumulativeAdPositions and
 * sumAdIntervals.
 */
package app.news2;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.external.utils.Target33Util;
import com.talrotia.library.mq.calendar.IpoPostingRecord;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;

import app.adapters.CornerstoneAdapter;
import app.adapters.NewsSectionAdapter;
import app.adapters.SponsorListAdapter2;
import app.news.NewsJsonParser;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;

import com.jakewharton.disklrucache.DiskLruCache;

import chart.indicator.ChartTimeUtil;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Declared abstract with only static members, so nothing here depends on an instance and every
 * field below is shared process-wide.
 */
public abstract class NewsHelper {

    /**
     * Tab indices for the news pager, fixed once in the static block below according to
     * AppGlobals.isFlagO().
     */
    public static int tabAll;
    public static int tabRecommend;
    public static int tabLatest;
    public static int tabHot;
    public static int tabEvent;
    public static int tabIpo;
    /**
     * Equals the number of tabs in the active layout, one past the highest tab index: 6 with the
     * flag, 4 without.
     */
    public static int lastPageIndex;

    static {
        // With the flag set there are six tabs, recommend and IPO included, numbered 0 to 5.
        if (AppGlobals.isFlagO()) {
            tabAll = 0;
            tabRecommend = 1;
            tabLatest = 2;
            tabHot = 3;
            tabEvent = 4;
            tabIpo = 5;
            lastPageIndex = 6;
        } else {
            // Four-tab layout. tabRecommend and tabIpo are not assigned on this path and keep the
            // int default 0, the same value as tabAll.
            tabAll = 0;
            tabLatest = 1;
            tabHot = 2;
            tabEvent = 3;
            lastPageIndex = 4;
        }
    }

    /**
     * Index 0 to 4 into the four size tables below. An index outside that range throws on the
     * first table lookup in updateTextSizes, before any size changes, so the old values stay.
     */
    public static int sizeIndex = 2;
    /**
     * Feeds the line-spacing formula in updateTextSizes, 1.5 + (fontScale - 2) / 4, so 2 gives 1.5
     * and 4 gives 2.0.
     */
    public static int fontScale = 2;

    /**
     * Parallel five-entry tables indexed by sizeIndex; if one is shorter than the others,
     * updateTextSizes throws part way through and only the sizes assigned before it change.
     */
    private static int[] titleSizes = {18, 20, 22, 24, 28};
    private static int[] subtitleSizes = {14, 16, 18, 20, 22};
    private static int[] contentSizes = {18, 20, 22, 24, 28};
    private static int[] pictureSizes = {32, 40, 50, 60, 70};// picture
    /**
     * Current sizes read by the getters. Their starting values match index 1 of the tables, not
     * the default sizeIndex of 2, until updateTextSizes runs.
     */
    private static int titleTextSize = 20;
    private static int subtitleTextSize = 16;
    private static int contentTextSize = 20;
    private static int pictureSize = 40;
    /**
     * Starts at 1.25; updateTextSizes replaces it with the value from the fontScale formula.
     */
    private static float lineSpacing = 1.25f;
    public static boolean refreshing = false;
    public static boolean paused = false;
    public static boolean showAds = false;
    /**
     * Resolved once when the class is initialized, so it keeps whatever string the lookup returned
     * at that moment.
     */
    public final static String rumorShareText = AuxiliaryUtil.getString(StringRes2.com_talrotia_news_rumor_share);
    /**
     * Three tables of 16 category names each, one per display language suffix (SC, TC, EN); a
     * category index must be valid in all three.
     */
    public static final String[] CATEGORY_NAMES_SC = new String[]{"\u7f16\u8f91\u63a8\u4ecb", "\u5927\u624b\u5f02\u52a8", "\u4e2d\u56fd\u8981\u95fb",
            "\u5927\u5dff\u52a8\u5411", "\u5927\u884c\u62a5\u544a", "\u5916\u56f4\u7ecf\u6d4e",
            "\u7ecf\u6d4e\u6d88\u606f", "\u516c\u53f8\u8981\u95fb", "\u4e1a\u7ee9\u516c\u5e03", "\u5730\u4ea7",
            "\u65b0\u80a1\u65b0\u95fb", "\u9ec4\u91d1\u5916\u6c47", "\u7a9d\u8f6e\u65b0\u95fb",
            "\u6bcf\u65e5\u5fc5\u8bfb", "\u4eba\u6c11\u5e01\u65b0\u95fb", "A\u80a1"};
    public static final String[] CATEGORY_NAMES_TC = new String[]{"\u7de8\u8f2f\u63a8\u4ecb", "\u5927\u624b\u7570\u52d5", "\u4e2d\u570b\u8981\u805e",
            "\u5927\u5dff\u52d5\u5411", "\u5927\u884c\u5831\u544a", "\u5916\u570d\u7d93\u6fdf",
            "\u7d93\u6fdf\u6d88\u606f", "\u516c\u53f8\u8981\u805e", "\u696d\u7e3e\u516c\u4f48", "\u5730\u7522",
            "\u65b0\u80a1\u65b0\u805e", "\u9ec3\u91d1\u5916\u532f", "\u7aa9\u8f2a\u65b0\u805e",
            "\u6bcf\u65e5\u5fc5\u8b80", "\u4eba\u6c11\u5e63\u65b0\u805e", "A\u80a1"};
    public static final String[] CATEGORY_NAMES_EN = new String[]{"Ed. Choice","Block Trade","China News","Mkt Trend","Bkr Report","Macro Econ.","Econ. News","Comp. News","Result Ann.","Prop. News","IPO News","FX Metals","Warr. News","Daily Rec.","RMB News","A-Shares"};
    /**
     * IDs are concatenated without separators, new ones prepended, and tested with
     * String.contains, so an ID that appears inside a longer stored ID also counts as present.
     * Null until loadCollectedNews runs.
     */
    private static String bookmarkIds;// 收藏
    /**
     * collectNews adds to this list, and toggleBookmark removes an ID from it when that bookmark
     * is dropped.
     */
    private static String notifyIds;// 通知
    /**
     * Returned by getSavedIds and sent as the refid_lang parameter by loadMultiLanguageNews;
     * entries are removed once their content is ready.
     */
    private static String pushIds;// push
    /**
     * Time of the previous isDoubleClick call in milliseconds; 0 makes the first call report
     * false.
     */
    private static long lastClickTime = 0L; // 记录最后一次点击的时间
    /**
     * One Timer per refid_language key; scheduleRefresh skips keys already present and
     * cancelRefreshTimer removes them.
     */
    private static Map refreshTimers = new HashMap<String, Timer>();
    /**
     * authorTypeMap, authorKeyList and authorAllMap hold copies of the type, key and all entries
     * for the current language, made by parseAuthorData from authorsCache.
     */
    private static Map authorTypeMap = new HashMap();
    private static List authorKeyList = new ArrayList();
    private static Map authorAllMap = new HashMap();
    /**
     * Keyed by langSc or langTc; each value is the map NewsJsonParser.parseAuthorArticles builds,
     * read here through allKey, typeKey and keyListKey.
     */
    private static Map authorsCache = new HashMap();
    /**
     * Appended after the link in shareNews when not blank.
     */
    public static String shareSuffix = "";
    public static boolean needLoadAuthors = true;
    /**
     * These two keys select the language in authorsCache and also end the preference keys
     * newsAuthorsData_ and tradeDay_ and the author request URL.
     */
    private static String langSc = "sc"; // 简体map Key
    private static String langTc = "tc"; // 繁体map Key
    /**
     * Inner keys of each language map in authorsCache, read by getAuthorsByLanguage and
     * parseAuthorData.
     */
    public static String allKey = "all"; // 全部作者map Key
    public static String typeKey = "type"; // 作者类型map Key
    public static String keyListKey = "key"; // 作者名字首拼字母 Key
    public static String separator = "\uff0d";
    /**
     * Set by shareNews on each call and kept in static fields until the next call.
     */
    private static String shareHeadline; // 分享的标题
    private static String shareLink; // 分享的链接
    /**
     * Both handles start null and are filled lazily, so code must go through getFavouritePrefs and
     * getCommentaryPrefs instead of reading these fields.
     */
    private static SharedPreferences commentaryPrefs;
    private static SharedPreferences favouritePrefs;
    private static Map tempMap = new HashMap();
    private static int currentPage = 1;
    /**
     * Gaps between ads. Running sums 2, 6 and 14, each minus one, give source offsets 1, 5 and 13,
     * so ads follow the 2nd, 6th and 14th item of every 14-item block.
     */
    public static final int[] AD_INTERVALS = {2, 4, 8}; // 文章列表广告间隔

    /**
     * Ads repeat in cycles of sumAdIntervals() + getAdCount() rows, 2+4+8+3 = 17 with the values
     * in AD_INTERVALS. Within a cycle the ads sit at rows 2, 7 and 16, the same rows insertAdsIntoList
     * produces. For example, index 19 gives 19 % 17 = 2, so it is an ad row.
     */
    public static boolean isAdPosition(final long _idx) {
        // 广告在每组(间隔之和+广告数)中的位置
        int position = (int) (_idx % (sumAdIntervals() + getAdCount()));
        // These three offsets are fixed and do not follow AD_INTERVALS. If AD_INTERVALS or AD_BANNER_ONLY changes, they
        // must be updated to match.
        return position == 2 || position == 7 || position == 16;
    }

    /**
     * When false, cumulativeAdPositions drops the last interval, so only offsets 1 and 5 get ads
     * and getAdCount returns 2, while sumAdIntervals still returns 14.
     */
    private static boolean AD_BANNER_ONLY = true;
    /**
     * Looked up by the index of the matched offset: offset 1 gives AD1, 5 gives AD2, 13 gives AD3.
     */
    private static String[] AD_IDS = {"AD1", "AD2", "AD3"}; // 广告ID

    /**
     * 返回广告布局，先将banner从原父布局中移除
     */
    public static LinearLayout inflateAdLayout(AdManagerAdView banner, ViewGroup parent) {
        // Inflated against parent for its layout params but not attached; the caller adds the
        // returned layout. A null banner yields the empty layout.
        LinearLayout layout = (LinearLayout) LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
        if (banner != null) {
            // An Android view can have only one parent, so the banner is detached before addView;
            // removeAllViews clears every child of that old parent, not just the banner.
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeAllViews();
            }
            AdUtil.applyBannerLayout(layout, banner);
            layout.addView(banner);
        }
        return layout;
    }

    /**
     * Same as inflateAdLayout, except the banner is added only when inflation returned a layout.
     */
    public static LinearLayout inflateAdLayoutChecked(AdManagerAdView banner, ViewGroup parent) {
        LinearLayout layout = (LinearLayout) LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_ad_layout, parent, false);
        if (layout != null && banner != null) {
            if (banner.getParent() != null) {
                ((ViewGroup) banner.getParent()).removeAllViews();
            }
            AdUtil.applyBannerLayout(layout, banner);
            layout.addView(banner);
        }
        return layout;
    }

    /**
     * Plain delegate to inflateAdLayoutChecked.
     */
    public static LinearLayout inflateAdLayoutDefault(AdManagerAdView banner, ViewGroup parent) {
        return inflateAdLayoutChecked(banner, parent);
    }

    /**
     * Turns gap lengths into zero-based item offsets after which an ad follows: each offset is the
     * running sum up to i, minus one. For {2, 4, 8} that is 2-1=1, 6-1=5, 14-1=13. A null array
     * returns null, which every insertion method treats as no ads.
     */
    private static List cumulativeAdPositions(int[] n,boolean isLoadSeccess){
        if (n==null) {
            return null;
        }
        List cumulativeAdPositions = new ArrayList();
        // isLoadSeccess false leaves out the last interval; callers pass AD_BANNER_ONLY here.
        int length = isLoadSeccess ? n.length : n.length - 1;
        for (int i = 0; i < length; i++) {
            int k = 0;
            for (int j = 0; j <= i; j++) {
                k += n[j];
            }
            // Minus one turns a count of items into the index of the last item before the ad.
            k--;
            cumulativeAdPositions.add(k);
        }
        return cumulativeAdPositions;
    }

    /**
     * Returns every match of pattern in content, in order of start position, overlapping ones
     * included; null content gives an empty list.
     */
    private static List findAllMatches(String content,String pattern){
        List result = new ArrayList();
        if (content==null) {
            return result;
        }

        // Group 1 is the outer capture around the caller's pattern, so groups inside pattern do
        // not shift it; the lookahead consumes nothing and find() then advances one character.
        Pattern regex = Pattern.compile("(?=(" + pattern + "))");//使用"(?=(pattern))"允许重叠匹配.
        Matcher matcher = regex.matcher(content);

        while (matcher.find()) {
            try {
                result.add(matcher.group(1));
            } catch (Exception e) {

            }
        }
        return result;

    }

    /**
     * Reads the app's versionCode through Target33Util and returns 1 if the lookup fails.
     * openAuthorCache passes it as the DiskLruCache app version, and a cache whose journal records
     * another version is discarded and started empty.
     */
    public static int getVersionCode(Context context) {
        try {
            return Target33Util.getPackageInfoCompat(context.getPackageManager(), context.getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return 1;
        }
    }

    /**
     * Loads the three ID strings from the myCollectedNews file. Missing keys give "", so
     * afterwards none of the fields is null and the bookmark and collect methods stop returning
     * early.
     */
    public static void loadCollectedNews() {
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
        bookmarkIds = sp.getString(AppGlobals.newsIdKey, "");//收藏
        notifyIds = sp.getString(AppGlobals.newsIdNotifyKey, "");//通知
        pushIds = sp.getString(AppGlobals.newsIdPushKey, "");//push
    }

    public static String getBookmarkIds() {
        return bookmarkIds;
    }

    public static int getContentTextSize() {
        return contentTextSize;
    }

    public static int getSubtitleTextSize() {
        return subtitleTextSize;
    }

    /**
     * Builds cacheDir/uniqueName, preferring the external cache when external storage is mounted
     * or not removable and falling back to the internal cache. The directory itself is created by
     * openAuthorCache, not here.
     */
    public static File getCacheFile(Context context, String uniqueName) {
        String cachePath = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            if (context.getExternalCacheDir() != null) {
                cachePath = context.getExternalCacheDir().getPath();
            } else if (context.getCacheDir() != null) {
                cachePath = context.getCacheDir().getPath();
            }
        } else {
            if (context.getCacheDir() != null) {
                cachePath = context.getCacheDir().getPath();
            }
        }
        // If neither directory is available, cachePath is still null and concatenation produces a
        // path starting with "null".
        return new File(cachePath + File.separator + uniqueName);
    }


    public static int getTitleTextSize() {
        return titleTextSize;
    }

    /**
     * Returns the decoded bitmap stored under URL, or null for a null cache, a miss, an
     * undecodable stream or any exception. DiskLruCache accepts only short keys of lowercase
     * letters, digits, '_' and '-', so URL must already be in that form, such as md5's output;
     * other keys throw and end as null.
     */
    public static Bitmap readBitmapFromCache(DiskLruCache bitmapCache, final String URL) {
        Bitmap bitmap;
        if (null == bitmapCache) {
            return null;
        }
        try {
            // Reads value 0 of the entry; the finally block closes the snapshot even when decoding
            // throws.
            DiskLruCache.Snapshot is = bitmapCache.get(URL);
            if (is != null) {
                try {
                    bitmap = BitmapFactory.decodeStream(is.getInputStream(0));
                } finally {
                    is.close();
                }
                return bitmap;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Recreates the map if the field was nulled, so this never returns null.
     */
    public static Map getAuthorsCache() {
        if (null==authorsCache){
            authorsCache = new HashMap();
        }
        return authorsCache;
    }
    /**
     * 3 while AD_BANNER_ONLY is true, otherwise 2; isAdPosition adds it to sumAdIntervals to get
     * the row cycle length, 17 with current values.
     */
    public static int getAdCount(){
       return AD_BANNER_ONLY? AD_INTERVALS.length:AD_INTERVALS.length-1;
    }
    /**
     * 查询作者信息 多语言
     *
     * @param type 1:简体 其他:繁体
     * @return
     */
    public static Map getAuthorsByLanguage(int type) {
        // When the selected language is absent from memory, the JSON saved under newsAuthorsData_
        // plus the language key is parsed into authorsCache first; with nothing saved,
        // authorAllMap, the current language's flat copy and possibly empty, is returned instead.
        Map map = getAuthorsCache();
        if (map == null) {
            return null;
        }
        String keyStr = null;
        if (type == 1) {
            keyStr = langSc;
        } else {
            keyStr = langTc;
        }
        if (!getAuthorsCache().containsKey(keyStr)) {
            String newsUrl = "newsAuthorsData_" + keyStr;
            String json = getCommentaryPrefs().getString(newsUrl, null);
            if (TextUtils.isEmpty(json)) {
                return getAllNewsMap();
            }
            NewsJsonParser.parseAuthorArticles(getAuthorsCache(), json);
        }
        Map languageMap = (Map) getAuthorsCache().get(keyStr);
        // Returns the all map for the language, or null if parsing produced no entry for it.
        return languageMap != null ? (Map) languageMap.get(allKey) : null;
    }

    public static Map getAllNewsMap() {
        return authorAllMap;
    }

    /**
     * 获取股票代码
     *
     * @return
     */
    public static ArrayList parseRelatedStocks(String content, String language, String newsCode) {
        // Extracts up to five bracketed stock codes, ASCII or fullwidth brackets: five-digit codes
        // in every language, six-digit codes tagged with one of three listed characters and a
        // colon, and for EN also untagged six-digit codes. content and language must be non-null.
        // Five-digit codes lose leading zeros, "(00700)" giving "700"; six-digit codes become SH.
        // or SZ. codes by AppGlobals.getStockType and are dropped for any other type.
        ArrayList list = new ArrayList();
        String expr;
        if (language.equalsIgnoreCase("EN")) {
            String numExpr = "[\\(\uff08][0-9]{5}[\uff09\\)]";
            String shszExpr = "[\\(\uff08][\u6df1\u6eec\u6caa][:\uff1a\ufe55][0-9]{6}[\uff09\\)]";
            String emExpr = "[\\(\uff08][0-9]{6}[\uff09\\)]";
            expr = numExpr + "|" + shszExpr + "|" + emExpr;
        } else {
            String numExpr = "[\\(\uff08][0-9]{5}[\uff09\\)]";
            String shszExpr = "[\\(\uff08][\u6df1\u6eec\u6caa][:\uff1a\ufe55][0-9]{6}[\uff09\\)]";
            expr = numExpr + "|" + shszExpr;
        }

        // Line breaks are removed first, so a code split across lines, such as "(007" newline
        // "00)", still matches as "(00700)".
        content = content.replace("\n","").replace("\r","");
        List allCodes = findAllMatches(content,expr);
        Iterator it = allCodes.iterator();
        // The cap counts codes kept, not matches scanned; six-digit codes of other types are
        // skipped without using a slot.
        while (it.hasNext() && list.size() < 5) {
            String code = (String) it.next();
            // remove parenthesis
            code = code.replaceAll("[\\(\uff08]", "");
            code = code.replaceAll("[\uff09\\)]", "");
            // if digit only
            if (code.matches("[0-9]{5}")) {
                // Only five-digit codes are de-duplicated, compared after leading zeros are
                // stripped; six-digit codes may repeat.
                if (!list.contains("" + StringUtil.parseIntSafe(code))) {
                    // remove the leading zeros
                    list.add("" + StringUtil.parseIntSafe(code));
                }
                continue;
            }
            // check A shares
            code = code.replaceAll("[\u6df1\u6eec\u6caa][:\uff1a\ufe55]", "");
            // With brackets, tag character and colon stripped, code is the bare digits; type 1
            // maps to SH., type 2 to SZ.
            int stockType = AppGlobals.getStockType(code);
            if (stockType == 1) {
                if (!code.startsWith("SH.")) {
                    code = "SH." + code;
                }
                list.add(code);
            } else if (stockType == 2) {
                if (!code.startsWith("SZ.")) {
                    code = "SZ." + code;
                }
                list.add(code);
            }
        }

        // newsCode is forced to the front: at index 0 nothing changes, later it is moved, and if
        // absent it is inserted and the list cut back to five. Matching is exact, so it must use
        // the list's form, e.g. "700" rather than "00700". Example: ["700", "1299"] with newsCode
        // "5" gives ["5", "700", "1299"].
        if (!TextUtils.isEmpty(newsCode)) {
            int idx = list.indexOf(newsCode);
            if (idx != 0) {
                if (idx > 0) {
                    list.remove(newsCode);
                }
                list.add(0, newsCode);
                if (list.size() > 5) {
                    list = new ArrayList(list.subList(0, 5));
                }
            }
        }
        // Text with no recognized code still yields one entry, the fixed code HSIS.HSI.
        if (list.size() == 0) {
            list.add("HSIS.HSI");
        }

        return list;
    }

    /**
     * Length of one ad block in source items, 14 for {2, 4, 8}. The 0 branch applies only to a
     * null array, which the final initialized field rules out, so the callers' modulo by this
     * value does not meet a null array.
     */
    public static int sumAdIntervals() {
        if (null != AD_INTERVALS) {
            int sum = 0;
            for (int interval : AD_INTERVALS) {
                sum += interval;
            }
            return sum;
        }
        return 0;
    }


    /**
     * Lazily opens the newsFavourite file, which holds the category list and the first-start and
     * version flags.
     */
    public static SharedPreferences getFavouritePrefs() {
        if (null != favouritePrefs) {
            return favouritePrefs;
        }
        favouritePrefs = AppGlobals.appContext.getSharedPreferences("newsFavourite", Context.MODE_PRIVATE);
        return favouritePrefs;
    }

    /**
     * Lazily opens news_commentary_json, which holds author JSON and its trade day for each
     * language.
     */
    public static SharedPreferences getCommentaryPrefs() {
        if (null != commentaryPrefs) {
            return commentaryPrefs;
        }
        commentaryPrefs = AppGlobals.appContext.getSharedPreferences("news_commentary_json", Context.MODE_PRIVATE);
        return commentaryPrefs;
    }

    public static Map getTypeMap() {
        return authorTypeMap;
    }

    public static List getKeyList() {
        return authorKeyList;
    }

    /**
     * Returns pushIds, the list loadMultiLanguageNews sends to the server.
     */
    public static String getSavedIds() {
        return pushIds;
    }


    /**
     * 发布或更新的时间：
     *
     * @param language
     * @param isPublic 0:发布 其他:更新
     * @return
     */
    private static String getPublishedPrefix(String language, int isPublic) {
        // TC and SC, compared case-insensitively, get their own fixed strings; any other language,
        // null included, gets English. isPublic 0 picks the first string of each pair (English
        // "Published: "), any other value the second ("Updated: ").
        String type = "";
        if ("TC".equalsIgnoreCase(language)) {
            if (isPublic == 0) {
                type = "\u767c\u5e03\u6642\u9593: ";
            } else {
                type = "\u66f4\u65b0\u6642\u9593: ";
            }
        } else {
            if ("SC".equalsIgnoreCase(language)) {
                if (isPublic == 0) {
                    type = "\u53d1\u5e03\u65f6\u95f4: ";
                } else {
                    type = "\u66f4\u65b0\u65f6\u95f4: ";
                }
            } else {
                if (isPublic == 0) {
                    type = "Published: ";
                } else {
                    type = "Updated: ";
                }
            }
        }

        return type;
    }

    /**
     * When the map's newsdate2_content is blank, the title view shows newsdate and the second view
     * is hidden; otherwise nothing changes. Null arguments return at once.
     */
    public static void setPublishedDate(HashMap map, TextView title, TextView date) {
        if (null == title || null == date || null == map) {
            return;
        }
        // Concatenation turns a missing value into the string "null", so the blank check runs on
        // that text rather than on null.
        String content = "" + map.get("newsdate2_content");
        if (!StringUtil.isBlank(content)) {
            return;
        }
        title.setText((String) map.get("newsdate"));
        date.setVisibility(View.GONE);

    }

    /**
     * Deletes the author disk cache; loadAuthorsForDate calls it before saving a freshly
     * downloaded response.
     */
    static void resetAuthorCache() {
        deleteAuthorCache();
    }

    /**
     * 计算几分钟前时间
     *
     * @param currentTime 现在的时间
     * @param diskTime    有记录的时间
     * @param originTime  发布的时间
     * @param language    语言
     * @param isPublic    0--发布， 1--更新
     * @param text
     */
    private static void setUpdatedTime(long currentTime, long diskTime, long originTime, String language, int isPublic, TextView text) {
        // Shows the update label only when all three times are positive, the update falls in a
        // different clock minute from publication, and the update is under 30 minutes old;
        // otherwise the view is hidden. Under one minute uses a fixed text ("Just now" in
        // English), otherwise whole minutes. Example: an update 870000 ms before currentTime gives
        // 870000 / 60000 = 14 minutes.
        if (null == text) return;
        boolean isSeccess = false;
        String curDate = null;
        if (currentTime > 0 && diskTime > 0 && originTime > 0) {
            // An update stamped in the same minute as publication counts as no update and hides
            // the view.
            if (!isSameMinute(diskTime, originTime)) {
                long intervalTime = currentTime - diskTime;
                if (intervalTime < 60 * 1000) {
                    isSeccess = true;
                    if ("TC".equalsIgnoreCase(language)) {
                        curDate = getPublishedPrefix(language, isPublic) + "\u525b\u525b";
                    } else {
                        if ("SC".equalsIgnoreCase(language)) {
                            curDate = getPublishedPrefix(language, isPublic) + "\u521a\u521a";
                        } else {
                            curDate = getPublishedPrefix(language, isPublic) + "Just now";
                        }
                    }

                } else {
                    int minutime;
                    // From 30 minutes on no branch sets isSeccess, so older updates are hidden,
                    // while formatRelativeTime keeps relative text up to eight hours.
                    if (intervalTime < 30 * 60 * 1000) { // 几分钟
                        isSeccess = true;
                        minutime = (int) (intervalTime / (60 * 1000));
                        if ("TC".equalsIgnoreCase(language)) {
                            curDate = getPublishedPrefix(language, isPublic) + minutime + "\u5206\u9418\u524d";
                        } else {
                            if ("SC".equalsIgnoreCase(language)) {
                                curDate = getPublishedPrefix(language, isPublic) + minutime + "\u5206\u949f\u524d";
                            } else {
                                curDate = getPublishedPrefix(language, isPublic) + minutime + " min ago";
                            }
                        }

                    }
                }
            }
        }

        if (isSeccess) {
            text.setText(curDate);
            text.setVisibility(View.VISIBLE);
        } else {
            text.setVisibility(View.GONE);
        }
    }

    static void refreshAuthorData() {
        parseAuthorData();
    }

    /**
     * Returns the MD5 of the string's bytes in the platform default charset as 32 lowercase hex
     * digits; if MD5 is unavailable, the decimal hashCode, which can start with '-'. A null string
     * throws.
     */
    public static String md5(String string) {
        String result = "";
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(string.getBytes());
            result = toHexString(digest.digest());
        } catch (NoSuchAlgorithmException e) {
            result = String.valueOf(string.hashCode());
        }

        return result;
    }

    private static String toHexString(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking with 0xFF turns the signed byte into 0..255, and single-digit results get a
            // leading zero: byte -1 gives "ff", byte 10 gives "0a".
            String hex = Integer.toHexString(0xFF & bytes[i]);
            if (hex.length() == 1) {
                hexString.append('0');
            }
            hexString.append(hex);
        }
        return hexString.toString();
    }

    // 打开作者资料的磁盘缓存
    private static DiskLruCache openAuthorCache() {
        // Opens or creates the author cache directory with one value per entry and a 10 MB size
        // limit; returns null if opening fails.
        DiskLruCache cache;
        try {
            File file = getCacheFile(AppGlobals.appContext, "author");
            if (!file.exists()) {
                file.mkdirs();
            }
            cache = DiskLruCache.open(file, getVersionCode(AppGlobals.appContext), 1, 10 * 1024 * 1024L);
        } catch (IOException e) {
            e.printStackTrace();
            cache = null;
        }
        return cache;
    }

    /**
     * Parses yyyy-MM-dd HH:mm:ss in the default time zone and reformats the millis with
     * StringUtil.formatTime; blank or unparseable input gives "". A new formatter per call means
     * no formatter state is shared between threads.
     */
    public static String toTimestampString(String dateStr) {
        String time = "";
        if (!StringUtil.isBlank(dateStr)) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            try {
                Date date = sdf.parse(dateStr);
                time = StringUtil.formatTime(date.getTime());
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        return time;
    }

    //解析作者资料数据
    private static void parseAuthorData() {
        // Copies the current language's all, type and key entries into authorAllMap, authorTypeMap
        // and authorKeyList as new collections, so clearing those fields later leaves authorsCache
        // intact. Absent language data leaves the fields unchanged; an absent inner entry throws
        // inside a copy, which is logged, and fields already replaced stay replaced.
        try {
            if (getAuthorsCache() == null) {
                return;
            }
            String keyStr = null;
            // The language comes from the news setting at call time, not from a parameter.
            if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                keyStr = langSc;
            } else {
                keyStr = langTc;
            }
            Map allMap = (Map) getAuthorsCache().get(keyStr);
            if (allMap != null && allMap.size() > 0) {
                authorAllMap = new HashMap((Map) allMap.get(allKey));
                authorTypeMap = new HashMap((Map) allMap.get(typeKey));
                authorKeyList = new ArrayList((List) allMap.get(keyListKey));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 向列表插入广告ID
     *
     * @param list
     */
    public static void insertAdsIntoList(ArrayList list) {
        // Inserts a {"AD": id} map after each original item whose index modulo 14 is 1, 5 or 13.
        if (list == null) {
            return;
        }
        // Chart mode 0 turns ads off; every ad method in this class checks it.
        if (LoginState.getChartMode() == 0) {
            return;
        }
        List cumulativeAdPositions = cumulativeAdPositions(AD_INTERVALS,AD_BANNER_ONLY);
        if (cumulativeAdPositions == null) {
            return;
        }
        // Iterating a snapshot keeps i on original items while list grows, and count shifts each
        // insert past earlier ads. With 20 items, ads follow items 1, 5 and 13 at rows 2, 7 and
        // 16, then item 15 (15 % 14 = 1) at 15 + 3 + 1 = 19.
        ArrayList oldList = new ArrayList(list);
        int count = 0;
        for (int i = 0; i < oldList.size(); i++) {
            int n = i % sumAdIntervals();
            if (cumulativeAdPositions.contains(n)) {
                HashMap<String, String> map = new HashMap<>();//插入广告ID名
                map.put("AD", AD_IDS[cumulativeAdPositions.indexOf(n)]);
                list.add(i + count + 1, map);
                count++;
            }
        }
    }

    /**
     * 在列表第三项插入广告
     */
    public static void insertAdAtPosition(List list, Map adImageMap) {
        // Puts one IpoPostingRecord with remark AD1 and empty fields at index 2, or at the end
        // when the list has one or two items. Skipped when appsFlyerEnabled is set, in chart mode
        // 0, or for a null or empty list.
        if (!AppGlobals.appsFlyerEnabled && LoginState.getChartMode() != 0 && null != list && list.size() > 0) {
            try {
                String adRef = "AD1";
                final int[] adPositions = {0, 1, 2};
                IpoPostingRecord caAdvertiseBean = new IpoPostingRecord();
                caAdvertiseBean.setRemark(adRef);
                caAdvertiseBean.setCode("");
                caAdvertiseBean.setNameEn("");
                caAdvertiseBean.setBoard("");
                caAdvertiseBean.setNameZh("");
                // The insert is done on a copy and copied back with clear and addAll, so the
                // caller's list object keeps its identity.
                List oldList = new ArrayList();
                oldList.addAll(list);
                for (int k = 0; k < list.size(); k++) {
                    if (k == adPositions[2]) {
                        oldList.add(k, caAdvertiseBean);
                        break;
                    }
                }
                // Equal sizes mean the loop never reached index 2, so the record is appended.
                if (oldList.size() == list.size()) {
                    oldList.add(caAdvertiseBean);
                }
                list.clear();
                list.addAll(oldList);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 广告插入List
     *
     * @param listType
     * @param map
     */
    public static void insertAdsIntoGroups(List listType, HashMap map) {
        // Inserts ad ID strings into each group's list. count runs across groups, so spacing
        // continues over group boundaries; groups absent from map are skipped and do not advance
        // it. Example: groups of 3 and 4 items get one ad after A[1] (count 1) and one after B[2]
        // (count 5).
        if (LoginState.getChartMode() == 0) {
            return;
        }
        if (listType == null || map == null) {
            return;
        }
        List cumulativeAdPositions = cumulativeAdPositions(AD_INTERVALS,AD_BANNER_ONLY);
        if (cumulativeAdPositions == null) {
            return;
        }
        int count = 0;
        //向分组列表插入广告
        for (int i = 0; i < listType.size(); i++) {
            List listTempList = (List) map.get(listType.get(i));
            if (listTempList != null) {
                ArrayList oldList = new ArrayList(listTempList);
                int newsCount = 0;
                for (int j = 0; j < listTempList.size(); j++, count++) {
                    int n = count % sumAdIntervals();
                    if (cumulativeAdPositions.contains(n)) {
                        //广告id
                        String id = AD_IDS[cumulativeAdPositions.indexOf(n)];
                        // Both branches insert at j + newsCount + 1, where j is the source index
                        // and newsCount the ads already added to this group.
                        if (newsCount != 0) {
                            oldList.add(j + newsCount + 1, id);
                        } else {
                            oldList.add(j + 1, id);
                        }
                        newsCount++;
                    }
                }
                // Keys must be Strings for this cast; the new list replaces the old entry rather
                // than changing it in place.
                map.put((String) listType.get(i), oldList);
            }
        }
    }

    /**
     * True only if both strings are non-empty and id occurs in bookmarkIds as a substring.
     */
    public static boolean isBookmarked(String id) {
        return !TextUtils.isEmpty(bookmarkIds) && !TextUtils.isEmpty(id) && bookmarkIds.contains(id);
    }

    /**
     * 广告插入List
     *
     * @param listType
     * @param map
     */
    public static void insertAdMapsIntoGroups(List listType, Map map) {
        // Same cadence as insertAdsIntoGroups, but inserts {"AD": id} maps and needs each group
        // value to be an ArrayList, or the cast throws.
        if (LoginState.getChartMode() == 0) {
            return;
        }
        if (listType == null || map == null) {
            return;
        }
        List cumulativeAdPositions = cumulativeAdPositions(AD_INTERVALS,AD_BANNER_ONLY);
        if (cumulativeAdPositions == null) {
            return;
        }
        int count = 0;
        //向分组列表插入广告
        for (int i = 0; i < listType.size(); i++) {
            ArrayList listTempList = (ArrayList) map.get(listType.get(i));
            if (listTempList != null) {
                ArrayList oldList = new ArrayList(listTempList);
                int newsCount = 0;
                for (int j = 0; j < listTempList.size(); j++, count++) {
                    int n = count % sumAdIntervals();
                    if (cumulativeAdPositions.contains(n)) {
                        HashMap<String, String> idMap = new HashMap();//插入广告ID名
                        idMap.put("AD", AD_IDS[cumulativeAdPositions.indexOf(n)]);
                        if (newsCount != 0) {
                            oldList.add(j + newsCount + 1, idMap);
                        } else {
                            oldList.add(j + 1, idMap);
                        }
                        newsCount++;
                    }
                }
                map.put((String) listType.get(i), oldList);
            }
        }
    }

    /**
     * Checks notifyIds, the list collectNews adds to, with the same substring test.
     */
    public static boolean isCollected(String id) {
        return !TextUtils.isEmpty(notifyIds) && !TextUtils.isEmpty(id) && notifyIds.contains(id);
    }


    /**
     * 向列表插入广告ID
     *
     * @param list
     */
    public static void insertAdIds(List list) {
        // Same positions as insertAdsIntoList, but inserts the bare ID strings AD1, AD2 and AD3.
        if (list == null) {
            return;
        }
        if (LoginState.getChartMode() == 0) {
            return;
        }
        List cumulativeAdPositions = cumulativeAdPositions(AD_INTERVALS,AD_BANNER_ONLY);
        if (cumulativeAdPositions == null) {
            return;
        }
        ArrayList oldList = new ArrayList(list);
        int count = 0;
        for (int i = 0; i < oldList.size(); i++) {
            int n = i % sumAdIntervals();
            if (cumulativeAdPositions.contains(n)) {
                list.add(i + count + 1, AD_IDS[cumulativeAdPositions.indexOf(n)]);
                count++;
            }
        }
    }

    /**
     * True on the first start, when a version flag is still set and the saved category equals one
     * of two listed strings, or when reading fails. getCategories answers a true result by writing
     * the default list and clearing both version flags.
     */
    public static boolean needsCategoryReset() {
        try {
            SharedPreferences preferences = getFavouritePrefs();
            boolean isFirst = preferences.getBoolean("FIRSTStart", true);
            boolean isVersionCoverage = preferences.getBoolean("VERSION_COVERAGE", true);
            boolean isVersion3333 = preferences.getBoolean("VERSION_3333", true);

            if (isFirst) {
                // commit() writes synchronously, so FIRSTStart is already false when this returns.
                preferences.edit().putBoolean("FIRSTStart", false).commit();
                return true;
            }
            if (isVersionCoverage) {
                String category = preferences.getString("category", "");
                if (category.equalsIgnoreCase("-1,1,10")) {
                    return true;
                }
            }
            if (isVersion3333) {
                String category = preferences.getString("category", "");
                if (category.equalsIgnoreCase("-1,0,1,10")) {
                    return true;
                }
            }
        } catch (Exception e) {
            // Any read error counts as needing a reset.
            e.printStackTrace();
            return true;
        }
        return false;
    }

    /**
     * Same substring test on pushIds; loadMultiLanguageNews passes keys of the form
     * refid_language|.
     */
    public static boolean isSavedNews(String idAndLanguage) {
        return !TextUtils.isEmpty(pushIds) && !TextUtils.isEmpty(idAndLanguage) && pushIds.contains(idAndLanguage);
    }

    /**
     * Reports whether this call came less than one second after the previous one. The time is
     * recorded on every call, so calls at 0, 1500 and 2200 ms give false, false, true, and a
     * steady run of fast taps all read as double clicks.
     */
    public static boolean isDoubleClick() {
        long curClickTime的 = System.currentTimeMillis();
        boolean isDBClick = curClickTime的 - lastClickTime < 1000;// 当双击时间小于1S时，则判断为双击
        lastClickTime = curClickTime的;
        return isDBClick;
    }

    /**
     * 广告插入 分组列表 头部
     *
     * @param listItem    动态组标题
     * @param listContent 动态组所属内容
     */
    public static void insertAdIntoFirstGroup(List listItem, Map listContent) {
        // Puts one {"AD": "AD1"} map at index 2 of the first group's list, or at its end when that
        // group has one or two items. Same guards as insertAdAtPosition, plus a non-empty first
        // group; a value that is not an ArrayList throws and is logged.
        if (!AppGlobals.appsFlyerEnabled && LoginState.getChartMode() != 0 && null != listContent) {
            try {
                if (listContent.size() > 0 && listItem != null && listItem.size() > 0) {
                    ArrayList listSubItem = (ArrayList) listContent.get(listItem.get(0));
                    if (null != listSubItem && listSubItem.size() > 0) {
                        String adRef = "AD1";
                        final int[] adPositions = {0, 1, 2};
                        HashMap<String, String> idMap = new HashMap();//插入广告ID名
                        List oldList = new ArrayList(listSubItem);
                        for (int k = 0; k < listSubItem.size(); k++) {
                            if (k == adPositions[2]) {
                                idMap.put("AD", adRef);
                                oldList.add(k, idMap);
                                break;
                            }
                        }
                        // An AD entry already in idMap means the loop inserted it.
                        if (!idMap.containsKey("AD")) {
                            idMap.put("AD", adRef);
                            oldList.add(idMap);
                        }
                        // Stores a new list under the first key, so the group's original list
                        // object is unchanged.
                        listContent.put((String) listItem.get(0), oldList);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * 收藏/取消收藏
     */
    public static void toggleBookmark(ImageView iv, String newsId) {
        // Flips the bookmark state of newsId, updates iv and the myCollectedNews file, and shows a
        // toast. iv must be non-null. Empty IDs or IDs containing "null" only reset the icon.
        SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
        if (TextUtils.isEmpty(newsId) || newsId.contains("null")) {
            iv.setBackgroundResource(DrawableRes.com_talrotia_icon_bookmark);
        } else {
            // Null means loadCollectedNews has not run yet; nothing is changed.
            if (null == bookmarkIds) {
                return;
            }
            SharedPreferences.Editor editor = sp.edit();
            if (!bookmarkIds.contains(newsId)) {//如果当前新闻id没有收藏过
                AppGlobals.showToastWithIcon(AppGlobals.getResString(StringRes2.com_talrotia_collect_success), AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_icon_bookmarked));
                // Prepended without a separator, matching the substring test in isBookmarked.
                bookmarkIds = newsId + bookmarkIds;
                iv.setBackgroundResource(DrawableRes.com_talrotia_icon_bookmarked);
                AppGlobals.logEvent("Article", "ActionBar_bookmark");

            } else {//如果当前新闻id已经有过收藏
                AppGlobals.showToastWithIcon(AppGlobals.getResString(StringRes2.com_talrotia_uncollect_success), AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_icon_bookmark));
                // replace removes every occurrence, including one inside a longer stored ID; the
                // ID is also dropped from notifyIds and pushIds below.
                bookmarkIds = bookmarkIds.replace(newsId, "");
                if (!TextUtils.isEmpty(notifyIds) && notifyIds.contains(newsId)) {// 如果已有新闻通知id，则删掉
                    notifyIds = notifyIds.replace(newsId, "");
                    editor.putString(AppGlobals.newsIdNotifyKey, notifyIds);
                }
                if (!TextUtils.isEmpty(pushIds) && pushIds.contains(newsId)) {// 如果已有Push通知id，则删掉
                    pushIds = pushIds.replace(newsId, "");
                    editor.putString(AppGlobals.newsIdPushKey, pushIds);
                }
                iv.setBackgroundResource(DrawableRes.com_talrotia_icon_bookmark);
            }
            // Every changed key goes out in one apply(), which writes asynchronously.
            editor.putString(AppGlobals.newsIdKey, bookmarkIds);
            editor.apply();
        }

    }

    /**
     * Zero-pads a number to at least five digits: "700" gives "00700", "123456" stays as is, "-7"
     * gives "-0007". Null, empty or non-numeric input gives "".
     */
    public static String padToFiveDigits(String input) {
        if (input == null || input.isEmpty()) return "";
        try {
            int num = Integer.parseInt(input); // 将字符串转为整数
            return String.format("%05d", num); // 格式化为5位，不足补0
        } catch (Exception e) {
            return "";
        }
    }

    // 收藏新闻
    public static void collectNews(ImageView iv, String newsId) {
        // Adds newsId to notifyIds and pushIds, and to bookmarkIds if absent, then persists them;
        // iv may be null. Returns silently while notifyIds is null, that is before
        // loadCollectedNews. An ID already in notifyIds only shows a different toast and changes
        // nothing.
        if (TextUtils.isEmpty(newsId) || newsId.contains("null")) {
            if (null != iv) {
                iv.setBackgroundResource(DrawableRes.com_talrotia_icon_bookmark);
            }
            return;
        }
        if (null == notifyIds) {
            return;
        }
        if (!notifyIds.contains(newsId)) {
            SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            if (null != iv) {
                iv.setBackgroundResource(DrawableRes.com_talrotia_icon_bookmarked);
            }
            AppGlobals.showToastWithIcon(AppGlobals.getResString(StringRes2.com_talrotia_news_content_collect_success), AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_icon_bookmarked));

            // Only a newly added bookmark is logged and written; an existing one is left as it is.
            if (null != bookmarkIds && !bookmarkIds.contains(newsId)) {
                bookmarkIds = newsId + bookmarkIds;
                AppGlobals.logEvent("Article", "ActionBar_bookmark");

                editor.putString(AppGlobals.newsIdKey, bookmarkIds);
            }
            // pushIds receives the ID too, so loadMultiLanguageNews will ask about it.
            notifyIds = newsId + notifyIds;
            editor.putString(AppGlobals.newsIdNotifyKey, notifyIds);
            pushIds = newsId + pushIds;
            editor.putString(AppGlobals.newsIdPushKey, pushIds);
            editor.apply();
        } else {
            AppGlobals.showToastWithIcon(AppGlobals.getResString(StringRes2.com_talrotia_news_content_colleted), AppGlobals.getDrawableSafe(DrawableRes.com_talrotia_icon_bookmarked));
        }

    }

    /**
     * 每15分钟查询一次
     *
     * @param idAndLanguage
     */
    public static void scheduleRefresh(String idAndLanguage) {
        // Starts one Timer per key running NewsCheckTimerTask, first after 15 minutes and then
        // every 15 minutes. A key already scheduled is ignored. Each java.util.Timer keeps its own
        // background thread until cancelRefreshTimer cancels it.
        if (null == refreshTimers) {
            refreshTimers = new HashMap<String, Timer>();
        }
        if (refreshTimers.containsKey(idAndLanguage)) {
            return;
        }

        final long timeInterval = 15 * 60 * 1000;
        Timer timer = new Timer();
        timer.schedule(new NewsCheckTimerTask(idAndLanguage), timeInterval, timeInterval);
        refreshTimers.put(idAndLanguage, timer);
    }

    /**
     * Cancels and forgets the timer for the key; an unknown key does nothing.
     */
    public static void cancelRefreshTimer(String idAndLanguage) {
        if (null == refreshTimers) {
            return;
        }
        if (refreshTimers.containsKey(idAndLanguage)) {
            Timer timer = (Timer) refreshTimers.remove(idAndLanguage);
            if (null != timer) {
                timer.cancel();
            }
        }
    }

    // 从commentary接口下载作者资料
    private static void loadAuthorsForDate(final String date) {
        // Loads author data for the current news language and the given trade day. If the saved
        // day matches and the language is already in memory, it only refreshes the flat maps and
        // returns, which also skips the prefetch of the other language. Otherwise it parses saved
        // JSON, or downloads when that is absent or yields nothing, and then prefetchAuthors
        // stores the other language. Exceptions are logged.
        try {
            String keyStr = null;
            if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                keyStr = langSc;
            } else {
                keyStr = langTc;
            }
            final String authorsKey = "newsAuthorsData_" + keyStr;
            final String tradeDayKey = "tradeDay_" + keyStr;
            String savedDay = getCommentaryPrefs().getString(tradeDayKey, null);
            boolean loadedFromCache = false;
            // Saved data counts only for the same date string; a new date always leads to a
            // download.
            if (!TextUtils.isEmpty(savedDay) && savedDay.equals(date)) {
                String savedJson = getCommentaryPrefs().getString(authorsKey, null);
                if (!TextUtils.isEmpty(savedJson)) {
                    if (getAuthorsCache() == null) {
                        loadedFromCache = true;
                    } else {
                        Map languageMap = (Map) getAuthorsCache().get(keyStr);
                        if (languageMap != null && languageMap.size() > 0) {
                            Map allMap = (Map) languageMap.get(allKey);
                            if (allMap != null && allMap.size() > 0) {
                                parseAuthorData();
                                return;
                            }
                        }
                        NewsJsonParser.parseAuthorArticles(getAuthorsCache(), savedJson);
                        Map parsed = (Map) getAuthorsCache().get(keyStr);
                        if (parsed != null && parsed.size() > 0) {
                            parseAuthorData();
                            loadedFromCache = true;
                        } else {
                            // Saved JSON that yields nothing for the language is erased together
                            // with its day, so this call and later ones download instead.
                            SharedPreferences.Editor editor = getCommentaryPrefs().edit();
                            editor.remove(authorsKey);
                            editor.remove(tradeDayKey);
                            editor.apply();
                        }
                    }
                }
            }

            if (!loadedFromCache) {
                final String lang = keyStr;
                RequestCommand.send4StringData(new Response.Listener() {
                    public void handleResponse(String response) {
                        boolean foundAuthors = false;
                        try {
                            if (!TextUtils.isEmpty(response)) {
                                // A response that is not a JSON array throws JSONException, which
                                // is logged and treated as no authors.
                                JSONArray arrayData = new JSONArray(response);
                                int count = arrayData.length();
                                // The response counts only if some object in the array has a key
                                // equal to lang holding a non-empty array; scanning stops at the
                                // first such object.
                                for (int i = 0; i < count && !foundAuthors; i++) {
                                    JSONObject obj = arrayData.getJSONObject(i);
                                    Iterator keys = obj.keys();
                                    while (keys.hasNext()) {
                                        String keyStr = (String) keys.next();
                                        if (lang.equals(keyStr)) {
                                            JSONArray authorInfo = obj.getJSONArray(keyStr);
                                            if (authorInfo != null && authorInfo.length() > 0) {
                                                foundAuthors = true;
                                                break;
                                            }
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // A valid response replaces everything: the disk cache is deleted, the
                        // JSON and date saved, authorsCache rebuilt by restoreAuthors, and the
                        // flat maps refreshed. restoreAuthors empties the flat maps, so
                        // refreshAuthorData must come after it.
                        if (foundAuthors) {
                            SharedPreferences.Editor editor = getCommentaryPrefs().edit();
                            resetAuthorCache();
                            editor.putString(authorsKey, response);
                            editor.putString(tradeDayKey, date);
                            editor.apply();
                            restoreAuthors(response);
                            refreshAuthorData();
                        } else {
                            // Without a usable response, saved JSON is used as a fallback; if the
                            // language is already in memory, the handler returns before the
                            // notification below.
                            String savedJson = getCommentaryPrefs().getString(authorsKey, null);
                            if (!TextUtils.isEmpty(savedJson)) {
                                if (getAuthorsCache() != null) {
                                    Map languageMap = (Map) getAuthorsCache().get(lang);
                                    if (languageMap != null && languageMap.size() > 0) {
                                        return;
                                    }
                                }
                                NewsJsonParser.parseAuthorArticles(getAuthorsCache(), savedJson);
                                Map parsed = (Map) getAuthorsCache().get(lang);
                                if (parsed != null && parsed.size() > 0) {
                                    refreshAuthorData();
                                } else {
                                    SharedPreferences.Editor editor = getCommentaryPrefs().edit();
                                    editor.remove(authorsKey);
                                    editor.remove(tradeDayKey);
                                    editor.apply();
                                }
                            }
                        }
                        // Posts true on notifyAuthorInfoKey after the found and fallback paths
                        // above.
                        LiveDataBus.getInstance().with(LiveDataBusKeys.notifyAuthorInfoKey).setValue(true);

                    }

                    @Override
                    public void onResponse(Object response) {
                        this.handleResponse((String) response);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        // Network failure: same fallback from saved JSON. The notification is
                        // posted only when that fallback parse runs, not when memory already holds
                        // the language or nothing is saved.
                        String savedJson = getCommentaryPrefs().getString(authorsKey, null);
                        boolean loaded = false;
                        if (!TextUtils.isEmpty(savedJson)) {
                            if (getAuthorsCache() != null) {
                                Map languageMap = (Map) getAuthorsCache().get(lang);
                                if (languageMap != null && languageMap.size() > 0) {
                                    loaded = true;
                                }
                            }
                            if (!loaded) {
                                NewsJsonParser.parseAuthorArticles(getAuthorsCache(), savedJson);
                                Map parsed = (Map) getAuthorsCache().get(lang);
                                if (parsed != null && parsed.size() > 0) {
                                    refreshAuthorData();
                                } else {
                                    SharedPreferences.Editor editor = getCommentaryPrefs().edit();
                                    editor.remove(authorsKey);
                                    editor.remove(tradeDayKey);
                                    editor.apply();
                                }
                                LiveDataBus.getInstance().with(LiveDataBusKeys.notifyAuthorInfoKey).setValue(true);
                            }
                        }
                    }
                }, AppGlobals.getResString(StringRes2.com_talrotia_news_commentary_author) + lang, null);
            }
            // 预加载另一种语言
            prefetchAuthors(keyStr, date);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除已读过的新闻(Push 保存/预览)
     */
    public static void removeSavedId(String idAndLanguage) {
        // Removes every occurrence of the key from pushIds and saves the result; empty inputs
        // change nothing.
        if (!TextUtils.isEmpty(pushIds) && !TextUtils.isEmpty(idAndLanguage)) {
            pushIds = pushIds.replace(idAndLanguage, "");
            SharedPreferences sp = AppGlobals.appContext.getSharedPreferences("myCollectedNews", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sp.edit();
            pushIds = pushIds.replace(idAndLanguage, "");
            editor.putString(AppGlobals.newsIdPushKey, pushIds);
            editor.apply();
        }
    }

    /**
     * String equality against refid or newsid; values stored as non-String objects never match.
     */
    public static boolean matchesNewsId(HashMap article, String newsId) {
        return !TextUtils.isEmpty(newsId)
                && article != null
                && (newsId.equals(article.get("refid")) || newsId.equals(article.get("newsid")));
    }

    /**
     * Writes all bytes through an 8 KB buffer and returns false on a write error. Closing the
     * buffer also closes outputStream, so the caller's stream is closed in every case; an error
     * while closing is only logged and the result stays true.
     */
    public static boolean writeBytes(final byte[] tempData, OutputStream outputStream) {
        BufferedOutputStream out = null;
        try {
            out = new BufferedOutputStream(outputStream, 8 * 1024);
            out.write(tempData);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //检查更新
    public static void loadMultiLanguageNews() {
        // Asks the server about every ID in pushIds. Items with contentready other than "Y" get a
        // 15-minute recheck if still saved; ready items are removed from pushIds and shown as a
        // notification titled with topic plus headline. An empty pushIds sends nothing.
        String multiLangid = getSavedIds();
        if (!TextUtils.isEmpty(multiLangid)) {
            String language = AppGlobals.getResString(StringRes2.com_talrotia_news_multilangV2);
            String params = "?packagecd=IQ&refid_lang=" + multiLangid + "&isrestricted=" + AppGlobals.getCategory() + "&newsver=3&isincluderelated=Y";
            RequestCommand.send4StringData(new Response.Listener() {
                public void handleResponse(String response) {
                    try {
                        ArrayList<HashMap> newsListForHeadlineOnly = (ArrayList<HashMap>) NewsJsonParser.parseFavoriteNews(response);
                        for (HashMap data : newsListForHeadlineOnly) {
                            if (null == data) {
                                continue;
                            }
                            // Rebuilds the stored key as refid_language| so it matches entries in
                            // pushIds by substring.
                            String idAndLanguage = data.get("refid") + "_" + data.get("language") + "|";
                            if (!"Y".equals(data.get("contentready"))) {
                                if (isSavedNews(idAndLanguage)) {
                                    scheduleRefresh(idAndLanguage);
                                }
                                continue;
                            }
                            // Removed before notifying, so the next call no longer asks about this
                            // item.
                            removeSavedId(idAndLanguage);
                            String title = "" + data.get("topic") + data.get("headline");
                            String id = data.get("refid") + "";
                            String lan = data.get("language") + "";
                            PushNotificationHelper.showNewsNotification(title, id, lan);
                        }
                    } catch (Exception es) {
                        es.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Object response) {
                    this.handleResponse((String) response);
                }
            }, new AppGlobals.RefreshErrorListener(), language + params, "");
        }
    }

    /**
     * 预加载另一种语言的作者数据
     */
    private static void prefetchAuthors(final String currentLang, final String date) {
        // For each language other than currentLang, downloads and saves the author JSON when the
        // saved day differs from date or no JSON is saved. Any non-empty response is saved as is,
        // without the content check loadAuthorsForDate applies to its own download; errors are
        // ignored.
        String[] allLangs = {langTc, langSc};
        for (int li = 0; li < allLangs.length; li++) {
            final String lang = allLangs[li];
            if (!lang.equals(currentLang)) {
                final String authorsKey = "newsAuthorsData_" + lang;
                final String tradeDayKey = "tradeDay_" + lang;
                String savedDay = getCommentaryPrefs().getString(tradeDayKey, null);
                if (TextUtils.isEmpty(savedDay) || !savedDay.equals(date)
                        || TextUtils.isEmpty(getCommentaryPrefs().getString(authorsKey, null))) {
                    String language = AppGlobals.getResString(StringRes2.com_talrotia_news_commentary_author) + lang;
                    RequestCommand.send4StringData(new Response.Listener() {
                        public void handleResponse(String response) {
                            if (!TextUtils.isEmpty(response)) {
                                SharedPreferences.Editor editor = getCommentaryPrefs().edit();
                                editor.putString(authorsKey, response);
                                editor.putString(tradeDayKey, date);
                                editor.apply();
                            }
                        }

                        @Override
                        public void onResponse(Object response) {
                            this.handleResponse((String) response);
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                        }
                    }, language, null);
                }
            }
        }
    }

    /**
     * Posts banner creation to handler: top, middle and bottom banners, each stored in
     * newsSectionAdapter. A failed top banner collapses its container; failed middle and bottom
     * banners keep a 250 height. Skipped when appsFlyerEnabled is set, in chart mode 0, or with a
     * null handler or adapter.
     */
    public static void loadNewsAds(Handler handler, NewsSectionAdapter newsSectionAdapter, final String pageSubject, String... adid) {
        if (!AppGlobals.appsFlyerEnabled && LoginState.getChartMode() != 0 && handler != null && newsSectionAdapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdManagerAdView topbanner = AdUtil.createNewsArticleTagBanner(AdUtil.financeChannel, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            AdUtil.applyBannerLayout(newsSectionAdapter.ad1Container, null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdUtil.applyBannerLayout(newsSectionAdapter.ad1Container, newsSectionAdapter.ad1);
                        }
                    }, pageSubject, adid);
                    // setAd1 runs right after creation, so onAdLoaded can read the banner back
                    // from the adapter's ad1 field.
                    newsSectionAdapter.setAd1(topbanner);

                    AdManagerAdView midbanner = AdUtil.createNewsRectBanner(AdUtil.financeChannel, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            AdUtil.applyBannerLayoutWithHeight(newsSectionAdapter.ad2Container, null, 250);//高度占位
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdUtil.applyBannerLayout(newsSectionAdapter.ad2Container, newsSectionAdapter.ad2);
                        }
                    }, pageSubject, adid);
                    newsSectionAdapter.setAd2(midbanner);

                    AdManagerAdView bottombanner = AdUtil.createNewsArticleBanner(AdUtil.financeChannel, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            AdUtil.applyBannerLayoutWithHeight(newsSectionAdapter.ad3Container, null, 250);//高度占位
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdUtil.applyBannerLayout(newsSectionAdapter.ad3Container, newsSectionAdapter.ad3);
                        }
                    }, pageSubject, adid);
                    newsSectionAdapter.setAd3(bottombanner);

                }
            });

        }
    }

    /**
     * Same three-banner setup and guards as loadNewsAds, using AdAdapter's top, middle and bottom
     * views and containers.
     */
    public static void loadCommentaryAds(Handler handler,AdAdapter adAdapter,final  String pageSubject,String... adid) {
        if (!AppGlobals.appsFlyerEnabled && LoginState.getChartMode() != 0 && handler != null && adAdapter != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdManagerAdView topbanner = AdUtil.createNewsArticleTagBanner(AdUtil.financeChannel, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            AdUtil.applyBannerLayout(adAdapter.topAdContainer, null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdUtil.applyBannerLayout(adAdapter.topAdContainer, adAdapter.topAdView);
                        }
                    }, pageSubject, adid);
                    adAdapter.setTopAdView(topbanner);

                    AdManagerAdView midbanner = AdUtil.createNewsRectBanner(AdUtil.financeChannel, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            AdUtil.applyBannerLayoutWithHeight(adAdapter.midAdContainer, null, 250);//高度占位
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdUtil.applyBannerLayout(adAdapter.midAdContainer, adAdapter.midAdView);
                        }
                    }, pageSubject, adid);
                    adAdapter.setMidAdView(midbanner);

                    AdManagerAdView bottombanner = AdUtil.createNewsArticleBanner(AdUtil.financeChannel, new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            AdUtil.applyBannerLayoutWithHeight(adAdapter.bottomAdContainer, null, 250);//高度占位
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdUtil.applyBannerLayout(adAdapter.bottomAdContainer, adAdapter.bottomAdView);
                        }
                    }, pageSubject, adid);
                    adAdapter.setBottomAdView(bottombanner);

                }
            });

        }
    }


    /**
     * Uses ChartTimeUtil's default-pattern date as the trade-day key, so saved author data is
     * reused until that date string changes.
     */
    public static void refreshAuthors() {
        String date = ChartTimeUtil.getDatePatternDefault();
        loadAuthorsForDate(date);
    }

    /**
     * One multi-size banner with fixed targeting stocks, ipo and MarketCal; failure collapses the
     * container. Unlike loadNewsAds there is no null check, so handler and cornerstoneAdapter must
     * be non-null.
     */
    public static void loadIpoAds(Handler handler, CornerstoneAdapter cornerstoneAdapter, final  String pageSubject,String... adid) {
        if (!AppGlobals.appsFlyerEnabled && LoginState.getChartMode() != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdManagerAdView adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "ipo", "MarketCal", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            AdUtil.applyBannerLayout(cornerstoneAdapter.adContainer, null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdUtil.applyBannerLayout(cornerstoneAdapter.adContainer, cornerstoneAdapter.adView);
                        }
                    });
                    cornerstoneAdapter.setAdView(adView);
                }
            });

        }
    }
    /**
     * Clears only the flat copies; authorsCache and the saved JSON stay, so parseAuthorData can
     * refill them.
     */
    public static void clearAllMaps() {
        authorAllMap.clear();
        authorTypeMap.clear();
        authorKeyList.clear();
    }
    /**
     * Same banner and guards as loadIpoAds, placed in SponsorListAdapter2's adLayout; handler and
     * adapter must be non-null.
     */
    public static void loadMarketCalAds(Handler handler, SponsorListAdapter2 sponsorListAdapter, final  String pageSubject,String... adid) {
        if (!AppGlobals.appsFlyerEnabled && LoginState.getChartMode() != 0) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    AdManagerAdView adView = AdUtil.createMultiSizeBanner(AdUtil.financeChannel, "stocks", "ipo", "MarketCal", new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError error) {
                            super.onAdFailedToLoad(error);
                            AdUtil.applyBannerLayout(sponsorListAdapter.adLayout, null);
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            AdUtil.applyBannerLayout(sponsorListAdapter.adLayout, sponsorListAdapter.adView);
                        }
                    });
                    sponsorListAdapter.setAdView(adView);
                }
            });
        }
    }


    /**
     * Builds the publish label. Under one minute, negative gaps included, it is the prefix plus a
     * fixed text ("Just now" in English); under 60 minutes whole minutes, under 8 hours whole
     * hours, each followed by four spaces and fallbackDate; after that the prefix and fallbackDate
     * only. Example: a gap of 9000000 ms is under 28800000, giving 9000000 / 3600000 = 2 hours.
     */
    private static String formatRelativeTime(long currentTime, long publishTime,
                                            String fallbackDate, String language, int isPublic) {
        long interval = currentTime - publishTime;
        if (interval < 60 * 1000) {
            if ("TC".equalsIgnoreCase(language)) {
                return getPublishedPrefix(language, isPublic) + "\u525b\u525b";
            } else if ("SC".equalsIgnoreCase(language)) {
                return getPublishedPrefix(language, isPublic) + "\u521a\u521a";
            } else {
                return getPublishedPrefix(language, isPublic) + "Just now";
            }
        } else if (interval < 60 * 60 * 1000) {
            int minutes = (int) (interval / (60 * 1000));
            String timeStr;
            if ("TC".equalsIgnoreCase(language)) {
                timeStr = getPublishedPrefix(language, isPublic) + minutes + "\u5206\u9418\u524d";
            } else if ("SC".equalsIgnoreCase(language)) {
                timeStr = getPublishedPrefix(language, isPublic) + minutes + "\u5206\u949f\u524d";
            } else {
                timeStr = getPublishedPrefix(language, isPublic) + minutes + " min ago";
            }
            return timeStr + "    " + fallbackDate;
        } else if (interval < 8 * 3600 * 1000) {
            int hours = (int) (interval / (3600 * 1000));
            String timeStr;
            if ("TC".equalsIgnoreCase(language)) {
                timeStr = getPublishedPrefix(language, isPublic) + hours + "\u5c0f\u6642\u524d";
            } else if ("SC".equalsIgnoreCase(language)) {
                timeStr = getPublishedPrefix(language, isPublic) + hours + "\u5c0f\u65f6\u524d";
            } else {
                timeStr = getPublishedPrefix(language, isPublic) + hours + " hour(s) ago";
            }
            return timeStr + "    " + fallbackDate;
        } else {
            return getPublishedPrefix(language, isPublic) + fallbackDate;
        }
    }
    /**
     * Copies the sizes for sizeIndex from the tables and derives lineSpacing from fontScale; call
     * it after changing either field.
     */
    public static void updateTextSizes() {
        try {
            titleTextSize = NewsHelper.titleSizes[sizeIndex];
            subtitleTextSize = NewsHelper.subtitleSizes[sizeIndex];
            contentTextSize = NewsHelper.contentSizes[sizeIndex];
            NewsHelper.pictureSize = NewsHelper.pictureSizes[NewsHelper.sizeIndex];
            // fontScale - 2 is integer arithmetic before the division by 4f: fontScale 0 gives
            // 1.0, 3 gives 1.75.
            NewsHelper.lineSpacing = 1.5f + (( NewsHelper.fontScale - 2)/4f);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Compares the two instants formatted to the minute by StringUtil's formatter, so 10:05:59 and
     * 10:06:00 differ though one second apart, and the result follows that formatter's time zone.
     */
    public static boolean isSameMinute(long dateLong1, long dateLong2) {
        String pattern = "yyyy-MM-dd HH:mm";
        DateFormat sdf = StringUtil.getSimpleDateFormat(pattern);
        Date date1 = new Date(dateLong1);
        Date date2 = new Date(dateLong2);
        String strDate1 = sdf.format(date1);
        String strDate2 = sdf.format(date2);

        return strDate1.equals(strDate2);
    }

    /**
     * Shares headline and tiCode as plain text through a chooser started from
     * AppGlobals.currentActivity. Returns false only for null data or empty id, and true
     * otherwise, even when nothing was launched.
     */
    public static boolean shareNews(Context context, View view, HashMap data, String id, String tiCode) {

        if (data == null || TextUtils.isEmpty(id)) {
            return false;
        }

        // hl wins; headline is used when hl is absent or empty.
        shareHeadline = data.get("hl") == null ? "" : data.get("hl") + "";
        if (TextUtils.isEmpty(shareHeadline))
            shareHeadline = data.get("headline") == null ? "" : data.get("headline") + "";
        NewsHelper.shareLink = tiCode;
        // With a null link, short-circuiting skips isDoubleClick, so lastClickTime is not updated;
        // a second call within one second launches nothing.
        if (NewsHelper.shareLink != null && !isDoubleClick()) {
            Intent intent = new Intent(Intent.ACTION_SEND);

            intent.setType("text/plain");
            String extraStr = StringUtil.isBlank(shareSuffix)?shareHeadline + "\n" + NewsHelper.shareLink:shareHeadline + "\n" + NewsHelper.shareLink + shareSuffix;
            intent.putExtra(Intent.EXTRA_TEXT, extraStr);

            AppGlobals.currentActivity.startActivity(Intent.createChooser(intent, "Share" + " via"));
        }
        return true;
    }


    /**
     * Parses yyyy-MM-dd HH:mm:ss into epoch milliseconds; null or malformed input returns -1,
     * which setNewsDate tests with > 0.
     */
    public static long parseTimestamp(String timestamp) {
        try {
            String format = "yyyy-MM-dd HH:mm:ss";
            DateFormat sdf = StringUtil.getSimpleDateFormat(format);
            Date date = sdf.parse(timestamp);
            return date.getTime();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Appends split after each item, then cuts one trailing character, so only a one-character
     * split is fully removed. A result starting with a comma also loses that comma: [-1, 0, 1, 5]
     * gives "-1,0,1,5", and ["", "a"] with "," gives "a". Null or empty input gives "".
     */
    public static String joinList(List lists, String split) {
        if (AuxiliaryUtil.isObjEmpty(lists)) {
            return "";
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < lists.size(); i++) {
                sb.append(lists.get(i)).append(split);
            }
            if (sb.toString().startsWith(",")) {
                return sb.toString().substring(1, sb.toString().length() - 1);
            } else {
                return sb.toString().substring(0, sb.toString().length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Returns category IDs. After a reset the default [-1, 0, 1, 5] is saved as "-1,0,1,5" and
     * both version flags cleared, in three separate apply() calls. A non-numeric entry stops
     * parsing and returns the IDs read so far, unsorted.
     */
    public static List getCategories() {
        List l = new ArrayList();
        try {
            if (needsCategoryReset()) {
                l.add(Integer.valueOf(-1));
                l.add(Integer.valueOf(0));
                l.add(Integer.valueOf(1));
                l.add(Integer.valueOf(5));
                String newCategory = joinList(l, ",");
                getFavouritePrefs().edit().putString("category", newCategory).apply();
                getFavouritePrefs().edit().putBoolean("VERSION_COVERAGE", false).apply();
                getFavouritePrefs().edit().putBoolean("VERSION_3333", false).apply();
            } else {
                String category = getFavouritePrefs().getString("category", "");
                if (!AuxiliaryUtil.isObjEmpty(category)) {
                    List<String> tmp = QuoteHelper.splitToList(category, ",");
                    Integer id;
                    for (int i = 0; i < tmp.size(); i++) {
                        id = Integer.parseInt(tmp.get(i));
                        l.add(id);
                    }
                    // Stored "10,-1,3" comes back as [-1, 3, 10].
                    Collections.sort(l);
                }

            }
        } catch (NumberFormatException e) {
            e.printStackTrace();
        }
        return l;
    }

    // 删除作者资料的磁盘缓存
    private static void deleteAuthorCache() {
        // DiskLruCache.delete closes the cache and removes the files in its directory; a null
        // cache from openAuthorCache throws here and is logged.
        DiskLruCache cache = openAuthorCache();
        try {
            cache.delete();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the publish and update views from data. Needs ServerDate as a Long, since any other
     * type throws an uncaught ClassCastException, and newsdate2_content; without both, neither
     * view is set here. For detail views setPublishedDate then runs and, with a blank
     * newsdate2_content, overrides the publish text.
     */
    public static void setNewsDate(HashMap data, String language, TextView pubDate, TextView updateDate, boolean forDetail) {
        if (null == pubDate || null == updateDate) {
            return;
        }

        if (null != data) {
            if (data.get("ServerDate") != null && data.get("newsdate2_content") != null) {
                long currentTime = (Long) data.get("ServerDate");
                // 发布时间
                long pubTime = parseTimestamp(data.get("newsdate2_content") + "");
                // An unparseable publish time falls back to the plain newsdate text.
                if (pubTime > 0) {
                    pubDate.setText(formatRelativeTime(currentTime, pubTime, (String) data.get("newsdate"), language, 0));
                } else {
                    pubDate.setText((String) data.get("newsdate"));
                }
                // pubTime may be -1 here, in which case setUpdatedTime hides the update view.
                if (null != data.get("updon_content")) {
                    long diskNewsTime = parseTimestamp(data.get("updon_content") + "");
                    setUpdatedTime(currentTime, diskNewsTime, pubTime, language, 1, updateDate);
                } else {
                    updateDate.setVisibility(View.GONE);
                }
            }
            if (forDetail) {
                setPublishedDate(data, pubDate, updateDate);
            }
        }

    }

    /**
     * URL参数进行Encode
     */
    public static String urlEncode(String param) {
        // Form-encodes in UTF-8, so a space becomes "+" and "&" becomes "%26"; null returns null.
        if (param == null) {
            return null;
        }
        try {
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return param;
    }

    /**
     * Empties authorsCache and the flat maps, then parses response into authorsCache; the flat
     * maps stay empty until parseAuthorData runs.
     */
    public static void restoreAuthors(String response) {
        getAuthorsCache().clear();
        authorTypeMap.clear();
        authorAllMap.clear();
        authorKeyList.clear();
        NewsJsonParser.parseAuthorArticles(getAuthorsCache(), response);

    }

    /**
     * Slash input must have two-digit day and month at offsets 0-1 and 3-4 and the year at 6-9.
     * Shorter input throws, is logged and returned unchanged, as is input with neither separator.
     */
    public static String normalizeDate(String date) {
        if (TextUtils.isEmpty(date)) {
            return date;
        }
        try {
            if (date.contains("/")) {
                // dd/MM/yyyy -> yyyy-MM-dd
                String day = date.substring(0, 2);
                String month = date.substring(3, 5);
                String year = date.substring(6, 10);
                return year + "-" + month + "-" + day;
            } else if (date.contains("-")) {
                // 保證 yyyy-MM-dd，後面有時間會丟掉
                return date.substring(0, Math.min(date.length(), 10));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return date;
    }


}
