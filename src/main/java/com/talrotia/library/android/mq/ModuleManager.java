/*
 * Maps integer menu ids to cached BaseFragment instances and switches the main menu bar between
 * them. getFragment picks a builder on every call: the revamp set when
 * AppJumpUtil.appsFlyerEnabled is on and LoginState.isStatusThree() holds, otherwise the legacy
 * set. Both builders read and fill the one static fragmentCache, so an id keeps the first fragment
 * stored for it. initMenuMap replaces that cache with the entries from
 * SettingHelper.getCustomBase(). changeMainMenu checks the menu id as a RadioGroup button id, and
 * changeMainMenuByChild opens a child page either through activities when
 * RevampUtils.swipeBackEnabled is set or directly on the cached parent fragment.
 */
package com.talrotia.library.android.mq;

import app.thirdparty.TradeFragment;
import app.syrimex.SyriMexFragment;
import app.broker.BrokerMainFragment;
import app.velbenix.VelbenixMainFragment;
import app.futures.watchlist.FuturesMainFragment;
import app.futures.watchlist.FuturesMainFragment2;
import app.industry.AShareConnectFragment;
import app.industry.AShareMainFragment;
import app.market.CryptoCurrencyFragment;
import app.market.MarketFragment;
import app.market.MarketMainFragment;
import app.market.TvFragment;
import app.news2.NewsMainFragment;
import app.notification.NotificationCenterFragment;
import app.raldelia.RaldeLiaFragment2;

import android.os.Bundle;
import android.util.SparseArray;
import android.widget.RadioGroup;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.MenuFragment;
import com.talrotia.library.mq.calendar.IpoCalendarFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.market.ScreenerMainFM;
import com.talrotia.library.mq.pricealert.PriceAlertFragment;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment4;
import com.talrotia.library.marketdata.watchlist.WatchlistRevampFM;

import java.util.Map;

public class ModuleManager {
    /**
     * Menu ids used as fragmentCache keys and also passed to RadioGroup.check in changeMainMenu,
     * so a value selects a button there only if a button in MenuFragment.mRadiogroup has that same
     * view id.
     */
    @Keep
    public static final int HOME = 10;
    @Keep
    public static final int DASH_BOARD = 20;
    @Keep
    public static final int THIRD_PARTY_TRADING = 25;
    @Keep
    public static final int WATCHLIST = 30;
    @Keep
    public static final int QUOTE = 40;
    @Keep
    public static final int BROKER = 50;
    @Keep
    public static final int VELBENIX = 55;
    @Keep
    public static final int FUTURE = 60;
    @Keep
    public static final int NEWS = 70;
    @Keep
    public static final int TV = 71;
    @Keep
    public static final int MARKET = 80;
    @Keep
    public static final int SCREENER = 85;
    @Keep
    public static final int MARKET_CALENDAR = 90;
    @Keep
    public static final int STOCK_CONNECT = 91;
    @Keep
    public static final int A_SHARE = 92;
    @Keep
    public static final int US_MARKET = 93;
    @Keep
    public static final int PRICE_ALERT = 95;
    @Keep
    public static final int FOREX = 97;
    @Keep
    public static final int SETTING = 99;
    @Keep
    public static final int NOTIFICATION_CENTER = 100;
    @Keep
    public static final int CRYPTOCURRENCY = 101;
    /**
     * TRADE, FOR_TRADE_MENU, AI_DETAIL and AI_LIST_PAGE have no case in either builder, so
     * getFragment returns for them only what initMenuMap loaded into the cache, or null.
     */
    @Keep
    public static final int TRADE = 0;
    @Keep
    public static final int AI_DETAIL = 201;
    @Keep
    public static final int AI_LIST_PAGE = 202;
    @Keep
    public static final int FOR_TRADE_MENU = 200;
    private static String TAG = "ModuleManager";
    /**
     * This field and the two below start at -1, which matches none of the menu ids above.
     */
    @Keep
    public static int beforeSetting = -1;
    /**
     * Compared with the requested id in changeMainMenuByChild to decide between switching menus
     * and changing the child page in place; nothing in this class assigns it, so that decision
     * depends on callers keeping it current.
     */
    @Keep
    public static int curMenuId = -1;
    @Keep
    public static int lastMenuId = -1;
    /**
     * Raw SparseArray keyed by menu id holding BaseFragment values, which are cast on read. It is
     * shared by getLegacyFragment and getRevampFragment, filled lazily by them, and replaced
     * wholesale by initMenuMap. A stored null reads back the same as a missing key.
     */
    private static SparseArray fragmentCache = new SparseArray();

