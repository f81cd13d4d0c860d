/*
 * Hosts the news section as two panels: a tab strip over a ViewPager of list pages, and an article
 * view (NewsContentFragment) that slides in over them. setupChildFragments builds the pages, their
 * titles and the page listener, and picks the starting tab. showNewsDetail switches to the article
 * panel and showNewsList switches back, both through switchPanel. Both also repoint childFM, the
 * page that refresh, ad and loading callbacks are forwarded to. The language dialog stores the
 * choice and rebuilds the pages, using the static AppJumpUtil.hasNewsSync flag to keep the current
 * tab. Ads come from a banner on the tabIpo page, a server-gated live-video banner, and
 * full-screen requests handed to the current page.
 */
package app.news2;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.viewpager.widget.ViewPager;

import app.adapters.CurrencyChoiceAdapter2;
import app.guide.GuideManager;
import app.res.AnimRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.adapter.MyFragmentPageAdapter;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AdUtil;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.ShadowHelper;
import com.talrotia.library.components.ShadowProperty;
import com.talrotia.library.components.TabPagerStrip;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.external.IndexBarSsFM;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.android.volley.Response;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.admanager.AdManagerAdView;
import com.google.android.gms.ads.admanager.AppEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import w3.NewsContentFragment;

public class NewsMainFragment extends BaseFragment {
    private FrameLayout newsContent;
    private RelativeLayout normalTitle;
    private RelativeLayout contentTitle;
    private TransTextView newsMenuText;

    private TabPagerStrip tabStrip;
    private ViewPager viewPager;
    /**
     * Pages in the order the pager shows them, so a list index equals a tab position; a fresh list
     * is made on every setupChildFragments call.
     */
    private ArrayList<RefreshContentFragment> childFragments = new ArrayList<>();
    /**
     * Tab chosen when the pages are set up; onPageSelected also jumps to it when needsReset is
     * set.
     */
    private int savedChildIndex = NewsHelper.tabAll;

    /**
     * One article view reused for every article; it is created anew in onCreateView, attached into
     * news_content by showNewsDetail and removed by showNewsList.
     */
    private NewsContentFragment newsDetailFragment;
    private ImageView zoomInButton;
    private ImageView zoomOutButton;

    /**
     * Built lazily by showMenuPopup and reset to null in onCreateView, so each new view gets its
     * own popup.
     */
    private FontSizePopup menuPopup;
    private SharedPreferences prefs;
    private AlertDialog.Builder dialogBuilder;
    private AlertDialog languageDialog;
    /**
     * Filled only under isFlagO; a row's position is the value stored as newsLanguage, so 0 is the
     * traditional-script row, 1 the simplified row and 2 English.
     */
    private List languageList;
    private CurrencyChoiceAdapter2 languageAdapter;
    private LayoutInflater inflater;
    /**
     * Set by onDestroy when the user left on a tab other than 0, and consumed by the next
     * onPageSelected.
     */
    private boolean needsReset;
    private String[] menuTitles;
    private String[] menuTitlesTraditional;
    private String[] menuTitlesEnglish;
    private String[] menuTitlesLocalized;
    private LinearLayout mainContent;
    private SharedPreferences settingsPrefs;
    SharedPreferences guidePrefs;
    private AdManagerAdView liveVideoAd;
    private LinearLayout liveVideoContainer;
    /**
     * Computed once per view in initLiveVideoAd; both loadLiveVideoAd and the ad-loaded callback
     * check it.
     */
    private boolean liveVideoEnabled = false;
    /**
     * Kept so the previous listener can be removed before setupChildFragments adds a new one;
     * otherwise every rebuild would stack another listener.
     */
    private ViewPager.OnPageChangeListener pageChangeListener;
    /**
     * Kept for the same reason: showGuideIfNeeded removes the old guide listener before
     * registering a new one.
     */
    private ViewTreeObserver.OnGlobalLayoutListener guideLayoutListener;

