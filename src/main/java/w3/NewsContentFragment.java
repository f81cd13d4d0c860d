/*
 * Shows a swipeable series of news articles from a list of item maps, each page with related
 * stocks, related news and ad slots around the article body. A ViewPager reuses a fixed set of
 * page views, three, or four when ads are on with the fourth a flip-ad page, so list position p is
 * drawn by holder p % pageCount. setNewsList must run before the view is built: it maps the opened
 * index, inserts flip placeholders, sets contentType and prefetches the article. showPage then
 * fills pages from caches keyed id_language or by request, and related quotes arrive through the
 * inherited request methods and _refreshUI.
 */
package w3;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.BaseBundle;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.widget.TextViewCompat;
import androidx.lifecycle.Observer;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.chart.library.data.config.Interval;
import com.talrotia.chart.library.data.config.Shape;
import com.talrotia.chart.library.main.layer_chart.chart_view.LayerChartView;
import com.talrotia.chart.library.test.formatters.DisplayTimeFormatter;
import com.talrotia.chart.library.test.formatters.RawDataFormatter;
import com.talrotia.library.android.dynamic.bank.ForexCryptoCurrencyBean;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ArticleWebView;
import com.talrotia.library.components.LoginPopup;
import com.talrotia.library.components.MyWebView;
import com.talrotia.library.components.NewsContentScrollView;
import com.talrotia.library.components.ShadowHelper;
import com.talrotia.library.components.ShadowProperty;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.components.viewpager.SafeViewPager;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.contants.LiveDataBusKeys;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.flutter.helper.DataLogKey;
import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.chart.ChartCommand;
import com.talrotia.library.mq.chart.ChartRequest;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.mq.news.NewsContentStruct;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONObject;

import app.flutter.footprint.FlutterPluginBridge;
import app.chart.layer.ChartDataAdapter;
import app.chart.layer.XRangeController;
import app.industry.EventQuoteHelper;
import app.chart.layout.ChartLayoutConfig;
import app.chart.parse.RawDataParser;
import quote.QuoteBatch;
import quote.QuoteItem;
import app.adapters.RelatedTopicNewsAdapter;
import app.chart4.ChartStyles;
import app.news.NewsJsonParser;
import app.news2.ArticleRequestListener;
import app.news2.BaseResponseListener;
import app.news2.DetailRequestListener;
import app.news2.EmptyNewsView;
import app.news2.ListRequestListener;
import app.news2.NewsContentPopup;
import app.news2.NewsHelper;
import app.news2.NewsItem;
import app.res.AnimRes;
import app.res.AppActivity;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.guide.GuideManager;
import app.market.CryptoCurrencyFragment;
import app.market.StockDataFiller;
import chart.data.ChartDataContainer;
import chart.indicator.ChartTimeUtil;
import app.pager.ViewListPagerAdapter;
import app.remoteconfig.RemoteConfig;

public class NewsContentFragment extends StockListFragment {

    //-----------------------
    // Views
    //-----------------------
    public NewsPageHolder[] pageHolders;
    private LayoutInflater inflater;
    /**
     * Created in onCreateView as a SafeViewPager and added to the layout's viewpage container. Its
     * current item is a position in newsList, not a holder index, so holder lookups always apply %
     * pageCount to it.
     */
    private ViewPager viewPager;
    /**
     * Pages over the fixed pageViews list while reporting the newsList size as its count; the
     * count is updated with setCount whenever a related-news click replaces newsList, and it must
     * be updated before setCurrentItem is called.
     */
    private ViewListPagerAdapter pagerAdapter;
    private View rootView;
    /**
     * Container for the live video entry banner. It stays null unless initLiveVideo found the
     * entry enabled, which is why every callback that touches it checks for null first.
     */
    private LinearLayout liveVideoLayout;
    /**
     * Live video entry banner. checkVideoAd destroys the previous one before creating a new one on
     * each ON status response, and onDestroyView destroys the last one.
     */
    private AdManagerAdView entryAd;
    /**
     * Banner inside the related-news list; showRelatedNews replaces it each time it builds the ad
     * row, and its listener reads this field when the load finishes.
     */
    private AdManagerAdView relatedAdView;
    /**
     * One reusable wrapper for the related-news banner, created in the constructor with the
     * application context; showRelatedNews detaches it from any earlier row before adding it to a
     * new one.
     */
    private LinearLayout relatedAdLayout;
    /**
     * Inflated page views in holder order; the pager adapter is built over this list, so its size
     * equals pageCount, and initViews clears it before refilling.
     */
    private List pageViews = new ArrayList<>();
    /**
     * Login popup used by the buy and sell links inside the article web view; created in initViews
     * and only shown when it is not already showing.
     */
    private LoginPopup secQuoteDialog;
    /**
     * Popup of the better-format view. Only one exists at a time: a new one dismisses the old, and
     * both back press and onDestroy dismiss it.
     */
    private NewsContentPopup sharePopup;
    /**
     * Icons passed to setIndicators. refreshPage hides them all on a flip-ad position, and the
     * first one is hidden for feature lists (type 7).
     */
    private ImageView[] bookmarkIcons;
    /**
     * First entry of bookmarkIcons; it carries the bookmark toggle listener and shows the
     * bookmarked state of the current item.
     */
    private ImageView bookmarkIcon;

    //-----------------------
    // News Data
    //-----------------------
    public int currentIndex;
    /**
     * Page list: the given news maps with a null entry after every third item when ads are on. A
     * null entry marks a flip-ad position, so readers must expect null items.
     */
    public ArrayList newsList;
    /**
     * Snapshot of the page list taken in setNewsList; loadNewsList shows it as the related rows
     * when an item has no topic.
     */
    private ArrayList newsListCopy;
    public String pendingNewsRef;
    /**
     * Screen name from the caller. When not empty it is logged for every scrolled-to page instead
     * of the per-type screen names, and it is passed on when a related item is opened.
     */
    private String source;
    /**
     * Passed to NewsHelper.parseRelatedStocks together with the article text when loadPageCodes
     * extracts the related codes.
     */
    private String extraTag;
    /**
     * List section used by the more-news request. applyMoreTitle sets it only for types 1 and 3;
     * other types leave it as it was, and commentary requests do not use it.
     */
    private String section;
    /**
     * Number of reused page views: 3, or 4 when ads are enabled. initViews resets it from
     * adEnabled, so it must not change after the holders are built.
     */
    private int pageCount = 3;
    /**
     * Page-list index opened by the last setNewsList; a related-news click that replaces the list
     * jumps the pager back to it.
     */
    private int initialIndex;
    /**
     * Rows added to the related-news list so far; reset at the start of each showRelatedNews call
     * and used to place the banner before the fifth row.
     */
    private int relatedItemCount;

    //-----------------------
    // State
    //-----------------------
    private boolean adEnabled;
    /**
     * True while the full-screen ad still has to be requested for this list. showFullScreenAd
     * clears it after one request, and setNewsList sets it from its isDetail argument.
     */
    public boolean fullAdPending;
    /**
     * True when the flip page needs a new banner. It is set when the user scrolls onto a flip
     * position and cleared once showPage has loaded a banner for holder 3 on the next article
     * page.
     */
    private boolean flipAdPending;
    /**
     * Whether the live video entry is used, decided in initLiveVideo from the chart mode and an
     * AppJumpUtil flag. checkVideoAd and the banner's load callback both require it.
     */
    private boolean liveVideoVisible;
    /**
     * Set when a related-news click replaces the list and jumps back; while it is set, later
     * related clicks move within the current list instead. The next more-news response or
     * setNewsList clears it.
     */
    private boolean pendingScroll;
    /**
     * Kind of list shown. Type 7 uses newsid keys, lowercase language and the feature request
     * format; all other types use refid keys. Types 6 and 9 are turned into 1 or 2 by setNewsList.
     */
    public int contentType;
    /**
     * Starts at -1 and is set to 0 when showPage starts a content request for a page without
     * cached text.
     */
    public int loadingState;
    /**
     * Language of the page last prepared by showPage or loadNewsContent: en, sc or tc for
     * features, otherwise the item's language or SC/TC from the setting. It is shared by all pages
     * and is part of every cache key, so it must match the page being keyed.
     */
    public String language;

    //-----------------------
    // Constants
    //-----------------------
    private final int flipAdSlot;
    /**
     * Page types given to NewsPageHolder: MODE_NORMAL (0) for article pages and MODE_FLIP (1) for
     * the flip-ad page; this is why many checks compare pageType with 1.
     */
    private final int MODE_NORMAL;
    private final int MODE_FLIP;
    /**
     * Item map key under which attachRefId stores the refid returned by the server for items
     * flagged useNewRefid; getBookmarkId reads the bookmark id from it for those items.
     */
    private String refIdKey;

    //-----------------------
    // Networking
    //-----------------------
    private String contentUrl;
    /**
     * Query of the last content request. showPage and loadNewsContent rebuild it for each item,
     * and shareArticle refuses to share while it is empty.
     */
    private String contentParams;
    /**
     * Base URL of the more-news list; loadNewsList appends a query string that starts with '?'.
     */
    private String newsUrl;
    /**
     * List URL used instead of newsUrl for commentary and for topics that contain
     * NewsHelper.separator.
     */
    private String commentListUrl;

    //-----------------------
    // Content & Ref
    //-----------------------
    public String content;
    /**
     * Cached 'lang|content' string of the page last drawn. Starts empty, and shareArticle requires
     * it to be non-empty.
     */
    private String articleContent = "";
    /**
     * Copy of the targeting bundle last passed with the full-screen ad request, or null when none
     * was built.
     */
    public Bundle articleBundle;
    /**
     * Tag ids joined by '|' from the last feature detail; reset to empty at the start of every
     * content response so an article without tags shares none.
     */
    public String shareIds;
    /**
     * Tag names joined by spaces, filled together with shareIds by updateShareKeys.
     */
    public String shareNames;

    //-----------------------
    // Data Structures (Related Stock)
    //-----------------------
    private List hkCodes;
    /**
     * shCodes and szCodes hold related codes with the SH. and SZ. prefixes; hkCodes holds every
     * code that is neither SH., SZ. nor FOREX.
     */
    private List shCodes;
    private List szCodes;
    /**
     * The request lists are made the same objects as the code lists by loadPageCodes, so clearing
     * a code list also clears its request list; removeRequest sends these lists.
     */
    private List hkRequestCodes;
    private List shRequestCodes;
    private List szRequestCodes;
    /**
     * Related codes with the FOREX. prefix; each gets its own ChartDataAdapter and a chart request
     * in sendRequestIsSSForHttp.
     */
    private List forexCodes;
    /**
     * Crypto currency beans keyed by fx code, kept only for codes in forexSymbols; the stock rows
     * read the abbreviation and the three language names from them.
     */
    private Map forexBeans;
    /**
     * Chart adapters keyed by forex code, rebuilt by loadPageCodes; chart responses write into
     * them and the forex stock rows bind them to their chart views.
     */
    private Map forexChartAdapters;
    /**
     * Fixed code list shown as related assets when the page topic matches the crypto topic
     * prefixes from RemoteConfig.
     */
    private String[] forexSymbols;
    /**
     * Quote field ids turned into fieldList in onCreateView; setPorName reads fields 2, 3 and 4 as
     * the three language names.
     */
    private String[] fieldIds;

    //-----------------------
    // Caches
    //-----------------------
    public HashMap newsDataCache = new HashMap<>();
    /**
     * Article text keyed by id_language, stored as 'lang|content' so the page can split off the
     * language at the first '|'.
     */
    public HashMap langCache = new HashMap<>();
    /**
     * Article text without the language prefix, under the same keys as langCache; showPage copies
     * it into content when a page is shown.
     */
    public HashMap infoCache = new HashMap<>();
    /**
     * NewsShareInfo per id_language key; showPage reads it for ad targeting and the full-screen ad
     * bundle.
     */
    public HashMap shareInfoCache = new HashMap<>();
    /**
     * Maps refid to oldnewsid from content responses; shareArticle needs an entry to build a
     * non-feature share link and returns without sharing otherwise.
     */
    public HashMap refIdMap;
    /**
     * More-news lists by topic, at most 100 topics; cleared in onDestroyView.
     */
    private LimitedLinkedHashMap newsCache;
    /**
     * Feature lists by stock code, read by updateRelatedAssets to fill the horizontal list and by
     * updateRelatedVisibility to decide whether the related block shows.
     */
    public Map relatedCache;
    /**
     * Related stock news lists by code, at most 100 entries; updateRelatedAssets shows a present
     * entry at once instead of requesting it.
     */
    public LimitedLinkedHashMap topicNewsCache;

    /**
     * Notified when the live video entry is closed by an ad event, or when the fragment becomes
     * visible after ads were turned off.
     */
    public AdUtil.AdEventCallback liveVideoListener;

    /**
     * Registers the callback above; passing null removes it.
     */
    public void setUpdateListener(AdUtil.AdEventCallback listener) {
        liveVideoListener = listener;
    }
    /**
     * Supplies the bookmark icon and the current item's bookmark id to the empty views, the
     * notification observer, the bookmark click and updateBookmarkIcon.
     */
    private EmptyNewsView.EmptyNewsCallback bookmarkProvider;
    /**
     * Receives the notification permission result posted on LiveDataBus; initViews binds it to the
     * view lifecycle.
     */
    private Observer<Boolean> newsNotifyObserver;