    // Returns the cached fragment for the menu, creating it on first use; null when the module is unavailable
    private static BaseFragment getLegacyFragment(int menuId) {
        // Each case looks in the cache first and builds only on a miss, so a fragment placed there
        // by initMenuMap or by getRevampFragment wins over the class named in that case.
        BaseFragment baseFragment;
        switch (menuId) {
            case HOME:
                baseFragment = (BaseFragment) fragmentCache.get(HOME);
                if (baseFragment == null) {
                    // HOME and SETTING come from the menu callback rather than a constructor; if
                    // getBase returns null, the null is stored but still reads as a miss, so the
                    // next call asks the callback again.
                    baseFragment = AppJumpUtil.getMenuCallback().getBase(HOME);
                    fragmentCache.put(HOME, baseFragment);
                }
                return baseFragment;
            case DASH_BOARD:
                baseFragment = (BaseFragment) fragmentCache.get(DASH_BOARD);
                if (baseFragment == null) {
                    baseFragment = new DashBoardMianFM();
                    fragmentCache.put(DASH_BOARD, baseFragment);
                }
                return baseFragment;
            case THIRD_PARTY_TRADING:
                baseFragment = (BaseFragment) fragmentCache.get(THIRD_PARTY_TRADING);
                if (baseFragment == null) {
                    baseFragment = new TradeFragment();
                    fragmentCache.put(THIRD_PARTY_TRADING, baseFragment);
                }
                return baseFragment;
            case WATCHLIST:
                baseFragment = (BaseFragment) fragmentCache.get(WATCHLIST);
                if (baseFragment == null) {
                    baseFragment = new WatchlistFragment4();
                    fragmentCache.put(WATCHLIST, baseFragment);
                }
                return baseFragment;
            case QUOTE:
                baseFragment = (BaseFragment) fragmentCache.get(QUOTE);
                if (baseFragment == null) {
                    baseFragment = new QuoteMainFragment2();
                    fragmentCache.put(QUOTE, baseFragment);
                }
                return baseFragment;
            case BROKER:
                baseFragment = (BaseFragment) fragmentCache.get(BROKER);
                if (baseFragment == null) {
                    baseFragment = new BrokerMainFragment();
                    fragmentCache.put(BROKER, baseFragment);
                }
                return baseFragment;
            case VELBENIX:
                baseFragment = (BaseFragment) fragmentCache.get(VELBENIX);
                if (baseFragment == null) {
                    baseFragment = new VelbenixMainFragment();
                    fragmentCache.put(VELBENIX, baseFragment);
                }
                return baseFragment;
            case FUTURE:
                // When futures are off the case breaks before touching the cache and the method
                // returns null, even if the cache already holds a FUTURE fragment from initMenuMap
                // or the revamp path.
                if (AppJumpUtil.isFuturesEnabled()) {
                    baseFragment = (BaseFragment) fragmentCache.get(FUTURE);
                    if (baseFragment == null) {
                        baseFragment = new FuturesMainFragment();
                        fragmentCache.put(FUTURE, baseFragment);
                    }
                    return baseFragment;
                }
                break;
            case NEWS:
                baseFragment = (BaseFragment) fragmentCache.get(NEWS);
                if (baseFragment == null) {
                    baseFragment = new NewsMainFragment();
                    fragmentCache.put(NEWS, baseFragment);
                }
                return baseFragment;
            case TV:
                baseFragment = (BaseFragment) fragmentCache.get(TV);
                if (baseFragment == null) {
                    baseFragment = new TvFragment();
                    fragmentCache.put(TV, baseFragment);
                }
                return baseFragment;
            case MARKET:
                baseFragment = (BaseFragment) fragmentCache.get(MARKET);
                if (baseFragment == null) {
                    baseFragment = new MarketFragment();
                    fragmentCache.put(MARKET, baseFragment);
                }
                return baseFragment;
            case SCREENER:
                baseFragment = (BaseFragment) fragmentCache.get(SCREENER);
                if (baseFragment == null) {
                    baseFragment = new ScreenerMainFM();
                    fragmentCache.put(SCREENER, baseFragment);
                }
                return baseFragment;
            case MARKET_CALENDAR:
                baseFragment = (BaseFragment) fragmentCache.get(MARKET_CALENDAR);
                if (baseFragment == null) {
                    baseFragment = new IpoCalendarFragment();
                    fragmentCache.put(MARKET_CALENDAR, baseFragment);
                }
                return baseFragment;
            case STOCK_CONNECT:
                baseFragment = (BaseFragment) fragmentCache.get(STOCK_CONNECT);
                if (baseFragment == null) {
                    baseFragment = new RaldeLiaFragment2();
                    fragmentCache.put(STOCK_CONNECT, baseFragment);
                }
                return baseFragment;
            case A_SHARE:
                // Same gating as FUTURE: with isSecuredBasic() true the method returns null
                // without reading the cache.
                if (!LoginState.isSecuredBasic()) {
                    baseFragment = (BaseFragment) fragmentCache.get(A_SHARE);
                    if (baseFragment == null) {
                        baseFragment = new AShareConnectFragment();
                        fragmentCache.put(A_SHARE, baseFragment);
                    }
                    return baseFragment;
                }
                break;
            case US_MARKET:
                baseFragment = (BaseFragment) fragmentCache.get(US_MARKET);
                if (baseFragment == null) {
                    baseFragment = new SyriMexFragment();
                    fragmentCache.put(US_MARKET, baseFragment);
                }
                return baseFragment;
            case PRICE_ALERT:
                baseFragment = (BaseFragment) fragmentCache.get(PRICE_ALERT);
                if (baseFragment == null) {
                    baseFragment = new PriceAlertFragment();
                    fragmentCache.put(PRICE_ALERT, baseFragment);
                }
                return baseFragment;
            case FOREX:
                baseFragment = (BaseFragment) fragmentCache.get(FOREX);
                if (baseFragment == null) {
                    baseFragment = new ForexMainFragment();
                    fragmentCache.put(FOREX, baseFragment);
                }
                return baseFragment;
            case SETTING:
                baseFragment = (BaseFragment) fragmentCache.get(SETTING);
                if (baseFragment == null) {
                    baseFragment = AppJumpUtil.getMenuCallback().getBase(SETTING);
                    fragmentCache.put(SETTING, baseFragment);
                }
                return baseFragment;
            case NOTIFICATION_CENTER:
                baseFragment = (BaseFragment) fragmentCache.get(NOTIFICATION_CENTER);
                if (baseFragment == null) {
                    baseFragment = new NotificationCenterFragment();
                    fragmentCache.put(NOTIFICATION_CENTER, baseFragment);
                }
                return baseFragment;
            case CRYPTOCURRENCY:
                baseFragment = (BaseFragment) fragmentCache.get(CRYPTOCURRENCY);
                if (baseFragment == null) {
                    baseFragment = new CryptoCurrencyFragment();
                    fragmentCache.put(CRYPTOCURRENCY, baseFragment);
                }
                return baseFragment;
            // Ids with no case are never built here; only entries loaded by initMenuMap can be
            // returned, otherwise SparseArray.get yields null.
            default:
                return (BaseFragment) fragmentCache.get(menuId);
        }
        // Reached only from the FUTURE and A_SHARE cases when their condition fails.
        return null;
    }

