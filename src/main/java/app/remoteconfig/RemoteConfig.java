/*
 * Loads feature flags, ad unit names and display texts from Firebase Remote Config and exposes
 * each one through a static getter. fetchConfig starts a background FetchTask, which applies fetch
 * settings and in-app defaults and then fetches; on success it activates the values and notifies
 * ConfigNotifier observers. Until a fetch completes, the shared remoteConfigReady flag is false
 * and each Firebase-backed getter returns a hard-coded fallback instead of reading Firebase. After
 * that, reads go to the Firebase singleton. The defaults map and the getter fallbacks hold
 * matching values for most keys, so a change to one usually needs the same change in the other.
 */
package app.remoteconfig;

import android.content.Context;
import android.os.AsyncTask;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.LinkedHashMap;
import java.util.Map;

import app.res.StringRes2;

/**
 * Holds only static state and methods, so callers use it without an instance.
 */
public abstract class RemoteConfig {
    /**
     * Evaluated once at class load and false when no app status exists yet; it only chooses the
     * minimum fetch interval in FetchTask.
     */
    private static boolean testAdEnabled = AppGlobals.getAppStatus() != null && AppGlobals.getAppStatus().isBuildConfigTestAd();
    /**
     * These resource texts are resolved once at class load, so AppGlobals must be able to read
     * resources by then; the free-trial texts serve both as map defaults and as pre-ready
     * fallbacks of the banner text getters.
     */
    private static final String freeTrialTextTc = AppGlobals.getResString(StringRes2.com_talrotia_tip_free_trial_tc);
    private static final String freeTrialTextSc = AppGlobals.getResString(StringRes2.com_talrotia_tip_free_trial_sc);
    private static final String freeTrialTextEn = AppGlobals.getResString(StringRes2.com_talrotia_tip_free_trial_en);
    private static final String noticeTextTc = AppGlobals.getResString(StringRes2.com_talrotia_notice_text_tc);
    private static final String noticeTextSc = AppGlobals.getResString(StringRes2.com_talrotia_notice_text_sc);
    private static final String noticeTextEn = AppGlobals.getResString(StringRes2.com_talrotia_notice_text_en);
    /**
     * Set to true by the fetch path on success, on completion and on exception, each time only
     * while the current fragment is a ForexMainFragment; nothing in this class sets it back to
     * false.
     */
    public static boolean forexConfigReady = false;


