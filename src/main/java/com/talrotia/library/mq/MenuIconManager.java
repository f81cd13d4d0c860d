/*
 * Builds the app's side menu from feature flags and login state. It fills a map from menu id to
 * MenuStruct and copies its values, in ascending id order, into displayMenuList. It then inserts
 * user-defined custom menus in front of fixed anchor menus and picks the shortcut bar entries by
 * id. All state is static and shared, and initMenus must run before setMenuBar can look anything
 * up. reloadMenus rebuilds only the map and the list; it does not reinsert custom menus or refresh
 * the bar.
 */
package com.talrotia.library.mq;

import android.text.TextUtils;

import androidx.annotation.Keep;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.LoginState;
import com.talrotia.library.android.util.PushNotificationHelper;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexHelper;
import com.talrotia.library.utilities.MenuStruct;

import app.velbenix.VelbenixUiHelper;

import app.remoteconfig.RemoteConfig;

import app.res.DrawableRes;
import app.res.StringRes2;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * Has only static members, so the public constructor creates an object that holds no state of its
 * own.
 */
public class MenuIconManager {
    @Keep
    public static ArrayList<MenuStruct> displayMenuList;
    /**
     * Holds the MenuStruct objects chosen for the shortcut bar. clearMenuBar empties and reuses
     * this same list object instead of replacing it once it exists.
     */
    static ArrayList menuBar;
    // Menu ids in front of which custom menus are inserted, indexed by the custom menu position
    private static final Integer[] shortcutSlots = new Integer[]{20, 25, 30,
            40, 50, 70, 80, 85, 97, 90, 101};
    /**
     * Anchors for non-shortcut custom menus, used only when AppJumpUtil.appsFlyerEnabled is true.
     * It contains 60 and 95, which shortcutSlots lacks, so the two tables diverge from position 5
     * onward: position 5 anchors before 60 here but before 70 for a shortcut.
     */
    private static final Integer[] defaultSlots = new Integer[]{20, 25, 30,
            40, 50, 60, 70, 80, 85, 97, 90, 95, 101};
    /**
     * Menu id to MenuStruct. Because it is a TreeMap, iterating it yields ascending ids, and that
     * order becomes the menu order (0, 10, 20, 25, …, 97, 101), whatever order the entries were
     * put in. It is null until initMenus or reloadMenus runs.
     */
    private static TreeMap totalMenuMap;
    /**
     * Supplied from outside through setHomeMenu; initLimitedMenus stores it under key 10.
     */
    private static MenuStruct homeMenu;
    /**
     * Supplied through setTradeMenu, which forces its id to 0; initLimitedMenus stores it under
     * key 0.
     */
    private static MenuStruct tradeMenu;

    public MenuIconManager() {
    }

    /**
     * Walks SettingHelper.getCustomMap(), which maps a position to custom menus, and inserts each
     * menu into displayMenuList just before the built-in menu that the slot tables name for that
     * position. Each menu inserted at the same anchor lands after the ones inserted before it, so
     * their order is kept. If the anchor menu was not built, totalMenuMap.get gives null and
     * indexOf returns -1, so the menu stays out of the list.
     */
    private static void insertCustomMenus() {
        for (Map.Entry<Integer, ArrayList<MenuStruct>> entry : SettingHelper.getCustomMap().entrySet()) {
            int pos = entry.getKey();
            ArrayList<MenuStruct> menuStructArrayList = entry.getValue();
            for (MenuStruct menuStruct : menuStructArrayList) {
                // Shortcut menus are always placed. Non-shortcut ones are placed only in the
                // appsFlyer branch below; otherwise they are only recorded in the map.
                if (menuStruct.getIsShortCut()) {
                    // A position beyond the table, for example 11 or more for the 11 shortcut
                    // slots, appends the menu to the end instead.
                    if (pos < shortcutSlots.length) {
                        Integer id = shortcutSlots[pos];
                        int index;
                        // When a home menu exists it sits at key 10, ahead of the dashboard (20).
                        // Anchoring on 10 instead puts custom menus for slot 20 before home rather
                        // than between home and dashboard.
                        if (id == 20 && SettingHelper.isExistHome()) {
                            index = displayMenuList.indexOf(totalMenuMap.get(10));
                        } else {
                            index = displayMenuList.indexOf(totalMenuMap.get(id));
                        }
                        // A missing anchor skips the insert silently; the map entry below is still
                        // written.
                        if (index != -1) {
                            displayMenuList.add(index, menuStruct);
                        }
                    } else {
                        displayMenuList.add(displayMenuList.size(), menuStruct);
                    }
                } else {
                    if (AppJumpUtil.appsFlyerEnabled) {
                        if (pos < defaultSlots.length) {
                            Integer id = defaultSlots[pos];
                            int index;
                            // Same home-menu redirection as for shortcuts.
                            if (id == 20 && SettingHelper.isExistHome()) {
                                index = displayMenuList.indexOf(totalMenuMap.get(10));
                            } else {
                                index = displayMenuList.indexOf(totalMenuMap.get(id));
                            }
                            if (index != -1) {
                                displayMenuList.add(index, menuStruct);
                            }
                        } else {
                            displayMenuList.add(displayMenuList.size(), menuStruct);
                        }
                    }
                }
                // Runs for every custom menu, placed or not, so setMenuBar can select it by id. An
                // id equal to a built-in key replaces that map entry.
                totalMenuMap.put(menuStruct.getMenuId(), menuStruct);
            }
        }
    }