    // Same as getLegacyFragment, but with the revamped fragments for some menus
    private static BaseFragment getRevampFragment(int menuId) {
        // Unlike the legacy builder, every case breaks and the single return below hands back
        // whatever the case left, so a failed condition yields the cached value rather than null.
        // WATCHLIST, QUOTE, MARKET, A_SHARE and FUTURE use different classes here. Because the
        // cache is shared, an id already filled by the legacy path keeps that legacy fragment
        // after a mode switch until initMenuMap clears the cache.
        BaseFragment baseFragment;
        switch (menuId) {
            case HOME:
                baseFragment = (BaseFragment) fragmentCache.get(HOME);
                if (baseFragment == null) {
                    baseFragment = AppJumpUtil.getMenuCallback().getBase(HOME);
                    fragmentCache.put(HOME, baseFragment);
                }
                break;
            case DASH_BOARD:
                baseFragment = (BaseFragment) fragmentCache.get(DASH_BOARD);
                if (baseFragment == null) {
                    baseFragment = new DashBoardMianFM();
                    fragmentCache.put(DASH_BOARD, baseFragment);
                }
                break;
            case THIRD_PARTY_TRADING:
                baseFragment = (BaseFragment) fragmentCache.get(THIRD_PARTY_TRADING);
                if (baseFragment == null) {
                    baseFragment = new TradeFragment();
                    fragmentCache.put(THIRD_PARTY_TRADING, baseFragment);
                }
                break;
            case WATCHLIST:
                baseFragment = (BaseFragment) fragmentCache.get(WATCHLIST);
                if (baseFragment == null) {
                    baseFragment = new WatchlistRevampFM();
                    fragmentCache.put(WATCHLIST, baseFragment);
                }
                break;
            case QUOTE:
                baseFragment = (BaseFragment) fragmentCache.get(QUOTE);
                if (baseFragment == null) {
                    baseFragment = new QuoteMainFragment();
                    fragmentCache.put(QUOTE, baseFragment);
                }
                break;
            case BROKER:
                baseFragment = (BaseFragment) fragmentCache.get(BROKER);
                if (baseFragment == null) {
                    baseFragment = new BrokerMainFragment();
                    fragmentCache.put(BROKER, baseFragment);
                }
                break;
            case VELBENIX:
                baseFragment = (BaseFragment) fragmentCache.get(VELBENIX);
                if (baseFragment == null) {
                    baseFragment = new VelbenixMainFragment();
                    fragmentCache.put(VELBENIX, baseFragment);
                }
                break;
            case FUTURE:
                // The cached fragment is read before any condition, so an existing entry is kept
                // whatever the access level. Example: with quote access on and the cache empty,
                // the result is a new FuturesMainFragment2; with quote access off and futures
                // enabled, it is a new FuturesMainFragment; with both off, the cached value is
                // returned, here null.
                baseFragment = (BaseFragment) fragmentCache.get(FUTURE);
                if (LoginManager.isQuoteAccess()) {
                    if (baseFragment == null) {
                        baseFragment = new FuturesMainFragment2();
                    }
                } else if (AppJumpUtil.isFuturesEnabled()) {
                    if (baseFragment == null) {
                        baseFragment = new FuturesMainFragment();
                    }
                }
                // Written back unconditionally, so when nothing was cached and neither condition
                // held, a null goes in, which later reads the same as a miss.
                fragmentCache.put(FUTURE, baseFragment);
                break;
            case NEWS:
                baseFragment = (BaseFragment) fragmentCache.get(NEWS);
                if (baseFragment == null) {
                    baseFragment = new NewsMainFragment();
                    fragmentCache.put(NEWS, baseFragment);
                }
                break;
            case TV:
                baseFragment = (BaseFragment) fragmentCache.get(TV);
                if (baseFragment == null) {
                    baseFragment = new TvFragment();
                    fragmentCache.put(TV, baseFragment);
                }
                break;
            case MARKET:
                baseFragment = (BaseFragment) fragmentCache.get(MARKET);
                if (baseFragment == null) {
                    baseFragment = new MarketMainFragment();
                    fragmentCache.put(MARKET, baseFragment);
                }
                break;
            case SCREENER:
                baseFragment = (BaseFragment) fragmentCache.get(SCREENER);
                if (baseFragment == null) {
                    baseFragment = new ScreenerMainFM();
                    fragmentCache.put(SCREENER, baseFragment);
                }
                break;
            case MARKET_CALENDAR:
                baseFragment = (BaseFragment) fragmentCache.get(MARKET_CALENDAR);
                if (baseFragment == null) {
                    baseFragment = new IpoCalendarFragment();
                    fragmentCache.put(MARKET_CALENDAR, baseFragment);
                }
                break;
            case STOCK_CONNECT:
                baseFragment = (BaseFragment) fragmentCache.get(STOCK_CONNECT);
                if (baseFragment == null) {
                    baseFragment = new RaldeLiaFragment2();
                    fragmentCache.put(STOCK_CONNECT, baseFragment);
                }
                break;
            case A_SHARE:
                // Mirrors FUTURE: a secured-basic login gets the cached entry as is, which may be
                // an AShareConnectFragment left by getLegacyFragment or null, and only other
                // logins create an AShareMainFragment on a miss.
                baseFragment = (BaseFragment) fragmentCache.get(A_SHARE);
                if (!LoginState.isSecuredBasic()) {
                    if (baseFragment == null) {
                        baseFragment = new AShareMainFragment();
                    }
                }
                fragmentCache.put(A_SHARE, baseFragment);
                break;
            case US_MARKET:
                baseFragment = (BaseFragment) fragmentCache.get(US_MARKET);
                if (baseFragment == null) {
                    baseFragment = new SyriMexFragment();
                    fragmentCache.put(US_MARKET, baseFragment);
                }
                break;
            case PRICE_ALERT:
                baseFragment = (BaseFragment) fragmentCache.get(PRICE_ALERT);
                if (baseFragment == null) {
                    baseFragment = new PriceAlertFragment();
                    fragmentCache.put(PRICE_ALERT, baseFragment);
                }
                break;
            case FOREX:
                baseFragment = (BaseFragment) fragmentCache.get(FOREX);
                if (baseFragment == null) {
                    baseFragment = new ForexMainFragment();
                    fragmentCache.put(FOREX, baseFragment);
                }
                break;
            case SETTING:
                baseFragment = (BaseFragment) fragmentCache.get(SETTING);
                if (baseFragment == null) {
                    baseFragment = AppJumpUtil.getMenuCallback().getBase(SETTING);
                    fragmentCache.put(SETTING, baseFragment);
                }
                break;
            case NOTIFICATION_CENTER:
                baseFragment = (BaseFragment) fragmentCache.get(NOTIFICATION_CENTER);
                if (baseFragment == null) {
                    baseFragment = new NotificationCenterFragment();
                    fragmentCache.put(NOTIFICATION_CENTER, baseFragment);
                }
                break;
            case CRYPTOCURRENCY:
                baseFragment = (BaseFragment) fragmentCache.get(CRYPTOCURRENCY);
                if (baseFragment == null) {
                    baseFragment = new CryptoCurrencyFragment();
                    fragmentCache.put(CRYPTOCURRENCY, baseFragment);
                }
                break;
            default:
                baseFragment = (BaseFragment) fragmentCache.get(menuId);
                break;
        }
        // May be null for A_SHARE, FUTURE and ids without a case, as traced above.
        return baseFragment;
    }