    /**
     * Reads the stored language into static AppJumpUtil.newsLanguage, with SettingHelper.globalLan
     * as the default. The adapter is built only under isFlagO, and that is also the only case
     * where the language button is visible.
     */
    private void initLanguageOptions() {
        AppJumpUtil.newsLanguage = this.prefs.getInt("newsLanguage", SettingHelper.globalLan);
        if (AppJumpUtil.isFlagO()) {
            this.languageList = new ArrayList<>();
            this.languageList.add("繁體");
            this.languageList.add("简体");
            this.languageList.add("English");
            this.languageAdapter = new CurrencyChoiceAdapter2(AuxiliaryUtil.getCurActivity(), this.languageList);
            this.languageAdapter.setSelectedIndex(AppJumpUtil.newsLanguage);
        }
    }

    /**
     * Enabled only when the chart mode is 2 and appsFlyerEnabled is false. With chart mode 1, for
     * example, it returns at once, liveVideoContainer stays null and loadLiveVideoAd does nothing.
     * It must run after newsDetailFragment and the view exist, which onCreateView ensures; the
     * article fragment's update callback then hides the container.
     */
    private void initLiveVideoAd() {
        int cm = LoginState.getChartMode();
        liveVideoEnabled = (cm == 2) && !AppJumpUtil.appsFlyerEnabled;
        if (!liveVideoEnabled) return;

        liveVideoContainer = view.findViewById(ViewIds.liveVideoAdll);

        if (newsDetailFragment != null) {
            newsDetailFragment.setUpdateListener(new AdUtil.AdEventCallback() {
                @Override
                public void onEvent() {
                    if (liveVideoContainer != null) {
                        liveVideoContainer.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }
    }

    /**
     * The localized array has seven titles, one for each of the seven pages setupChildFragments
     * builds under isFlagO, in the same order.
     */
    private void initMenuTitles() {
        menuTitles = new String[]{"示例新闻", "大行报告", "评论", "传闻", "专题", "我的收藏"};
        menuTitlesTraditional = new String[]{"示例新聞", "大行報告", "評論", "傳聞", "專題", "我的收藏"};
        menuTitlesEnglish = new String[]{"Acme News", "Broker Report", "Commentary", "Rumours", "Feature", "Bookmark"};
        menuTitlesLocalized = new String[]{
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_talrotia_news),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_broker_report),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_commentary),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_rumor),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_feature),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_us_news),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_bookmark)};
        // Arms the one-time jump to the tabIpo page; setupChildFragments, the page listener and
        // _refreshUI clear it again.
        NewsHelper.showAds = true;
    }

    /**
     * initMenuTitles must come first because setupChildFragments reads menuTitlesLocalized.
     * guidePrefs must be set before showGuideIfNeeded, which returns early while it is null.
     */
    private void initViews() {
        initMenuTitles();
        mainContent = view.findViewById(ViewIds.main_content);
        newsContent = view.findViewById(ViewIds.news_content);
        normalTitle = view.findViewById(ViewIds.normal_title);
        newsMenuText = view.findViewById(ViewIds.news_menu);
        contentTitle = view.findViewById(ViewIds.content_title);

        tabStrip = view.findViewById(ViewIds.id_tab);
        viewPager = view.findViewById(ViewIds.viewpage);

        View backBtn = view.findViewById(ViewIds.back_title);
        headerIcon = view.findViewById(ViewIds.bookmark);
        zoomInButton = view.findViewById(ViewIds.zoomin);
        zoomOutButton = view.findViewById(ViewIds.zoomout);
        ImageView langBtn = view.findViewById(ViewIds.changing_language);
        View searchBtn = view.findViewById(ViewIds.search);

        AppJumpUtil.setViewSize(headerIcon, 28, 28);
        AppJumpUtil.setViewSize(zoomInButton, 28, 28);
        AppJumpUtil.setViewSize(zoomOutButton, 28, 28);
        AppJumpUtil.setViewSize(searchBtn, 28, 28);
        AppJumpUtil.setViewSize(langBtn, 28, 28);

        // The language button is shown only when languageAdapter exists, which is the isFlagO
        // case.
        langBtn.setVisibility(AppJumpUtil.isFlagO() ? View.VISIBLE : View.GONE);

        guidePrefs = AppJumpUtil.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        // The guide listener only runs on a later layout pass, by which time setupChildFragments
        // below has set childFM.
        showGuideIfNeeded();

        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Returns from the article to the list, then sends an empty message 0 to the
                // bookmark page's handler when that page is current.
                showNewsList();
                if (childFM instanceof BookmarkFragment) {
                    childFM.mHandler.sendEmptyMessage(0);
                }
            }
        });

        zoomInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Despite its name, this button opens the font-size popup.
                showMenuPopup();
            }
        });

        zoomOutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The share code depends on the current tab: tabEvent gives 7, tabAll 1, tabLatest
                // 2, tabHot 3, and any other tab 1. On tabHot, for example, shareArticle receives
                // 3.
                if (currentChildIndex == NewsHelper.tabEvent) {
                    newsDetailFragment.shareArticle(zoomOutButton, 7);
                } else if (currentChildIndex == NewsHelper.tabAll) {
                    newsDetailFragment.shareArticle(zoomOutButton, 1);
                } else if (currentChildIndex == NewsHelper.tabLatest) {
                    newsDetailFragment.shareArticle(zoomOutButton, 2);
                } else if (currentChildIndex == NewsHelper.tabHot) {
                    newsDetailFragment.shareArticle(zoomOutButton, 3);
                } else {
                    newsDetailFragment.shareArticle(zoomOutButton, 1);
                }
            }
        });

        // IndexBarSsFM is used only when appsFlyerEnabled and isStatusThree are both true; in
        // every other case IndexBarBmpFM is used.
        if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
            indexbar = new IndexBarSsFM();
        } else {
            indexbar = new IndexBarBmpFM();
        }
        AppJumpUtil.replaceChildFragment(
                this,
                ViewIds.indexbar_content,
                indexbar);

        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopupBar(true);
            }
        });

        langBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showLanguageDialog();
            }
        });

        setupChildFragments(currentChildIndex);
    }

    /**
     * Picks the starting tab in order. Under isFlagO, a menu switch (lastMenuId not -1 and
     * different from curMenuId) gives 0; otherwise currentChildIndex is kept and the IPO jump is
     * disarmed. Without isFlagO the start is always 0. A pending language rebuild (hasNewsSync)
     * then forces currentChildIndex, and an armed IPO jump can still override both.
     */
    private void setupChildFragments(int menuIndex, String[]... items) {
        if (AppJumpUtil.isFlagO()) {
            int lastId = ModuleManager.lastMenuId;
            if (lastId != -1 && lastId != ModuleManager.curMenuId) {
                savedChildIndex = 0;
            } else {
                savedChildIndex = currentChildIndex;
                NewsHelper.showAds = false;
            }
        } else {
            savedChildIndex = 0;
        }

        childFragments = new ArrayList<>();
        // hasNewsSync is set by the language dialog just before it calls this method, so the
        // rebuilt pager reopens on the same tab.
        if (AppJumpUtil.hasNewsSync) {
            if (needsReset) {
                needsReset = false;
            }
            savedChildIndex = currentChildIndex;
            NewsHelper.showAds = false;
        }

        initLanguageOptions();
        // Title i labels page i, so this order must match the childFragments order below: seven
        // titles under isFlagO, five otherwise.
        String[] menuArray = AppJumpUtil.isFlagO()
                ? menuTitlesLocalized
                : new String[]{
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_talrotia_news),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_commentary),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_rumor),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_feature),
                AppJumpUtil.getResString(StringRes2.com_talrotia_menu_news_bookmark)};

        // Page order is Category, BrokerReports (isFlagO only), Commentary, Rumor, NewsList,
        // UsNews (isFlagO only), Bookmark. Commentary is therefore index 2 under isFlagO and index
        // 1 otherwise.
        childFragments.add(new NewsCategoryFragment());
        if (AppJumpUtil.isFlagO()) {
            childFragments.add(new BrokerReportsFragment());
        }
        childFragments.add(new CommentaryFragment());
        childFragments.add(new NewsRumorFragment());
        childFragments.add(new NewsListFragment());
        if (AppJumpUtil.isFlagO()) {
            childFragments.add(new UsNewsFragment());
        }
        childFragments.add(new BookmarkFragment());

        MyFragmentPageAdapter adapter = new MyFragmentPageAdapter(
                this,
                this.getChildFragmentManager(),
                childFragments);
        viewPager.setAdapter(adapter);
        if (pageChangeListener != null) {
            viewPager.removeOnPageChangeListener(pageChangeListener);
        }
        pageChangeListener = new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // Any scroll-state change disarms the pending IPO jump, so the user's own swipe
                // wins.
                NewsHelper.showAds = false;
            }

            @Override
            public void onPageScrolled(int position, float offset, int pixels) {
                // The first scroll after a language rebuild clears the flag, so later selections
                // take the normal path below.
                if (AppJumpUtil.hasNewsSync) {
                    AppJumpUtil.hasNewsSync = false;
                }
            }

            @Override
            public void onPageSelected(int position) {
                // Right after a language rebuild, a selection does not move childFM. The strip is
                // pinned back to currentChildIndex, and currentChildIndex takes savedChildIndex,
                // which setup set to that same tab.
                if (AppJumpUtil.hasNewsSync) {
                    int target = savedChildIndex;
                    if (tabStrip != null) {
                        tabStrip.setCurrentItem(currentChildIndex);
                    }
                    lastChildIndex = currentChildIndex;
                    currentChildIndex = target;
                    return;
                }
                // After onDestroy on a non-zero tab, the first selection is redirected to
                // savedChildIndex.
                if (needsReset) {
                    position = savedChildIndex;
                    needsReset = false;
                }
                childFM = childFragments.get(position);
                tabStrip.setCurrentItem(position);
                lastChildIndex = currentChildIndex;
                currentChildIndex = position;
                // Selecting any page except NewsListFragment triggers a delayed full-screen ad
                // request.
                if (!(childFM instanceof NewsListFragment)) {
                    MainHelper.delayRequestFullAd("");
                }

                // Shows the banner only when the new position is tabIpo.
                updateGuideVisibility(position);
            }
        };
        viewPager.addOnPageChangeListener(pageChangeListener);
        tabStrip.setTitles(viewPager, menuArray);

        if (AppJumpUtil.hasNewsSync) {
            savedChildIndex = currentChildIndex;
        }
        // Jumps to tabIpo only when the jump is armed, a trade status is known and the market is
        // open. For example, with showAds true, a non-empty status, an open market and the strip
        // on tab 0, the pager starts on tabIpo.
        if (NewsHelper.showAds
                && !TextUtils.isEmpty(SyriMexHelper.tradeStatus)
                && SyriMexHelper.isMarketOpen()) {
            if (tabStrip != null && tabStrip.getCurrentTab() != NewsHelper.tabIpo) {
                savedChildIndex = NewsHelper.tabIpo;
            }
        }

        // childFM is set here so that forwarded refreshes have a target before any page-selection
        // event arrives.
        childFM = childFragments.get(savedChildIndex);
        tabStrip.setCurrentItem(savedChildIndex);

        if (NewsHelper.showAds) {
            // If the jump is still armed because no status is known yet, the status is requested;
            // _refreshUI applies the same checks when message 11113 arrives.
            SyriMexHelper.requestTradeStatus(uiHandler);
        }
    }

    /**
     * Despite its name, this controls the banner ad. It hides bannerAdParent, then shows it and
     * loads the "News" banner only on tabIpo, and does nothing while the parent is null.
     */
    private void updateGuideVisibility(int position) {
        if (this.bannerAdParent != null) {
            this.bannerAdParent.setVisibility(View.GONE);
            if (position == NewsHelper.tabIpo) {
                this.bannerAdParent.setVisibility(View.VISIBLE);
                this.loadBannerAd("News");
            }
        }
    }

    /**
     * Runs on every resume. It returns unless the live banner is enabled and the static
     * AdUtil.adsEnabled is true. Otherwise it asks the server for entry_points_status: "ON" builds
     * a new banner, and any other value hides the container.
     */
    private void loadLiveVideoAd() {
        if (!liveVideoEnabled || !AdUtil.adsEnabled) return;
        ShadowHelper.applyShadow(
                new ShadowProperty()
                        .setShadowColor(0x88000000)
                        .setShadowDy(5)
                        .setShadowRadius(10),
                liveVideoContainer,
                0x88000000
        );
        RequestCommand.send4StringCommon(new Response.Listener() {
            @Override
            public void onResponse(Object response) {
                JSONObject json = null;
                try {
                    json = new JSONObject((String) response);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A response that cannot be parsed leaves the container as it was.
                if (json == null) return;
                String status = json.optString("entry_points_status");
                if (!StringUtil.isBlank(status) && status.equals("ON")) {
                    if (liveVideoAd != null) {
                        // Each resume creates a new banner, so the previous one is destroyed
                        // first.
                        liveVideoAd.destroy();
                    }
                    liveVideoAd = AdUtil.createLiveVideoBanner(
                            AdUtil.financeChannel,
                            "stocks",
                            "News",
                            new AdListener() {
                                @Override
                                public void onAdFailedToLoad(LoadAdError adError) {
                                    super.onAdFailedToLoad(adError);
                                    if (liveVideoContainer == null) return;
                                    liveVideoContainer.setVisibility(View.INVISIBLE);
                                }

                                @Override
                                public void onAdLoaded() {
                                    super.onAdLoaded();
                                    // Checked again because the entry point may have been closed
                                    // while the ad was loading.
                                    if (!liveVideoEnabled || !AdUtil.adsEnabled) return;
                                    if (liveVideoContainer == null) return;
                                    liveVideoContainer.setVisibility(View.VISIBLE);
                                    // Posted so the sizing runs after the now-visible container
                                    // has been laid out; the container is then cleared so it only
                                    // ever holds the current ad.
                                    liveVideoContainer.post(new Runnable() {
                                        @Override
                                        public void run() {
                                            AdUtil.applyBannerLayoutWithHeight(
                                                    liveVideoContainer,
                                                    liveVideoAd,
                                                    50
                                            );
                                            if (liveVideoContainer != null) {
                                                liveVideoContainer.removeAllViews();
                                                if (liveVideoAd != null) {
                                                    liveVideoContainer.addView(liveVideoAd);
                                                }
                                            }
                                        }
                                    });
                                }
                            },
                            new AppEventListener() {
                                @Override
                                public void onAppEvent(String name, String data) {
                                    // A "Y" close event sets the static AdUtil.adsEnabled to
                                    // false, so loadLiveVideoAd returns at once on every later
                                    // resume.
                                    if (name.equals("close_live_video_entry_point")) {
                                        if (data.equals("Y")) {
                                            AdUtil.adsEnabled = false;
                                            if (liveVideoContainer == null) return;
                                            liveVideoContainer.setVisibility(View.INVISIBLE);
                                        }
                                    }
                                }
                            }
                    );
                } else {
                    if (liveVideoContainer == null) return;
                    liveVideoContainer.setVisibility(View.INVISIBLE);
                }
            }
        }, null, AuxiliaryUtil.getString(StringRes2.com_talrotia_check_video_ad), "");
    }

    /**
     * The listener passes the chosen pixel size and level to the article view's refreshTextSizes;
     * the popup is centred over the fragment's root view.
     */
    private void showMenuPopup() {
        if (menuPopup == null) {
            menuPopup = new FontSizePopup(AppJumpUtil.appContext);
            menuPopup.setListener(new FontSizePopup.FontSizeListener() {
                @Override
                public void onFontSizeChanged(int px, int level) {
                    newsDetailFragment.refreshTextSizes(px, level);
                }
            });
        }
        menuPopup.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    /**
     * A new dialog view is inflated each time, but it reuses languageAdapter, which exists only
     * under isFlagO, the only case where the button that opens it is visible.
     */
    private void showLanguageDialog() {
        View popupView = inflater.inflate(
                LayoutRes.com_talrotia_news_main_language_pop,
                null);
        ListView listView = popupView.findViewById(
                ViewIds.lv_dialogList);
        dialogBuilder = new AlertDialog.Builder(AppJumpUtil.currentActivity)
                .setView(popupView);
        languageDialog = dialogBuilder.show();
        AppJumpUtil.resizeDialog(languageList, 13, 0.65, 0.75, languageDialog);
        listView.setAdapter(languageAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView parent, View view, int position, long id) {
                try {
                    // A Commentary page in mode 2 is asked to reopen automatically after the pages
                    // are rebuilt.
                    if (childFM != null
                            && childFM instanceof CommentaryFragment
                            && ((CommentaryFragment) childFM).mode == 2) {
                        CommentaryFragment.setAutoOpen(true);
                    }
                    // The order matters: store the choice, set the static language, mark the row,
                    // then set hasNewsSync so the rebuild keeps currentChildIndex. Cached maps are
                    // cleared and authors refreshed after the rebuild. Exceptions are only logged,
                    // and the analytics event and ad request still run.
                    prefs.edit().putInt("newsLanguage", position).apply();
                    AppJumpUtil.newsLanguage = position;
                    languageAdapter.setSelectedIndex(position);
                    AppJumpUtil.hasNewsSync = true;
                    setupChildFragments(currentChildIndex);
                    languageDialog.dismiss();
                    NewsHelper.clearAllMaps();
                    NewsHelper.refreshAuthors();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AppJumpUtil.logEvent("Article", "News_ChgLang");
                MainHelper.delayRequestFullAd("");
            }
        });
    }

    /**
     * Panel 0 shows the list and its normal title, sliding the list in from the right; panel 1
     * shows the article and its content title, sliding it in from the left. Any other value
     * changes nothing.
     */
    private void switchPanel(int panel) {
        switch (panel) {
            case 0:
                contentTitle.setVisibility(View.GONE);
                normalTitle.setVisibility(View.VISIBLE);
                mainContent.startAnimation(
                        AnimationUtils.loadAnimation(
                                AppJumpUtil.appContext,
                                AnimRes.push_right_in));
                mainContent.setVisibility(View.VISIBLE);
                newsContent.setVisibility(View.GONE);
                break;
            case 1:
                normalTitle.setVisibility(View.GONE);
                contentTitle.setVisibility(View.VISIBLE);
                newsContent.startAnimation(
                        AnimationUtils.loadAnimation(
                                AppJumpUtil.appContext,
                                AnimRes.push_left_in));
                newsContent.setVisibility(View.VISIBLE);
                mainContent.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Runs only under isFlagO, with tabStrip and guidePrefs set and the guide flag still true
     * (true when the key is absent). Any earlier listener is removed before a new one is added.
     */
    private void showGuideIfNeeded() {
        if (tabStrip != null && guidePrefs != null && AppJumpUtil.isFlagO()) {
            boolean shown = guidePrefs.getBoolean("GUIDE_newsus_3.3.29", true);
            if (shown) {
                if (guideLayoutListener != null) {
                    tabStrip.getViewTreeObserver().removeOnGlobalLayoutListener(guideLayoutListener);
                }
                guideLayoutListener =
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                // On the first layout with the strip visible and a list page
                                // current: Category, BrokerReports, Commentary or Rumor shows
                                // guide 25, any other page marks the guide done, and either way
                                // the listener removes itself. While childFM is null or the
                                // article view, the listener stays for a later layout.
                                if (tabStrip.getVisibility() == View.VISIBLE) {
                                    try {
                                        if (childFM != null && !(childFM instanceof NewsContentFragment)) {
                                            if (!(childFM instanceof NewsCategoryFragment)
                                                    && !(childFM instanceof BrokerReportsFragment)
                                                    && !(childFM instanceof CommentaryFragment)
                                                    && !(childFM instanceof NewsRumorFragment)) {
                                                guidePrefs.edit().putBoolean("GUIDE_newsus_3.3.29", false).apply();
                                                tabStrip.getViewTreeObserver()
                                                        .removeOnGlobalLayoutListener(this);
                                            } else {
                                                int[] loc = new int[2];
                                                tabStrip.getLocationInWindow(loc);
                                                // Lifts the anchor by 22% of the strip height; for
                                                // example, a strip at y=300 with height 100 anchors
                                                // the guide at 278.
                                                loc[1] = (int) (loc[1] - tabStrip.getHeight() * 0.22);
                                                GuideManager.showGuideForIds(
                                                        25,
                                                        loc
                                                );
                                                tabStrip.getViewTreeObserver()
                                                        .removeOnGlobalLayoutListener(this);
                                            }
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        };
                tabStrip.getViewTreeObserver().addOnGlobalLayoutListener(guideLayoutListener);
            }
        }
    }

    /**
     * Slides the list back in, detaches the article view, points childFM back at the page for
     * currentChildIndex, and re-arms the guide listener.
     */
    public void showNewsList() {
        switchPanel(0);
        AppJumpUtil.removeChildFragment(this, newsDetailFragment);
        childFM = childFragments.get(currentChildIndex);
        if (childFM instanceof NewsCategoryFragment) {
        }
        showGuideIfNeeded();
    }

    @Override
    public void _refresh(List items) {
        // An empty list is ignored. Otherwise the items go to the current page and the index bar,
        // and also to the trade popup when isFlagO is false.
        if (items.size() == 0) return;
        if (childFM != null) {
            childFM._refresh(items);
        }
        if (indexbar != null) {
            indexbar._refresh(items);
        }
        if (!AppJumpUtil.isFlagO()) {
            AppJumpUtil.getOpenTradePop().refreshPop(items);
        }
    }

    @Override
    public void _refreshUI(Message msg) {
        // Completes the IPO jump once the trade status arrives. showAds is cleared first, so the
        // jump happens at most once each time it is armed.
        if (msg.what == 11113
                && !TextUtils.isEmpty(SyriMexHelper.tradeStatus)
                && viewPager != null
                && tabStrip != null
                && NewsHelper.showAds) {
            NewsHelper.showAds = false;
            if (SyriMexHelper.isMarketOpen()
                    && tabStrip.getCurrentTab() != NewsHelper.tabIpo) {
                changeMenu(NewsHelper.tabIpo);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Both preference stores are loaded here, before onCreateView reads prefs through
        // initLanguageOptions.
        this.prefs = AppJumpUtil.getNewsPreferences();
        this.settingsPrefs = NewsHelper.getFavouritePrefs();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Skips one full-screen ad request if a launch ad was just shown, and clears that flag.
        if (AdUtil.launchAdShown) {
            AdUtil.launchAdShown = false;
        } else {
            MainHelper.delayRequestFullAd("");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;

        if (getArguments() != null && getArguments().containsKey("childIndex")) {
            // The optional "childIndex" argument selects the starting tab for setupChildFragments.
            currentChildIndex = getArguments().getInt("childIndex");
        }

        // Dropped so that showMenuPopup builds a popup bound to the new view.
        menuPopup = null;
        NewsHelper.refreshAuthors();
        // Created before initViews and initLiveVideoAd, because their listeners and callbacks use
        // it.
        newsDetailFragment = new NewsContentFragment();

        view = inflater.inflate(LayoutRes.com_talrotia_news_main, container, false);

        if (!AppJumpUtil.appsFlyerEnabled) {
            // The base banner is added only when appsFlyerEnabled is false.
            super.addAd(view);
        }

        initViews();
        // Gives the article view the bookmark, share and font-size icons.
        newsDetailFragment.setIndicators(new ImageView[]{headerIcon, zoomOutButton, zoomInButton});
        initLiveVideoAd();
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Leaving on a tab other than 0 sets needsReset, so the next page selection is redirected
        // to savedChildIndex.
        if (currentChildIndex != 0) {
            needsReset = true;
        }
        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }
        if (tabStrip != null) {
            tabStrip.removeAllViews();
        }
        if (viewPager != null) {
            viewPager.setSaveFromParentEnabled(false);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        AppJumpUtil.clearFragmentArguments(this);
        AppJumpUtil.removeChildFragment(this, indexbar);
        // The banner is destroyed and nulled; callbacks that check liveVideoAd for null then skip
        // adding it.
        if (liveVideoAd != null) {
            liveVideoAd.destroy();
            liveVideoAd = null;
        }
        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
            languageDialog = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume queries the live-video switch again and reapplies the banner rule for the
        // current tab.
        loadLiveVideoAd();
        updateGuideVisibility(currentChildIndex);
    }

    @Override
    public void refreshBaseAndScrollTop() {
        // If the article view is showing, the list comes back before the base class refreshes.
        if (childFM == newsDetailFragment) {
            showNewsList();
        }
        super.refreshBaseAndScrollTop();
    }

    public void showNewsDetail(
            ArrayList items,
            int index,
            boolean isCommentary,
            String shareTitle,
            int... category) {
        // Closes the guide, the category dialog, the language dialog and the font popup. The
        // article is then loaded, attached and slid in on a posted task through uiHandler. The
        // header icon is hidden only on tabEvent.
        if (GuideManager.isShowingGuide(25)) {
            GuideManager.dismissCurrentGuide(uiHandler);
        }

        if (childFM != null && childFM instanceof NewsCategoryFragment) {
            ((NewsCategoryFragment) childFM).dismissCategoryDialog();
        }

        if (languageDialog != null && languageDialog.isShowing()) {
            languageDialog.dismiss();
        }

        if (menuPopup != null && menuPopup.isShowing()) {
            menuPopup.dismiss();
        }

        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (newsDetailFragment != null) {
                    newsDetailFragment.showNewsList(items, index, isCommentary, shareTitle, category);
                    if (currentChildIndex != NewsHelper.tabEvent) {
                        headerIcon.setVisibility(View.VISIBLE);
                    } else {
                        headerIcon.setVisibility(View.GONE);
                    }
                    AppJumpUtil.replaceChildFragment(NewsMainFragment.this, ViewIds.news_content, newsDetailFragment);
                    childFM = newsDetailFragment;
                    switchPanel(1);
                }
            }
        });
    }

    /**
     * Lets the current child page handle the full-screen ad request itself
     * when it is the feature list or the article view.
     */
    @Override
    public void requestFullAd(String forceOptional) {
        // With childFM null, neither type check matches, so the base class handles the request.
        if (childFM instanceof NewsListFragment) {
            ((NewsListFragment) childFM).requestAd(forceOptional);
        } else if (childFM instanceof NewsContentFragment) {
            ((NewsContentFragment) childFM).showFullScreenAd(forceOptional);
        } else {
            super.requestFullAd(forceOptional);
        }
    }

    @Override
    public void changeMenu(int menuIndex) {
        // Leaves the article view first and clears hasNewsSync, so page selections take the normal
        // path. menuIndex must be a valid page index: 0 to 6 under isFlagO, 0 to 4 otherwise.
        if (childFM == newsDetailFragment) {
            showNewsList();
        }
        super.changeMenu(menuIndex);
        if (AppJumpUtil.hasNewsSync) {
            AppJumpUtil.hasNewsSync = false;
        }
        refreshBaseAndScrollTop();
        childFM = childFragments.get(menuIndex);
        tabStrip.setCurrentItem(menuIndex);
    }

    @Override
    public void dismissAllLoading() {
        // Only the current page's loading indicator is hidden, and nothing happens while childFM
        // is null.
        if (childFM != null) {
            childFM.setLoadingVisibility(false);
        }
    }
}