    /**
     * Full-mode menu set. Which entries and submenu items appear depends on the appsFlyer flag,
     * the VELBENIX display stage, quote and level 2 access, the TV and crypto flags, the remote
     * bank-forex switch and whether a push device token exists. It never stores keys 0 or 10.
     */
    public static void initFullMenus() {
        totalMenuMap.put(20, new MenuStruct(20, DrawableRes.com_talrotia_dashboard_icon, StringRes2.com_talrotia_menu_dashboard, new int[]{StringRes2.com_talrotia_menu_dashboard}, true));
        // Menu 25 exists only when appsFlyer is off, so custom menus anchored on 25 have no anchor
        // when it is on.
        if (!AppJumpUtil.appsFlyerEnabled)
            totalMenuMap.put(25, new MenuStruct(25, DrawableRes.com_talrotia_trade_icon, StringRes2.com_talrotia_menu_third_Trade, new int[]{StringRes2.com_talrotia_menu_third_party_Trading}, true));
        totalMenuMap.put(30, new MenuStruct(30, DrawableRes.com_talrotia_watchlist_icon, StringRes2.com_talrotia_menu_my_portfolio,
                new int[]{StringRes2.com_talrotia_menu_HKWatchlist, StringRes2.com_talrotia_menu_AWatchlist, StringRes2.com_talrotia_menu_USWatchlist}, true));
        int[] quote;
        // With appsFlyer on, the quote menu gets a third item, dual quote, between quote and
        // chart.
        if (!AppJumpUtil.appsFlyerEnabled)
            quote = new int[]{StringRes2.com_talrotia_menu_quote, StringRes2.com_talrotia_menu_quote_chart};
        else
            quote = new int[]{StringRes2.com_talrotia_menu_quote, StringRes2.com_talrotia_menu_dual_quote, StringRes2.com_talrotia_menu_quote_chart};

        totalMenuMap.put(40, new MenuStruct(40, DrawableRes.com_talrotia_quote_icon, StringRes2.com_talrotia_menu_quote, quote, true));
        totalMenuMap.put(50, new MenuStruct(50, DrawableRes.com_talrotia_broker_trans_icon, StringRes2.com_talrotia_menu_broker_trans, new int[]{StringRes2.com_talrotia_menu_stock, StringRes2.com_talrotia_menu_broker}, false));
        int[] velbenixMenuItems = new int[]{StringRes2.com_talrotia_menu_velbenix_stock, StringRes2.com_talrotia_menu_velbenix_participant};
        // At display stage 2 the VELBENIX menu (55) is not added at all.
        if(VelbenixUiHelper.getDisplayStage()!=2)
        totalMenuMap.put(55, new MenuStruct(55, DrawableRes.com_talrotia_velbenix_icon, StringRes2.com_talrotia_menu_velbenix, velbenixMenuItems, false));

        int[] menus;
        // The price depth item needs both quote access and level 2 access; otherwise futures has
        // three items instead of four.
        if (LoginManager.isQuoteAccess() && LoginManager.isLevel2Access()) {
            menus = new int[]{StringRes2.com_talrotia_menu_future_quote,
                    StringRes2.com_talrotia_menu_price_watchlist_future,
                    StringRes2.com_talrotia_menu_price_depth,
                    StringRes2.com_talrotia_future_record};
        } else {
            menus = new int[]{StringRes2.com_talrotia_menu_future_quote,
                    StringRes2.com_talrotia_menu_price_watchlist_future,
                    StringRes2.com_talrotia_future_record};
        }
        totalMenuMap.put(60, new MenuStruct(60, DrawableRes.com_talrotia_futures_icon, StringRes2.com_talrotia_menu_futures, menus, true));
        totalMenuMap.put(70, new MenuStruct(70, DrawableRes.com_talrotia_news_icon, StringRes2.com_talrotia_menu_news,
                new int[]{StringRes2.com_talrotia_menu_news_talrotia_news, StringRes2.com_talrotia_menu_news_broker_report, StringRes2.com_talrotia_menu_news_commentary, StringRes2.com_talrotia_menu_news_rumor, StringRes2.com_talrotia_menu_news_feature, StringRes2.com_talrotia_menu_news_us_news, StringRes2.com_talrotia_menu_news_bookmark}, true));
        // Menu 71 (TV) is added only when SettingHelper.isNeedTV is set.
        if (SettingHelper.isNeedTV) {
            totalMenuMap.put(71, new MenuStruct(71, DrawableRes.com_talrotia_tv_icon, StringRes2.com_talrotia_menu_tv,
                    new int[]{StringRes2.com_talrotia_menu_etnettv}, true));
        }
        // Stored under key 101, the highest id, so the crypto menu sorts last even though it is
        // put here.
        if(MainHelper.needCrypto){
            totalMenuMap.put(101, new MenuStruct(101, DrawableRes.com_talrotia_crypto_icon, StringRes2.com_talrotia_forex_cryptocurrency_menu,
                    new int[]{StringRes2.com_talrotia_forex_cryptocurrency_menu}, true));
        }
        totalMenuMap.put(80, new MenuStruct(80, DrawableRes.com_talrotia_market_icon, StringRes2.com_talrotia_menu_market,
                new int[]{StringRes2.com_talrotia_menu_market_index, StringRes2.com_talrotia_menu_market_top20,
                        StringRes2.com_talrotia_menu_market_index_constituent,
                        StringRes2.com_talrotia_menu_market_industry,
                        StringRes2.com_talrotia_menu_market_sector,
                        StringRes2.com_talrotia_menu_market_hk_etf,
                        StringRes2.com_talrotia_menu_market_short_sell,
                        StringRes2.com_talrotia_warrant_title1}, true));

        totalMenuMap.put(85, new MenuStruct(85, DrawableRes.com_talrotia_stock_screener_icon, StringRes2.com_talrotia_menu_screener,
                new int[]{StringRes2.com_talrotia_stock_screener}, true));

        int[] strings;
        // The remote switch adds the blank item as the second forex entry: 7 items instead of 6.
        if (RemoteConfig.isBankForexOn())
            strings = new int[]{StringRes2.com_talrotia_menu_forex_comparison, StringRes2.com_talrotia_menu_forex_blank, StringRes2.com_talrotia_menu_forex_quote, StringRes2.com_talrotia_menu_forex_deposit, StringRes2.com_talrotia_forex_commodities_cryptocurrency_menu2, StringRes2.com_talrotia_menu_forex_news, StringRes2.com_talrotia_menu_forex_commentary};
        else
            strings = new int[]{StringRes2.com_talrotia_menu_forex_comparison, StringRes2.com_talrotia_menu_forex_quote, StringRes2.com_talrotia_menu_forex_deposit, StringRes2.com_talrotia_forex_commodities_cryptocurrency_menu2, StringRes2.com_talrotia_menu_forex_news, StringRes2.com_talrotia_menu_forex_commentary};

        totalMenuMap.put(97, new MenuStruct(97, DrawableRes.com_talrotia_forex_icon, StringRes2.com_talrotia_menu_forex,
                strings, true));

        totalMenuMap.put(90, new MenuStruct(90, DrawableRes.com_talrotia_calendar_icon, StringRes2.com_talrotia_menu_calendar,
                new int[]{StringRes2.com_talrotia_menu_calendar_ipo, StringRes2.com_talrotia_menu_calendar_dividen, StringRes2.com_talrotia_menu_calendar_consol_split, StringRes2.com_talrotia_menu_calendar_rights_issue}, true));
        totalMenuMap.put(91, new MenuStruct(91, DrawableRes.com_talrotia_connect_icon, StringRes2.com_talrotia_menu_connect,
                new int[]{StringRes2.com_talrotia_menu_connect}, true));
        totalMenuMap.put(92, new MenuStruct(92, DrawableRes.com_talrotia_a_share_icon, StringRes2.com_talrotia_menu_ashare,
                new int[]{StringRes2.com_talrotia_menu_ashare_top_20,StringRes2.com_talrotia_menu_ashare_index,StringRes2.com_talrotia_menu_ashare_industry,StringRes2.com_talrotia_menu_ashare_ah,StringRes2.com_talrotia_menu_ashare_riskalert,StringRes2.com_talrotia_menu_ashare_education}, true));

        totalMenuMap.put(93, new MenuStruct(93, DrawableRes.com_talrotia_us_icon, StringRes2.com_talrotia_menu_us,
                new int[]{StringRes2.com_talrotia_menu_us_hootstocks,StringRes2.com_talrotia_menu_us_chinastocks,StringRes2.com_talrotia_menu_ashare_top_20,StringRes2.com_talrotia_menu_ashare_index,StringRes2.com_talrotia_menu_ashare_industry,StringRes2.com_talrotia_menu_us_sector, StringRes2.com_talrotia_menu_market_us_etf,StringRes2.com_talrotia_menu_us_adr,StringRes2.com_talrotia_menu_ashare_education}, true));

        // The alert menu 95 is built only once a push device token is present. A null or empty
        // token leaves it out.
        if (!TextUtils.isEmpty(PushNotificationHelper.deviceToken)) {
            // With appsFlyer on, the price alert item comes first; otherwise only stock tracking
            // and forex alert remain.
            if (AppJumpUtil.appsFlyerEnabled) {
                totalMenuMap.put(95, new MenuStruct(95, DrawableRes.com_talrotia_icon_alert_menu, StringRes2.com_talrotia_menu_price_alert,
                        new int[]{StringRes2.com_talrotia_price_alert, StringRes2.com_talrotia_stock_tracking, StringRes2.com_talrotia_menu_Forex_Alert}, true));
            } else {
                totalMenuMap.put(95, new MenuStruct(95, DrawableRes.com_talrotia_icon_alert_menu, StringRes2.com_talrotia_menu_price_alert,
                        new int[]{StringRes2.com_talrotia_stock_tracking, StringRes2.com_talrotia_menu_Forex_Alert}, true));
            }

        }
    }