    /**
     * Selects the given menu in the main menu bar.
     *
     * @param menuId
     */
    @Keep
    public static void changeMainMenu(int menuId) {
        // MenuFragment.mRadiogroup is a static reference; while it is null the call does nothing
        // and the menu is not changed.
        RadioGroup rg = MenuFragment.mRadiogroup;
        if (rg != null) {
            // The menu id is used as the RadioButton view id; RadioGroup fires its checked-change
            // listener only when the checked id actually changes, so checking the current button
            // has no effect.
            rg.check(menuId);
        }
    }

    /**
     * Switches to the given main menu and opens one of its child pages.
     *
     * @param menuId     main menu to show
     * @param childIndex index of the child page within that menu
     */
    @Keep
    public static void changeMainMenuByChild(int menuId, int childIndex) {
        LogUtil.d(TAG, "changeChildMenu menuId=" + menuId + "|childIndex=" + childIndex);
        // With swipe-back enabled, the quote menu opens as its own activity and childIndex is not
        // passed on.
        if (menuId == QUOTE && RevampUtils.swipeBackEnabled) {
            RevampUtils.startQuoteActivity();
            return;
        }
        // Swipe-back navigation applies only when the current activity is a SwipeBackActivity;
        // otherwise the method falls through to driving the cached fragments directly.
        if (RevampUtils.swipeBackEnabled && AppJumpUtil.currentActivity instanceof SwipeBackActivity) {
            // A different menu is started through RevampUtils.startMainActivity with a Bundle
            // holding childIndex. The same menu instead changes the child on
            // AppJumpUtil.currentFragment, and only while that fragment is added.
            if (RevampUtils.currentMenuId != menuId) {
                Bundle bundle = new Bundle();
                bundle.putInt("childIndex", childIndex);
                RevampUtils.startMainActivity(menuId, bundle);
            } else {
                if (AppJumpUtil.currentFragment.isAdded()) {
                    AppJumpUtil.currentFragment.changeMenu(childIndex);
                }
            }
        } else {
            // getFragment may build the parent fragment here as a side effect, and it returns null
            // for a gated or unknown id, which is only logged.
            BaseFragment curParentFM = getFragment(menuId);
            if (curParentFM != null) {
                // When switching menus, the child index is stored on the fragment first and the
                // RadioGroup is checked after. Within the same menu the child is changed in place,
                // but only if the fragment is added.
                if (curMenuId != menuId) {
                    curParentFM.setCurrentChildIndex(childIndex);
                    changeMainMenu(menuId);
                } else {
                    if (curParentFM.isAdded()) {
                        curParentFM.changeMenu(childIndex);
                    }
                }
            } else {
                LogUtil.e(TAG, "curParentFM is null,please check");
            }

        }
    }

