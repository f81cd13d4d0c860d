/*
 * Central navigation and state helper for the quote screens. The open/start methods put a menu id
 * or child page id and a quote code into an Intent and launch one of three activities on top of
 * AppGlobals.currentActivity. The launched activity can then call getFragment or getChildFragment
 * to turn that id back into a fragment. Every launch passes the shared one-second throttle and a
 * liveness check on the current activity first, so navigation state lives in static fields shared
 * by all callers. The remaining methods keep version-guide and popup flags in the "guide_pref"
 * preferences, set analytics user groups, and send top-panel and refresh signals.
 */
package com.talrotia.library.market.quote;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Keep;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.LiveDataBus;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.MyRevampActivityManager;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.ai.StockAnalysisDetailMainFM;
import com.talrotia.library.mq.ai.listpage.StockAnalysisListPageMainFM;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.talrotia.library.mq.velbenix.VELBENIXExplainPopWebFrag;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.market.ScreenerMainFM;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;
import com.talrotia.library.mq.pricealert.PriceAlertFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistRevampFM;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.industry.AShareConnectFragment;
import app.industry.AShareMainFragment;
import app.res.AttrRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.futures.watchlist.FuturesMainFragment;
import app.futures.watchlist.FuturesMainFragment2;
import app.broker.BrokerMainFragment;
import app.broker.BrokerUtils;
import app.velbenix.VelbenixHoldingFragment2;
import app.velbenix.VelbenixMainFragment;
import app.velbenix.VelbenixUiHelper;
import app.etf.LinkRouter;
import app.market.CryptoCurrencyFragment;
import app.market.MarketFragment;
import app.market.MarketMainFragment;
import app.marketdata.MarketDataCache;
import w3.NewsContentFragment;
import app.news2.NewsListFragment2;
import app.news2.NewsMainFragment;
import app.notification.NotificationCenterFragment;
import app.raldelia.SouthboundUtils;
import app.raldelia.RaldeLiaFragment;
import app.raldelia.RaldeLiaFragment2;
import app.raldelia.RaldeLiaMainFragment;
import app.syrimex.SyriMexFragment;

import java.text.DateFormat;
import java.text.ParseException;
import java.util.Date;

public class RevampUtils {

    public static boolean swipeBackEnabled;
    public static boolean revampEnabled;
    public static String versionTag = "New";
    /**
     * Computed once when the class loads: scale factor times 35 times screen density, truncated to
     * int, so later changes to either global are not reflected.
     */
    public static final int itemSizePx = (int) (AppGlobals.getScaleFactor() * 35.0F * AppGlobals.density);

    @Keep
    public static final int NEWS_CONTENT = 1;

    @Keep
    public static final int NEWS_TOPIC = 2;

    @Keep
    public static final int VELBENIX_DETAIL = 3;

    @Keep
    public static final int VELBENIX_WEB = 4;

    @Keep
    public static final int QUOTE_DUAL = 6;

    @Keep
    public static final int NEWS_CROP_CONTENT = 7;

    @Keep
    public static final int ETF_COMPARE = 8;

    @Keep
    public static final int ETF_INNER_PAGE = 9;

    @Keep
    public static final int HISTORICAL_DATA_INNER = 10001;


    @Keep
    public static final int STOCK_CONNECT_REVAMP = 10000;
    /**
     * Menu id of the last page requested; openQuote and openQuoteActivity reset it to 40 and
     * getFragment overwrites it with the requested menu type.
     */
    public static int currentMenuId = 40;
    /**
     * Stays true from the start of switchToMenu until its delayed relaunch has run.
     */
    public static boolean isRestarting = false;
    /**
     * Guards switchToMenu so only one delayed relaunch is pending at a time; the posted runnable
     * clears it.
     */
    private static boolean restartScheduled = false;
    /**
     * Time of the last call accepted by isNotRapidClick; zero means none yet, so the first call
     * always passes.
     */
    private static long lastActionTime = 0;