    /**
     * Reduced menu set for the non-full mode. Its contents grow with login state: status three
     * adds portfolio, dual quote, broker transactions and alerts. Quote access adds futures, and a
     * non-basic secured state adds the connect and A-share menus.
     */
    private static void initLimitedMenus() {
        // homeMenu is stored as it stands, so setHomeMenu should be called before initMenus, or a
        // null value goes into the map and then into displayMenuList.
        if (SettingHelper.isExistHome()) {
            totalMenuMap.put(10, homeMenu);
        }

        // Key 0 sorts before everything, so the trade menu heads the list.
        if (SettingHelper.settledTrade) {
            totalMenuMap.put(0, tradeMenu);
        }

        totalMenuMap.put(20, new MenuStruct(20, DrawableRes.com_talrotia_dashboard_icon, StringRes2.com_talrotia_menu_dashboard, new int[]{StringRes2.com_talrotia_menu_dashboard}, true));
        int[] menuList;
        // Status three adds the portfolio item: 3 items instead of 2.
        if (LoginState.isStatusThree())
            menuList = new int[]{StringRes2.com_talrotia_menu_recent_search_hk,
                    StringRes2.com_talrotia_menu_watchlist_hk,
                    StringRes2.com_talrotia_menu_portfolio_hk};
        else
            menuList = new int[]{StringRes2.com_talrotia_menu_recent_search_hk,
                    StringRes2.com_talrotia_menu_watchlist_hk};

        totalMenuMap.put(30, new MenuStruct(30, DrawableRes.com_talrotia_watchlist_icon, StringRes2.com_talrotia_menu_my_portfolio, menuList, true));

        if (LoginState.isStatusThree())
            menuList = new int[]{StringRes2.com_talrotia_menu_quote, StringRes2.com_talrotia_menu_dual_quote, StringRes2.com_talrotia_menu_quote_chart};
        else
            menuList = new int[]{StringRes2.com_talrotia_menu_quote, StringRes2.com_talrotia_menu_quote_chart};
        totalMenuMap.put(40, new MenuStruct(40, DrawableRes.com_talrotia_quote_icon, StringRes2.com_talrotia_menu_quote, menuList, true));
        if (LoginState.isStatusThree()) {
            totalMenuMap.put(50, new MenuStruct(50, DrawableRes.com_talrotia_broker_trans_icon, StringRes2.com_talrotia_menu_broker_trans, new int[]{StringRes2.com_talrotia_menu_stock, StringRes2.com_talrotia_menu_broker}, false));
        }
        // Without quote access there is no futures menu at all in this mode. With it, level 2 adds
        // price depth, as in full mode.
        if (LoginManager.isQuoteAccess()) {
            if (LoginManager.isLevel2Access()) {
                menuList = new int[]{StringRes2.com_talrotia_menu_future_quote,
                        StringRes2.com_talrotia_menu_price_watchlist_future,
                        StringRes2.com_talrotia_menu_price_depth,
                        StringRes2.com_talrotia_future_record};
            } else
                menuList = new int[]{StringRes2.com_talrotia_menu_future_quote,
                        StringRes2.com_talrotia_menu_price_watchlist_future,
                        StringRes2.com_talrotia_future_record};
            totalMenuMap.put(60, new MenuStruct(60, DrawableRes.com_talrotia_futures_icon, StringRes2.com_talrotia_menu_futures, menuList, false));
        }
        // Connect (91) and A-share (92) are added only when LoginState.isSecuredBasic() is false.
        if(!LoginState.isSecuredBasic()) {
            totalMenuMap.put(91, new MenuStruct(91, DrawableRes.com_talrotia_connect_icon, StringRes2.com_talrotia_menu_connect,
                    new int[]{StringRes2.com_talrotia_menu_ashare_quota, StringRes2.com_talrotia_menu_connect_turnover_top10,
                            StringRes2.com_talrotia_menu_ashare_connect, StringRes2.com_talrotia_menu_ashare_sz_connect}, true));

            totalMenuMap.put(92, new MenuStruct(92, DrawableRes.com_talrotia_a_share_icon, StringRes2.com_talrotia_menu_ashare,
                    new int[]{StringRes2.com_talrotia_menu_ashare_top_20, StringRes2.com_talrotia_menu_ashare_index, StringRes2.com_talrotia_menu_ashare_industry, StringRes2.com_talrotia_menu_ashare_ah, StringRes2.com_talrotia_menu_ashare_riskalert, StringRes2.com_talrotia_menu_ashare_education}, true));

        }
        totalMenuMap.put(70, new MenuStruct(70, DrawableRes.com_talrotia_news_icon, StringRes2.com_talrotia_menu_news,
                new int[]{StringRes2.com_talrotia_menu_news_talrotia_news, StringRes2.com_talrotia_menu_news_commentary, StringRes2.com_talrotia_menu_news_rumor, StringRes2.com_talrotia_menu_news_feature, StringRes2.com_talrotia_menu_news_bookmark}, true));

        if (SettingHelper.isNeedTV) {
            totalMenuMap.put(71, new MenuStruct(71, DrawableRes.com_talrotia_tv_icon, StringRes2.com_talrotia_menu_tv,
                    new int[]{StringRes2.com_talrotia_menu_etnettv}, true));
        }

        totalMenuMap.put(80, new MenuStruct(80, DrawableRes.com_talrotia_market_icon, StringRes2.com_talrotia_menu_market,
                new int[]{StringRes2.com_talrotia_menu_market_index, StringRes2.com_talrotia_menu_market_top20,
                        StringRes2.com_talrotia_menu_market_index_constituent,
                        StringRes2.com_talrotia_menu_market_industry,
                        StringRes2.com_talrotia_menu_market_sector,
                        StringRes2.com_talrotia_menu_market_short_sell}, true));

        if (RemoteConfig.isBankForexOn())
            menuList = new int[]{StringRes2.com_talrotia_menu_forex_comparison, StringRes2.com_talrotia_menu_forex_blank, StringRes2.com_talrotia_menu_forex_quote, StringRes2.com_talrotia_forex_commodities_cryptocurrency_menu2, StringRes2.com_talrotia_menu_forex_news, StringRes2.com_talrotia_menu_forex_commentary};
        else
            menuList = new int[]{StringRes2.com_talrotia_menu_forex_comparison, StringRes2.com_talrotia_menu_forex_quote, StringRes2.com_talrotia_forex_commodities_cryptocurrency_menu2, StringRes2.com_talrotia_menu_forex_news, StringRes2.com_talrotia_menu_forex_commentary};

        totalMenuMap.put(97, new MenuStruct(97, DrawableRes.com_talrotia_forex_icon, StringRes2.com_talrotia_menu_forex, menuList, true));
        totalMenuMap.put(90, new MenuStruct(90, DrawableRes.com_talrotia_calendar_icon, StringRes2.com_talrotia_menu_calendar,
                new int[]{StringRes2.com_talrotia_menu_calendar_ipo, StringRes2.com_talrotia_menu_calendar_dividen}, true));

        // Alerts here depend on login status, not on a push token as in full mode.
        if (LoginState.isStatusThree()) {
            totalMenuMap.put(95, new MenuStruct(95, DrawableRes.com_talrotia_icon_alert_menu, StringRes2.com_talrotia_menu_price_alert,
                    new int[]{StringRes2.com_talrotia_menu_alerted, StringRes2.com_talrotia_menu_monitoring}, false));
        }
    }

