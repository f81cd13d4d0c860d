/*
 * Keeps "new" badge flags in the private SharedPreferences file newVersion, where a key counts as
 * new until it is switched off. isNewChild maps a menu type and sub-tab index to a key for
 * display. turnDownNewChild maps the child fragment being shown, under the current main fragment,
 * to the same keys in order to clear them. The two mappings must therefore name the same keys and
 * use the same favourite-quote condition. isNewChildByMainFM, turnDownNewBase, turnDownNewActivity
 * and isNewBase have no effect beyond returning false or nothing.
 */
package com.talrotia.library.external.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.mq.market.etf.MarketETFWebviewCommonFrag;
import com.talrotia.library.mq.pricealert.PriceAlertFragment;
import com.talrotia.library.market.quote.QuoteTransTabFragment;
import com.talrotia.library.market.quote.QuoteCompanyInfoRevampFrag;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.status.BaseActivity;

import app.futures.watchlist.FutureQuoteBmpFragment;
import app.futures.watchlist.FutureQuoteSsFragment;
import app.futures.watchlist.FuturesDepthFragment;
import app.futures.watchlist.FuturesMainFragment;
import app.futures.watchlist.FuturesMainFragment2;

import app.market.IndexListFragment;
import app.market.MarketFragment;
import app.market.MarketIndexFragment;
import app.market.MarketIndexFragment2;
import app.market.MarketIndexFragment3;
import app.market.MarketMainFragment;
import app.market.MarketWebFragment;

import app.marketdata.MarketDataCache;

import app.news2.NewsMainFragment;

import app.etf.EtfMenuFragment;

import app.syrimex.SyriMexFragment;

public class NewVersionUtil {
    /**
     * Public and not assigned in this class; isLevel2Tab treats null as false.
     */
    public static BaseFragment currentFragment;
    /**
     * Created when the class is first loaded, so AppJumpUtil.appContext must already be set; a
     * null context at that point fails class initialization.
     */
    public static final SharedPreferences newVersionPrefs = AppJumpUtil.appContext.getSharedPreferences("newVersion", Context.MODE_PRIVATE);

    /**
     * An absent key reads as true, so the first call stores false and later calls write nothing.
     */
    public static void turnDownNew(String key) {
        if (newVersionPrefs.getBoolean(key, true)) {
            newVersionPrefs.edit().putBoolean(key, false).apply();
        }
    }

    /**
     * Any key that was never turned down reports true, including a key that was never written.
     */
    public static boolean isNewByKey(String key){
        return newVersionPrefs.getBoolean(key, true);
    }

    /**
     * Returns false for menu types other than 80, 93, 40 and 60, and for sub-tabs not listed; each
     * matched case reads one key through isNewByKey.
     */
    public static boolean isNewChild(int menuType, int menuSubType) {
        boolean isNew = false;
        switch (menuType) {
            case 80://市场
                if (menuSubType == 5) {
                    isNew = isNewByKey("3.4.9_tab_market_lv2_etf");
                } else if (menuSubType == 0) {
                    isNew = isNewByKey("3.4.9_tab_market_lv2_index");
                }
                break;
            case 93:
                if (menuSubType == 6)
                    isNew = isNewByKey("3.4.9_tab_us_market_lv2_etf");
                break;
            case 40:
                // Quote tabs show badges only for a QuoteMainFragment3 with a non-blank quote code
                // that is in MarketDataCache favourites. For example, sub-tab 2 means company with
                // extra access and analysis without it.
                if (AppJumpUtil.getMainFragment() instanceof QuoteMainFragment3 && !StringUtil.isBlank(((QuoteMainFragment3) AppJumpUtil.getMainFragment()).quoteCode) && MarketDataCache.isFavourite(((QuoteMainFragment3) AppJumpUtil.getMainFragment()).quoteCode)) {
                    // tab indexes shift by one when LoginManager.isExtraAccess() is false
                    if (LoginManager.isExtraAccess() && menuSubType == 1 || !LoginManager.isExtraAccess() && menuSubType == 2) {
                        isNew = isNewByKey("3.4.9_tab_quote_lv2_analysis");
                    } else if (LoginManager.isExtraAccess() && menuSubType == 3 || !LoginManager.isExtraAccess() && menuSubType == 4) {
                        isNew = isNewByKey("3.4.9_tab_quote_lv2_related");
                    } else if (LoginManager.isExtraAccess() && menuSubType == 2 || !LoginManager.isExtraAccess() && menuSubType == 3) {
                        isNew = isNewByKey("3.4.9_tab_quote_lv2_company");
                    }
                }
                break;
            case 60:
                if (menuSubType == 0) {
                    isNew = isNewByKey("3.4.9_tab_future_lv2_quote");
                } else if (AppJumpUtil.appsFlyerEnabled && menuSubType == 2) {
                    isNew = isNewByKey("3.4.9_tab_future_lv2_depth");
                }
                break;
        }
        return isNew;
    }