    /**
     * Stores the type and the first code, when one is given, in BrokerUtils static fields, then
     * opens main menu 50 with the given child index; a blank type does nothing.
     */
    public static void openChildPage(String type, int position, String... code) {
        if (StringUtil.isBlank(type)) {
            return;
        }

        BrokerUtils.brokerPageShown = false;
        BrokerUtils.defaultType = type;
        if (code != null && code.length > 0) {
            BrokerUtils.defaultCode = code[0];
        }

        Bundle bundle = new Bundle();
        bundle.putInt("childIndex", position);
        startMainActivity(50, bundle);
    }

    public static void openChildPageWithTab(String flag_on, int position, int selected) {
        if (StringUtil.isBlank(flag_on)) {
            return;
        }

        // Static VelbenixUiHelper fields carry this request; they are set before the activity
        // starts.
        VelbenixUiHelper.pendingRefresh = false;
        VelbenixUiHelper.defaultFlagOn = flag_on;

        // With selected 0 the tab comes from BrokerUtils.marketIndex shifted down by one
        // (marketIndex 3 gives tab 2), and is left alone when the index is 0 or less; with
        // selected 1 the last selected position becomes the scroll offset.
        if (selected == 0) {
            int index = BrokerUtils.marketIndex;
            if (index > 0) {
                VelbenixUiHelper.selectedTab = index - 1;
            }
        } else if (selected == 1) {
            VelbenixUiHelper.scrollOffset = VelbenixUiHelper.lastSelectedPosition;
        }

        Bundle bundle = new Bundle();
        bundle.putInt("childIndex", position);
        startMainActivity(55, bundle);
    }