    /**
     * Returns the fragment for the given menu.
     *
     * @param menuId
     * @return
     */
    @Keep
    public static BaseFragment getFragment(int menuId) {
        LogUtil.d(TAG, "Library getFragement menuId=" + menuId);
        // The mode is evaluated on every call, so the choice follows the current values of
        // appsFlyerEnabled and the login status, while the shared cache keeps fragments from
        // whichever mode built them first.
        if (AppJumpUtil.appsFlyerEnabled && LoginState.isStatusThree()) {
            return getRevampFragment(menuId);
        } else {
            return getLegacyFragment(menuId);
        }
    }

    @Keep
    public static void initMenuMap() {
        // A new SparseArray replaces the old one, so every fragment built so far is dropped and
        // later lookups rebuild them or use the custom entries.
        fragmentCache = new SparseArray();
        // Custom entries are keyed by menu id. For ids with a case in the builders they take the
        // place of the built class, because every case checks the cache first, except where the
        // legacy FUTURE or A_SHARE gate returns null before the lookup. For other ids they are the
        // only source of a fragment.
        for (Map.Entry<Integer, BaseFragment> itemEntry : SettingHelper.getCustomBase().entrySet()) {
            fragmentCache.put(itemEntry.getKey(), itemEntry.getValue());
        }
    }
}