    /**
     * Always false, so callers see no badge by main fragment and index.
     */
    public static boolean isNewChildByMainFM(BaseFragment parentFM, int index) {
        return false;
    }

    public static void turnDownNewBase(BaseFragment parent) {
    }

    /**
     * Only MarketIndexFragment2 and MarketIndexFragment3 clear the level-3 local index key; other
     * fragments leave it set.
     */
    public static void turnDownNewLevel3Tab(RefreshContentFragment fragment) {
        if (fragment instanceof MarketIndexFragment2 || fragment instanceof MarketIndexFragment3) {
            turnDownNew("3.4.9_tab_market_lv3_index_local");
        }
    }

    public static void turnDownNewChild(RefreshContentFragment fragment) {
        BaseFragment mainFragment = AppJumpUtil.getMainFragment();
        // The main fragment chooses the key group and the child fragment chooses the key; with any
        // other main fragment nothing is cleared.
        if (mainFragment instanceof MarketFragment || mainFragment instanceof MarketMainFragment) {//市场
            // EtfMenuFragment (the related tab) under a market screen clears the ETF key, not the quote
            // related key.
            if (fragment instanceof EtfMenuFragment || fragment instanceof MarketETFWebviewCommonFrag) {
                turnDownNew("3.4.9_tab_market_lv2_etf");
            } else if (fragment instanceof MarketIndexFragment || fragment instanceof IndexListFragment || fragment instanceof MarketIndexFragment2 || fragment instanceof MarketIndexFragment3 || fragment instanceof MarketWebFragment) {
                // A MarketWebFragment clears the index key only for case type 1 or 2; other case
                // types keep the badge.
                if (fragment instanceof MarketWebFragment) {
                    int caseType = ((MarketWebFragment) fragment).getCaseType();
                    if (caseType == 1 || caseType == 2) {
                        turnDownNew("3.4.9_tab_market_lv2_index");
                    }
                } else {
                    turnDownNew("3.4.9_tab_market_lv2_index");
                }
            }
        } else if (mainFragment instanceof SyriMexFragment) {
            if (fragment instanceof MarketETFWebviewCommonFrag) {
                turnDownNew("3.4.9_tab_us_market_lv2_etf");
            }
        } else if (mainFragment instanceof QuoteMainFragment3) {
            // This is the same favourite-quote condition as case 40 in isNewChild, so a badge is
            // cleared only for a quote that could show it.
            if (!StringUtil.isBlank(((QuoteMainFragment3) mainFragment).quoteCode) && MarketDataCache.isFavourite(((QuoteMainFragment3) mainFragment).quoteCode)) {
                if (fragment instanceof QuoteTransTabFragment) {
                    turnDownNew("3.4.9_tab_quote_lv2_analysis");
                } else if (fragment instanceof EtfMenuFragment) {
                    turnDownNew("3.4.9_tab_quote_lv2_related");
                } else if (fragment instanceof QuoteCompanyInfoRevampFrag) {
                    turnDownNew("3.4.9_tab_quote_lv2_company");
                }
            }
        } else if (mainFragment instanceof FuturesMainFragment || mainFragment instanceof FuturesMainFragment2) {
            if (fragment instanceof FutureQuoteBmpFragment || fragment instanceof FutureQuoteSsFragment) {
                turnDownNew("3.4.9_tab_future_lv2_quote");
            } else if (fragment instanceof FuturesDepthFragment) {
                turnDownNew("3.4.9_tab_future_lv2_depth");
            }
        }
    }

    public static void turnDownNewActivity(BaseActivity activity) {

    }

    /**
     * True only when currentFragment is a NewsMainFragment or a PriceAlertFragment; null gives
     * false.
     */
    public static boolean isLevel2Tab() {
        return currentFragment != null && (currentFragment instanceof NewsMainFragment || currentFragment instanceof PriceAlertFragment);
    }

    /**
     * Always false, whatever the type code.
     */
    public static boolean isNewBase(int typeCode) {
        return false;
    }

}