    /**
     * @return true if the menu bar has entries
     */
    public static boolean hasMenuBar() {
        return menuBar != null && !menuBar.isEmpty();
    }

    /**
     * False before the first init, because the map is still null, and false if the map is empty.
     */
    public static boolean hasTotalMenus() {
        return totalMenuMap != null && !totalMenuMap.isEmpty();
    }

    /**
     * Full setup: the map, then the display list in id order, then custom menus, then the shortcut
     * bar. The bar must come last because it resolves ids against the map, including custom ids
     * added by insertCustomMenus.
     */
    public static void initMenus() {
        totalMenuMap = new TreeMap();
        displayMenuList = new ArrayList<>();
        // The mode decides which builder runs. Exactly one of them fills the empty map.
        if (AppJumpUtil.isFullMenuMode())
            initFullMenus();
        else
            initLimitedMenus();
        // Copies values in ascending key order, giving the base order that insertCustomMenus
        // inserts into.
        for(Map.Entry<Integer,MenuStruct> entry:getTotalMenuMap().entrySet()){
            displayMenuList.add(entry.getValue());
        }
        insertCustomMenus();
        // Selects the bar from the saved shortcut ids. A null id list leaves the bar empty.
        MenuIconManager.setMenuBar(SettingHelper.shortCutMenuIdList);
    }