    /**
     * Sets defaults the rest of the class relies on: the flip page at holder 3, both ad flags
     * pending, the two capped caches of 100 entries, the two list URLs and the fixed forex symbols
     * and field ids.
     */
    public NewsContentFragment() {
        flipAdSlot = 3;
        secQuoteDialog = null;
        pendingNewsRef = null;
        shareIds = "";
        shareNames = "";
        initialIndex = 0;
        liveVideoListener = null;
        refIdMap = new HashMap<>();
        // getNewsId builds the id as bookmarkId_language followed by '|'; for example refid 123
        // with language TC gives '123_TC|'.
        bookmarkProvider = new EmptyNewsView.EmptyNewsCallback() {
            @Override
            public ImageView getIcon() {
                return bookmarkIcon;
            }

            @Override
            public String getNewsId() {
                String newsId = null;
                // An empty list, an index past the end or a null flip placeholder at the current
                // position all give a null id; a failing cast is printed and also gives null.
                if (newsList != null && newsList.size() > currentIndex && newsList.get(currentIndex) != null) {
                    try {
                        HashMap item = (HashMap) newsList.get(currentIndex);
                        String bookmarkId = getBookmarkId(item);
                        if (!TextUtils.isEmpty(bookmarkId)) {
                            newsId = bookmarkId + "_" + item.get("language") + "|";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                return newsId;
            }
        };
        hkCodes = new ArrayList<>();
        shCodes = new ArrayList<>();
        szCodes = new ArrayList<>();
        hkRequestCodes = new ArrayList<>();
        shRequestCodes = new ArrayList<>();
        szRequestCodes = new ArrayList<>();
        forexCodes = new ArrayList<>();
        forexBeans = new HashMap<>();
        forexChartAdapters = new HashMap<>();
        forexSymbols = new String[]{"FOREX.XBT/XUD", "FOREX.XEH/XUD", "FOREX.XAD/XUD", "FOREX.XRP/XUD"};
        fullAdPending = true;
        flipAdPending = true;
        loadingState = -1;
        articleBundle = null;
        fieldIds = new String[]{"1", "2", "3", "4", "34", "41", "42", "40", "36", "327"};
        liveVideoVisible = false;
        newsNotifyObserver = new Observer<Boolean>() {
            @Override
            public void onChanged(Boolean granted) {
                // Acts only while the current article has no content, pages exist and the provider
                // is set. A grant bookmarks the current item if it is not yet collected and
                // schedules its refresh; a denial shows a toast.
                if (TextUtils.isEmpty(content) && pageHolders != null && bookmarkProvider != null) {
                    if (granted) {
                        String newsId = bookmarkProvider.getNewsId();
                        if (!TextUtils.isEmpty(newsId) && !NewsHelper.isCollected(newsId)) {
                            NewsHelper.collectNews(bookmarkProvider.getIcon(), newsId);
                            NewsHelper.scheduleRefresh(newsId);
                        }
                    } else {
                        AppJumpUtil.showToast(AppJumpUtil.getResString(StringRes2.com_talrotia_notification_dialog_content));
                    }
                }
            }
        };
        MODE_NORMAL = 0;
        MODE_FLIP = 1;
        // Both list URLs are read once at construction, and loadNewsList uses them for every
        // request.
        newsUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_url);
        commentListUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_comment_list);
        contentType = 1;
        pendingScroll = false;
        // Keeps the 100 most recently inserted topics; see LimitedLinkedHashMap for the eviction
        // rule.
        newsCache = new LimitedLinkedHashMap(100);
        // Created with the application context so it exists before any view; showRelatedNews moves
        // it between rows.
        relatedAdLayout = new LinearLayout(AppJumpUtil.appContext);
        relatedItemCount = 0;
        relatedCache = new HashMap<>();
        topicNewsCache = new LimitedLinkedHashMap(100);
        refIdKey = "newRefIDKey";
    }

    /**
     * Takes the first related code as the topic, but only when no forex codes are present and
     * HSIS.HSI is not among the codes. With a topic the related block is shown, codes of stock
     * type 0 get a feature list (cached or requested) and the stock news rows are filled (cached
     * or requested); without one the block is hidden and nothing is requested.
     */
    public void updateRelatedAssets(NewsPageHolder holder, String lang) {
        String topic = null;
        if (codes != null && !codes.isEmpty() && ((forexCodes == null || forexCodes.isEmpty()) && (!codes.contains("HSIS.HSI")))) {
            topic = codes.get(0);
        }
        if (holder.relatedNewsLayout != null) {
            holder.relatedNewsLayout.setVisibility(TextUtils.isEmpty(topic) ? View.GONE : View.VISIBLE);
            holder.dividerRelatedNews.setVisibility(!TextUtils.isEmpty(topic) ? View.VISIBLE : View.GONE);
            BaseFragment currentFragment = AppJumpUtil.currentFragment;
            // Under CryptoCurrencyFragment the title is chosen from the news language setting:
            // traditional text first, then simplified, otherwise English.
            if (currentFragment != null && currentFragment instanceof CryptoCurrencyFragment) {
                holder.relatedNewsTitle.setText(SettingHelper.checkNewsLan(SettingHelper.TC) ? "相關資產新聞" : SettingHelper.checkNewsLan(SettingHelper.SC) ? "相关资产新闻" : "Related Assets News");
            } else {
                holder.relatedNewsTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_news_related_news));
            }
        }
        if (!TextUtils.isEmpty(topic)) {
            // Only stock type 0 gets feature lists; other types clear the adapter so a reused page
            // does not keep the previous code's features.
            if (AppJumpUtil.getStockType(topic) == 0) {
                if (relatedCache.containsKey(topic)) {
                    ArrayList topicNews = (ArrayList) relatedCache.get(topic);
                    if (null != holder.topicAdapter) {
                        holder.topicAdapter.setNewsList(topicNews);
                        updateRelatedVisibility(holder);
                    }
                } else {
                    loadFeatureList(holder, topic);
                }
            } else if (null != holder.topicAdapter) {
                holder.topicAdapter.clearNews();
            }
            // A cached list is shown at once; otherwise loadRelatedStockNews requests it, and its
            // error path shows no rows.
            if (topicNewsCache.containsKey(topic)) {
                showTopicNews(holder, (ArrayList) topicNewsCache.get(topic));
            } else {
                loadRelatedStockNews(holder, topic, lang);
            }
        }
    }

    /**
     * Decides once per view whether the live video entry is used; when it is not, liveVideoLayout
     * stays null and checkVideoAd does nothing.
     */
    private void initLiveVideo() {
        liveVideoVisible = LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled;
        if (!liveVideoVisible) {
            return;
        }
        liveVideoLayout = (LinearLayout) rootView.findViewById(ViewIds.liveVideoAdll);
    }

    /**
     * Fills itemLayout with a headline line, a date line, a 10 px spacer and, when showDivider is
     * set, a 3 px divider. Text sizes go through AppJumpUtil.setScaledTextSize; a null layout is
     * ignored.
     */
    private void buildNewsRow(final LinearLayout itemLayout, String headline, String date, boolean showDivider) {
        if (itemLayout == null) {
            return;
        }
        itemLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        itemLayout.setPadding(0, 6, 0, 6);
        itemLayout.setGravity(Gravity.CENTER);
        itemLayout.setOrientation(LinearLayout.VERTICAL);
        TextView headlineTV = new TextView(AppJumpUtil.appContext);
        TextView dateTV = new TextView(AppJumpUtil.appContext);
        headlineTV.setPadding(0, 2, 0, 2);
        dateTV.setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_dashboard_transaction_stock_news_time));
        headlineTV.setTextColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_dashboard_news_feed_text));
        AppJumpUtil.setScaledTextSize(headlineTV, 15.0F);
        AppJumpUtil.setScaledTextSize(dateTV, 14.0F);
        itemLayout.addView(headlineTV);
        itemLayout.addView(dateTV);

        View view = new View(AppJumpUtil.appContext);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 10));
        itemLayout.addView(view);

        if (showDivider) {
            View lineView = new View(AppJumpUtil.appContext);
            lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
            lineView.setBackgroundColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_news_pinned_header_listView_new));
            itemLayout.addView(lineView);
        }
        headlineTV.setText(headline);
        dateTV.setText(date);
    }

    /**
     * Sets the "more" title for the content type. News (1) and rumours (3) also choose the list
     * section. Under CryptoCurrencyFragment the texts are replaced. For bookmarks the item's language
     * is used instead of the setting.
     */
    private void applyMoreTitle(NewsPageHolder holder, String topic, String language) {
        // Starts from the more-related-news title, which types 1 and 7 keep; every listed type
        // also clears the more-title click listener. Type 1 sets section to NEWSL30D14 and type 3
        // to RUMOURS, which loadNewsList then sends.
        int titleId = StringRes2.com_talrotia_news_more_related_news;
        switch (contentType) {
            case 1:
                section = "NEWSL30D14";
                holder.moreTitleView.setOnClickListener(null);
                break;
            case 2:
                titleId = StringRes2.com_talrotia_news_more_commentatry;
                holder.moreTitleView.setOnClickListener(null);
                break;
            case 3:
                titleId = StringRes2.com_talrotia_news_more_romours;
                section = "RUMOURS";
                holder.moreTitleView.setOnClickListener(null);
                break;
            case 4:
                titleId = StringRes2.com_talrotia_news_more_bookmark;
                holder.moreTitleView.setOnClickListener(null);
                break;
            case 5:
                titleId = StringRes2.com_talrotia_news_more_broker_report;
                holder.moreTitleView.setOnClickListener(null);
                break;
            case 7:
                holder.moreTitleView.setOnClickListener(null);
                break;
            case 8:
                titleId = StringRes2.com_talrotia_news_more_crypto_news;
                holder.moreTitleView.setOnClickListener(null);
                break;
            default:
                break;
        }
        holder.moreNewsView.setText(AppJumpUtil.getResString(titleId));
        // The arrow is hidden for every content type.
        holder.rightArrow.setVisibility(View.GONE);

        BaseFragment currentFragment = AppJumpUtil.currentFragment;
        if (currentFragment != null && currentFragment instanceof CryptoCurrencyFragment) {
            holder.moreNewsView.setText(SettingHelper.checkNewsLan(SettingHelper.TC) ? "更多精選新聞" : SettingHelper.checkNewsLan(SettingHelper.SC) ? "更多精选新闻" : "More Selected News");
            holder.betterPopView.setText(SettingHelper.checkNewsLan(SettingHelper.TC) ? "以更佳效果檢視 >" : SettingHelper.checkNewsLan(SettingHelper.SC) ? "以更佳效果检视 >" : "To display in a better format >");
            if (contentType == 4) {
                holder.moreNewsView.setText("TC".equalsIgnoreCase(language) ? "更多精選新聞" : "SC".equalsIgnoreCase(language) ? "更多精选新闻" : "More Selected News");
                holder.betterPopView.setText("TC".equalsIgnoreCase(language) ? "以更佳效果檢視 >" : "SC".equalsIgnoreCase(language) ? "以更佳效果检视 >" : "To display in a better format >");
            }
            // Type 7 checks simplified before traditional for its more-news text, unlike the other
            // branches.
            if (contentType == 7) {
                holder.moreNewsView.setText(SettingHelper.checkNewsLan(SettingHelper.SC) ? "更多专题新闻" : SettingHelper.checkNewsLan(SettingHelper.TC) ? "更多專題新聞" : "More Feature");
                holder.betterPopView.setText(SettingHelper.checkNewsLan(SettingHelper.TC) ? "以更佳效果檢視 >" : SettingHelper.checkNewsLan(SettingHelper.SC) ? "以更佳效果检视 >" : "To display in a better format >");
            }
        }
    }

    /**
     * True when the remote ad format is 'banner' in any letter case. In banner mode the top ad
     * stays in place; otherwise it floats in a full-height container with ad head and footer
     * labels.
     */
    private boolean isBannerMode() {
        if ("banner".equalsIgnoreCase(RemoteConfig.getNewsContentAdFormat())) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Posted after content is loaded, so the web view, first set to screen height, shrinks back to
     * wrap its content.
     */
    private void resetArticleHeight(int index) {
        setViewHeight(pageHolders[index].contentWebView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Runs through post from attachRefId, after the item's bookmark key has changed.
     */
    private void refreshBookmarkIcon() {
        updateBookmarkIcon();
    }

    /**
     * Logs the tap and opens the stock news list at the tapped item as type 1, replacing the
     * current pages unless that item is already shown.
     */
    private void onRelatedNewsClicked(ArrayList topicNews, int index, View v) {
        AppJumpUtil.logEvent("Click", "News_ClickRelatedStockNews");
        openNewsItem(topicNews, index, 1);
    }

    /**
     * A failed stock news request clears the rows and rechecks whether the related block should
     * stay visible.
     */
    private void onRelatedNewsError(NewsPageHolder holder, VolleyError volleyError) {
        showTopicNews(holder, null);
    }

    /**
     * A failed feature list request only rechecks the block's visibility from the caches.
     */
    private void onTopicNewsError(NewsPageHolder holder, VolleyError error) {
        updateRelatedVisibility(holder);
    }

    /**
     * Same height reset as resetArticleHeight, for a holder passed directly.
     */
    private void resetHolderArticleHeight(NewsPageHolder holder) {
        setViewHeight(holder.contentWebView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Applies the crypto list and saves non-empty responses under 'crypo_json', so onCryptoError
     * can fall back to the last saved copy.
     */
    private void onCryptoResponse(String response) {
        applyForexResponse(response);
        if (!TextUtils.isEmpty(response)) {
            AppJumpUtil.saveJsonData("crypo_json", response);
        }
    }

    /**
     * On a failed request the last saved list is applied instead.
     */
    private void onCryptoError(VolleyError e) {
        applyForexResponse(AppJumpUtil.getSavedJson("crypo_json"));
    }

    /**
     * Records the server time for non-feature items; setContentFromCache compares it with
     * newsdate2_content to decide whether the article is too fresh to show.
     */
    private void updateRefreshTime(HashMap tempItem, long fetchDate) {
        if (contentType != 7) {
            tempItem.put("ServerDate", fetchDate);
        }
    }

    /**
     * Toggles the bookmark of the current item; when the item ends up not bookmarked, its refresh
     * timer is cancelled.
     */
    private void onBookmarkClick(View v) {
        EmptyNewsView.EmptyNewsCallback provider = bookmarkProvider;
        if (provider != null) {
            String newsId = provider.getNewsId();
            NewsHelper.toggleBookmark(bookmarkIcon, newsId);
            if (!NewsHelper.isBookmarked(newsId)) {
                NewsHelper.cancelRefreshTimer(newsId);
            }
        }
    }

    /**
     * Same height reset as resetArticleHeight, posted by showPage for a holder index.
     */
    private void resetPageArticleHeightAt(int index) {
        setViewHeight(pageHolders[index].contentWebView, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Loads the more-news rows for the item's topic and then the related assets for the same
     * holder, both with the shared language.
     */
    private void loadPageRelated(HashMap tempItem, int position) {
        loadNewsList((String) tempItem.get("topic"), language, pageHolders[position]);
        updateRelatedAssets(pageHolders[position], language);
    }

    /**
     * Like updateRefreshTime, and also redraws the page's timestamp and update time with the new
     * server date.
     */
    private void updateRefreshTimeByHolder(HashMap tempItem, int tempBodyIndex, long fetchDate) {
        if (contentType != 7) {
            tempItem.put("ServerDate", fetchDate);
            NewsPageHolder holder = pageHolders[tempBodyIndex];
            NewsHelper.setNewsDate(tempItem, language, holder.timestampView, holder.updateTimeView, false);
        }
    }

    // keywordsGroup is a "|" separated keyword list
    private boolean matchesKeywords(String headline, String keywordsGroup) {
        // Bracket characters are stripped before matching. For example headline '[ABC] news' with
        // keywords 'XYZ|ABC' becomes 'ABC news', which contains 'ABC', so the result is true;
        // blank text or blank keywords give false.
        String cleaned = headline.replaceAll("[\\[{\u3010\u300a\u300b\u3011}\\]]", "").trim();
        if (!StringUtil.isBlank(cleaned) && !StringUtil.isBlank(keywordsGroup)) {
            for (String keyword : keywordsGroup.split("\\|")) {
                if (!StringUtil.isBlank(keyword) && cleaned.contains(keyword.trim())) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Names the quote from fields 2, 3 and 4, chosen by the menu language; does nothing unless at
     * least one of those fields is present.
     */
    private void setPorName(String stockcode, PorDataStruct result, Map fieldValues) {
        if (result != null && fieldValues != null
                && (fieldValues.containsKey("2") || fieldValues.containsKey("3") || fieldValues.containsKey("4"))) {
            result.setName(AppJumpUtil.pickTextByIndex(fieldValues.get("2"), fieldValues.get("3"), fieldValues.get("4"), getMenuLanguage()));
        }
    }

    /**
     * Fetches the share suffix for this channel and language. A blank response and an error both
     * set the default share text, so each reply leaves NewsHelper.shareSuffix set.
     */
    private void requestShareMessage() {
        String params = "target_channel=" + getChannelType() + "&type=share&lang=" + SettingHelper.getLang();
        RequestCommand.send4StringData(new Response.Listener() {
            public void onShareMessage(String message) {
                NewsHelper.shareSuffix = StringUtil.isBlank(message)
                        ? AppJumpUtil.getResString(StringRes2.com_talrotia_news_share_default_message_text) : message;
            }

            @Override
            public void onResponse(Object obj) {
                onShareMessage((String) obj);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                NewsHelper.shareSuffix = AppJumpUtil.getResString(StringRes2.com_talrotia_news_share_default_message_text);
            }
        }, AppJumpUtil.getResString(StringRes2.com_talrotia_news_promo_message), params);
    }

    /**
     * Asks the server whether live video entry points are on. 'ON' creates a new banner whose
     * load, failure and close event drive the visibility of liveVideoLayout; any other status
     * hides it. Nothing happens unless the entry is used and ads are enabled.
     */
    private void checkVideoAd() {
        if (liveVideoVisible && AdUtil.adsEnabled) {
            ShadowHelper.applyShadow(new ShadowProperty().setShadowColor(0x88000000).setShadowDy(5).setShadowRadius(10), liveVideoLayout, 0x88000000);
            RequestCommand.send4StringCommon(new Response.Listener() {
                public void onStatusResponse(String response) {
                    JSONObject json;
                    // A response that is not JSON is printed and ignored, leaving the entry as it
                    // was.
                    try {
                        json = new JSONObject(response);
                    } catch (Exception e) {
                        e.printStackTrace();
                        json = null;
                    }
                    if (json == null) {
                        return;
                    }
                    String status = json.optString("entry_points_status");
                    if (!StringUtil.isBlank(status) && status.equals("ON")) {
                        // The previous banner is destroyed before being replaced.
                        if (entryAd != null) {
                            entryAd.destroy();
                        }
                        entryAd = AdUtil.createLiveVideoBanner(AdUtil.financeChannel, "stocks", "News", new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError adError) {
                                super.onAdFailedToLoad(adError);
                                if (null == liveVideoLayout) {
                                    return;
                                }
                                liveVideoLayout.setVisibility(View.INVISIBLE);
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                // Checked again because the close event can turn ads off before
                                // the load finishes.
                                if (liveVideoVisible && AdUtil.adsEnabled) {
                                    if (null == liveVideoLayout) {
                                        return;
                                    }
                                    liveVideoLayout.setVisibility(View.VISIBLE);
                                    // Posted so the layout has been measured before the banner is
                                    // sized to a height of 50 and added.
                                    liveVideoLayout.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AdUtil.applyBannerLayoutWithHeight(liveVideoLayout, entryAd, 50);
                                            if (null != liveVideoLayout) {
                                                liveVideoLayout.removeAllViews();
                                                if (null != entryAd) {
                                                    liveVideoLayout.addView(entryAd);
                                                }
                                            }
                                        }
                                    });
                                }
                            }
                        }, new AppEventListener() {
                            @Override
                            public void onAppEvent(String name, String info) {
                                // The close event clears the static AdUtil.adsEnabled flag, which
                                // also stops later checkVideoAd calls, then notifies
                                // liveVideoListener and hides the entry.
                                if (name.equals("close_live_video_entry_point") && info.equals("Y")) {
                                    AdUtil.adsEnabled = false;
                                    AdUtil.AdEventCallback listener = liveVideoListener;
                                    if (null != listener) {
                                        listener.onEvent();
                                    }
                                    if (null == liveVideoLayout) {
                                        return;
                                    }
                                    liveVideoLayout.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    } else {
                        if (null == liveVideoLayout) {
                            return;
                        }
                        liveVideoLayout.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void onResponse(Object obj) {
                    onStatusResponse((String) obj);
                }
            }, null, AuxiliaryUtil.getString(StringRes2.com_talrotia_check_video_ad), "");
        }
    }

    /**
     * Prefetches the article at index: on response it caches the detail, text and share data under
     * id_language and copies headline, topic and dates into the item map; it does not draw a page.
     * Feature items use newsid and a lowercase language from the setting; others use refid, or
     * newsid when useNewsID is true, and the item's language, defaulting to SC or TC and writing
     * it back into the item.
     */
    private void loadNewsContent(int index) {
        ArrayList list = newsList;
        if (list != null && list.size() > index) {
            final HashMap tempItem = (HashMap) newsList.get(index);
            if (tempItem == null) {
                return;
            }
            String newsKey;
            // Feature request: type=topic_detail&id=<newsid>&lang=<en|sc|tc>, plus product=mq when
            // isFlagO is true, otherwise product=trade.
            if (contentType == 7) {
                newsKey = (String) tempItem.get("newsid");
                contentUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_feature_content);
                if (SettingHelper.checkNewsLan(SettingHelper.ENG)) {
                    language = "en";
                } else if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                    language = "sc";
                } else {
                    language = "tc";
                }
                contentParams = "type=topic_detail&id=" + newsKey + "&lang=" + language;
                if (AppJumpUtil.isFlagO()) {
                    contentParams = contentParams + "&product=mq";
                } else {
                    contentParams = contentParams + "&product=trade";
                }
            } else {
                newsKey = (String) tempItem.get("refid");
                contentUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_content_url);
                // The language is read from the item inside the test; only a blank value is
                // replaced and stored back.
                if (StringUtil.isBlank(language = (String) tempItem.get("language"))) {
                    if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                        language = "SC";
                    } else {
                        language = "TC";
                    }
                    tempItem.put("language", language);
                }
                // For example refid 42 in TC without useNewsID gives
                // isinclude=Y&lang=TC&refId=42&newsver=3.
                String idType = tempItem.containsKey("useNewsID") && ((Boolean) tempItem.get("useNewsID")).booleanValue() ? "&newsid="
                        : "&refId=";
                contentParams = "isinclude=Y&lang=" + language + idType + newsKey + "&newsver=3";
            }
            final String requestKey = newsKey;
            // The third argument receives the server date of the reply, which updateRefreshTime
            // writes into the item for non-feature types.
            RequestCommand.send4StringData(new Response.Listener() {
                public void onContent(String response) {
                    // Reset first so tags from the previous article are not stored in this
                    // article's NewsShareInfo.
                    shareNames = "";
                    shareIds = "";
                    HashMap detail;
                    if (contentType == 7) {
                        detail = NewsJsonParser.parseTopicDetail(response);
                    } else {
                        detail = NewsJsonParser.parseNewsMap(response);
                    }
                    try {
                        String refId = (String) detail.get(contentType == 7 ? "newsid" : "refid");
                        // Items flagged useNewRefid keep their own refid as cache key, so showPage
                        // finds the entry under the key it builds from the item.
                        if (isUseNewRefid(tempItem)) {
                            refId = (String) tempItem.get("refid");
                        }
                        String oldNewsId = (String) detail.get("oldnewsid");
                        String lang;
                        if (contentType == 7) {
                            lang = language;
                        } else {
                            lang = (String) detail.get("language");
                        }
                        content = (String) detail.get("content");
                        String newsContent = content;
                        // The whole detail is cached even without text, so logNewsRead can find it
                        // when the page is shown.
                        newsDataCache.put(refId + "_" + lang, detail);
                        if (contentType == 7) {
                            String hl = (String) detail.get("hl");
                            if (!TextUtils.isEmpty(hl)) {
                                tempItem.put("hl", hl);
                            }
                            String timestamp = (String) detail.get("timestamp");
                            // The item's timestamp is only filled when missing; hl is copied
                            // whenever the detail has one.
                            if (TextUtils.isEmpty((String) tempItem.get("timestamp"))) {
                                tempItem.put("timestamp", timestamp);
                            }
                            Object tags = detail.get("tag");
                            if (tags != null) {
                                // The tag map fills shareIds and shareNames for the share info
                                // stored below.
                                updateShareKeys(NewsJsonParser.parseLowerCaseMap(String.valueOf(tags)));
                            }
                        } else {
                            if (detail.containsKey("topic")) {
                                // A server topic replaces the item's topic and removes
                                // isSpecialTopic, so showPage then uses the plain topic plus
                                // headline format.
                                tempItem.put("topic", detail.get("topic"));
                                if (tempItem.containsKey("isSpecialTopic")) {
                                    tempItem.remove("isSpecialTopic");
                                }
                            }
                            // The headline is copied only when NewsHelper.matchesNewsId says the
                            // detail belongs to the requested id.
                            if (detail.containsKey("headline") && NewsHelper.matchesNewsId(detail, requestKey)) {
                                String headline = (String) detail.get("headline");
                                tempItem.put("headline", headline);
                            }
                            if (detail.containsKey("updon")) {
                                tempItem.put("updon_content", detail.get("updon"));
                            }
                            if (detail.get("newsdate2") != null) {
                                tempItem.put("newsdate2_content", detail.get("newsdate2"));
                            }
                            if (detail.containsKey("newsdate")) {
                                String newsDate = (String) detail.get("newsdate");
                                if (!TextUtils.isEmpty(newsDate)) {
                                    tempItem.put("newsdate", newsDate);
                                }
                            }
                            attachRefId(tempItem, detail);
                        }
                        // Kept for shareArticle, which builds non-feature share links from
                        // oldnewsid.
                        if (!TextUtils.isEmpty(refId) && !TextUtils.isEmpty(oldNewsId)) {
                            refIdMap.put(refId, oldNewsId);
                        }
                        // Only non-empty text is cached; without it showPage finds no langCache
                        // entry and requests the article again when the page is scrolled to.
                        if (!TextUtils.isEmpty(newsContent)) {
                            langCache.put(refId + "_" + lang, lang + "|" + newsContent);
                            infoCache.put(refId + "_" + lang, content);
                            String catalias = tempItem.get("catalias") == null ? "" : tempItem.get("catalias").toString();
                            String newsid = tempItem.get("newsid") == null ? "" : tempItem.get("newsid").toString();
                            NewsShareInfo shareInfo = new NewsShareInfo();
                            shareInfo.setCategory(catalias);
                            shareInfo.setArtId(newsid);
                            shareInfo.setShareNames(shareNames);
                            shareInfo.setShareIds(shareIds);
                            shareInfoCache.put(refId + "_" + lang, shareInfo);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Object obj) {
                    onContent((String) obj);
                }
            }, null, serverDate -> updateRefreshTime(tempItem, serverDate), contentUrl, contentParams);
            // The share suffix is fetched again with every content request.
            requestShareMessage();
        }
    }

    /**
     * Scrolls the page drawn for position to its top; the holder is position % pageCount and flip
     * holders have no scroll view, so they are skipped. Exceptions, such as holders not yet built,
     * are printed and ignored.
     */
    private void scrollToTop(int position) {
        try {
            NewsPageHolder[] holders = pageHolders;
            int count = pageCount;
            if (holders[position % count].scrollView != null) {
                holders[position % count].scrollView.fullScroll(View.FOCUS_UP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Creates the top banner and, when isFlagO is true, the bottom banner for holder index;
     * nothing happens when ads are off or the holder is a flip page. Feature pages get
     * tag-targeted banners with category, article id and tags, others a top banner sized from
     * remote config. Because holders are reused, a late callback acts on whatever article the
     * holder shows then.
     */
    public void loadAdForPage(final int index, String catalias, String newsid, String tagsValue, String tagsKey) {
        if (adEnabled) {
            NewsPageHolder holder = pageHolders[index];
            if (holder.pageType == 1) {
                return;
            }
            // Old banners are removed first because the holder may have shown another article.
            holder.adContainerTop.removeAllViews();
            pageHolders[index].adHeadLayout.removeAllViews();
            AdListener topListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (pageHolders != null && pageHolders[index] != null) {
                        AdUtil.applyBannerLayout(pageHolders[index].adContainerTop, null);
                        // Empties the banner's current parent so the failed banner is no longer
                        // shown.
                        if (pageHolders[index].topAdView != null && pageHolders[index].topAdView.getParent() != null) {
                            ((ViewGroup) pageHolders[index].topAdView.getParent()).removeAllViews();
                        }
                        if (pageHolders[index].adHeadView != null && pageHolders[index].adFooterView != null) {
                            pageHolders[index].adHeadView.setVisibility(View.GONE);
                            pageHolders[index].adFooterView.setVisibility(View.GONE);
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (pageHolders != null && pageHolders[index] != null
                            && pageHolders[index].adContainerTop != null) {
                        AdUtil.applyBannerLayout(pageHolders[index].adContainerTop, pageHolders[index].topAdView);
                        if (pageHolders[index].topAdView != null) {
                            if (pageHolders[index].topAdView.getParent() != null) {
                                ((ViewGroup) pageHolders[index].topAdView.getParent()).removeAllViews();
                            }
                            pageHolders[index].adContainerTop.addView(pageHolders[index].topAdView);
                            // Posted so heights are measured: outside banner mode the container
                            // becomes the root height minus the head and footer heights, e.g. 1800
                            // - 45 - 45 = 1710, and positionAdView centres the banner in it.
                            pageHolders[index].scrollView.post(new Runnable() {
                                @Override
                                public void run() {
                                    if (!isBannerMode()) {
                                        pageHolders[index].adHeadView.setVisibility(View.VISIBLE);
                                        pageHolders[index].adFooterView.setVisibility(View.VISIBLE);
                                        pageHolders[index].adContainerTop.getLayoutParams().height = rootView.getHeight()
                                                - pageHolders[index].adHeadView.getHeight()
                                                - pageHolders[index].adFooterView.getHeight();
                                        positionAdView(pageHolders[index].adContainerTop, pageHolders[index].topAdView,
                                                pageHolders[index].scrollView);
                                    }
                                }
                            });
                        }
                    }
                }
            };
            AdListener bottomListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    if (pageHolders != null && pageHolders[index] != null
                            && pageHolders[index].adHeadLayout != null) {
                        AdUtil.applyBannerLayout(pageHolders[index].adHeadLayout, null);
                        if (pageHolders[index].bottomAdView != null && pageHolders[index].bottomAdView.getParent() != null) {
                            ((ViewGroup) pageHolders[index].bottomAdView.getParent()).removeAllViews();
                        }
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    if (pageHolders != null && pageHolders[index] != null
                            && pageHolders[index].adHeadLayout != null) {
                        AdUtil.applyBannerLayout(pageHolders[index].adHeadLayout, pageHolders[index].bottomAdView);
                        if (pageHolders[index].bottomAdView != null) {
                            if (pageHolders[index].bottomAdView.getParent() != null) {
                                ((ViewGroup) pageHolders[index].bottomAdView.getParent()).removeAllViews();
                            }
                            pageHolders[index].adHeadLayout.addView(pageHolders[index].bottomAdView);
                        }
                    }
                }
            };
            // Both bottom banners pass up to five related codes from buildAdStockCodes for
            // targeting.
            if (contentType == 7) {
                pageHolders[index].topAdView = AdUtil.createNewsArticleTagBanner(AdUtil.financeChannel, topListener, "News", catalias, newsid,
                        null, "1", tagsValue, tagsKey);
                if (AppJumpUtil.isFlagO()) {
                    pageHolders[index].bottomAdView = AdUtil.createNewsArticleTagBanner(AdUtil.financeChannel, bottomListener, "News", catalias,
                            newsid, null, "1", tagsValue, tagsKey, buildAdStockCodes(index));
                }
            } else {
                pageHolders[index].topAdView = AdUtil.createJsonSizeBanner(AdUtil.financeChannel, topListener, "News",
                        RemoteConfig.getNewsContentValidAdSize());
                if (AppJumpUtil.isFlagO()) {
                    pageHolders[index].bottomAdView = AdUtil.createNewsArticleTagBanner(AdUtil.financeChannel, bottomListener, "News", null,
                            null, null, null, null, null, buildAdStockCodes(index));
                }
            }
            // The containers get their empty banner layout before any load result arrives.
            AdUtil.applyBannerLayout(pageHolders[index].adContainerTop, null);
            if (AppJumpUtil.isFlagO()) {
                AdUtil.applyBannerLayout(pageHolders[index].adHeadLayout, null);
            }
        }
    }

    /**
     * Logs a read footprint with the detail's topic and newsid; type 7 uses the NGCMS key, other
     * types NGNS. A null detail is ignored and errors are printed.
     */
    public void logNewsRead(HashMap detail, int type) {
        if (detail != null) {
            try {
                String topic = (String) detail.get("topic");
                String newsid = (String) detail.get("newsid");
                FlutterPluginBridge.INSTANCE.logFootprint(topic, type == 7 ? DataLogKey.NGCMS : DataLogKey.NGNS, newsid);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Requests a 5-minute close chart for each forex code; each response is parsed into a data
     * container and pushed into that code's adapter, or an empty container with display times is
     * shown when parsing gives null.
     */
    private void subscribeCharts(List chartCodes) {
        for (String code : (List<String>) chartCodes) {
            ChartCommand.requestChart(new ChartRequest(code) {
                @Override
                public void handleResponse(Object o) {
                    updateChart((List) o);
                }

                public void updateChart(List resp) {
                    // Stops when the response key does not match this request's code.
                    if (this.code != key) {
                        return;
                    }
                    List columns = new ArrayList<>();
                    columns.add(RawDataFormatter.Column.CLOSE);
                    String chartCode = this.code;
                    Interval interval = Interval.MIN_5;
                    ChartDataContainer dataContainer = RawDataParser.parseChartData(chartCode, interval, resp, columns);
                    ChartDataAdapter adapter = (ChartDataAdapter) forexChartAdapters.get(this.code);
                    // Codes dropped from forexChartAdapters by a newer loadPageCodes have no
                    // adapter, so their late responses change nothing.
                    if (adapter != null) {
                        if (dataContainer != null) {
                            // Display times use HH:mm labels at the 5-minute interval.
                            dataContainer.setDatePattern("HH:mm");
                            adapter.setDisplayTimes(DisplayTimeFormatter.General.format(dataContainer, interval), false);
                            adapter.updateData(dataContainer, true, true);
                        } else {
                            String emptyCode = this.code;
                            adapter.setDisplayTimes(DisplayTimeFormatter.General.format(new ChartDataContainer(emptyCode, interval,
                                    ChartTimeUtil.getFormatSettings(emptyCode, interval)), interval), true);
                        }
                    }
                }
            }, null, code, "I5", "CLOSE", ChartCommand.ReqTypeOfChart.Stock, false, 150);
        }
    }

    /**
     * Opens readNews at position as a new article list. In revamp mode under SwipeBackActivity a
     * new screen is started with a NewsContentStruct; otherwise this fragment's list is replaced,
     * unless the tapped item is the one on the current page, which is only scrolled to the top.
     */
    private void openNewsItem(ArrayList readNews, int position, int newsType) {
        try {
            if (RevampUtils.revampEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
                NewsContentStruct struct = new NewsContentStruct(new ArrayList<HashMap<String, Object>>(readNews), position,
                        false, false, source, null, newsType);
                Bundle bundle = new Bundle();
                bundle.putSerializable("key_bundle_news_content", struct);
                RevampUtils.startCommonActivity(1, bundle);
            } else {
                Map obj = (Map) readNews.get(position);
                if (obj != null) {
                    String currentKey;
                    // The key format matches holder.newsKey: newsid plus the shared language for
                    // type 7, refid plus the item language otherwise.
                    if (newsType == 7) {
                        currentKey = obj.get("newsid") + "_" + this.language;
                    } else {
                        currentKey = obj.get("refid") + "_" + obj.get("language");
                    }
                    String pageKey = pageHolders[currentIndex % pageCount].newsKey;
                    if (!TextUtils.isEmpty(pageKey) && pageKey.equals(currentKey)) {
                        scrollToTop(currentIndex);
                        return;
                    }
                }
                // faced and isDetail are false, so the index is not remapped for list ads and no
                // full-screen ad is requested for the new list.
                setNewsList(new ArrayList<>(readNews), position, false, false, source, null, newsType);
                // The adapter count must follow the new list before the pager jumps to
                // currentIndex.
                pagerAdapter.setCount(newsList.size());
                viewPager.setCurrentItem(currentIndex, false);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads a banner of height 250 into the flip holder at position; the only call passes 3. While
     * it loads the swipe hint is shown; a loaded banner hides the hint and is added to the flip
     * layout.
     */
    private void loadFlipAd(final int position, String catalias, String newsid) {
        if (adEnabled) {
            final NewsPageHolder tempHolder = this.pageHolders[position];
            setFlipAdVisible(tempHolder, true);
            tempHolder.flipAdLayout.removeAllViews();
            AdListener flipListener = new AdListener() {
                @Override
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    super.onAdFailedToLoad(loadAdError);
                    final NewsPageHolder holder = tempHolder;
                    if (holder == null) {
                        return;
                    }
                    // On failure the layout is emptied and hidden and the swipe hint is shown
                    // again.
                    AdUtil.applyBannerLayoutWithHeight(holder.flipAdLayout, null, 250);
                    if (tempHolder.flipBannerAd != null) {
                        if (tempHolder.flipBannerAd.getParent() != null) {
                            ((ViewGroup) tempHolder.flipBannerAd.getParent()).removeAllViews();
                        }
                        tempHolder.flipAdLayout.setVisibility(View.GONE);
                        setFlipAdVisible(tempHolder, true);
                    }
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    final NewsPageHolder holder = tempHolder;
                    if (holder != null && holder.flipAdLayout != null) {
                        tempHolder.flipAdLayout.setVisibility(View.VISIBLE);
                        AdUtil.applyBannerLayoutWithHeight(tempHolder.flipAdLayout, tempHolder.flipBannerAd, 250);
                        if (tempHolder.flipBannerAd != null) {
                            if (tempHolder.flipBannerAd.getParent() != null) {
                                ((ViewGroup) tempHolder.flipBannerAd.getParent()).removeAllViews();
                            }
                            // The hint is hidden before the banner is added so only the ad shows.
                            setFlipAdVisible(tempHolder, false);
                            tempHolder.flipAdLayout.addView(tempHolder.flipBannerAd);
                        }
                    }
                }
            };
            tempHolder.flipBannerAd = AdUtil.createFlipBanner(AdUtil.financeChannel, flipListener, "News");
            AdUtil.applyBannerLayoutWithHeight(tempHolder.flipAdLayout, null, 250);
        }
    }

    /**
     * Shows the filled or empty bookmark icon for the current item. With no id, such as on a flip
     * position, the icon is left as it is; errors from the provider are ignored and leave the id
     * empty.
     */
    private void updateBookmarkIcon() {
        String newsId = "";
        try {
            EmptyNewsView.EmptyNewsCallback provider = bookmarkProvider;
            if (provider != null) {
                newsId = provider.getNewsId();
            }
        } catch (Exception e) {
        }
        if (bookmarkIcon != null && !TextUtils.isEmpty(newsId)) {
            if (NewsHelper.getBookmarkIds().contains(newsId)) {
                bookmarkIcon.setBackgroundResource(DrawableRes.com_talrotia_icon_bookmarked);
            } else {
                bookmarkIcon.setBackgroundResource(DrawableRes.com_talrotia_icon_bookmark);
            }
        }
    }

    /**
     * For useNewRefid items, stores the server refid under refIdKey and refreshes the icon on the
     * next frame, since the bookmark id now comes from that key. Other items and empty refids
     * change nothing.
     */
    public void attachRefId(HashMap tempItem, HashMap detail) {
        if (tempItem != null && detail != null && isUseNewRefid(tempItem)) {
            String refId = (String) detail.get("refid");
            if (!TextUtils.isEmpty(refId)) {
                tempItem.put(refIdKey, refId);
                View icon = bookmarkIcon;
                if (icon != null) {
                    icon.post(() -> refreshBookmarkIcon());
                }
            }
        }
    }

    /**
     * Changes only the height and reapplies the params; a null view is ignored, and the view must
     * already have layout params.
     */
    private void setViewHeight(View view, int height) {
        if (view == null) {
            return;
        }
        ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
        layoutParams.height = height;
        view.setLayoutParams(layoutParams);
    }

    /**
     * True when the topic matches the traditional or simplified crypto topic prefixes from remote
     * config. Such pages show the fixed forex symbols instead of parsed related stocks, and
     * buildAdStockCodes returns an empty list for them.
     */
    private boolean isSpecialCode(String topic) {
        if (StringUtil.isBlank(topic)) {
            return false;
        }
        if (matchesKeywords(topic, RemoteConfig.getCryptoTopicPrefixTc())) {
            return true;
        }
        return matchesKeywords(topic, RemoteConfig.getCryptoTopicPrefixSc());
    }

    /**
     * Shows the related block when either cache holds a non-empty list for the first related code.
     * It does not exclude forex codes or HSIS.HSI as updateRelatedAssets does, and with no codes
     * it looks up the null key.
     */
    public void updateRelatedVisibility(NewsPageHolder holder) {
        String topic = null;
        if (codes != null && codes.size() > 0) {
            topic = codes.get(0);
        }
        if (relatedCache.get(topic) != null && !((ArrayList) relatedCache.get(topic)).isEmpty()
                || topicNewsCache.get(topic) != null && !((ArrayList) topicNewsCache.get(topic)).isEmpty()) {
            holder.relatedNewsLayout.setVisibility(View.VISIBLE);
            holder.dividerRelatedNews.setVisibility(View.VISIBLE);
        } else {
            holder.relatedNewsLayout.setVisibility(View.GONE);
            holder.dividerRelatedNews.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the more-news rows of holder from relatedNews, at most 30, with a divider after
     * each row but the last and a banner before the fifth when ads are on. Tapping a row opens a
     * new screen, replaces this list with the related one, or moves within the current list.
     */
    private void showRelatedNews(NewsPageHolder holder, final ArrayList relatedNews) {
        ViewGroup relatedNewsList = (LinearLayout) holder.relatedNewsLy;
        relatedNewsList.removeAllViews();
        relatedAdLayout.removeAllViews();
        relatedItemCount = 0;
        if (relatedNews != null) {
            // For example 45 items give 30 rows and 12 items give 12.
            int count = 30;
            if (relatedNews.size() <= 30) {
                count = relatedNews.size();
            }
            // A one-item list that is the current article would only repeat it, so the method
            // returns before showing the more block.
            if (count == 1) {
                HashMap news = (HashMap) relatedNews.get(0);
                if (news == null) {
                    return;
                }
                try {
                    String newsKey = news.get("refid") + "_" + news.get("language");
                    if ((contentType == 7 ? news.get("newsid") + "_" + language : newsKey).equals(pageHolders[currentIndex % pageCount].newsKey)) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            for (int i = 0; i < count; i++) {
                HashMap news = (HashMap) relatedNews.get(i);
                if (news != null) {
                    LinearLayout itemLayout = new LinearLayout(AppJumpUtil.appContext);
                    // an ad row is inserted before the fifth related news item
                    if (relatedItemCount == 4 && adEnabled) {
                        AdListener adListener = new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                AdUtil.applyBannerLayout(relatedAdLayout, null);
                                if (relatedAdLayout != null) {
                                    relatedAdLayout.removeAllViews();
                                }
                            }

                            @Override
                            public void onAdLoaded() {
                                super.onAdLoaded();
                                AdUtil.applyBannerLayout(relatedAdLayout, relatedAdView);
                                if (relatedAdLayout != null) {
                                    relatedAdLayout.removeAllViews();
                                    relatedAdLayout.setVisibility(View.VISIBLE);
                                    relatedAdLayout.setPadding(0, 4, 0, 4);
                                    if (relatedAdView != null) {
                                        relatedAdLayout.addView(relatedAdView);
                                    }
                                }
                            }
                        };
                        // The new banner replaces relatedAdView; the listener reads the field, so
                        // it attaches whichever banner is newest when it loads.
                        AdManagerAdView adView = relatedAdView = AdUtil.createNewsArticleTagBanner(AdUtil.financeChannel, adListener, "News");
                        AdUtil.applyBannerLayout(relatedAdLayout, adView);
                        // The shared wrapper may still sit in a row of another page, so it is
                        // detached before being added here.
                        if (relatedAdLayout.getParent() != null) {
                            ((ViewGroup) relatedAdLayout.getParent()).removeView(relatedAdLayout);
                        }
                        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        relatedAdLayout.setLayoutParams(params);
                        relatedAdLayout.setGravity(Gravity.CENTER);
                        itemLayout.addView(relatedAdLayout);
                        relatedAdLayout.setOnClickListener(null);
                        View lineView = new View(AppJumpUtil.appContext);
                        lineView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 3));
                        lineView.setBackgroundColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_news_pinned_header_listView_new));
                        itemLayout.addView(lineView);
                    }
                    String newsDate = "";
                    String itemKey;
                    String headline;
                    if (contentType == 7) {
                        itemKey = news.get("newsid") + "_" + language;
                        headline = "" + news.get("hl");
                        if (news.get("timestamp") != null) {
                            newsDate = "" + news.get("timestamp");
                        }
                    } else {
                        itemKey = news.get("refid") + "_" + news.get("language");
                        // The row text is the topic, or nothing, followed by the headline; a null
                        // headline is appended as the text 'null'.
                        headline = new StringBuilder().append(news.get("topic") == null ? "" : news.get("topic")).append("")
                                .append(news.get("headline")).append("").toString();
                        if (news.get("newsdate") != null) {
                            newsDate = "" + news.get("newsdate");
                        }
                    }
                    // i != count - 1 leaves the last row without a divider.
                    buildNewsRow(itemLayout, headline, newsDate, i != count - 1);
                    relatedNewsList.addView(itemLayout);
                    relatedItemCount++;
                    final int position = i;
                    final String clickedKey = itemKey;
                    itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                AppJumpUtil.logEvent("Click", "News_ClickRelatedNews");
                                // Revamp mode opens the related list as a new screen at the tapped
                                // position.
                                if (RevampUtils.revampEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
                                    NewsContentStruct struct = new NewsContentStruct(new ArrayList<HashMap<String, Object>>(relatedNews),
                                            position, false, false, source, null, contentType);
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("key_bundle_news_content", struct);
                                    RevampUtils.startCommonActivity(1, bundle);
                                } else {
                                    String pageKey = pageHolders[currentIndex % pageCount].newsKey;
                                    // Outside types 4 and 5, and while no earlier click is
                                    // pending, the related list replaces this list and the pager
                                    // returns to initialIndex. The page is scrolled to the top
                                    // only when the tapped key is the current page's key or the
                                    // current index falls on holder 0.
                                    if (contentType != 4 && contentType != 5 && !pendingScroll) {
                                        setNewsList(new ArrayList<>(relatedNews), position, false, false, source, null,
                                                contentType);
                                        pagerAdapter.setCount(newsList.size());
                                        pendingScroll = true;
                                        viewPager.setCurrentItem(initialIndex, false);
                                        if (TextUtils.isEmpty(pageKey) || !pageKey.equals(clickedKey)) {
                                            if (currentIndex % pageCount != 0) {
                                                return;
                                            }
                                        }
                                        scrollToTop(currentIndex);
                                        return;
                                    }
                                    if (!TextUtils.isEmpty(pageKey) && pageKey.equals(clickedKey)) {
                                        scrollToTop(currentIndex);
                                        return;
                                    }
                                    // Otherwise the tap moves within the current list; with ads
                                    // the list index is converted to a page index, e.g. position 4
                                    // becomes 4 + 4/3 = 5.
                                    int target;
                                    if (adEnabled) {
                                        target = position + position / 3;
                                    } else {
                                        target = position;
                                    }
                                    // Pages within the offscreen limit are filled at once with
                                    // showPage; the scroll to top is posted to run after the jump.
                                    if (Math.abs(target - currentIndex) <= viewPager.getOffscreenPageLimit()) {
                                        showPage(target, true);
                                    }
                                    viewPager.setCurrentItem(target, false);
                                    final int targetPage = target;
                                    viewPager.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            scrollToTop(targetPage);
                                        }
                                    });
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }
            if (count > 0) {
                holder.moreTitleView.setVisibility(View.VISIBLE);
                holder.moreLayout.setVisibility(View.VISIBLE);
                holder.dividerMore.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Fills the stock news rows with up to three items, skipping the current article, then
     * rechecks the block's visibility; a null list only clears the rows.
     */
    public void showTopicNews(NewsPageHolder pageHolder, final ArrayList topicNews) {
        ViewGroup parentLayout = pageHolder.stockRelatedNewsLayout;
        parentLayout.removeAllViews();
        if (topicNews != null) {
            int shown = 0;
            for (int i = 0; i < topicNews.size() && shown <= 2; i++) {
                HashMap map = (HashMap) topicNews.get(i);
                if (map != null) {
                    try {
                        if ((map.get("refid") + "_" + map.get("language")).equals(pageHolders[currentIndex % pageCount].newsKey)) {
                            continue;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    StringBuilder builder = new StringBuilder();
                    String newsDate = "";
                    String headline = builder.append(map.get("topic") == null ? "" : map.get("topic")).append("")
                            .append(map.get("headline")).append("").toString();
                    if (map.get("newsdate") != null) {
                        newsDate = "" + map.get("newsdate");
                    }
                    // Only the third row drops its divider, so a list with fewer than three rows
                    // ends with one.
                    boolean showDivider = shown != 2;
                    LinearLayout itemLayout = new LinearLayout(AppJumpUtil.appContext);
                    buildNewsRow(itemLayout, headline, newsDate, showDivider);
                    parentLayout.addView(itemLayout);
                    final int index = i;
                    itemLayout.setOnClickListener(v -> onRelatedNewsClicked(topicNews, index, v));
                    shown++;
                }
            }
        }
        updateRelatedVisibility(pageHolder);
    }

    /**
     * true hides the ad layout and shows the swipe hint with its animation; false only hides the
     * hint. A null holder is ignored.
     */
    private void setFlipAdVisible(NewsPageHolder holder, boolean isVisible) {
        if (holder == null) {
            return;
        }
        if (isVisible) {
            holder.flipAdLayout.setVisibility(View.GONE);
            holder.gestureLayout.setVisibility(View.VISIBLE);
            startSwipeAnimation(holder.flipAdView);
        } else {
            holder.gestureLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Builds pageCount holders: indexes below flipAdSlot (0 to 2) get an article page and index 3,
     * present only with ads, the flip-ad page. It then creates the adapter sized to newsList,
     * wires page changes and either refreshes page 0 or jumps to currentIndex. Must run after
     * setNewsList and updateAdEnabled.
     */
    private void initViews() {
        pageCount = adEnabled ? 4 : 3;
        secQuoteDialog = new LoginPopup(this);
        if (pageViews != null) {
            pageViews.clear();
        }
        pageHolders = new NewsPageHolder[pageCount];

        for (int i = 0; i < pageCount; i++) {
            if (i < flipAdSlot) {
                final View tempView = inflater.inflate(LayoutRes.com_talrotia_news_normal_content, null);
                pageHolders[i] = new NewsPageHolder(MODE_NORMAL);

                final int pageIndex = i;
                pageHolders[i].scrollView = (NewsContentScrollView) tempView;
                // Outside banner mode the top banner is repositioned on every scroll so it stays
                // centred on screen.
                pageHolders[i].scrollView.setOnScrollListener(new NewsContentScrollView.OnScrollListener() {
                    @Override
                    public void onScrollChanged(int scrollY) {
                        if (!isBannerMode() && adEnabled) {
                            positionAdView(pageHolders[pageIndex].adContainerTop, pageHolders[pageIndex].topAdView, pageHolders[pageIndex].scrollView);
                        }
                    }
                });

                pageHolders[i].adContainerTop = tempView.findViewById(ViewIds.advertising_ly);
                // The ad background colour depends on AppJumpUtil.isConnected at the time the page
                // is built.
                if (AppJumpUtil.isConnected) {
                    pageHolders[i].adContainerTop.setBackgroundColor(AppJumpUtil.getColorCompat(ColorRes.com_talrotia_black));
                } else {
                    pageHolders[i].adContainerTop.setBackgroundColor(0xFFF1F1F1);
                }
                pageHolders[i].promoWebView = tempView.findViewById(ViewIds.webview);
                WebSettings settings = pageHolders[i].promoWebView.getSettings();
                // JavaScript is enabled for the promo web view, which showPage loads with the
                // promo message URL.
                settings.setJavaScriptEnabled(true);
                settings.setUseWideViewPort(false);
                settings.setLoadWithOverviewMode(true);
                settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

                pageHolders[i].promoWebView.setBackgroundColor(Color.TRANSPARENT);
                pageHolders[i].adHeadView = tempView.findViewById(ViewIds.tv_ad_head);
                pageHolders[i].dividerAdTop = tempView.findViewById(ViewIds.divider_ad_top);
                pageHolders[i].adFooterView = tempView.findViewById(ViewIds.tv_ad_footer);
                pageHolders[i].adHeadLayout = tempView.findViewById(ViewIds.advertising_head);

                if (adEnabled) {
                    pageHolders[i].adContainerTop.setVisibility(View.VISIBLE);
                    pageHolders[i].dividerAdTop.setVisibility(View.VISIBLE);
                    // In banner mode the ad head and footer labels stay hidden.
                    if (!isBannerMode()) {
                        pageHolders[i].adHeadView.setVisibility(View.VISIBLE);
                        pageHolders[i].adFooterView.setVisibility(View.VISIBLE);
                    }
                    AppJumpUtil.setViewSize(pageHolders[i].adHeadView, 0, 15);
                    AppJumpUtil.setViewSize(pageHolders[i].adFooterView, 0, 15);
                    AppJumpUtil.setScaledTextSize(pageHolders[i].adHeadView, 12.0F);
                    AppJumpUtil.setScaledTextSize(pageHolders[i].adFooterView, 12.0F);

                    if (AppJumpUtil.isFlagO()) {
                        pageHolders[i].adHeadLayout.setVisibility(View.VISIBLE);
                    }
                }

                pageHolders[i].headlineView = tempView.findViewById(ViewIds.headline);
                pageHolders[i].timestampView = tempView.findViewById(ViewIds.timestamp);
                pageHolders[i].updateTimeView = tempView.findViewById(ViewIds.update_time);
                // Every empty view shares bookmarkProvider, so it acts on the current item rather
                // than on its own page.
                pageHolders[i].emptyView = new EmptyNewsView(tempView.findViewById(ViewIds.empty_view), bookmarkProvider);
                pageHolders[i].contentWebView = tempView.findViewById(ViewIds.content);
                pageHolders[i].contentWebView.setOnStockClickableElementClickedListener(new ArticleWebView.StockClickListener() {
                    @Override
                    public void onStockSpinClicked(String goquote) {
                        AppJumpUtil.logEvent("Click", "News_toQuote");
                        boolean isArstyle = false;
                        // A six-digit code of type 1 gets SH. and of type 2 gets SZ.; any other
                        // type sets isArstyle, which skips the menu path below. For example
                        // '600000' of type 1 becomes 'SH.600000'.
                        if (goquote.matches("[0-9]{6}")) {
                            int stockType = AppJumpUtil.getStockType(goquote);
                            if (1 == stockType) { //沪
                                if (!goquote.startsWith("SH.")) {
                                    goquote = "SH." + goquote;
                                }
                            } else if (2 != stockType) {
                                isArstyle = true;
                            } else { //深
                                if (!goquote.startsWith("SZ.")) {
                                    goquote = "SZ." + goquote;
                                }
                            }
                        }
                        // Routes are tried in order: a trade order when the flags allow it, then
                        // the quote screen under SwipeBackActivity, then the menu callback.
                        if (!AppJumpUtil.isFlagO() && AppJumpUtil.appsFlyerEnabled
                                && (AppJumpUtil.getStockType(goquote) == 0 || AppJumpUtil.getStockType(goquote) == -1 || AppJumpUtil.isFlagN())) {
                            AppJumpUtil.openTradeOrder(4, "B", goquote, 0.0);
                        } else if (getActivity() instanceof SwipeBackActivity) {
                            RevampUtils.openQuote(goquote, false);
                        } else if (AppJumpUtil.getMenuCallback() != null && !isArstyle) {
                            if (AppJumpUtil.isFlagS()) {
                                AppJumpUtil.getMenuCallback().hideSecBase(false);
                                AppJumpUtil.getMenuCallback().showSecBase(goquote, false);
                            } else {
                                AppJumpUtil.getMenuCallback().showSecBase(goquote, true);
                            }
                        }
                    }

                    @Override
                    public void onStockBuyClicked(String code) {
                        // Buy and sell open the login popup on tab 0 with the code, only when it
                        // is not already showing.
                        if (secQuoteDialog != null && !secQuoteDialog.isShowing()) {
                            secQuoteDialog.selectTab(0);
                            secQuoteDialog.showFor("News", "SEC", code, "buy", "");
                            secQuoteDialog.show();
                        }
                    }

                    @Override
                    public void onStockSellClicked(String code) {
                        if (secQuoteDialog != null && !secQuoteDialog.isShowing()) {
                            secQuoteDialog.selectTab(0);
                            secQuoteDialog.showFor("News", "SEC", code, "sell", "");
                            secQuoteDialog.show();
                        }
                    }
                });
                pageHolders[i].contentWebView.setOnWebViewLoadingListener(new ArticleWebView.WebViewLoadingListener() {
                    @Override
                    public void onPageStarted2(WebView view, String url) {
                    }

                    @Override
                    public void onReceivedError2(WebView view) {
                        // The more block, hidden while showPage loads, reappears when the page
                        // finishes or fails.
                        pageHolders[pageIndex].moreLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onPageFinished2(WebView view, String url) {
                        pageHolders[pageIndex].moreLayout.setVisibility(View.VISIBLE);
                    }
                });

                pageHolders[i].rightArrow = tempView.findViewById(ViewIds.right_arrow);
                pageHolders[i].moreTitleView = tempView.findViewById(ViewIds.more_title);
                pageHolders[i].relatedNewsLy = tempView.findViewById(ViewIds.related_news_ly);
                pageHolders[i].betterPopView = tempView.findViewById(ViewIds.better_pop);
                pageHolders[i].betterPopView.setVisibility(View.GONE);
                // Bottom padding is 12 base units scaled by the current scale factor.
                pageHolders[i].betterPopView.setPadding(0, 0, 0, (int) (AppJumpUtil.baseSize * 12.0F * AppJumpUtil.getScaleFactor()));
                AppJumpUtil.setScaledTextSize(pageHolders[i].contentWebView, NewsHelper.getContentTextSize());
                AppJumpUtil.setScaledTextSize(pageHolders[i].timestampView, NewsHelper.getSubtitleTextSize());
                AppJumpUtil.setScaledTextSize(pageHolders[i].updateTimeView, NewsHelper.getSubtitleTextSize());
                AppJumpUtil.setScaledTextSize(pageHolders[i].headlineView, NewsHelper.getTitleTextSize());
                AppJumpUtil.setScaledTextSize(pageHolders[i].betterPopView, NewsHelper.getSubtitleTextSize());

                //相关股票
                pageHolders[i].relatedStockList = tempView.findViewById(ViewIds.listView);
                pageHolders[i].stockAdapter = new StockListAdapter();
                pageHolders[i].relatedStockList.setAdapter(pageHolders[i].stockAdapter);
                pageHolders[i].hkRemark = tempView.findViewById(ViewIds.hkremark);
                pageHolders[i].shRemark = tempView.findViewById(ViewIds.shremark);
                pageHolders[i].szRemark = tempView.findViewById(ViewIds.szremark);
                pageHolders[i].relatedStockTitle = tempView.findViewById(ViewIds.related_stock_title);
                pageHolders[i].stockLayout = tempView.findViewById(ViewIds.stock_ll);
                pageHolders[i].dividerStock = tempView.findViewById(ViewIds.divider_stock_ll);
                AppJumpUtil.setViewSize(pageHolders[i].hkRemark, ViewGroup.LayoutParams.MATCH_PARENT, 21);
                AppJumpUtil.setViewSize(pageHolders[i].shRemark, ViewGroup.LayoutParams.MATCH_PARENT, 21);
                AppJumpUtil.setViewSize(pageHolders[i].szRemark, ViewGroup.LayoutParams.MATCH_PARENT, 21);

                pageHolders[i].cryptoRemark = tempView.findViewById(ViewIds.cryptoremark);
                // The crypto remark auto-sizes uniformly between 8 and 13 dip in 1 dip steps.
                TextViewCompat.setAutoSizeTextTypeWithDefaults(pageHolders[i].cryptoRemark, TextViewCompat.AUTO_SIZE_TEXT_TYPE_UNIFORM);
                TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(pageHolders[i].cryptoRemark,
                        8, 13, 1, TypedValue.COMPLEX_UNIT_DIP);

                //更多文章
                pageHolders[i].dividerMore = tempView.findViewById(ViewIds.divider_more_ly);
                pageHolders[i].moreLayout = tempView.findViewById(ViewIds.more_ly);
                pageHolders[i].moreNewsView = tempView.findViewById(ViewIds.more_news);
                AppJumpUtil.setScaledTextSize(pageHolders[i].moreNewsView, 16.0F);
                pageHolders[i].relatedNewsLayout = tempView.findViewById(ViewIds.related_news_ll);
                pageHolders[i].dividerRelatedNews = tempView.findViewById(ViewIds.divider_related_news_ll);
                //相关股票新闻布局
                pageHolders[i].stockRelatedNewsLayout = tempView.findViewById(ViewIds.stock_related_news_ly);
                pageHolders[i].relatedNewsTitle = tempView.findViewById(ViewIds.related_news_title);
                pageHolders[i].relatedTopicsList = tempView.findViewById(ViewIds.related_topics_list);
                // Horizontal list of feature items for the first related code.
                pageHolders[i].relatedTopicsList.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
                pageHolders[i].topicAdapter = new RelatedTopicNewsAdapter(new RelatedTopicNewsAdapter.TopicNewsListener() {
                    @Override
                    public void onVideoClick() {
                        AppJumpUtil.logEvent("Click", "News_ClickRelatedStockTV");
                    }

                    @Override
                    public void onMoreClick() {

                    }

                    @Override
                    public void onNewsClick(ArrayList list) {
                        AppJumpUtil.logEvent("Click", "News_ClickRelatedStockTopicNews");
                        // Feature taps open the given list as type 7 from its first item.
                        openNewsItem(list, 0, 7);
                    }
                });
                pageHolders[i].topicAdapter.setHasMore(false);
                pageHolders[i].relatedTopicsList.setAdapter(pageHolders[i].topicAdapter);

                pageHolders[i].betterPopView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Uses the shared content and the current item, so the popup shows the
                        // current page's article; type 7 takes timestamp and hl instead of
                        // newsdate and headline. Any earlier popup is dismissed first.
                        if (content != null && newsList != null && newsList.size() > currentIndex) {
                            String date = (String) ((HashMap) newsList.get(currentIndex)).get("newsdate");
                            String topic = (String) ((HashMap) newsList.get(currentIndex)).get("topic");
                            if (topic == null) {
                                topic = "";
                            }
                            String headline = (String) ((HashMap) newsList.get(currentIndex)).get("headline");
                            if (contentType == 7) {
                                date = NewsHelper.normalizeDate((String) ((HashMap) newsList.get(currentIndex)).get("timestamp"));
                                headline = "" + ((HashMap) newsList.get(currentIndex)).get("hl");
                            }

                            if (sharePopup != null) {
                                if (sharePopup.isShowing()) {
                                    sharePopup.dismiss();
                                }
                                sharePopup = null;
                            }
                            sharePopup = new NewsContentPopup(AppJumpUtil.currentActivity, date, topic + headline, content);
                            sharePopup.showAtLocation(tempView, Gravity.CENTER, 0, 0);
                        }
                    }
                });

                pageViews.add(tempView);
            } else {
                View tempView = inflater.inflate(LayoutRes.com_talrotia_news_flip_ad_ly, null);
                pageHolders[i] = new NewsPageHolder(MODE_FLIP);
                pageHolders[i].flipAdLayout = tempView.findViewById(ViewIds.viewpager_ad);
                pageHolders[i].flipAdView = tempView;
                pageHolders[i].gestureLayout = tempView.findViewById(ViewIds.ll_gesture);
                pageViews.add(tempView);
            }
        }

        // The count comes from newsList, which is 0 if no list was set.
        pagerAdapter = new ViewListPagerAdapter(pageViews, newsList == null ? 0 : newsList.size());
        pagerAdapter.setListener(new ViewListPagerAdapter.PageClickListener() {
            @Override
            public void onPageClick(final int position) {
                scrollToTop(position);
                // A page tap scrolls up at once and refills the page 100 ms later, passing scroll
                // only when it is the current page.
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showPage(position, position == currentIndex);
                    }
                }, 100L);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            private boolean move = false;

            @Override
            public void onPageScrollStateChanged(int state) {
                // move is set by onPageSelected when the index changes; the page is filled only
                // once scrolling is idle and after removeRequest, so fast swipes do not fill each
                // page passed on the way.
                if (state == ViewPager.SCROLL_STATE_IDLE && move) {
                    removeRequest();
                    showPage(currentIndex, true);
                    move = false;
                }
            }

            @Override
            public void onPageScrolled(int pos, float offset, int offsetPx) {

            }

            @Override
            public void onPageSelected(int position) {
                if (currentIndex != position) {
                    currentIndex = position;
                    move = true;
                }
                // Bookmark state is refreshed on every selection, even of the same page.
                refreshPage(position);
            }
        });
        this.contentUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_content_url);
        // Index 0 raises no page selection, so its bookmark state is set directly; any other index
        // is reached through setCurrentItem.
        if (currentIndex == 0) {
            refreshPage(0);
        } else {
            viewPager.setCurrentItem(currentIndex, false);
        }
        // The observer follows the view lifecycle, so results arrive only while the view exists.
        LiveDataBus.getInstance().with(LiveDataBusKeys.newsNotifyKey).observe(getViewLifecycleOwner(), newsNotifyObserver);
    }

    /**
     * Joins the tag map into shareIds and shareNames; for example {a=X, b=Y} gives 'a|b' and 'X
     * Y'. An empty map leaves both unchanged, and errors are printed.
     */
    public void updateShareKeys(LinkedHashMap info) {
        StringBuffer ids = new StringBuffer();
        StringBuffer names = new StringBuffer();

        LinkedHashMap shareList = new LinkedHashMap<>(info);
        if (shareList.size() > 0) {
            try {
                for (Object key : shareList.keySet()) {
                    String iKey = key.toString();
                    String iValue = (String) shareList.get(iKey);
                    ids.append(iKey);
                    ids.append("|");
                    names.append(iValue);
                    names.append(" ");
                }

                String idsStr = String.valueOf(ids);
                String namesStr = String.valueOf(names);

                // Strips the '|' appended after the last id and trims both strings.
                if (!TextUtils.isEmpty(idsStr) && idsStr.length() > 0 && idsStr.substring(idsStr.length() - 1).equalsIgnoreCase("|")
                        && !TextUtils.isEmpty(namesStr) && namesStr.length() > 0) {
                    shareIds = idsStr.substring(0, idsStr.length() - 1).trim();
                    shareNames = namesStr.trim();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // keeps the floating ad centred in the visible part of the scroll view
    private void positionAdView(LinearLayout adContainer, AdManagerAdView bannerAdView, NewsContentScrollView scrollView) {
        // Sets the banner's Y inside its container so its centre lands half the root height below
        // the scroll view's top. For example container at -300, scroll view at 200, root 1800 and
        // banner 250 give 300 + 200 + 900 - 125 = 1275.
        if (adContainer != null && bannerAdView != null && scrollView != null) {
            int[] adContainerLocation = new int[2];
            adContainer.getLocationOnScreen(adContainerLocation);
            int[] scrollViewLocation = new int[2];
            scrollView.getLocationOnScreen(scrollViewLocation);
            float adContainerY = adContainerLocation[1];
            float scrollViewY = scrollViewLocation[1];
            bannerAdView.setY((adContainerY < 0.0F ? Math.abs(adContainerY) : -1.0F * adContainerY) + scrollViewY
                    + rootView.getHeight() / 2 - bannerAdView.getHeight() / 2);
        }
    }

    /**
     * Builds a comma list from the first five related codes for ad targeting, skipping blank,
     * FOREX., HSIS.HSI and type -1 codes, and returning '' for crypto topic pages or when nothing
     * is left.
     */
    private String buildAdStockCodes(int index) {
        NewsPageHolder[] holders = pageHolders;
        if (holders != null && index < holders.length && holders[index].dataList != null && !pageHolders[index].dataList.isEmpty()
                && !isSpecialCode(pageHolders[index].topicText)) {
            int min = Math.min(5, pageHolders[index].dataList.size());
            List list = pageHolders[index].dataList.subList(0, min);
            if (list != null && !list.isEmpty()) {
                List adCodes = new ArrayList<>();
                for (String code : (List<String>) list) {
                    if (!StringUtil.isBlank(code) && !code.startsWith("FOREX.") && !code.startsWith("HSIS.HSI")) {
                        // Digit strings shorter than six go through StringUtil.parseIntSafe and
                        // back to text before their type is checked.
                        if (code.matches("\\d+") && code.length() < 6) {
                            code = "" + StringUtil.parseIntSafe(code);
                        }
                        int stockType = AppJumpUtil.getStockType(code);
                        if (stockType == -1) {
                            continue;
                        }
                        // Type 0 goes through NewsHelper.padToFiveDigits; types 1, 2 and 3 get
                        // SH., SZ. and US. unless already present, e.g. '600000' of type 1 becomes
                        // 'SH.600000'.
                        if (stockType == 0) {
                            code = NewsHelper.padToFiveDigits(code);
                        } else if (stockType == 1) {
                            if (!code.startsWith("SH.")) {
                                code = "SH." + code;
                            }
                        } else if (stockType == 2) {
                            if (!code.startsWith("SZ.")) {
                                code = "SZ." + code;
                            }
                        } else if (stockType == 3 && !code.startsWith("US.")) {
                            code = "US." + code;
                        }
                        if (!StringUtil.isBlank(code)) {
                            adCodes.add(code);
                        }
                    }
                }
                if (adCodes.isEmpty()) {
                    return "";
                }
                return TextUtils.join(",", adCodes);
            }
        }
        return "";
    }

    /**
     * Ads run only in chart mode 2 with the AppJumpUtil flag off; setNewsList and onCreateView
     * both call this, and pageCount and the flip placeholders depend on it.
     */
    private void updateAdEnabled() {
        adEnabled = !AppJumpUtil.appsFlyerEnabled && LoginState.getChartMode() == 2;
    }

    /**
     * 'stocks' when the current fragment is QuoteMainFragment3, otherwise 'news'; used as
     * target_channel in the promo and share requests.
     */
    private String getChannelType() {
        return AppJumpUtil.currentFragment instanceof QuoteMainFragment3 ? "stocks" : "news";
    }

    /**
     * Fills the page at list position; positions past the end are ignored. scroll means the user
     * arrived on the page and enables logging, ads and the content request; a non-empty
     * notPullFlag redraws from the cache without reloading ads or related lists. A non-scroll call
     * without the flag leaves the article body blank.
     */
    private void showPage(int position, boolean scroll, boolean... notPullFlag) {
        ArrayList list = newsList;
        if (list != null && list.size() > position) {
            // With pageCount 3 no remainder reaches 3, so this branch only runs when ads are on.
            if (position % pageCount == 3) {
                if (scroll) {
                    flipAdPending = true;
                    AppJumpUtil.logScreen("News_NewsContent_FlipNewsAd");
                }
            } else {
                // The next scroll onto an article page after a flip position loads a new banner
                // into holder 3.
                if (flipAdPending && scroll) {
                    loadFlipAd(3, null, null);
                    flipAdPending = false;
                }
                try {
                    final HashMap tempItem = (HashMap) newsList.get(position);
                    String topic = (String) tempItem.get("topic");
                    String headline = (String) tempItem.get("headline");
                    if (TextUtils.isEmpty(topic)) {
                        topic = "";
                    }
                    final int tempBodyIndex = position % pageCount;
                    // Stock and related blocks stay hidden until loadPageCodes and the related
                    // requests show them again.
                    pageHolders[tempBodyIndex].stockLayout.setVisibility(View.GONE);
                    pageHolders[tempBodyIndex].relatedNewsLayout.setVisibility(View.GONE);

                    // Non-scroll calls without the flag also hide the market remarks.
                    if (!scroll && notPullFlag.length == 0) {
                        pageHolders[tempBodyIndex].stockLayout.setVisibility(View.GONE);
                        pageHolders[tempBodyIndex].hkRemark.setVisibility(View.GONE);
                        pageHolders[tempBodyIndex].shRemark.setVisibility(View.GONE);
                        pageHolders[tempBodyIndex].szRemark.setVisibility(View.GONE);
                        pageHolders[tempBodyIndex].cryptoRemark.setVisibility(View.GONE);
                        pageHolders[tempBodyIndex].dividerStock.setVisibility(View.GONE);
                    }
                    String newsKey;
                    // Type 7 pages show hl and a normalised timestamp without an update time, and
                    // use the feature request format.
                    if (contentType == 7) {
                        newsKey = (String) tempItem.get("newsid");
                        String hl = (String) tempItem.get("hl");
                        String date = NewsHelper.normalizeDate((String) tempItem.get("timestamp"));
                        pageHolders[tempBodyIndex].headlineView.setText(hl);
                        pageHolders[tempBodyIndex].updateTimeView.setVisibility(View.GONE);
                        pageHolders[tempBodyIndex].timestampView.setText(date);
                        pageHolders[tempBodyIndex].topicText = hl;
                        this.contentUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_feature_content);
                        if (SettingHelper.checkNewsLan(SettingHelper.ENG)) {
                            language = "en";
                        } else if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                            language = "sc";
                        } else {
                            language = "tc";
                        }
                        contentParams = "type=topic_detail&id=" + newsKey + "&lang=" + language;
                        if (AppJumpUtil.isFlagO()) {
                            contentParams = contentParams + "&product=mq";
                        } else {
                            contentParams = contentParams + "&product=trade";
                        }
                    } else {
                        newsKey = (String) tempItem.get("refid");
                        if (tempItem.containsKey("isSpecialTopic")) {
                            // isSpecialTopic items show 'topic | headline', e.g. topic A and
                            // headline B give 'A | B'; an empty topic gives just B.
                            pageHolders[tempBodyIndex].headlineView.setText(new StringBuilder().append(TextUtils.isEmpty(topic) ? "" : topic + " | ")
                                    .append(headline).toString());
                        } else {
                            pageHolders[tempBodyIndex].headlineView.setText(topic + headline);
                        }

                        this.contentUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_content_url);
                        if (StringUtil.isBlank(this.language = (String) tempItem.get("language"))) {
                            if (SettingHelper.checkNewsLan(SettingHelper.SC)) {
                                this.language = "SC";
                            } else {
                                this.language = "TC";
                            }
                            tempItem.put("language", this.language);
                        }
                        String idType = tempItem.containsKey("useNewsID") && ((Boolean) tempItem.get("useNewsID")).booleanValue()
                                ? "&newsid=" : "&refId=";
                        contentParams = "isinclude=Y&lang=" + this.language + idType + newsKey + "&newsver=3";
                        pageHolders[tempBodyIndex].topicText = topic;
                    }

                    // The page's cache key and identity, e.g. '42_TC'; callbacks compare
                    // holder.newsKey with such keys to tell whether the page still shows this
                    // article.
                    final String newsKey2 = newsKey + "_" + language;
                    NewsPageHolder holder = pageHolders[tempBodyIndex];
                    holder.newsKey = newsKey2;
                    holder.moreLayout.setVisibility(View.INVISIBLE);
                    if (scroll) {
                        if (!TextUtils.isEmpty(source)) {
                            AppJumpUtil.logScreen(source);
                        } else {
                            if (contentType == 7) {
                                if (tempItem.get("catalias") != null) {
                                    AppJumpUtil.logScreen("News_FeaturesContent_" + tempItem.get("catalias").toString());
                                }
                            } else if (contentType == 2) {
                                AppJumpUtil.logScreen("News_CommentaryContent_" + getTopicName(topic));
                            }
                        }
                    }
                    // The body is set to screen height and cleared first, then shrunk after
                    // content is loaded, so a reused holder does not keep the previous article.
                    setViewHeight(pageHolders[tempBodyIndex].contentWebView, AppJumpUtil.screenHeight);
                    pageHolders[tempBodyIndex].contentWebView.loadContent(getContext(), "", contentType);
                    // A langCache entry exists only for articles whose text was non-empty.
                    if (langCache.get(newsKey2) != null) {
                        if (contentType != 7) {
                            NewsHelper.setNewsDate(tempItem, language, pageHolders[tempBodyIndex].timestampView,
                                    pageHolders[tempBodyIndex].updateTimeView, true);
                        }
                        // Content, the read log and quote requests are handled only for a
                        // scrolled-to page or a flagged redraw.
                        if (scroll || notPullFlag.length != 0) {
                            String tempContent = (String) langCache.get(newsKey2);
                            content = (String) infoCache.get(newsKey2);
                            articleContent = tempContent;
                            logNewsRead((HashMap) newsDataCache.get(newsKey2), contentType);
                            if (TextUtils.isEmpty(tempContent)) {
                                setContentFromCache(tempItem, pageHolders[tempBodyIndex]);
                            } else {
                                pageHolders[tempBodyIndex].contentWebView.setVisibility(View.VISIBLE);
                                pageHolders[tempBodyIndex].emptyView.updateVisibility(false, contentType == 7);
                                content = (String) infoCache.get(newsKey2);
                                // The cached string is split at the first '|': 'TC|body' gives
                                // language TC and content body.
                                pageHolders[tempBodyIndex].contentWebView.setLang(tempContent.substring(0, tempContent.indexOf("|")));
                                pageHolders[tempBodyIndex].contentWebView.loadContent(getContext(), tempContent.substring(tempContent.indexOf("|") + 1), contentType);
                                pageHolders[tempBodyIndex].contentWebView.post(() -> resetPageArticleHeightAt(tempBodyIndex));
                                // Extracts related codes from the article text and starts their
                                // quote requests.
                                loadAndSendRequest(tempContent, position);
                            }
                            // Ads, promo, full-screen ad and related lists are loaded only when no
                            // flag was passed.
                            if (notPullFlag.length == 0) {
                                try {
                                    NewsShareInfo shareInfo = (NewsShareInfo) shareInfoCache.get(newsKey2);
                                    String categoryStr;
                                    String tagsValue;
                                    String tagsKey;
                                    if (shareInfo != null) {
                                        categoryStr = shareInfo.getCategory();
                                        // newsKey is reused to carry the article id for ad
                                        // targeting.
                                        newsKey = shareInfo.getArtId();
                                        tagsValue = shareInfo.getShareNames();
                                        tagsKey = shareInfo.getShareIds();
                                    } else {
                                        categoryStr = "";
                                        tagsValue = "";
                                        tagsKey = "";
                                    }
                                    // The promo URL carries target_channel, type=app and the
                                    // language setting.
                                    if (pageHolders[tempBodyIndex].promoWebView != null) {
                                        String promoMessageUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_promo_message)
                                                + "?target_channel=" + getChannelType() + "&type=app&lang="
                                                + SettingHelper.getLang();
                                        pageHolders[tempBodyIndex].promoWebView.loadUrl(promoMessageUrl);
                                    }
                                    loadAdForPage(tempBodyIndex, categoryStr, newsKey, tagsValue, tagsKey);
                                    // The full-screen ad is requested at most once per list;
                                    // feature pages pass category, article id, tags and
                                    // isArticleDetail.
                                    if (fullAdPending) {
                                        if (contentType == 7) {
                                            Bundle bundle;
                                            if (shareInfo != null) {
                                                bundle = new Bundle();
                                                bundle.putString("category", shareInfo.getCategory());
                                                bundle.putString("artid", shareInfo.getArtId());
                                                bundle.putString("isArticleDetail", "1");
                                                bundle.putString("article_tags", shareInfo.getShareNames());
                                                articleBundle = new Bundle();
                                                articleBundle.putAll(bundle);
                                            } else {
                                                bundle = null;
                                            }
                                            showFullScreenAd("", bundle);
                                        } else {
                                            showFullScreenAd("");
                                        }
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Related lists are posted to mHandler and run after this method
                                // returns.
                                mHandler.post(() -> loadPageRelated(tempItem, tempBodyIndex));
                            }
                        }
                    } else if (scroll) {
                        // Without a cache entry only a scrolled-to page requests the article;
                        // ArticleRequestListener receives the position, item, keys and holder
                        // index.
                        loadingState = 0;
                        setLoadingVisibility(true);
                        RequestCommand.send4StringData(
                                new ArticleRequestListener(this, position, position, tempItem, newsKey2, tempBodyIndex, newsKey),
                                new Response.ErrorListener() {
                                    @Override
                                    public void onErrorResponse(VolleyError error) {
                                        // On failure the page still gets the published date,
                                        // more-news rows, ads and the full-screen ad with the
                                        // item's category and id.
                                        NewsHelper.setPublishedDate(tempItem, pageHolders[tempBodyIndex].timestampView, pageHolders[tempBodyIndex].updateTimeView);
                                        loadNewsList((String) tempItem.get("topic"), language, pageHolders[tempBodyIndex]);
                                        String catalias;
                                        if (tempItem.get("catalias") == null) {
                                            catalias = "";
                                        } else {
                                            catalias = tempItem.get("catalias").toString();
                                        }
                                        String newsid;
                                        if (tempItem.get("newsid") == null) {
                                            newsid = "";
                                        } else {
                                            newsid = tempItem.get("newsid").toString();
                                        }
                                        loadAdForPage(tempBodyIndex, catalias, newsid, "", "");
                                        Bundle bundle = new Bundle();
                                        bundle.putString("category", catalias);
                                        bundle.putString("artid", newsid);
                                        bundle.putString("isArticleDetail", "1");
                                        articleBundle = new Bundle();
                                        articleBundle.putAll(bundle);
                                        showFullScreenAd("", bundle);
                                    }
                                },
                                serverDate -> updateRefreshTimeByHolder(tempItem, tempBodyIndex, serverDate),
                                contentUrl, contentParams);
                        // The share suffix and promo message are loaded while the article request
                        // is in flight.
                        requestShareMessage();
                        if (pageHolders[tempBodyIndex].promoWebView != null) {
                            String promoMessageUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_promo_message)
                                    + "?target_channel=" + getChannelType() + "&type=app&lang=" + SettingHelper.getLang();
                            pageHolders[tempBodyIndex].promoWebView.loadUrl(promoMessageUrl);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Removes braces and 【《》】, then returns the text before NewsHelper.separator. Without the
     * separator the cleaned topic is returned whole. An empty or null
     * topic is returned unchanged.
     */
    private String getTopicName(String topic) {
        if (TextUtils.isEmpty(topic)) {
            return topic;
        }
        String cleaned = topic.replaceAll("[{\u3010\u300a\u300b\u3011}]", "");
        int end = cleaned.indexOf(NewsHelper.separator);
        return end < 0 ? cleaned : cleaned.substring(0, end);
    }

    /**
     * isHidden hides every icon, as on a flip position; otherwise all are shown except the first
     * for type 7. A null array is ignored.
     */
    private void setBookmarkVisibility(boolean isHidden) {
        if (bookmarkIcons != null) {
            for (int i = 0; i < bookmarkIcons.length; i++) {
                ImageView icon = bookmarkIcons[i];
                if (icon != null) {
                    if (isHidden) {
                        icon.setVisibility(View.GONE);
                    } else if (i == 0 && contentType == 7) {
                        icon.setVisibility(View.GONE);
                    } else {
                        icon.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    /**
     * Menu id 70 uses AppJumpUtil.newsLanguage, other menus the global setting; the value picks
     * one of three names in pickTextByIndex.
     */
    private int getMenuLanguage() {
        return ModuleManager.curMenuId == 70 ? AppJumpUtil.newsLanguage : SettingHelper.globalLan;
    }

    // splits "[topic]headline" style headlines into topic and headline
    private String[] splitBracketedHeadline(String headline) {
        boolean empty = TextUtils.isEmpty(headline);
        String[] result = null;
        if (empty) {
            return null;
        }
        try {
            // Pairs are tried in order and the first whose two positions differ is used: the first
            // part runs from the opening through the closing bracket. For example '[ABC]Rise'
            // gives '[ABC]' and 'Rise', and text before the opening bracket is dropped.
            char[][] brackets = {{'[', ']'}, {'{', '}'}, {'\u3010', '\u3011'}, {'\u300a', '\u300b'}};
            for (int i = 0; i < 4; i++) {
                char[] pair = brackets[i];
                int start = headline.indexOf(pair[0]);
                int end = headline.indexOf(pair[1]);
                // A pair with only one of its brackets makes substring throw, which is caught and
                // gives null.
                if (start != end) {
                    String[] parts = new String[2];
                    int split = end + 1;
                    parts[0] = headline.substring(start, split);
                    parts[1] = headline.substring(split);
                    return parts;
                }
            }
            return result;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public void loadNewsList(final String topic, String lang, final NewsPageHolder holder) {
        // Shows the more-news rows for topic on holder. Types 4, 5, 7 and 8 show the current list;
        // other types use the list snapshot when there is no topic, a cached topic list, or a
        // request.
        holder.moreTitleView.setVisibility(View.INVISIBLE);
        holder.dividerMore.setVisibility(View.GONE);
        applyMoreTitle(holder, topic, lang);
        int type = contentType;
        if (4 != type && 5 != type && 7 != type && 8 != type) {
            if (TextUtils.isEmpty(topic)) {
                showRelatedNews(holder, newsListCopy);
                return;
            }
            AbstractMap cache = newsCache;
            if (cache != null && cache.containsKey(topic)) {
                showRelatedNews(holder, (ArrayList) newsCache.get(topic));
                return;
            }
            String url = newsUrl;
            // The topic is stripped of brackets and URL-encoded; for example lang TC, section
            // RUMOURS and topic 'ABC' give
            // '?lang=TC&section=RUMOURS&packagecd=IQ&topicprefix=ABC&isrestricted=' plus the user
            // id and '&newsver=3'.
            String params = "?lang=" + lang + "&section=" + section + "&packagecd=IQ&topicprefix=" + encodeTopic(topic) + "&isrestricted="
                    + AppJumpUtil.getUserId() + "&newsver=3";
            // Commentary, and any topic containing the separator, use the comment list URL with
            // only the part before the separator. getTopicName keeps the whole topic without one.
            if (2 == contentType || !TextUtils.isEmpty(topic) && topic.contains(NewsHelper.separator)) {
                url = commentListUrl;
                params = "?lang=" + lang + "&section=COM_MORE&topicprefix=" + encodeTopic(getTopicName(topic)) + "&isrestricted="
                        + AppJumpUtil.getUserId() + "&newsver=3";
            }
            // The response is used only while holder.newsKey still equals requestTag, so a reply
            // for an article the holder no longer shows is dropped.
            RequestCommand.send4StringData(new BaseResponseListener(holder.newsKey) {
                public void onNewsList(String response) {
                    try {
                        if (holder.newsKey.equals(requestTag)) {
                            List list = new ArrayList<>();
                            NewsJsonParser.parseNewsRowsGrouped(response, new ArrayList<>(), new HashMap<>(), list);
                            // Lists longer than 30 are cut to 30, the same cap showRelatedNews
                            // applies.
                            if (list.size() > 30) {
                                list = list.subList(0, 30);
                            }
                            showRelatedNews(holder, new ArrayList<>(list));
                            // Cached by topic alone, so the same topic in another language reuses
                            // this list.
                            newsCache.put(topic, new ArrayList<>(list));
                            // A completed list clears the pending related-click flag.
                            pendingScroll = false;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onResponse(Object obj) {
                    onNewsList((String) obj);
                }
            }, new AppJumpUtil.RefreshErrorListener(), url + params, null);
            return;
        }
        showRelatedNews(holder, newsList);
    }

    // splits "topic|headline" style headlines into topic and headline
    private String[] splitTopicHeadline(String headline) {
        boolean empty = TextUtils.isEmpty(headline);
        String[] result = null;
        if (empty) {
            return null;
        }
        // For example 'ABC | Rise' gives 'ABC' and 'Rise'; text without '|' gives an empty topic
        // and the untrimmed text, and parts after a second '|' are dropped.
        String[] parts = headline.split("\\|");
        if (parts != null) {
            if (parts.length > 1) {
                result = new String[]{parts[0].trim(), parts[1].trim()};
            } else if (parts.length > 0) {
                result = new String[]{"", parts[0]};
            }
        }
        return result;
    }

    /**
     * Uses the server refid stored under refIdKey for useNewRefid items, otherwise the item's
     * refid; a missing value or null item gives ''.
     */
    private String getBookmarkId(HashMap item) {
        String bookmarkId = "";
        if (item != null) {
            String key;
            if (isUseNewRefid(item)) {
                key = refIdKey;
            } else {
                key = "refid";
            }
            if (item.get(key) != null) {
                bookmarkId = item.get(key).toString();
            }
        }
        return bookmarkId;
    }

    /**
     * Plays the swipe hint animation on the flip page; the gesture image and its text become
     * visible when it starts. A missing flip view or gesture image does nothing.
     */
    private void startSwipeAnimation(View flipAdView) {
        if (flipAdView == null) {
            return;
        }
        final ImageView gestureView = (ImageView) flipAdView.findViewById(ViewIds.gesture);
        final TransTextView tv = (TransTextView) flipAdView.findViewById(ViewIds.tv_text_swip);
        if (gestureView == null) {
            return;
        }

        AppJumpUtil.setViewSize(gestureView, 50, 50);
        AppJumpUtil.setScaledTextSize(tv, 18.0F);
        Animation animation = AnimationUtils.loadAnimation(AppJumpUtil.appContext, AnimRes.com_talrotia_flip_ad_swipe);
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

            @Override
            public void onAnimationStart(Animation animation) {
                gestureView.setVisibility(View.VISIBLE);
                tv.setVisibility(View.VISIBLE);
            }
        });
        gestureView.startAnimation(animation);
    }

    /**
     * Keeps beans whose fx code is in forexSymbols, adding or replacing by code; other beans and a
     * null list are ignored.
     */
    private void updateForexBeans(List currencyBeans) {
        if (currencyBeans != null) {
            List symbols = Arrays.asList(forexSymbols);
            for (ForexCryptoCurrencyBean bean : (List<ForexCryptoCurrencyBean>) currencyBeans) {
                if (symbols.indexOf(bean.getFxcode()) >= 0) {
                    forexBeans.put(bean.getFxcode(), bean);
                }
            }
        }
    }

    private void loadRelatedStockNews(final NewsPageHolder holder, String code, String lang) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        // The market prefix is removed, e.g. 'SH.600000' is sent as relatedcode=600000; a code
        // without '.' is sent whole because indexOf gives -1.
        String detail = "lang=" + lang + "&section=RELATED&packagecd=IQ&relatedcode=" + code.substring(code.indexOf(".") + 1)
                + "&isrestricted=" + AppJumpUtil.getUserId() + "&newsver=3";
        String url = AppJumpUtil.getResString(StringRes2.com_talrotia_quote_relatednews);
        RequestCommand.send4StringData(new ListRequestListener(this, code, holder), error -> onRelatedNewsError(holder, error), url, detail);
    }

    // inserts a null placeholder (flip ad page) after every interval items
    private List buildPageList(List items, int interval, boolean insertAds) {
        // For example with interval 3, [a,b,c,d,e,f,g] becomes [a,b,c,null,d,e,f,null,g]. Lists
        // shorter than interval, or insertAds false, return the given list itself.
        if (insertAds && items != null && items.size() >= interval) {
            List tmp = new ArrayList<>(items);
            int inserted = 0;
            for (int i = 0; i < items.size(); i++) {
                if (i % interval == interval - 1) {
                    tmp.add(i + inserted + 1, null);
                    inserted++;
                }
            }
            return tmp;
        }
        return items;
    }

    /**
     * Removes bracket characters and URL-encodes as UTF-8; if the encoding is refused the stripped
     * text is returned unencoded.
     */
    private String encodeTopic(String topic) {
        String encoded = topic.replaceAll("[\\[{\u3010\u300a\u300b\u3011}\\]]", "");
        try {
            encoded = URLEncoder.encode(encoded, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return encoded;
    }

    /**
     * True only when the item holds Boolean true under useNewRefid; a null item or missing key
     * gives false.
     */
    public boolean isUseNewRefid(HashMap tempItem) {
        return tempItem != null && tempItem.get("useNewRefid") != null && (Boolean) tempItem.get("useNewRefid");
    }

    /**
     * Asks for at most 10 related features for the code; DetailRequestListener receives the reply
     * for this holder, and a failure only rechecks visibility. Empty codes are ignored.
     */
    private void loadFeatureList(final NewsPageHolder holder, String topic) {
        if (TextUtils.isEmpty(topic)) {
            return;
        }
        String featureUrl = AppJumpUtil.appResources.getString(StringRes2.com_talrotia_quote_news_feature_list);
        String params = "type=stockcode_related_content&product=mq&limit=10&code=" + topic;
        RequestCommand.send4StringData(new DetailRequestListener(this, topic, holder),
                error -> onTopicNewsError(holder, error),
                featureUrl + "?" + params, "");
    }

    /**
     * Hides the bookmark icons on flip positions (remainder 3) and refreshes the icon for the
     * current item.
     */
    private void refreshPage(int position) {
        setBookmarkVisibility(position % pageCount == 3);
        updateBookmarkIcon();
    }

    // shows the empty view for fresh or feature news, otherwise only the headline
    private void setContentFromCache(HashMap tempItem, final NewsPageHolder holder) {
        if (holder != null && holder.contentWebView != null) {
            // Fresh means the server date is less than an hour (3,600,000 ms) after
            // newsdate2_content: 30 minutes gives the empty view, two hours shows the headline as
            // the body. Type 7 always gets the empty view.
            if (contentType == 7 || tempItem != null && tempItem.get("ServerDate") != null && tempItem.get("newsdate2_content") != null
                    && (Long) tempItem.get("ServerDate") - NewsHelper.parseTimestamp("" + tempItem.get("newsdate2_content")) < 3600000L) {
                holder.contentWebView.setVisibility(View.GONE);
                holder.emptyView.updateVisibility(true, contentType == 7);
            } else {
                String headline = tempItem != null ? (String) tempItem.get("headline") : null;
                holder.contentWebView.setVisibility(View.VISIBLE);
                holder.emptyView.updateVisibility(false, contentType == 7);
                holder.contentWebView.setLang(language);
                holder.contentWebView.loadContent(getContext(), headline, contentType);
                holder.contentWebView.post(() -> resetHolderArticleHeight(holder));
            }
        }
    }

    /**
     * Parses the list into ForexHelper.cachedList, keeps the known beans and sends message 2,
     * which makes _refreshUI redraw the current page's stock rows.
     */
    private void applyForexResponse(String response) {
        updateForexBeans(ForexHelper.cachedList = ForexHelper.parseCryptoCurrencyList(response));
        mHandler.sendEmptyMessage(2);
    }

    /**
     * Replaces all related-code state with the codes of the page at pos. The code lists, quote
     * results and chart adapters are shared by all pages, so only the page last passed here has
     * quote data; a flip holder stops after the clearing.
     */
    private void loadPageCodes(final String detail, final int pos) {
        try {
            final int index = pos % pageCount;
            codes.clear();
            // The request lists become the same objects as the code lists, so removeRequest later
            // sends them.
            List hkList = hkRequestCodes = hkCodes;
            shRequestCodes = shCodes;
            szRequestCodes = szCodes;
            hkList.clear();
            shCodes.clear();
            szCodes.clear();
            forexCodes.clear();
            resultMap.clear();
            forexChartAdapters.clear();
            NewsPageHolder holder = pageHolders[index];
            if (holder.pageType == 1) {
                return;
            }
            // Crypto topics use the fixed symbols in forex mode; missing beans come from
            // ForexHelper.cachedList or from a request.
            if (isSpecialCode(holder.topicText)) {
                pageHolders[index].dataList = new ArrayList<>(QuoteHelper.toList(forexSymbols));
                pageHolders[index].stockAdapter.setForexMode(true);
                Map beans = this.forexBeans;
                if (beans == null || beans.isEmpty()) {
                    List cachedList = ForexHelper.cachedList;
                    if (cachedList != null && !cachedList.isEmpty()) {
                        updateForexBeans(ForexHelper.cachedList);
                    } else {
                        RequestCommand.send4StringData(obj -> onCryptoResponse(obj), error -> onCryptoError(error),
                                AppJumpUtil.getResString(StringRes2.com_talrotia_forex_crypto_currency_json), null);
                    }
                }
            } else {
                pageHolders[index].dataList = NewsHelper.parseRelatedStocks(detail, language, extraTag);
                pageHolders[index].stockAdapter.setForexMode(false);
            }
            codes.addAll(pageHolders[index].dataList);
            // Each code gets an empty PorDataStruct for quotes to fill and is sorted by prefix:
            // 'SH.600000' to shCodes, 'FOREX.' codes to forexCodes with a new chart adapter, and
            // anything else, such as '00700', to hkCodes.
            for (String code : codes) {
                resultMap.put(code, new PorDataStruct(code));
                if (code.startsWith("SH.")) {
                    shCodes.add(code);
                    continue;
                }
                if (code.startsWith("SZ.")) {
                    szCodes.add(code);
                    continue;
                }
                if (code.startsWith("FOREX.")) {
                    forexCodes.add(code);
                    forexChartAdapters.put(code, new ChartDataAdapter());
                    continue;
                }
                hkCodes.add(code);
            }
            // Views change on the handler thread after the lists are complete; the title under
            // CryptoCurrencyFragment follows the news language setting.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (pageHolders[index].pageType == 1) {
                        return;
                    }
                    pageHolders[index].stockLayout.setVisibility(View.VISIBLE);
                    pageHolders[index].dividerStock.setVisibility(View.VISIBLE);
                    pageHolders[index].stockAdapter.updateData(codes, resultMap, iconDrawables);
                    BaseFragment currentFragment = AppJumpUtil.currentFragment;
                    if (currentFragment != null && currentFragment instanceof CryptoCurrencyFragment) {
                        pageHolders[index].relatedStockTitle.setText(SettingHelper.checkNewsLan(SettingHelper.TC) ? "相關資產" : SettingHelper.checkNewsLan(SettingHelper.SC) ? "相关资产" : "Related Assets");
                    } else {
                        pageHolders[index].relatedStockTitle.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_news_related_stock));
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Codes must be parsed before sendRequest and sendRequestIsSSForHttp read the code lists.
     */
    public void loadAndSendRequest(String content, int position) {
        loadPageCodes(content, position);
        sendRequest();
        sendRequestIsSSForHttp();
    }

    /**
     * Requests the 'A' and 'B' full ads with the same bundles, once until setNewsList sets
     * fullAdPending again.
     */
    public void showFullScreenAd(String screen, Bundle... bundles) {
        if (fullAdPending) {
            MainHelper.delayRequestFullAd(screen, "A", bundles);
            MainHelper.delayRequestFullAd(screen, "B", bundles);
            fullAdPending = false;
        }
    }

    /**
     * Message 2015 carries 'lang|content' for page arg2 and draws it, with ads from the message
     * data; 2016 draws the cached fallback for page arg2; 2 skips both. After 2 and 2016 the
     * current page's stock rows are redrawn; other codes return.
     */
    @Override
    public void _refreshUI(Message msg) {
        super._refreshUI(msg);
        int what = msg.what;
        if (what != 2) {
            if (what == 2015) {
                // articleContent is updated even when the page is no longer current.
                String tempContent = articleContent = (String) msg.obj;
                int page = msg.arg2;
                // Content for a page the user has left is not drawn.
                if (currentIndex == page && tempContent != null) {
                    try {
                        final int index = page % pageCount;
                        NewsPageHolder holder = pageHolders[index];
                        if (holder.pageType == 1) {
                            return;
                        }
                        holder.contentWebView.setVisibility(View.VISIBLE);
                        pageHolders[index].emptyView.updateVisibility(false, contentType == 7);
                        pageHolders[index].contentWebView.setLang(articleContent.substring(0, articleContent.indexOf("|")));
                        Context context = AppJumpUtil.appContext;
                        pageHolders[index].contentWebView.loadContent(context, articleContent.substring(articleContent.indexOf("|") + 1), contentType);
                        pageHolders[index].contentWebView.post(() -> resetArticleHeight(index));
                        BaseBundle extra = msg.getData();
                        // adId is used as the holder index for the ads.
                        if (extra != null) {
                            loadAdForPage(extra.getInt("adId"), extra.getString("catalias"), extra.getString("newsid"),
                                    extra.getString("tagsValue"), extra.getString("tagsKey"));
                        }
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                }
                return;
            }
            if (what != 2016) {
                return;
            }
            // The fallback is drawn only while the page is still current.
            if (currentIndex == msg.arg2) {
                try {
                    int index = msg.arg2 % pageCount;
                    if (pageHolders[index].pageType == 1) {
                        return;
                    }
                    HashMap currentNews = null;
                    if (newsList != null && newsList.size() > currentIndex) {
                        currentNews = (HashMap) newsList.get(currentIndex);
                    }
                    setContentFromCache(currentNews, pageHolders[index]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // A flip page has no stock rows to redraw.
        try {
            if (pageHolders[currentIndex % pageCount].pageType == 1) {
                return;
            }
            pageHolders[currentIndex % pageCount].stockAdapter.updateData(pageHolders[currentIndex % pageCount].dataList, resultMap, iconDrawables);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The first icon becomes bookmarkIcon and gets the toggle listener; a null or empty array
     * keeps any earlier icon.
     */
    public void setIndicators(ImageView[] bookmarkIcons) {
        this.bookmarkIcons = bookmarkIcons;
        if (bookmarkIcons != null && bookmarkIcons.length > 0) {
            this.bookmarkIcon = bookmarkIcons[0];
        }
        if (this.bookmarkIcon != null) {
            this.bookmarkIcon.setOnClickListener(v -> onBookmarkClick(v));
        }
    }

    /**
     * Same as setNewsList with no extra tag, requesting the full-screen ad only under the same
     * conditions as updateAdEnabled.
     */
    public void showNewsList(ArrayList newsList, int clickIndex, boolean faced, String source, int... mode) {
        setNewsList(newsList, clickIndex, faced, LoginState.getChartMode() == 2 && !AppJumpUtil.appsFlyerEnabled,
                source, null, mode);
    }

    /**
     * Must run before the view is built: it records the list and source, maps clickIndex to a
     * page-list index, decides ads, inserts flip placeholders, sets contentType from mode and
     * prefetches the opened article. A null list is ignored.
     */
    public void setNewsList(ArrayList newsList, int clickIndex, boolean faced, boolean isDetail, String source,
                            String extraTag, int... mode) {
        if (newsList == null) {
            return;
        }
        this.source = source;
        this.extraTag = extraTag;

        // maps the index in a list with ad rows back to the index of the news item
        if (faced) {
            // If sumAdIntervals() were 14 and getAdCount() 2, step is 16: clickIndex 20 gives
            // group 1, offset 4, adsBefore 2 and index 20 - 2 - 1 = 17. Offsets of 16 or more
            // leave currentIndex unchanged.
            int step = NewsHelper.sumAdIntervals() + NewsHelper.getAdCount();
            int groupIndex = clickIndex / step;
            int offset = clickIndex % step;
            int adsBefore = groupIndex * NewsHelper.getAdCount();
            if (offset < 2) {
                this.currentIndex = clickIndex - adsBefore;
            } else if (offset < 7) {
                this.currentIndex = clickIndex - adsBefore - 1;
            } else if (offset < 16) {
                this.currentIndex = clickIndex - adsBefore - 2;
            }
        } else {
            this.currentIndex = clickIndex;
        }
        updateAdEnabled();
        // flipAdPending follows adEnabled so the first article page shown loads the flip banner.
        boolean insertAds = flipAdPending = adEnabled;
        this.fullAdPending = isDetail;
        ArrayList pageList = (ArrayList) buildPageList(newsList, 3, insertAds);
        this.newsList = pageList;
        if (adEnabled) {
            // Every three items add one placeholder before them, e.g. index 7 becomes 7 + 2 = 9.
            this.currentIndex = this.currentIndex + this.currentIndex / 3;
        }
        initialIndex = currentIndex;

        if (mode != null && mode.length > 0) {
            int type = mode[0];
            this.contentType = type;
            // Types 6 and 9 split the topic out of the headline, 9 by '|' with isSpecialTopic set
            // and 6 by brackets. A topic containing NewsHelper.separator makes the whole list
            // commentary (2); otherwise it becomes 1.
            if (type == 6 || type == 9) {
                if (pageList != null) {
                    for (HashMap tempItem : (ArrayList<HashMap>) pageList) {
                        if (tempItem == null) {
                            continue;
                        }
                        String headline = (String) tempItem.get("headline");
                        String[] headlines;
                        if (this.contentType == 9) {
                            tempItem.put("isSpecialTopic", Boolean.TRUE);
                            headlines = splitTopicHeadline(headline);
                        } else {
                            headlines = splitBracketedHeadline(headline);
                        }
                        if (headlines != null && headlines.length == 2) {
                            //半角的-改为全角的－
                            if (headlines[0].contains("-")) {
                                // Half-width '-' in the topic becomes full-width.
                                headlines[0] = headlines[0].replace('-', '－');
                            }
                            if (!TextUtils.isEmpty(headlines[0]) && headlines[0].contains(NewsHelper.separator)) {
                                this.contentType = 2;
                            }
                            tempItem.put("topic", headlines[0]);
                            tempItem.put("headline", headlines[1]);
                        }
                    }
                }
                if (this.contentType != 2) {
                    this.contentType = 1;
                }
            }
        } else {
            this.contentType = 1;
        }
        if (this.newsList != null) {
            // Snapshot for the related rows of topicless items; it keeps the null placeholders.
            this.newsListCopy = new ArrayList<>(this.newsList);
        }
        this.pendingScroll = false;
        // currentIndex has been mapped to the page list, so the content fetched here belongs to
        // the opened item and is cached under that item's key.
        loadNewsContent(currentIndex);
    }

    /**
     * Reapplies text zoom and title and subtitle sizes to article holders after a text size
     * change; flip holders are skipped.
     */
    public void refreshTextSizes(int oldMode, int newMode) {
        for (int i = 0; i < pageCount; i++) {
            if (pageHolders.length > i) {
                NewsPageHolder holder = pageHolders[i];
                if (holder.pageType == MODE_NORMAL) {
                    holder.contentWebView.applyTextZoom();
                    AppJumpUtil.setScaledTextSize(pageHolders[i].timestampView, NewsHelper.getSubtitleTextSize());
                    AppJumpUtil.setScaledTextSize(pageHolders[i].updateTimeView, NewsHelper.getSubtitleTextSize());
                    AppJumpUtil.setScaledTextSize(pageHolders[i].headlineView, NewsHelper.getTitleTextSize());
                    AppJumpUtil.setScaledTextSize(pageHolders[i].betterPopView, NewsHelper.getSubtitleTextSize());
                }
            }
        }
    }

    /**
     * Redraws the current page's stock rows from the shared results; flip pages are skipped.
     */
    @Override
    public void handleUI(HashMap map) {
        if (pageHolders[currentIndex % pageCount].pageType == 1) {
            return;
        }
        pageHolders[currentIndex % pageCount].stockAdapter.updateData(pageHolders[currentIndex % pageCount].dataList, resultMap, iconDrawables);
    }

    /**
     * Back first closes the share popup and consumes the event; otherwise the parent decides.
     */
    @Override
    public boolean onBackPressed() {
        PopupWindow popup = sharePopup;
        if (popup != null && popup.isShowing()) {
            sharePopup.dismiss();
            sharePopup = null;
            return true;
        }
        return super.onBackPressed();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the root layout, adds a SafeViewPager, decides ads, builds the pages and live video,
     * and shows the swipe guide when more than one item exists; newsList must already be set.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        fieldList = QuoteHelper.toList(fieldIds);
        this.inflater = inflater;
        rootView = inflater.inflate(LayoutRes.com_talrotia_news_content_revamp, null);
        viewPager = new SafeViewPager(getContext());
        ((LinearLayout) rootView.findViewById(ViewIds.viewpage)).addView(viewPager);
        updateAdEnabled();
        initViews();
        initLiveVideo();
        if (newsList != null && newsList.size() > 1) {
            GuideManager.showGuideById(2);
        }
        return createView(rootView);
    }

    /**
     * Dismisses the share popup so it does not stay on screen after the fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        PopupWindow popup = sharePopup;
        if (popup != null) {
            if (popup.isShowing()) {
                sharePopup.dismiss();
            }
            sharePopup = null;
        }
    }

    /**
     * Destroys the live video banner and clears pages, caches and code lists; newsList becomes
     * null, so setNewsList must run again before the view is rebuilt.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (entryAd != null) {
            entryAd.destroy();
            entryAd = null;
        }
        try {
            pageViews.clear();
            newsCache.clear();
            newsList = null;
            langCache.clear();
            infoCache.clear();
            content = null;
            resultMap.clear();
            newsDataCache.clear();
            iconDrawables.clear();
            codes.clear();
            hkCodes.clear();
            szCodes.clear();
            shCodes.clear();
            forexCodes.clear();
            hkRequestCodes.clear();
            shRequestCodes.clear();
            szRequestCodes.clear();
            pendingNewsRef = null;
            relatedCache.clear();
            topicNewsCache.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Each resume checks again whether the live video entry is on.
     */
    @Override
    public void onResume() {
        super.onResume();
        checkVideoAd();
    }

    /**
     * After the parent's request, tells the retry callback, if any, that the retry finished.
     */
    @Override
    public void performRequest() {
        super.performRequest();
        if (AppJumpUtil.getRetryCallback() != null) {
            AppJumpUtil.getRetryCallback().retryFinish();
        }
    }

    /**
     * Shares the current article when its text and request params exist. Features build the link
     * from category and newsid; other types need an oldnewsid in refIdMap and pick the link by
     * type, leaving it empty when nothing matches.
     */
    public void shareArticle(View view, int newsType) {
        if (!TextUtils.isEmpty(articleContent) && !TextUtils.isEmpty(contentParams)) {
            ArrayList list = newsList;
            if (list != null && list.get(currentIndex) != null) {
                AppJumpUtil.logEvent("Article", "ActionBar_share");
                try {
                    String shareUrl = "";
                    if (newsType == 7) {
                        String catalias = "" + ((HashMap) newsList.get(currentIndex)).get("catalias");
                        String newsid = "" + ((HashMap) newsList.get(currentIndex)).get("newsid");
                        // newsLanguage 0, 1 and 2 all use the same feature share URL; other values
                        // leave it empty.
                        int lang = AppJumpUtil.newsLanguage;
                        if (lang != 0) {
                            if (lang != 1) {
                                if (lang == 2) {
                                    shareUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_feature_share);
                                }
                            } else {
                                shareUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_feature_share);
                            }
                        } else {
                            shareUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_feature_share);
                        }
                        if (!TextUtils.isEmpty(catalias) && !TextUtils.isEmpty(newsid)) {
                            NewsHelper.shareNews(AppJumpUtil.currentActivity, view, (HashMap) newsList.get(currentIndex), articleContent,
                                    shareUrl + "category=" + catalias + "&newsid=" + newsid);
                        }
                    } else {
                        String refId = "" + ((HashMap) newsList.get(currentIndex)).get("refid");
                        String lang = "" + ((HashMap) newsList.get(currentIndex)).get("language");
                        String oldNewsId = (String) refIdMap.get(refId);
                        if (TextUtils.isEmpty(oldNewsId)) {
                            return;
                        }
                        // Type 1 uses the normal share URL for TC, SC or EN; type 2 uses the
                        // author link with '%@' replaced by the old id, or the normal URL; type 3
                        // chooses a rumour page by markers in the topic.
                        if (newsType != 1) {
                            if (newsType != 2) {
                                if (newsType == 3) {
                                    String topic = "" + ((HashMap) newsList.get(currentIndex)).get("topic");
                                    if (!topic.contains("\u50b3\u805e") && !topic.contains("\u50b3\u805e\u5171\u8cde")) {
                                        if (!topic.contains("\u4f20\u95fb") && !topic.contains("\u4f20\u95fb\u5171\u8d4f")) {
                                            if (topic.contains("\u9b5a\u7f38\u535a\u5ba2")) {
                                                shareUrl = NewsHelper.rumorShareText + "rumours_blogger_detail.php?newsid=" + oldNewsId + "&page=1";
                                            } else if (topic.contains("\u9c7c\u7f38\u535a\u5ba2")) {
                                                shareUrl = NewsHelper.rumorShareText + "rumours_blogger_detail.php?newsid=" + oldNewsId + "&page=1";
                                            } else if (topic.contains("\u7b11\u50b2\u7f38\u6e56")) {
                                                shareUrl = NewsHelper.rumorShareText + "rumours_xiaoaojianghu_detail.php?newsid=" + oldNewsId
                                                        + "&page=1";
                                            } else if (topic.contains("\u7b11\u50b2\u6c5f\u6e56")) {
                                                shareUrl = NewsHelper.rumorShareText + "rumours_xiaoaojianghu_detail.php?newsid=" + oldNewsId
                                                        + "&page=1";
                                            }
                                        } else {
                                            shareUrl = NewsHelper.rumorShareText + "rumours_detail.php?newsid=" + oldNewsId + "&page=1";
                                        }
                                    } else {
                                        shareUrl = NewsHelper.rumorShareText + "rumours_detail.php?newsid=" + oldNewsId + "&page=1";
                                    }
                                }
                            } else {
                                String topic = "" + ((HashMap) newsList.get(currentIndex)).get("topic");
                                if (!TextUtils.isEmpty(topic)) {
                                    topic = topic.replaceAll("\u300a", "").replaceAll("\u300b", "");
                                }
                                // Lookup path: authors cache by lowercase language, then 'all',
                                // then the cleaned topic.
                                Map langConfig = (Map) NewsHelper.getAuthorsCache().get(lang.toLowerCase());
                                if (langConfig != null) {
                                    NewsItem category = (NewsItem) ((Map) langConfig.get("all")).get(topic);
                                    if (category != null) {
                                        if (TextUtils.isEmpty(category.getUrl())) {
                                            shareUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_normal_share) + oldNewsId;
                                        } else {
                                            shareUrl = category.getUrl().replace("%@", oldNewsId);
                                        }
                                    }
                                }
                            }
                        } else if (lang.equals("TC")) {
                            shareUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_normal_share) + oldNewsId;
                        } else if (lang.equals("SC")) {
                            shareUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_normal_share) + oldNewsId;
                        } else if (lang.equals("EN")) {
                            shareUrl = AppJumpUtil.getResString(StringRes2.com_talrotia_news_normal_share) + oldNewsId;
                        }
                        NewsHelper.shareNews(AppJumpUtil.currentActivity, view, (HashMap) newsList.get(currentIndex), articleContent, shareUrl);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Sends the previous request lists per market when the matching login state allows; the HK
     * list is skipped only when it starts with HSIS on a supported device.
     */
    @Override
    public void removeRequest() {
        List hkList = hkRequestCodes;
        if (hkList != null && !hkList.isEmpty() && LoginState.isStatusThree()
                && (!((String) hkRequestCodes.get(0)).startsWith("HSIS") || !LoginManager.isSupportedDevice())) {
            RequestCommand.sendQuoteLists(hkRequestCodes, fieldList);
        }
        List shList = shRequestCodes;
        if (shList != null && !shList.isEmpty() && LoginState.isGroupTwo()) {
            RequestCommand.sendQuoteLists(shRequestCodes, fieldList);
        }
        List szList = szRequestCodes;
        if (szList != null && !szList.isEmpty() && LoginState.isTradeTwo()) {
            RequestCommand.sendQuoteLists(szRequestCodes, fieldList);
        }
    }

    /**
     * For article pages, sends the related codes per market when the login state allows; HK index
     * codes on supported devices use an HTTP callback instead. On a flip position it only hides
     * loading.
     */
    @Override
    public void sendRequest() {
        if (currentIndex % pageCount != 3) {
            if (!hkCodes.isEmpty() && LoginState.isStatusThree()) {
                if (((String) hkCodes.get(0)).startsWith("HSIS") && LoginManager.isSupportedDevice()) {
                    RequestCommand.requestQuoteCallback(new QuoteRemarkCallback(currentIndex, "INDEX"),
                            AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_url, RequestCommand.contentKey),
                            QuoteHelper.joinWithComma(hkCodes), "");
                } else {
                    RequestCommand.sendQuoteListsTcp(hkCodes, fieldList, commandType);
                }
            }
            if (!shCodes.isEmpty() && LoginState.isGroupTwo()) {
                RequestCommand.sendQuoteListsTcp(shCodes, fieldList, commandType);
            }
            if (!szCodes.isEmpty() && LoginState.isTradeTwo()) {
                RequestCommand.sendQuoteListsTcp(szCodes, fieldList, commandType);
            }
        } else {
            setLoadingVisibility(false);
        }
    }

    /**
     * Markets without the real-time state get an HTTP quote request with a remark callback for the
     * current index; icons are requested for each HK, SH and SZ list, and forex codes get charts
     * plus a crypto quote request.
     */
    @Override
    public void sendRequestIsSSForHttp() {
        List hkList = hkCodes;
        if (hkList != null && !hkList.isEmpty()) {
            if (!LoginState.isStatusThree()) {
                boolean isIndex = ((String) hkCodes.get(0)).startsWith("HSIS");
                RequestCommand.requestQuoteCallback(new QuoteRemarkCallback(currentIndex, isIndex ? "INDEX" : "HK"),
                        AppJumpUtil.getResString(StringRes2.com_talrotia_market_hkstock_url,
                                isIndex ? RequestCommand.contentKey : RequestCommand.contentDlKey),
                        QuoteHelper.joinWithComma(hkCodes), "");
            }
            requestIcons(hkCodes);
        }
        List shList = shCodes;
        if (shList != null && !shList.isEmpty()) {
            if (!LoginState.isGroupTwo()) {
                RequestCommand.requestQuoteCallback(new QuoteRemarkCallback(currentIndex, "SH"),
                        AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentKey),
                        QuoteHelper.joinWithComma(shCodes), "");
            }
            requestIcons(shCodes);
        }
        List szList = szCodes;
        if (szList != null && !szList.isEmpty()) {
            if (!LoginState.isTradeTwo()) {
                RequestCommand.requestQuoteCallback(new QuoteRemarkCallback(currentIndex, "SZ"),
                        AppJumpUtil.getResString(StringRes2.com_talrotia_ashare_stock_url, RequestCommand.contentDlKey),
                        QuoteHelper.joinWithComma(szCodes), "");
            }
            requestIcons(szCodes);
        }
        List forexList = forexCodes;
        if (forexList != null && !forexList.isEmpty()) {
            subscribeCharts(forexCodes);
            RequestCommand.requestQuoteCallback(new QuoteRemarkCallback(currentIndex, "CRYPTO"),
                    AppJumpUtil.getResString(StringRes2.com_talrotia_forex_mkt_crypto), QuoteHelper.joinWithComma(forexCodes), "");
        }
    }

    /**
     * When shown after ads were turned off, hides the live video entry and notifies the listener.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser && !AdUtil.adsEnabled) {
            View layout = liveVideoLayout;
            if (null != layout) {
                if (null != layout) {
                    layout.setVisibility(View.INVISIBLE);
                }
                AdUtil.AdEventCallback listener = liveVideoListener;
                if (null != listener) {
                    listener.onEvent();
                }
            }
        }
    }

    /**
     * Parses related codes again from the current content so the lists match the current page
     * before the parent timer starts.
     */
    @Override
    public void startMyTimer() {
        if (!StringUtil.isBlank(content)) {
            loadPageCodes(content, currentIndex);
        }
        super.startMyTimer();
    }

    /**
     * Applies quote items whose codes belong to the current page to their PorDataStruct, then on
     * the handler hides loading and redraws the current page's rows; other codes are ignored.
     */
    public void applyPageQuotes(QuoteBatch batch) {
        try {
            if (batch.getCount() > 0) {
                for (QuoteItem item : batch.getItems()) {
                    String updateCode = item.getCode();
                    if (!TextUtils.isEmpty(updateCode) && codes.contains(updateCode)) {
                        Map updateFieldValues = item.getFields();
                        applyQuoteStruct(updateCode, (PorDataStruct) resultMap.get(updateCode), updateFieldValues);
                    }
                }
            }
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    setLoadingVisibility(false);
                    if (pageHolders[currentIndex % pageCount].pageType == 1) {
                        return;
                    }
                    StockListAdapter adapter = pageHolders[currentIndex % pageCount].stockAdapter;
                    ArrayList dataList = pageHolders[currentIndex % pageCount].dataList;
                    adapter.updateData(dataList, resultMap, iconDrawables);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests a chart icon per code with a type parameter by stock type, e.g. type 2 without
     * isTradeTwo gives '&type=szstock' plus groupIdParam plus '=dl'. HSIS codes use the index
     * parameter.
     */
    @Override
    public void requestIcons(List iconCodes) {
        if (iconCodes == null) {
            return;
        }
        List codeList = new ArrayList<>(iconCodes);
        int iconRequestCodeSize = codeList.size();
        for (int i = 0; i < iconRequestCodeSize; i++) {
            String stockCode = (String) codeList.get(i);
            switch (AppJumpUtil.getStockType(stockCode)) {
                case 1:
                    //沪
                    typeParam = "&type=csistock" + RequestCommand.groupIdParam + "=rt";
                    break;
                case 2:
                    //深
                    typeParam = "&type=szstock" + RequestCommand.groupIdParam + "=" + (LoginState.isTradeTwo() ? "rt" : "dl");
                    break;
                case 0:
                    //港股
                    typeParam = RequestCommand.groupIdParam + "=" + (LoginState.isStatusThree() ? "rt" : "dl");
                    break;
                default:
                    break;
            }

            if (stockCode.startsWith("HSIS")) {
                typeParam = RequestCommand.groupIdParam + "=rt&type=index";
            }

            RequestCommand.requestPagedCodes(new IconLoadListener(stockCode), new IconErrorListener(stockCode),
                    chartLabel, stockCode, typeParam, batchSize, batchCount);
        }
    }

    /**
     * Fills a quote struct by prefix: SZ. and SH. through the A-share filler, HSIS through the
     * event helper, FOREX. through ForexHelper and others through StockDataFiller; all but forex
     * then take their name from fields 2 to 4.
     */
    @Override
    public void applyQuoteStruct(String stockcode, PorDataStruct result, Map fieldValues) {
        if (!stockcode.startsWith("SZ.") && !stockcode.startsWith("SH.")) {
            if (stockcode.startsWith("HSIS")) {
                EventQuoteHelper.fillQuote(stockcode, result, fieldValues);
                setPorName(stockcode, result, fieldValues);
            } else if (stockcode.startsWith("FOREX.")) {
                ForexHelper.fillPorData(stockcode, result, fieldValues);
            } else {
                StockDataFiller.fillQuoteData(stockcode, result, fieldValues);
                setPorName(stockcode, result, fieldValues);
            }
        } else {
            EventQuoteHelper.fillAShareQuote(stockcode, result, fieldValues);
            setPorName(stockcode, result, fieldValues);
        }
    }

    /**
     * LinkedHashMap in insertion order that evicts the oldest keys before a put; with maxSize 100
     * and 100 entries, putting a new key removes the first key and then adds.
     */
    public class LimitedLinkedHashMap extends LinkedHashMap {
        private int maxSize;

        public LimitedLinkedHashMap(int maxSize) {
            this.maxSize = maxSize;
        }

        @Override
        public Object put(Object key, Object value) {
            // The loop bound is read each pass as entries are removed, so it stops once size drops
            // below maxSize.
            if (size() >= maxSize) {
                List listKey = new ArrayList<>(keySet());
                for (int i = 0; i < size() - maxSize + 1; i++) {
                    remove(listKey.get(i));
                }
            }
            return super.put(key, value);
        }
    }

    /**
     * Views and state for one reused page. Article pages (type 0) use the article, stock, related
     * and ad fields; flip pages (type 1) only the flip fields. newsKey identifies the shown
     * article and topicText its topic or feature headline.
     */
    public class NewsPageHolder {
        private TransTextView hkRemark;
        private TransTextView shRemark;
        private TransTextView szRemark;
        private AppCompatTextView cryptoRemark;
        private View stockLayout;
        private TextView relatedStockTitle;
        private View relatedNewsLayout;
        private LinearLayout stockRelatedNewsLayout;
        private RecyclerView relatedTopicsList;
        public RelatedTopicNewsAdapter topicAdapter;
        private TextView relatedNewsTitle;
        public TextView headlineView;
        public TextView timestampView;
        public TextView updateTimeView;
        TextView moreNewsView;
        TextView betterPopView;
        ArticleWebView contentWebView;
        EmptyNewsView emptyView;
        NewsContentScrollView scrollView;
        View moreLayout;
        View moreTitleView;
        View relatedNewsLy;
        View dividerStock;
        View dividerRelatedNews;
        View dividerMore;
        View dividerAdTop;
        ImageView rightArrow;
        String newsKey;
        public String topicText;
        private LinearLayout flipAdLayout;
        private AdManagerAdView flipBannerAd;
        private LinearLayout gestureLayout;
        private View flipAdView;
        private TextView adHeadView;
        private TextView adFooterView;
        private MyWebView promoWebView;
        private LinearLayout adContainerTop;
        private LinearLayout adHeadLayout;
        private AdManagerAdView topAdView;
        private AdManagerAdView bottomAdView;
        private ListView relatedStockList;
        private StockListAdapter stockAdapter;
        int pageType = 0;
        /**
         * Related codes of this page; starts empty so flip and unfilled pages give no rows.
         */
        private ArrayList dataList = new ArrayList<>();

        public NewsPageHolder(int pageType) {
            this.pageType = pageType;
        }
    }

    /**
     * Rows for the related codes of one page; updateData swaps in the shared code list, results
     * and icons. In forex mode rows show the bean's abbreviation and name and a live chart,
     * otherwise code, name and a chart icon or spinner.
     */
    private class StockListAdapter extends BaseAdapter {
        private List codes = new ArrayList<>();
        private Map resultMap = new HashMap<>();
        private Map imageMap = new HashMap<>();
        private boolean forexMode = false;
        /**
         * Chart taps open a 5-minute chart for the code stored in the tag.
         */
        private View.OnClickListener chartClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String code = (String) v.getTag();
                if (!TextUtils.isEmpty(code)) {
                    AppJumpUtil.openChart(AppJumpUtil.currentActivity, code, "I5");
                }
            }
        };
        /**
         * HSI and forex rows are not opened.
         */
        View.OnClickListener rowClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String goquote = ((StockItemHolder) v.getTag()).stockCode;
                if (!goquote.contains("HSI") && !goquote.startsWith("FOREX.")) {
                    if (getActivity() instanceof SwipeBackActivity) {
                        RevampUtils.openQuote(goquote, false);
                    } else {
                        if (AppJumpUtil.getMenuCallback() == null) {
                            return;
                        }
                        if (AppJumpUtil.isFlagS()) {
                            AppJumpUtil.getMenuCallback().hideSecBase(false);
                            AppJumpUtil.getMenuCallback().showSecBase(goquote, false);
                        } else {
                            AppJumpUtil.getMenuCallback().showSecBase(goquote, true);
                        }
                    }
                }
            }
        };

        public void setForexMode(boolean forexMode) {
            this.forexMode = forexMode;
        }

        /**
         * Keeps references to the lists passed in, not copies, and redraws.
         */
        public void updateData(List codes, Map resultMap, Map imageMap) {
            this.codes = codes;
            this.resultMap = resultMap;
            this.imageMap = imageMap;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            List list = codes;
            if (list == null) {
                return 0;
            }
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Row views are reused; the holder and its configured chart view are built once per view.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            StockItemHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity)
                        .inflate(LayoutRes.com_talrotia_newscontent_stock_item, parent, false);
                holder = new StockItemHolder();
                holder.arrowView = (ImageView) convertView.findViewById(ViewIds.arrow_img);
                holder.codeView = (TransTextView) convertView.findViewById(ViewIds.code);
                holder.nameView = (TransTextView) convertView.findViewById(ViewIds.name);
                holder.nominalView = (TransTextView) convertView.findViewById(ViewIds.nominal);
                holder.highLowView = (TransTextView) convertView.findViewById(ViewIds.higlow);
                holder.changeView = (TransTextView) convertView.findViewById(ViewIds.change);
                holder.changePercentView = (TransTextView) convertView.findViewById(ViewIds.change_per);
                (holder.chartView = (LayerChartView) convertView.findViewById(ViewIds.crypto_chart)).setShape(Shape.AREA);
                ChartLayoutConfig layoutConfig = new ChartLayoutConfig.ChartLayoutConfigBuilder()
                        .setShowYAxis(false).setShowHorizontalGridLine(false).build();
                holder.chartView.setChartLayoutConfig(layoutConfig);
                XRangeController layerManager = new XRangeController();
                layerManager.setZoomState(ChartStyles.getSmallCryptoChartStyle());
                holder.chartView.setChartLayoutManager(layerManager);
                holder.chartView.setFixedStepMode(true, false);
                holder.chartLayout = (LinearLayout) convertView.findViewById(ViewIds.char_ll);
                holder.progressBar = (ProgressBar) convertView.findViewById(ViewIds.progressBar1);
                holder.chartImage = (ImageView) convertView.findViewById(ViewIds.chart);
                convertView.setTag(holder);
            } else {
                holder = (StockItemHolder) convertView.getTag();
            }
            List list = codes;
            if (list != null && list.size() > position) {
                try {
                    String stockCode = (String) codes.get(position);
                    holder.stockCode = stockCode;
                    holder.chartLayout.setTag(stockCode);
                    holder.chartView.setTag(stockCode);
                    Map structs = resultMap;
                    PorDataStruct model;
                    if (structs != null && structs.get(stockCode) != null) {
                        model = (PorDataStruct) resultMap.get(stockCode);
                    } else {
                        model = null;
                    }
                    if (model != null) {
                        if (forexMode) {
                            // Without a bean the raw code is shown and the name cleared.
                            ForexCryptoCurrencyBean currencyBean = (ForexCryptoCurrencyBean) forexBeans.get(stockCode);
                            if (currencyBean != null) {
                                holder.codeView.setText(currencyBean.getAbbr());
                                holder.nameView.setText(AppJumpUtil.pickTextByIndex(currencyBean.getNameTc(), currencyBean.getNameSc(),
                                        currencyBean.getNameEn(), getMenuLanguage()));
                            } else {
                                holder.codeView.setText(stockCode);
                                holder.nameView.setText("");
                            }
                            holder.changeView.setText(StringUtil.formatDecimal(model.getChg(), 3, true));
                            holder.chartImage.setVisibility(View.GONE);
                            holder.progressBar.setVisibility(View.GONE);
                            holder.chartView.setVisibility(View.VISIBLE);
                            if (forexChartAdapters.get(stockCode) != null) {
                                holder.chartView.setChartDataAdapter((ChartDataAdapter) forexChartAdapters.get(stockCode));
                            }
                        } else {
                            holder.codeView.setText(QuoteHelper.stripMarketPrefix(model.getCode()));
                            holder.nameView.setText(model.getName());
                            holder.changeView.setText(model.getChg());
                            holder.chartView.setVisibility(View.GONE);
                            if (imageMap.containsKey(stockCode)) {
                                holder.chartImage.setVisibility(View.VISIBLE);
                                holder.progressBar.setVisibility(View.GONE);
                                holder.chartImage.setImageDrawable((Drawable) imageMap.get(stockCode));
                            } else {
                                if (AppActivity.isEnabled()) {
                                    holder.progressBar.setVisibility(View.VISIBLE);
                                }
                                holder.chartImage.setVisibility(View.GONE);
                                holder.chartImage.setImageDrawable(null);
                            }
                        }
                        AppJumpUtil.setViewSize(holder.arrowView, 15, 14);
                        holder.changePercentView.setText(model.getChgPercent());
                        // High-low shows 'low-high', or nothing when both are blank.
                        if (StringUtil.isBlank(model.getHigh()) && StringUtil.isBlank(model.getLow())) {
                            holder.highLowView.setText("");
                        } else {
                            holder.highLowView.setText(model.getLow() + "-" + model.getHigh());
                        }
                        // The style gives colour, arrow drawable and arrow visibility in its first
                        // three slots; it is used only with more than three entries.
                        Object[] style = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, model.getChg(), ColorRes.com_talrotia_black);
                        if (style != null && style.length > 3) {
                            holder.nominalView.setTextColor((Integer) style[0]);
                            holder.changeView.setTextColor((Integer) style[0]);
                            holder.changePercentView.setTextColor((Integer) style[0]);
                            holder.arrowView.setImageDrawable((Drawable) style[1]);
                            holder.arrowView.setVisibility((Integer) style[2]);
                        }
                        // Non-A-share rows fall back to the previous close when nominal is empty;
                        // A-share rows also get a limit icon.
                        if (forexMode) {
                            holder.nominalView.setText(model.getNominal());
                        } else if (!holder.stockCode.startsWith("SZ") && !holder.stockCode.startsWith("SH")) {
                            holder.nominalView.setText(QuoteHelper.defaultIfEmpty(model.getNominal(), model.getPrvClose()));
                        } else {
                            holder.nominalView.setText(model.getNominal());
                            EventQuoteHelper.loadUpDownIcon(model.getLimitState(), holder.arrowView);
                        }
                    }
                    holder.chartView.setOnClickListener(chartClickListener);
                    holder.chartLayout.setOnClickListener(chartClickListener);
                    convertView.setOnClickListener(rowClickListener);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return convertView;
        }

        /**
         * Cached row views and the row's code, kept in the row's tag.
         */
        class StockItemHolder {
            TransTextView codeView;
            TransTextView nameView;
            TransTextView nominalView;
            TransTextView changeView;
            TransTextView changePercentView;
            TransTextView highLowView;
            ImageView arrowView;
            String stockCode;
            ImageView chartImage;
            ProgressBar progressBar;
            LinearLayout chartLayout;
            LayerChartView chartView;
        }
    }

    /**
     * Quote callback bound to the news index that made the request, so results for a page the user
     * has left are dropped; remarkType chooses which remark line is set.
     */
    private class QuoteRemarkCallback implements RefreshContentFragment.QuoteDataCallBack {
        private int newsIndex;
        private String remarkType; // HK/SH/SZ/INDEX/CRYPTO

        public QuoteRemarkCallback(int newsIndex, String remarkType) {
            this.newsIndex = newsIndex;
            this.remarkType = remarkType;
        }

        @Override
        public void onQuoteStart() {

        }

        @Override
        public void onCodesReceived(String[] timeRemarks) {
            // Results arriving after the user moved to another page are ignored.
            int current = currentIndex;
            if (current != newsIndex) {
                return;
            }
            try {
                int index = current % pageCount;
                if (pageHolders[index].pageType == 1) {
                    return;
                }
                if ("INDEX".equals(remarkType)) {
                    String remarkPrefix = AppJumpUtil.getResString(StringRes2.com_talrotia_tip_realtime);
                    pageHolders[index].hkRemark.setVisibility(View.VISIBLE);
                    pageHolders[index].hkRemark.setText(remarkPrefix + QuoteHelper.pickMarketCode(timeRemarks, "HK"));
                }
                if ("HK".equals(remarkType)) {
                    String remarkPrefix = AppJumpUtil.getResString(StringRes2.com_talrotia_newscontent_hkremark);
                    pageHolders[index].hkRemark.setVisibility(View.VISIBLE);
                    pageHolders[index].hkRemark.setText(remarkPrefix + QuoteHelper.pickMarketCode(timeRemarks, "HK"));
                }
                if ("SH".equals(remarkType)) {
                    String remarkPrefix = AppJumpUtil.getResString(StringRes2.com_talrotia_newscontent_shremark);
                    pageHolders[index].shRemark.setVisibility(View.VISIBLE);
                    pageHolders[index].shRemark.setText(remarkPrefix + QuoteHelper.pickMarketCode(timeRemarks, "SH"));
                }
                if ("SZ".equals(remarkType)) {
                    String remarkPrefix = AppJumpUtil.getResString(StringRes2.com_talrotia_newscontent_szremark);
                    pageHolders[index].szRemark.setVisibility(View.VISIBLE);
                    pageHolders[index].szRemark.setText(remarkPrefix + QuoteHelper.pickMarketCode(timeRemarks, "SZ"));
                }
                if ("CRYPTO".equals(remarkType)) {
                    String remarksDate;
                    try {
                        // The crypto time is read as 'dd/MM/yyyy HH:mm' in GMT and shown in
                        // GMT+08:00, so 02:30 becomes 10:30; unparsable text is shown as received.
                        String gmtDate = QuoteHelper.pickMarketCode(timeRemarks, "HK");
                        DateFormat sf = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.getDefault());
                        sf.setTimeZone(TimeZone.getTimeZone("GMT"));
                        Date date = sf.parse(gmtDate);
                        sf.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
                        remarksDate = sf.format(date);
                    } catch (Exception e) {
                        remarksDate = QuoteHelper.pickMarketCode(timeRemarks, "HK");
                        e.printStackTrace();
                    }
                    pageHolders[index].cryptoRemark.setVisibility(View.VISIBLE);
                    pageHolders[index].cryptoRemark.setText(
                            AppJumpUtil.getResString(StringRes2.com_talrotia_dashboard_forex_remark)
                                    + remarksDate + System.lineSeparator()
                                    + AppJumpUtil.getResString(StringRes2.com_talrotia_forex_cryptocurrency_remark1) + System.lineSeparator()
                                    + AppJumpUtil.getResString(StringRes2.com_talrotia_forex_cryptocurrency_remark2));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Quotes are applied only while the same page is current.
         */
        @Override
        public void onQuoteReceived(QuoteBatch quoteBatch) {
            if (currentIndex == newsIndex) {
                applyPageQuotes(quoteBatch);
            }
        }
    }

    /**
     * Share and ad targeting data for one article, stored in shareInfoCache; every field defaults
     * to an empty string.
     */
    public class NewsShareInfo {
        String shareNames = "";
        String shareIds = "";
        String category = "";
        String artId = "";

        public String getCategory() {
            return category;
        }

        public String getArtId() {
            return artId;
        }

        public String getShareIds() {
            return shareIds;
        }

        public String getShareNames() {
            return shareNames;
        }

        public void setCategory(String value) {
            category = value;
        }

        public void setArtId(String value) {
            artId = value;
        }

        public void setShareIds(String value) {
            shareIds = value;
        }

        public void setShareNames(String value) {
            shareNames = value;
        }
    }
}