    /**
     * Picks the main menu and child index from the code's shape: no "." gives menu 80, child 3; a
     * "US." prefix gives menu 93, child 4; anything else gives menu 92, child 2. For example,
     * "SZ.000001" sets ipoType to 2 and opens menu 92. Both arguments must be non-empty.
     */
    public static void openQuoteByCode(String code, String codename) {
        if (TextUtils.isEmpty(code) || TextUtils.isEmpty(codename)) {
            return;
        }

        try {
            // The jump flag and codename are set before the launch and stay set even if the
            // throttle or liveness check inside startMainActivity drops the launch.
            QuoteHelper.pendingJump = true;
            QuoteHelper.jumpCode = codename;

            if (!code.contains(".")) {
                AppGlobals.ipoType = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("childIndex", 3);
                startMainActivity(80, bundle);
            } else if (code.startsWith("US.")) {
                AppGlobals.ipoType = 1;
                Bundle bundle = new Bundle();
                bundle.putInt("childIndex", 4);
                startMainActivity(93, bundle);
            } else {
                AppGlobals.ipoType = code.startsWith("SH") ? 1 : 2;
                Bundle bundle = new Bundle();
                bundle.putInt("childIndex", 2);
                startMainActivity(92, bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The three optional strings are copied only when at least three are given; with fewer, only
     * stockCode and cassPid reach the page.
     */
    public static void openVelbenixDetail(String stockCode, String cassPid, String... args) {
        Bundle args1 = new Bundle();
        args1.putString("stockCode", stockCode);
        args1.putString("cassPid", cassPid);
        if (args != null && args.length > 2) {
            args1.putString("velbenixID", args[0]);
            args1.putString("nameEng", args[1]);
            args1.putString("nameChi", args[2]);
        }
        startCommonActivity(VELBENIX_DETAIL, args1);
    }

    /**
     * Both web openers target the NEWS_CROP_CONTENT page, which getChildFragment builds as a
     * CorpAnnContentFragment and hands this bundle as its arguments.
     */
    public static void openWebPage(String url, String codeName) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("codeName", codeName);
        startCommonActivity(RevampUtils.NEWS_CROP_CONTENT, args);
    }

    public static void openWebPageWithFpage(String url, String fpage) {
        Bundle args = new Bundle();
        args.putString("url", url);
        args.putString("fpage", fpage);
        startCommonActivity(RevampUtils.NEWS_CROP_CONTENT, args);
    }

    /**
     * Only the first bundle is used, and the menu id is written into that caller-owned bundle
     * before it is copied into the Intent; any further bundles are ignored. If the current
     * activity is a SwipeBackActivity with a non-blank quote code, the code is forwarded as
     * "key_quote_code".
     */
    public static void startMainActivity(int menuId, Bundle... args) {
        // isNotRapidClick runs first, so an accepted click is recorded even when the activity
        // check then blocks the launch.
        if (!isNotRapidClick() || !isActivityAlive()) {
            return;
        }
        Intent intent = new Intent(AppGlobals.currentActivity, RevampBaseMainActivity.class);
        if (args != null && args.length > 0) {
            Bundle bundle = args[0];
            bundle.putInt("key_menu_id", menuId);
            intent.putExtras(bundle);
        } else {
            intent.putExtra("key_menu_id", menuId);
        }

        FragmentActivity currentActivity = AppGlobals.currentActivity;
        if (currentActivity instanceof SwipeBackActivity) {
            SwipeBackActivity activity = (SwipeBackActivity) currentActivity;
            if (!StringUtil.isBlank(activity.quoteCode)) {
                intent.putExtra("key_quote_code", activity.quoteCode);
            }
        }
        AppGlobals.currentActivity.startActivity(intent);
    }

    /**
     * Same flow as startMainActivity, but it launches RevampCommonActivity and keys the bundle
     * with the child page id.
     */
    public static void startCommonActivity(int childFMId, Bundle... args) {
        if (!isNotRapidClick() || !isActivityAlive()) {
            return;
        }
        Intent intent = new Intent(AppGlobals.currentActivity, RevampCommonActivity.class);
        if (args != null && args.length > 0) {
            Bundle bundle = args[0];
            bundle.putInt("key_childFM_id", childFMId);
            intent.putExtras(bundle);
        } else {
            intent.putExtra("key_childFM_id", childFMId);
        }

        FragmentActivity currentActivity = AppGlobals.currentActivity;
        if (currentActivity instanceof SwipeBackActivity) {
            SwipeBackActivity activity = (SwipeBackActivity) currentActivity;
            if (!StringUtil.isBlank(activity.quoteCode)) {
                intent.putExtra("key_quote_code", activity.quoteCode);
            }
        }
        AppGlobals.currentActivity.startActivity(intent);
    }

    /**
     * Saves the watchlist search code when called from the watchlist, then relies on
     * startQuoteActivity for the throttle and activity checks.
     */
    public static void openQuote(String code, boolean fromWatchlist) {
        currentMenuId = 40;

        if (fromWatchlist) {
            AppGlobals.setLayoutValue(code);
            WatchlistStore.saveSearchCode();
        }
        startQuoteActivity(code);
    }

    /**
     * Any extras in the given bundle are added after the quote code, so a "key_quote_code" entry
     * in the bundle replaces the code argument.
     */
    public static void openQuoteActivity(String code, boolean fromWatchlist, Bundle bundle) {
        if (!isNotRapidClick() || !isActivityAlive()) {
            return;
        }
        currentMenuId = 40;

        if (fromWatchlist) {
            AppGlobals.setLayoutValue(code);
            WatchlistStore.saveSearchCode();
        }
        Intent intent = new Intent(AppGlobals.currentActivity, QuoteRevampActivity.class);
        intent.putExtra("key_quote_code", code);
        if (bundle != null) {
            intent.putExtras(bundle);
        }
        AppGlobals.currentActivity.startActivity(intent);
    }

    /**
     * Numeric codes are normalised through Integer.parseInt, so "00700" is sent as "700"; a
     * non-numeric code such as "US.AAPL" throws, the stack trace is printed, and the code is sent
     * unchanged. With no code, the activity opens without a quote code extra.
     */
    public static void startQuoteActivity(String... code) {
        if (!isNotRapidClick() || !isActivityAlive()) {
            return;
        }
        Intent intent = new Intent(AppGlobals.currentActivity, QuoteRevampActivity.class);
        if (code != null && code.length > 0) {
            String codeStr = code[0];
            try {
                codeStr = "" + Integer.parseInt(code[0]);
            } catch (Exception e) {
                e.printStackTrace();
            }
            intent.putExtra("key_quote_code", codeStr);
        }
        AppGlobals.currentActivity.startActivity(intent);
    }

    public static void saveVersionPopupDay() {
        // Writes today's date as yyyy-MM-dd under the key shouldShowVersionPopup reads, so that
        // method returns false for the rest of the day.
        String today = StringUtil.getSimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
        SharedPreferences pref = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        if (pref != null)
            pref.edit().putString("VERSION_POPUP_LASTDAY", today).apply();
    }

    /**
     * Both methods set the value on the "key_top_panel_change" LiveDataBus channel with setValue,
     * which LiveData requires to be called on the main thread.
     */
    public static void setTopPanelState(int barType, boolean isVisible) {
        LiveDataBus.getInstance().with("key_top_panel_change").setValue(new IntBoolPair(barType, isVisible));
    }

    public static void postTopPanelState(IntBoolPair state) {
        LiveDataBus.getInstance().with("key_top_panel_change").setValue(state);
    }

    static void setRestartScheduled(boolean scheduled) {
        restartScheduled = scheduled;
    }

    public static boolean isSwipeBackActivity() {
        return AppGlobals.currentActivity != null
                && AppGlobals.currentActivity instanceof SwipeBackActivity;
    }

    /**
     * Only when exactly one tracked activity exists and the guide flag is set, it clears that flag
     * and isCompact, so a second call returns false. The result is then true only when
     * ModuleManager.lastMenuId is -1.
     */
    public static boolean isFirstLaunchAfterStart() {
        int activityCount = MyRevampActivityManager.getInstance().getActivityCount();
        if (activityCount == 1 && AppGlobals.guideShown) {
            AppGlobals.isCompact = false;
            AppGlobals.guideShown = false;
            return ModuleManager.lastMenuId == -1;
        }
        return false;
    }

    /** True when another of the app's activities lies under the current one. */
    public static boolean hasPreviousPage() {
        return MyRevampActivityManager.getInstance().getActivityCount() > 1;
    }

    /**
     * Checks that a current activity exists and is neither finishing nor destroyed before any
     * Intent is started from it.
     */
    private static boolean isActivityAlive() {
        return AppGlobals.currentActivity != null && !AppGlobals.currentActivity.isFinishing() && !AppGlobals.currentActivity.isDestroyed();
    }

    public static boolean isSwipeBackEnabled() {
        return swipeBackEnabled && AppGlobals.currentActivity instanceof SwipeBackActivity;
    }

    /**
     * Compares today's date with the saved day after a parse-and-format round trip in the same
     * pattern. When the saved value is missing or unparsable, the parse throws, the stored string
     * is never used, and the method returns true.
     */
    public static boolean shouldShowVersionPopup() {
        SharedPreferences pref = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        String formattedLastDate = "";
        String savedDateStr = pref.getString("VERSION_POPUP_LASTDAY", "");

        DateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
        String currentDate = sdf.format(new Date(System.currentTimeMillis()));

        try {
            Date parsedDate = sdf.parse(savedDateStr);
            formattedLastDate = sdf.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return currentDate != null && formattedLastDate != null && !currentDate.equals(formattedLastDate);
    }

    /**
     * Pairs with isRevampFirstTime, which defaults to true until this writes false.
     */
    public static void markRevampFirstTimeDone() {
        SharedPreferences pref = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        if (pref != null)
            pref.edit().putBoolean("revamp_quote_first_time", false).apply();
    }

    /**
     * Maps a child page id to a new fragment; an unknown id returns null. The two ETF cases build
     * their own arguments from the bundle, and every other case takes the caller's first bundle
     * directly as its arguments.
     */
    @Keep
    public static RefreshContentFragment getChildFragment(int childFragmentType, Bundle... args) {
        RefreshContentFragment fragment = null;
        boolean isQuoteParamsNeed = true;

        switch (childFragmentType) {
            case NEWS_CONTENT:
                isQuoteParamsNeed = false;
                fragment = new NewsContentFragment();
                break;

            case NEWS_TOPIC:
                isQuoteParamsNeed = false;
                fragment = new NewsListFragment2();
                break;

            case VELBENIX_DETAIL:
                isQuoteParamsNeed = false;
                fragment = new VelbenixHoldingFragment2();
                break;

            case NEWS_CROP_CONTENT:
                isQuoteParamsNeed = false;
                fragment = new CorpAnnContentFragment();
                break;

            case VELBENIX_WEB:
                isQuoteParamsNeed = false;
                fragment = new VELBENIXExplainPopWebFrag();
                break;

            case QUOTE_DUAL:
                isQuoteParamsNeed = false;
                fragment = new ChartController();
                break;

            // Reads the quote code from the first bundle, defaulting to empty, and appends it as
            // code1 after the ETF query parameters; the URL is the ETF framing string resource
            // formatted with the menu's URL suffix.
            case ETF_COMPARE: {
                String code = "";
                if (args != null && args.length > 0) {
                    Bundle bundle = args[0];
                    if (bundle != null) {
                        code = bundle.getString("key_quote_code", "");
                    }
                }
                ETFMenuEnum etfMenu = ETFMenuEnum.ETF_QUOTE_COMPARE;
                String params = LinkRouter.buildQueryParams(LinkRouter.isAdsEnabled(etfMenu));
                params += "&code1=" + code;
                String url = AppGlobals.getResString(StringRes2.com_talrotia_etf_framing, etfMenu.getUrl_suffix()) + params;
                fragment = MarketETFWebviewCommonFrag.newInstanceWithUrl(etfMenu.getKey(), url);
                break;
            }

            // Passes the "key_etf_params" string array, or null when no bundle was given, to the
            // ETF factory.
            case ETF_INNER_PAGE: {
                String[] params = null;
                if (args != null && args.length > 0) {
                    Bundle bundle = args[0];
                    if (bundle != null) {
                        params = bundle.getStringArray("key_etf_params");
                    }
                }
                fragment = MarketETFWebviewCommonFrag.newInstanceFromArgs(params);
                break;
            }
            case HISTORICAL_DATA_INNER:
                isQuoteParamsNeed = false;
                fragment = new RaldeLiaFragment();
                break;
        }

        // ETF pages build their own arguments; every other page receives the caller's bundle
        if (!isQuoteParamsNeed && fragment != null && args != null && args.length > 0) {
            fragment.setArguments(args[0]);
        }
        return fragment;
    }

    /**
     * Records the menu id first, then uses the revamp factory only when both the AppsFlyer flag
     * and the status-three login check hold, and the older factory otherwise; both factories
     * return null for ids they do not handle.
     */
    @Keep
    public static BaseFragment getFragment(int menuType) {
        currentMenuId = menuType;
        BaseFragment fragment;
        if (AppGlobals.appsFlyerEnabled && LoginState.isStatusThree()) {
            fragment = createRevampFragmentByMenuId(menuType);
        } else {
            fragment = createFragmentByMenuId(menuType);
        }
        return fragment;
    }

    /**
     * Both user-group setters lazily create the analytics instance through AppGlobals when it is
     * null, then write "user_group" only if that succeeds.
     */
    public static void resetUserGroup() {
        if (AppGlobals.firebaseAnalytics == null) {
            AppGlobals.setFirebaseUserProperty();
        }
        FirebaseAnalytics firebaseAnalytics = AppGlobals.firebaseAnalytics;
        if (firebaseAnalytics != null)
            firebaseAnalytics.setUserProperty("user_group", "");
    }

    public static void setRevampedUserGroup() {
        if (AppGlobals.firebaseAnalytics == null) {
            AppGlobals.setFirebaseUserProperty();
        }
        FirebaseAnalytics firebaseAnalytics = AppGlobals.firebaseAnalytics;
        if (firebaseAnalytics != null)
            firebaseAnalytics.setUserProperty("user_group", "Revamped_Quote");
    }

    /**
     * The older menu factory. It differs from createRevampFragmentByMenuId only for menus 30, 60,
     * 80 and 92.
     */
    private static BaseFragment createFragmentByMenuId(int menuId) {
        switch (menuId) {
            case 30:
                return new WatchlistFragment4();
            case 50:
                return new BrokerMainFragment();
            case 55:
                return new VelbenixMainFragment();
            case 60:
                return new FuturesMainFragment();
            case 70:
                return new NewsMainFragment();
            case 80:
                return new MarketFragment();
            case 90:
                return new IpoCalendarFragment();
            case 85:
                return new ScreenerMainFM();
            case 95:
                return new PriceAlertFragment();
            case 97:
                return new ForexMainFragment();
            case 100:
                return new NotificationCenterFragment();
            case 101:
                return new CryptoCurrencyFragment();
            case 201:
                return new StockAnalysisDetailMainFM();
            case 202:
                return new StockAnalysisListPageMainFM();
            case 91:
                return new RaldeLiaFragment2();
            case 92:
                // A secured-basic login skips the fragment and falls through to return null, the
                // same as an unknown menu id.
                if (!LoginState.isSecuredBasic()) {
                    return new AShareConnectFragment();
                }
                break;
            case 93:
                return new SyriMexFragment();

            case 10000:
                return new RaldeLiaMainFragment();
        }
        return null;
    }

    /**
     * Returns -1 for a blank code. Codes starting "US" give 15 when MarketDataCache reports a US
     * ETF, and 104 otherwise. For the other codes the checks run in order: IPO gives 14,
     * RTS-listed gives 0, prefix "SH." gives 102, prefix "SZ." gives 103, then type code 1 or 2 is
     * returned as is, and anything else gives 0.
     */
    public static int getMarketType(String code) {
        if (StringUtil.isBlank(code)) {
            return -1;
        } else {
            boolean usIndex = code.startsWith("US") && MarketDataCache.isUsEtf(code);
            if (code.startsWith("US")) {
                return usIndex ? 15 : 104;
            } else if (MarketDataCache.isIpo(code)) {
                return 14;
            } else {
                if (MarketDataCache.isRtsListed(code)) {
                    return 0;
                } else {
                    if (code.startsWith("SH.")) {
                        return 102;
                    } else if (code.startsWith("SZ.")) {
                        return 103;
                    } else if (MarketDataCache.getTypeCode(code) == 1) {
                        return 1;
                    } else if (MarketDataCache.getTypeCode(code) == 2) {
                        return 2;
                    } else {
                        return 0;
                    }
                }
            }
        }
    }

    /**
     * Both parent lookups return "" unless the direct parent fragment is a QuoteContainerFragment,
     * in which case its field is returned as stored.
     */
    public static String getParentQuoteCode(Fragment fragment) {
        String parentCode = "";
        if (fragment != null && fragment.getParentFragment() instanceof QuoteContainerFragment) {
            parentCode = ((QuoteContainerFragment) fragment.getParentFragment()).quoteCode;
        }
        return parentCode;
    }

    public static String getParentQuoteTitle(Fragment fragment) {
        String parentCode = "";
        if (fragment != null && fragment.getParentFragment() instanceof QuoteContainerFragment) {
            parentCode = ((QuoteContainerFragment) fragment.getParentFragment()).stockName;
        }
        return parentCode;
    }

    /**
     * Revamp menu factory. Menu 60 depends on quote access, and menu 92 returns null for
     * secured-basic logins.
     */
    private static BaseFragment createRevampFragmentByMenuId(int menuId) {
        switch (menuId) {
            case 30:
                return new WatchlistRevampFM();

            case 50:
                return new BrokerMainFragment();
            case 55:
                return new VelbenixMainFragment();
            case 60:
                return LoginManager.isQuoteAccess() ? new FuturesMainFragment2() : new FuturesMainFragment();
            case 70:
                return new NewsMainFragment();
            case 80:
                return new MarketMainFragment();
            case 90:
                return new IpoCalendarFragment();
            case 85:
                return new ScreenerMainFM();
            case 95:
                return new PriceAlertFragment();
            case 97:
                return new ForexMainFragment();
            case 100:
                return new NotificationCenterFragment();
            case 101:
                return new CryptoCurrencyFragment();
            case 201:
                return new StockAnalysisDetailMainFM();
            case 202:
                return new StockAnalysisListPageMainFM();
            case 91:
                return new RaldeLiaFragment2();
            case 92:
                if (!LoginState.isSecuredBasic()) {
                    return new AShareMainFragment();
                }
                break;
            case 93:
                return new SyriMexFragment();
            case 10000:
                return new RaldeLiaMainFragment();
        }
        return null;
    }

    /**
     * Only types 2, 3 and 4 have a preference key; other types give null, which
     * getVersionGuideCount turns into -1.
     */
    public static String getVersionGuideKey(int type) {
        String flagKey = null;
        switch (type) {
            case 2:
                flagKey = "VERSION_GUIDE_B1_FULL";
                break;
            case 3:
                flagKey = "VERSION_GUIDE_B1_ONLY";
                break;
            case 4:
                flagKey = "VERSION_GUIDE_C";
                break;
        }
        return flagKey;
    }

    public static int getVersionGuideCount(int type) {
        String flagKey = getVersionGuideKey(type);

        if (!StringUtil.isBlank(flagKey)) {
            SharedPreferences pref = AppGlobals.appContext
                    .getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
            // A key that was never written reads as 0, so 0 means no guide was shown yet and -1
            // means the type has no guide.
            return pref.getInt(flagKey, 0);
        } else {
            return -1;
        }
    }

    /**
     * Combines the stored user group with the revamp switch: group 0 gives 0 or 1, group 1 gives 2
     * or 3 depending on the switch, group 2 always gives 4, and any other group gives 0.
     */
    public static int getRevampTransitionMode() {
        int userGroup = SettingHelper.getRevampTransitionControlSp();
        boolean isEnabled = SettingHelper.getQuoteRevampSp();
        int mode = 0;
        switch (userGroup) {
            case 0:
                mode = isEnabled ? 1 : 0;
                break;
            case 1:
                mode = isEnabled ? 3 : 2;
                break;
            case 2:
                mode = 4;
                break;
        }
        return mode;
    }

    /**
     * Ignores calls while a relaunch is pending. For any id other than -1 it refreshes and scrolls
     * the menu's fragment, applies the first child index if given, switches the main menu and
     * checks the radio button. It then brings the main activity to the front.
     */
    public static void switchToMenu(int menuid, int... childIndex) {
        if (restartScheduled) return;
        restartScheduled = true;
        isRestarting = true;
        if (menuid != -1) {
            BaseFragment fragment = ModuleManager.getFragment(menuid);
            if (fragment != null) {
                fragment.refreshBaseAndScrollTop();
                if (childIndex != null && childIndex.length > 0) {
                    fragment.setCurrentChildIndex(childIndex[0]);
                }
            }
            AppGlobals.getMenuCallback().changeMainMenu(menuid);
            if (MenuFragment.mRadiogroup != null) {
                MenuFragment.mRadiogroup.check(menuid);
            }
        }
        // Bring the main activity back to front after a short delay
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent i = new Intent(AppGlobals.currentActivity, AuxiliaryUtil.getMainActivity().getClass());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AppGlobals.currentActivity.startActivity(i);
                setRestartScheduled(false);
                isRestarting = false;
            }
        }, 300);
    }

    /**
     * Does nothing unless the current activity is a QuoteRevampActivity whose main and quote
     * fragments both exist; otherwise it sends message 110 to the quote fragment's handler.
     */
    public static void refreshQuoteContent() {
        if (AppGlobals.currentActivity != null && AppGlobals.currentActivity instanceof QuoteRevampActivity) {
            QuoteMainFragment3 quoteMainFragment = ((QuoteRevampActivity) AppGlobals.currentActivity).mainFragment;
            if (quoteMainFragment != null) {
                RefreshContentFragment fragment = quoteMainFragment.quoteFragment;
                if (fragment != null) {
                    fragment.mHandler.sendEmptyMessage(110);
                }
            }
        }
    }

    /**
     * Sizes the quote bottom spacer to full width and a height of 65 minus the first padding
     * value, so padding 15 gives 50; it does nothing outside QuoteRevampActivity.
     */
    public static void adjustQuoteBottomBlank(View rootView, int... padding) {
        if (!(AppGlobals.currentActivity instanceof QuoteRevampActivity) || rootView == null)
            return;
        View blankView = rootView.findViewById(ViewIds.quote_bottom_blank);
        if (blankView != null) {
            int offset = (padding == null || padding.length <= 0) ? 0 : padding[0];
            AppGlobals.setViewSize(blankView, ViewGroup.LayoutParams.MATCH_PARENT, 65 - offset);
        }
    }

    /**
     * Resolves the theme's white attribute from the current activity, falling back to Color.WHITE;
     * the TypedArray is recycled before use as the framework requires.
     */
    public static void setWhiteBackground(View childView) {
        TypedArray typedArray = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_white});
        int color = typedArray.getColor(0, Color.WHITE);
        typedArray.recycle();
        childView.setBackgroundColor(color);
    }

    public static boolean isRevampFirstTime() {
        boolean isFirstTime = false;
        SharedPreferences pref = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        if (pref != null) {
            isFirstTime = pref.getBoolean("revamp_quote_first_time", true);
        }
        return isFirstTime;
    }

    /**
     * Stores the holdings tab index in SouthboundUtils before opening menu 10000 with the fragment
     * type as the child index.
     */
    public static void openRaldeLiaRevamp(int menuType, int fragmentType) {
        Bundle bundle = new Bundle();
        SouthboundUtils.holdingsTabIndex = menuType;
        bundle.putInt("childIndex", fragmentType);
        startMainActivity(STOCK_CONNECT_REVAMP, bundle);
    }

    public static String getQuoteCodeArgument(RefreshContentFragment fragment) {
        return fragment != null && fragment.getArguments() != null ? fragment.getArguments().getString("key_quote_code", null) : null;
    }

    // Rejects calls made within one second of the last accepted one
    public static boolean isNotRapidClick() {
        long currentTime = System.currentTimeMillis();
        // A rejected call leaves lastActionTime unchanged, so with an accepted tap at 0 ms, a tap
        // at 800 ms is rejected and one at 1200 ms is accepted.
        if (lastActionTime != 0 && currentTime - lastActionTime < 1000)
            return false;
        lastActionTime = currentTime;
        return true;
    }

    /**
     * Replaces any existing arguments with a new bundle holding only the quote code; a null
     * fragment is returned as null without error.
     */
    public static RefreshContentFragment setQuoteCodeArgument(RefreshContentFragment fragment, String code) {
        Bundle args = new Bundle();
        args.putString("key_quote_code", code);
        if (fragment != null) fragment.setArguments(args);
        return fragment;
    }
}