    /**
     * Rebuilds the map and the display list from current flags and login state. Forex tab indexes
     * are reset first. Custom menus are not inserted, and menuBar still refers to the MenuStruct
     * objects from the previous build.
     */
    public static void reloadMenus() {
        ForexHelper.initTabIndexes();
        totalMenuMap = new TreeMap();
        displayMenuList = new ArrayList<>();
        if (AppJumpUtil.isFullMenuMode())
            initFullMenus();
        else
            initLimitedMenus();
        for(Map.Entry<Integer,MenuStruct> entry:getTotalMenuMap().entrySet()){
            displayMenuList.add(entry.getValue());
        }
    }

    @Keep
    public static TreeMap<Integer, MenuStruct> getTotalMenuMap() {
        return totalMenuMap;
    }

    /**
     * Creates the bar list on first use; after that it empties and reuses the same list.
     */
    private static void clearMenuBar() {
        if (menuBar == null) {
            menuBar = new ArrayList();
        } else {
            menuBar.clear();
        }
    }

    public static void setHomeMenu(MenuStruct menu) {
        homeMenu = menu;
    }

    /**
     * The id is overwritten with 0 on the passed object itself, so it matches key 0 in
     * initLimitedMenus and sorts first.
     */
    public static void setTradeMenu(MenuStruct menu) {
        menu.setMenuId(0);
        tradeMenu = menu;
    }

    /**
     * Rebuilds the bar from the given ids, in their order. Unknown ids are skipped and repeated
     * ids add the same menu twice. For example, [30, 99, 40] yields the menus for 30 and 40 if 99
     * is not in the map. The map must already be built, since a non-empty id list is looked up in
     * totalMenuMap.
     */
    @Keep
    public static void setMenuBar(ArrayList<Integer> menuIdArr) {//Keep
        clearMenuBar();
        // The bar is cleared before this check, so passing null leaves an empty bar rather than
        // the old one.
        if (menuIdArr == null) {
            return;
        }

        for (int i = 0; i < menuIdArr.size(); i++) {
            MenuStruct menu = (MenuStruct) totalMenuMap.get(menuIdArr.get(i));
            // An id with no entry, for example a menu left out by the current mode or flags, is
            // simply skipped.
            if (menu != null) {
                menuBar.add(menu);
            }
        }
    }
}