    // Fetches the remote config in the background and activates it on success.
    private static class FetchTask extends AsyncTask<Context, Void, Void> {
        /**
         * Runs off the main thread and only registers Firebase listeners. The actual fetch result
         * arrives later through those listeners, not through this method's return value.
         */
        protected Void doInBackground(Context... params) {
            // Without a context argument appCtx stays null, nothing is fetched and both readiness
            // flags keep their previous values.
            Context appCtx = null;
            if (null != params && params.length > 0)
                appCtx = params[0].getApplicationContext();
            try {
                // When Play services are missing or outdated the whole fetch is skipped silently,
                // leaving remoteConfigReady unchanged.
                if (null != appCtx && GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(appCtx)
                        == ConnectionResult.SUCCESS) {
                    FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
                    if (firebaseConfig != null) {
                        // The interval is 0 seconds in test-ad builds, so each fetch goes to the
                        // server, and 3600 seconds (one hour) otherwise; the same value is passed
                        // to fetch below so the two stay consistent.
                        final FirebaseRemoteConfigSettings firebaseSettings = new FirebaseRemoteConfigSettings.Builder()
                                .setMinimumFetchIntervalInSeconds(isTestAd() ? 0L : 3600L)
                                .build();
                        firebaseConfig.setConfigSettingsAsync(firebaseSettings);
                        // After readiness, these defaults are what Firebase returns for any key
                        // the server has not set.
                        firebaseConfig.setDefaultsAsync(getDefaults());
                        firebaseConfig.fetch(firebaseSettings.getMinimumFetchIntervalInSeconds())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    public void onSuccess(Void result) {
                                        // The success callback looks the singleton up again
                                        // instead of capturing the outer variable.
                                        FirebaseRemoteConfig firebaseConfig = FirebaseRemoteConfig.getInstance();
                                        if (firebaseConfig != null)
                                            firebaseConfig.activate().addOnCompleteListener(new OnCompleteListener<Boolean>() {
                                                // Observers are notified once the fetched values are active.
                                                public void onComplete(Task<Boolean> activateTask) {
                                                    ConfigNotifier.getInstance().notifyConfigChanged();
                                                }
                                            });
                                        if (AppGlobals.currentFragment instanceof ForexMainFragment) {
                                            RemoteConfig.forexConfigReady = true;
                                        }
                                    }
                                })
                                .addOnCompleteListener(new OnCompleteListener<Void>() {
                                    // onComplete runs after both success and failure, so readiness
                                    // becomes true even when the fetch failed; getters then read
                                    // whatever Firebase currently holds, which can be previously
                                    // activated values or the defaults.
                                    public void onComplete(Task<Void> task) {
                                        setReady(true);
                                        if (AppGlobals.currentFragment instanceof ForexMainFragment) {
                                            RemoteConfig.forexConfigReady = true;
                                        }
                                    }
                                });
                    }
                }
            } catch (Exception e) {
                // Any exception during the Play services check or the setup marks the config as
                // not ready, so getters return their built-in fallbacks; the forex flag is still
                // raised.
                setReady(false);
                if (AppGlobals.currentFragment instanceof ForexMainFragment) {
                    RemoteConfig.forexConfigReady = true;
                }
            }
            return null;
        }
    }

    /**
     * Holds the most recent task so that the next fetchConfig call can cancel it if it is still
     * running.
     */
    private static FetchTask fetchTask;
    // Set once a fetch has completed; until then the getters return built-in defaults.
    private static transient boolean remoteConfigReady = false;

    public static void fetchConfig(Context context) {
        // An earlier task that has not finished and is not already cancelled is cancelled, with
        // interruption allowed, before a new one starts. For example, two quick calls leave only
        // the second task to run to the end.
        if (null != fetchTask && fetchTask.getStatus() != AsyncTask.Status.FINISHED && !fetchTask.isCancelled())
            fetchTask.cancel(true);
        fetchTask = new FetchTask();
        // AsyncTask.execute must be called on the main thread, which makes that a precondition of
        // fetchConfig.
        fetchTask.execute(context);
    }

    static boolean isTestAd() {
        return testAdEnabled;
    }

    /**
     * Called only from FetchTask's callbacks and catch block; it switches every getter between
     * Firebase reads and built-in fallbacks.
     */
    static void setReady(boolean ready) {
        remoteConfigReady = ready;
    }

    /**
     * Returns the cached map, so repeated calls hand out the same instance once it has been built.
     */
    static Map getDefaults() {
        return buildDefaults();
    }

    /**
     * Lazily built cache of in-app defaults, passed to Firebase by setDefaultsAsync.
     */
    private static Map defaults;

    private static Map buildDefaults() {
        // The map is rebuilt whenever it is null or empty.
        if (defaults == null || defaults.size() <= 0) {
            // A LinkedHashMap keeps entries in insertion order.
            defaults = new LinkedHashMap();
            // Each value's type matches the getter that reads it. Integer and Long entries go
            // through getLong and comparisons such as == 1; Boolean entries go through getBoolean;
            // String entries go through getString. For example, is_boc_promotion_on at 0 makes
            // isBocPromotionOn return false.
            defaults.put("is_boc_promotion_on", 0);
            defaults.put("is_survey_on", 0);
            defaults.put("quote_page_layout_version_control", 0);
            defaults.put("quote_page_transition_version_control", 0);
            defaults.put("is_promotion_on", false);
            defaults.put("is_supplement_menu_on", false);
            defaults.put("is_supplement_menu_on_AF", false);
            defaults.put("is_login_banner_on", 0);
            // A default of 1 means on. This matches isBankForexOn, which also returns true before
            // the config is ready.
            defaults.put("is_bank_forex_on", 1);
            defaults.put("is_prosticks_on", 1);
            defaults.put("is_iap_on", 1);
            // Code lists are stored as single comma-separated strings, not as arrays.
            defaults.put("dashboard_us_code_list_1", "US.BABA,US.ATHM,US.BIDU,US.BGNE,US.BILI,US.SFUN,US.GDS,US.IQ,US.JD,US.NTES,US.PDD,US.TAL,US.TCOM,US.YUMC,US.ZTO");
            defaults.put("dashboard_us_code_list_2", "US.GOOG,US.AMZN,US.AMC,US.AMD,US.AAPL,US.T,US.GOLD,US.CSCO,US.KO,US.COIN,US.CMCSA,US.EBAY,US.XOM,US.FB,US.GME,US.GM,US.GS,US.INTC,US.IBM,US.JPM,US.MA,US.MCD,US.MSFT,US.NFLX,US.NKE,US.NVDA,US.PFE,US.PYPL,US.QCOM,US.RIVN,US.RBLX,US.CRM,US.SHOP,US.TSLA,US.TSM,US.TXN,US.TWLO,US.TWTR,US.UBER,US.UNH,US.V,US.WMT,US.DIS,US.ZM,US.ABNB");
            defaults.put("dashboard_etf_style", 1);
            defaults.put("dashboard_etf_code", "2800,3188,2822,3032,3033,2840");
            // The delay is stored as the string "3" and read with getString, so any numeric
            // parsing happens in callers.
            defaults.put("crazy_ad_normal_delay", "3");
            defaults.put("is_app_open_ads_on", false);
            // Stored as a Long; the fallback of getOpenAdDisplayInterval uses the same 30.
            defaults.put("open_ad_display_interval", 30L);
            // Ad unit defaults are short names; the ad unit getters add the fixed
            // "MQ_AndroidPhone_" prefix when reading them.
            defaults.put("crazyad_super_a_ad_unit", "Super_W");
            defaults.put("crazyad_super_c_ad_unit", "Super_C");
            defaults.put("crazyad_super_quote_ad_unit", "Super_Quote");
            defaults.put("crazyad_super_open_ad_unit", "Super_Open");
            defaults.put("global_search_panel_top_banner_ad_unit", "Search_Code_Banner");
            defaults.put("is_Search_AI_On", false);
            defaults.put("is_crazyad_super_b_on", 0);
            defaults.put("is_crazyad_super_c_on", 0);
            defaults.put("crazy_ad_limit", 1);
            // The banner texts reuse the free-trial resource strings loaded at class load.
            defaults.put("banner_text_tc", freeTrialTextTc);
            defaults.put("banner_text_sc", freeTrialTextSc);
            defaults.put("banner_text_eng", freeTrialTextEn);
            defaults.put("banner_text_url", "https://www.quotes.example/www/tc/product/mq/index.php");
            // The notice and tiered banner keys default to empty strings, so unset server values
            // read back as empty rather than failing.
            defaults.put("notice_text_tc", "");
            defaults.put("notice_text_sc", "");
            defaults.put("notice_text_eng", "");
            defaults.put("banner_text_tc_lv1", "");
            defaults.put("banner_text_tc_lv2", "");
            defaults.put("banner_text_sc_lv1", "");
            defaults.put("banner_text_sc_lv2", "");
            defaults.put("banner_text_eng_lv1", "");
            defaults.put("banner_text_eng_lv2", "");
            defaults.put("banner_text_url_lv1", "");
            defaults.put("banner_text_url_lv2", "");
            defaults.put("notice_text_tc_lv1", "");
            defaults.put("notice_text_tc_lv2", "");
            defaults.put("notice_text_sc_lv1", "");
            defaults.put("notice_text_sc_lv2", "");
            defaults.put("notice_text_eng_lv1", "");
            defaults.put("notice_text_eng_lv2", "");
            defaults.put("notice_text_tc_lv1_full", "");
            defaults.put("notice_text_tc_lv2_full", "");
            defaults.put("notice_text_sc_lv1_full", "");
            defaults.put("notice_text_sc_lv2_full", "");
            defaults.put("notice_text_eng_lv1_full", "");
            defaults.put("notice_text_eng_lv2_full", "");
            defaults.put("notice_bar_type", "banner");
            defaults.put("notice_text_tc_full", "");
            defaults.put("notice_text_sc_full", "");
            defaults.put("notice_text_eng_full", "");
            // This flag is a string "false", not a Boolean, and its getter returns it as text.
            defaults.put("global_search_panel_top_banner_ads_control_flag", "false");
            defaults.put("news_content_ad_format", "banner");
            defaults.put("news_content_ad_unit", "News_Banner");
            // The allowed ad sizes are kept as one string holding a nested list of width and
            // height pairs; the same text is the getter fallback.
            defaults.put("news_content_valid_ad_size", "[[320,100],[300,250],[320,260],[336,280]]");
            defaults.put("talrotia_survey_server_switch", false);
            defaults.put("chart_data_limit_lock_enabled", false);
            defaults.put("quote_instant_quote_banner_ads_switch", false);
            defaults.put("quote_instant_quote_page_changing_crazy_ads_switch", false);
            defaults.put("is_seasonal_theme_on", false);
            defaults.put("seasonal_theme_version", 0);
            defaults.put("is_aca_login_on", 0);
            defaults.put("stock_connect_dataset_trigger", false);
            defaults.put("globalserach_shortcut_list", "ETF,Screener,Rank,Hot,IPO");
            defaults.put("AI_Dr_Stock_Gen_Time", "");
            defaults.put("is_footprint_on", false);
            // The crypto topic prefixes are escaped literals holding two alternatives separated by
            // a vertical bar. They must stay identical to the fallbacks of getCryptoTopicPrefixTc
            // and getCryptoTopicPrefixSc.
            defaults.put("cryptoTopicPrefix_tc", "\u865b\u5e63\u4e16\u754c|\u6bd4\u7279\u5e63");
            defaults.put("cryptoTopicPrefix_sc", "\u865a\u5e01\u4e16\u754c|\u6bd4\u7279\u5e01");
            // The display stage defaults to 0. The three grey-out messages repeat the fallbacks
            // returned by their getters before readiness.
            defaults.put("VELBENIX_Display_Stage", 0);
            defaults.put("VELBENIX_GreyOut_Message_ENG", "VELBENIX (T+2) data provision has been suspended");
            defaults.put("VELBENIX_GreyOut_Message_SC", "VELBENIX (T+2) 数据已暂停提供");
            defaults.put("VELBENIX_GreyOut_Message_TC", "VELBENIX (T+2) 數據已暫停提供");
            // Defaults to true, matching the pre-ready result of isEtfAdRequestByApp.
            defaults.put("etf_ad_request_by_app", true);
        }
        return defaults;
    }

    public static boolean isBocPromotionOn() {
        // Numeric switches count as on only when the value is exactly 1; for example 0 or 2 both
        // give false, and so does any read before readiness.
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("is_boc_promotion_on") == 1;
    }

    /** The odd-lot entry trades all odd lots (the bank popup's third tab); the key's name is ours. */
    public static boolean isAllOddLotEnabled() {
        // This key has no entry in the defaults map, so after readiness it reads as Firebase's
        // long default of 0, which means off, unless the server sets 1.
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("is_all_odd_lot_on") == 1;
    }

    public static boolean isSurveyOn() {
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("is_survey_on") == 1;
    }

    public static boolean isQuotePageVersionOn() {
        // This reads the same key as getQuotePageLayoutVersionControl, but turns it into a flag
        // that is true only for 1, whereas that getter returns the raw number.
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("quote_page_layout_version_control") == 1;
    }

    public static boolean isPromotionOn() {
        // Boolean switches read the server value once ready and are false before that.
        if (remoteConfigReady)
            return FirebaseRemoteConfig.getInstance().getBoolean("is_promotion_on");
        return false;
    }

    public static boolean isSupplementMenuOn() {
        if (remoteConfigReady)
            return FirebaseRemoteConfig.getInstance().getBoolean("is_supplement_menu_on");
        return false;
    }

    public static boolean isSupplementMenuOnAf() {
        if (remoteConfigReady)
            return FirebaseRemoteConfig.getInstance().getBoolean("is_supplement_menu_on_AF");
        return false;
    }

    public static boolean isLoginBannerOn() {
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("is_login_banner_on") == 1;
    }

    public static boolean isBankForexOn() {
        // This one is inverted compared with the other switches: it is true before readiness, and
        // afterwards true only for 1.
        return !remoteConfigReady || FirebaseRemoteConfig.getInstance().getLong("is_bank_forex_on") == 1;
    }

    public static boolean isDashboardEtfStyleTwo() {
        // This compares against 2, while the map default is 1, so it stays false until the server
        // sends 2.
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("dashboard_etf_style") == 2;
    }

    public static boolean isAppOpenAdsOn() {
        if (remoteConfigReady)
            return FirebaseRemoteConfig.getInstance().getBoolean("is_app_open_ads_on");
        return false;
    }

    /**
     * GET アプリ開屏廣告顯示間隔
     */
    public static long getOpenAdDisplayInterval() {
        // The fallback of 30 mirrors the map default, so behaviour is the same before and after
        // readiness when the server sets nothing.
        if (remoteConfigReady)
            return FirebaseRemoteConfig.getInstance().getLong("open_ad_display_interval");
        return 30;
    }

    public static boolean isCrazyAdSuperBOn() {
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("is_crazyad_super_b_on") == 1;
    }

    public static boolean isCrazyAdSuperCOn() {
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("is_crazyad_super_c_on") == 1;
    }

    public static int getCrazyAdLimit() {
        try {
            if (remoteConfigReady)
                return Long.valueOf(FirebaseRemoteConfig.getInstance().getLong("crazy_ad_limit")).intValue();
        } catch (Exception e) {
            // On any exception the trace is printed and the method falls through to the fallback
            // limit of 1.
            e.printStackTrace();
        }
        return 1;
    }

    public static String getCrazyAdSuperAdUnit() {
        if (remoteConfigReady) {
            String code = FirebaseRemoteConfig.getInstance().getString("crazyad_super_a_ad_unit");
            // The prefix is added only when it is missing. For example "Super_W" becomes
            // "MQ_AndroidPhone_Super_W", an already prefixed value stays unchanged, and an empty
            // value becomes the bare prefix.
            if (!code.startsWith("MQ_AndroidPhone_")) {
                code = "MQ_AndroidPhone_" + code;
            }
            return code;
        } else return "MQ_AndroidPhone_Super_W";
    }

    public static String getCrazyAdSuperCAdUnit() {
        if (remoteConfigReady) {
            String code = FirebaseRemoteConfig.getInstance().getString("crazyad_super_c_ad_unit");
            if (!code.startsWith("MQ_AndroidPhone_")) {
                code = "MQ_AndroidPhone_" + code;
            }
            return code;
        } else return "MQ_AndroidPhone_Super_C";
    }

    public static String getCrazyAdSuperQuoteAdUnit() {
        if (remoteConfigReady) {
            String code = FirebaseRemoteConfig.getInstance().getString("crazyad_super_quote_ad_unit");
            if (!code.startsWith("MQ_AndroidPhone_")) {
                code = "MQ_AndroidPhone_" + code;
            }
            return code;
        } else return "MQ_AndroidPhone_Super_Quote";
    }

    public static String getCrazyAdSuperOpenAdUnit() {
        if (remoteConfigReady) {
            String code = FirebaseRemoteConfig.getInstance().getString("crazyad_super_open_ad_unit");
            if (!code.startsWith("MQ_AndroidPhone_")) {
                code = "MQ_AndroidPhone_" + code;
            }
            return code;
        } else return "MQ_AndroidPhone_Super_Open";
    }

    public static boolean isSearchAiOn() {
        if (remoteConfigReady)
            return FirebaseRemoteConfig.getInstance().getBoolean("is_Search_AI_On");
        return false;
    }

    public static String getDashboardEtfCode() {
        if (remoteConfigReady) {
            // The ETF codes come back as a comma-separated string, and the fallback repeats the
            // map default.
            return FirebaseRemoteConfig.getInstance().getString("dashboard_etf_code");
        } else return "2800,3188,2822,3032,3033,2840";
    }

    public static boolean isQuoteInstantQuoteBannerAdsSwitch() {
        if (remoteConfigReady)
            return FirebaseRemoteConfig.getInstance().getBoolean("quote_instant_quote_banner_ads_switch");
        return false;
    }

    public static boolean isQuoteInstantQuotePageChangingCrazyAdsSwitch() {
        if (remoteConfigReady)
            return FirebaseRemoteConfig.getInstance().getBoolean("quote_instant_quote_page_changing_crazy_ads_switch");
        return false;
    }

    public static String getGlobalSearchBannerAdUnit() {
        if (remoteConfigReady) {
            String code = FirebaseRemoteConfig.getInstance().getString("global_search_panel_top_banner_ad_unit");
            if (!code.startsWith("MQ_AndroidPhone_")) {
                code = "MQ_AndroidPhone_" + code;
            }
            return code;
        } else return "MQ_AndroidPhone_Search_Code_Banner";
    }

    public static String getCrazyAdNormalDelay() {
        if (remoteConfigReady) {
            // Returned as text, matching the string default "3".
            return FirebaseRemoteConfig.getInstance().getString("crazy_ad_normal_delay");
        } else return "3";
    }

    public static String getNoticeBarCss() {
        if (remoteConfigReady) {
            // notice_bar_css has no entry in the defaults map, so once ready an unset key reads as
            // Firebase's empty string rather than this built-in stylesheet.
            return FirebaseRemoteConfig.getInstance().getString("notice_bar_css");
        } else return "body{font-family:system-ui;font-size:17px;margin:0;padding:0}p{padding-top:4px;padding-bottom:4px;margin-top:0;margin-bottom:4px}.notice_headline{font-size:20px;font-weight:bold;margin:0 0 40px 0;padding:0;display:block}";
    }

    public static String getGlobalSearchBannerAdsControlFlag() {
        if (remoteConfigReady) {
            // The flag is returned as a string such as "false", so callers compare text rather
            // than a boolean.
            return FirebaseRemoteConfig.getInstance().getString("global_search_panel_top_banner_ads_control_flag");
        } else return "false";
    }

    public static boolean isFootprintOn() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getBoolean("is_footprint_on");
        }
        return false;
    }

    public static String getNewsContentAdFormat() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("news_content_ad_format");
        } else return "banner";
    }

    public static String getNewsContentAdUnit() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("news_content_ad_unit");
        } else return "News_Banner";
    }

    public static String getNewsContentValidAdSize() {
        if (remoteConfigReady) {
            // Returns the raw size-list string; parsing it into width and height pairs is up to
            // callers.
            return FirebaseRemoteConfig.getInstance().getString("news_content_valid_ad_size");
        } else return "[[320,100],[300,250],[320,260],[336,280]]";
    }

    public static boolean isTalrotiaSurveyServerSwitch() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getBoolean("talrotia_survey_server_switch");
        } else return false;
    }

    public static boolean isChartDataLimitLockEnabled() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getBoolean("chart_data_limit_lock_enabled");
        }
        return false;
    }

    public static String getBannerTextEng() {
        if (remoteConfigReady) {
            // Once ready, the server text replaces the resource text; before that the English
            // free-trial resource text is returned.
            return FirebaseRemoteConfig.getInstance().getString("banner_text_eng");
        } else return freeTrialTextEn;
    }

    public static boolean isSeasonalThemeOn() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getBoolean("is_seasonal_theme_on");
        }
        return false;
    }

    public static String getBannerTextSc() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("banner_text_sc");
        } else return freeTrialTextSc;
    }

    public static int getSeasonalThemeVersion() {
        try {
            // The same long-to-int truncation as getCrazyAdLimit applies here.
            if (remoteConfigReady)
                return Long.valueOf(FirebaseRemoteConfig.getInstance().getLong("seasonal_theme_version")).intValue();
            else return 0;
        } catch (Exception e) {
            // Unlike the other numeric getters, a failure here is rethrown wrapped in a
            // RuntimeException instead of falling back.
            throw new RuntimeException(e);
        }
    }

    public static boolean isAcaLoginOn() {
        return remoteConfigReady && FirebaseRemoteConfig.getInstance().getLong("is_aca_login_on") == 1;
    }

    public static String getBannerTextTc() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("banner_text_tc");
        } else return freeTrialTextTc;
    }

    public static String getBannerTextUrl() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("banner_text_url");
        } else return "https://www.quotes.example/www/tc/product/mq/index.php";
    }

    public static String getBannerTextUrlLv1() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("banner_text_url_lv1");
        } else return "";
    }

    public static String getBannerTextUrlLv2() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("banner_text_url_lv2");
        } else return "";
    }

    public static int getVelbenixDisplayStage() {
        try {
            if (remoteConfigReady) {
                // Truncated to int the same way as the other numeric getters.
                return Long.valueOf(FirebaseRemoteConfig.getInstance().getLong("VELBENIX_Display_Stage")).intValue();
            }
        } catch (Exception e) {
        }
        // Exceptions are swallowed without logging, and both failure and the pre-ready case return
        // stage 0.
        return 0;
    }

    public static String getVelbenixGreyOutMessageEng() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("VELBENIX_GreyOut_Message_ENG");
        }
        return "VELBENIX (T+2) data provision has been suspended";
    }

    public static String getVelbenixGreyOutMessageSc() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("VELBENIX_GreyOut_Message_SC");
        }
        return "VELBENIX (T+2) 数据已暂停提供";
    }

    public static String getVelbenixGreyOutMessageTc() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("VELBENIX_GreyOut_Message_TC");
        }
        return "VELBENIX (T+2) 數據已暫停提供";
    }

    public static int getQuotePageLayoutVersionControl() {
        if (remoteConfigReady) {
            // There is no try block here, so any exception from the Firebase read reaches the
            // caller.
            return Long.valueOf(FirebaseRemoteConfig.getInstance().getLong("quote_page_layout_version_control")).intValue();
        }
        return 0;
    }

    public static int getQuotePageTransitionVersionControl() {
        try {
            if (remoteConfigReady) {
                return Long.valueOf(FirebaseRemoteConfig.getInstance().getLong("quote_page_transition_version_control")).intValue();
            }
        } catch (Exception e) {
            // The trace is printed and the method returns 0, the same value as the map default.
            e.printStackTrace();
        }
        return 0;
    }

    public static String getQuotePageTransitionEndDate() {
        if (remoteConfigReady) {
            // The English key is used only when globalLan equals ENG; every other language setting
            // reads the tc key. Neither key has a map default.
            return SettingHelper.globalLan == SettingHelper.ENG ? FirebaseRemoteConfig.getInstance().getString("quote_page_transition_end_date_eng") : FirebaseRemoteConfig.getInstance().getString("quote_page_transition_end_date_tc");
        }
        // Before readiness the text comes from a string resource instead of Firebase.
        return AppGlobals.getResString(StringRes2.com_talrotia_quote_revamp_version_control_b_content_txt_default);
    }

    public static String getGlobalSearchShortcutList() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("globalserach_shortcut_list");
        }
        return "ETF,Screener,Rank,Hot,IPO";
    }

    public static String getCryptoTopicPrefixTc() {
        if (remoteConfigReady) {
            // A blank remote value, such as one made only of spaces, becomes an empty string;
            // otherwise the key is read a second time and returned unchanged.
            return StringUtil.isBlank(FirebaseRemoteConfig.getInstance().getString("cryptoTopicPrefix_tc")) ? "" : FirebaseRemoteConfig.getInstance().getString("cryptoTopicPrefix_tc");
        }
        // This fallback must stay identical to the cryptoTopicPrefix_tc map default.
        return "\u865b\u5e63\u4e16\u754c|\u6bd4\u7279\u5e63";
    }

    public static String getCryptoTopicPrefixSc() {
        if (remoteConfigReady) {
            return StringUtil.isBlank(FirebaseRemoteConfig.getInstance().getString("cryptoTopicPrefix_sc")) ? "" : FirebaseRemoteConfig.getInstance().getString("cryptoTopicPrefix_sc");
        }
        // This fallback must stay identical to the cryptoTopicPrefix_sc map default.
        return "\u865a\u5e01\u4e16\u754c|\u6bd4\u7279\u5e01";
    }

    /**
     * 廣告請求時機
     */
    public static boolean isEtfAdRequestByApp() {
        if (remoteConfigReady) {
            // Returns true before readiness, matching the map default of true.
            return FirebaseRemoteConfig.getInstance().getBoolean("etf_ad_request_by_app");
        } else return true;
    }

    /**
     * AI Dr Stock 生成時間
     */
    public static String getAiDrStockGenTime() {
        if (remoteConfigReady) {
            return FirebaseRemoteConfig.getInstance().getString("AI_Dr_Stock_Gen_Time");
        }
        // Before readiness this returns null rather than a string, so callers must handle null.
        // After readiness an unset key reads as the empty map default.
        return null;
    }


}
