/*
 * Decides whether and when a numbered onboarding guide appears, and records in the "guide_pref"
 * shared preferences whether each one has been seen. Each guide id maps to a preference key
 * through getGuidePrefKey and to a screen condition through isGuideAvailable; a flag that is
 * absent or true means unseen, false means seen. The show methods check the global switch,
 * availability and the flag, then hand off to showGuideInternal, which screens out competing
 * dialogs, replaces the single static currentGuide and shows it now or after the next layout pass.
 * onGuideShown then rechecks the screen and either cancels the guide or marks it seen.
 */
package app.guide;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;

import app.velbenix.VelbenixUiHelper;
import app.survey.SurveyPopupManager;

import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.ChartFlags;
import com.talrotia.library.android.util.LoginManager;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.mq.MenuNavigation;
import com.talrotia.library.market.quote.GuideHostFragment;
import com.talrotia.library.market.quote.QuoteMainFragment;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.SwipeBackActivity;

import java.util.ArrayList;
import java.util.List;

public abstract class GuideManager {

    /**
     * The one guide dialog tracked here; showGuideInternal replaces it and every dismiss helper
     * reads it. Nothing in this class sets it back to null, so it can still point at a dialog that
     * was already dismissed.
     */
    public static UserGuideDialog currentGuide = null;
    /**
     * Set by showGuideWithBounds, showGuideAt and showGuideForIds and never cleared in this class,
     * so a later plain showGuide call leaves the earlier values in place.
     */
    public static int[] highlightIds = null;
    public static int[] highlightBounds = null;

    /**
     * The callback goes to the dialog in showGuideInternal; showFirstGuide also calls onGuideShown
     * directly, with no dialog involved.
     */
    public interface GuideCallback {
        void onGuideShown(int guideId);

        void onGuideDismissed(int guideId);
    }

    public static boolean enabled;

    /**
     * Always shows at once (shootNow true) instead of waiting for the next layout pass.
     */
    public static void showGuideWithBounds(int guideId, GuideCallback callback, int[] highlightIds, int[] highlightBounds) {
        GuideManager.highlightIds = highlightIds;
        GuideManager.highlightBounds = highlightBounds;
        showGuide(guideId, callback, true);
    }


    /**
     * showNow is forwarded as the varargs array, so leaving it out makes the guide wait for
     * layout.
     */
    public static void showGuideAt(int guideId, GuideCallback callback, int[] highlightIds, boolean... showNow) {
        GuideManager.highlightIds = highlightIds;
        showGuide(guideId, callback, showNow);
    }


    /**
     * Returns silently when guides are off, when the guide does not fit the current screen, or
     * when its flag is false. isGuideAvailable gets true as its default here, so ids without an
     * availability rule, such as 2 or 4, pass. Only the first shootNow value counts; a null or
     * empty array means false.
     */
    public static void showGuide(int guideId, GuideCallback callback, boolean... shootNow) {

        if (!AppGlobals.isGuideEnabled()) {
            return;
        }
        SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);

        String keyID = getGuidePrefKey(guideId);
        if (!isGuideAvailable(guideId, true)) {
            return;
        }
        // A key that was never written reads as true, so a guide never recorded counts as unseen.
        boolean isShowGuide = prefs.getBoolean(keyID, true);
        if (AppGlobals.isGuideEnabled() && isShowGuide) {
            showGuideInternal(guideId, shootNow != null && shootNow.length > 0 ? shootNow[0] : false, callback, keyID);
        }

    }

    /**
     * Like showGuideAt, but it always waits for layout and passes no callback.
     */
    public static void showGuideForIds(int guideId, int[] highlightIds) {
        GuideManager.highlightIds = highlightIds;
        showGuideById(guideId);
    }

    /**
     * Same checks as showGuide, but the dialog is built with a null callback.
     */
    public static void showGuideById(int guideId, boolean... shootNow) {
        if (!AppGlobals.isGuideEnabled()) {
            return;
        }

        SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);

        String keyID = getGuidePrefKey(guideId);
        if (!isGuideAvailable(guideId, true)) {
            return;
        }
        boolean isShowGuide = prefs.getBoolean(keyID, true);
        if (AppGlobals.isGuideEnabled() && isShowGuide) {
            showGuideInternal(guideId, shootNow != null && shootNow.length > 0 ? shootNow[0] : false, null, keyID);
        }
    }

    /**
     * Hands the first unseen guide of the list to the callback.
     *
     * @param ids  candidate guide ids
     * @param callback receives the id of the first unseen guide
     * @return true if an unseen guide was found
     */
    public static boolean showFirstGuide(List ids, GuideCallback callback) {
        // Only the callback runs; no dialog is shown. Elements must be Integer for the casts.
        // Example: ids [4, 6] while ModuleManager.curMenuId is 60 and guide 6 has never been
        // recorded: 4 has no availability rule and fails with the false default, so the callback
        // gets 6 and true is returned.
        if (ids == null || callback == null) {
            return false;
        }
        for (int i = 0; i < ids.size(); i++) {
            if (isGuideUnseen((Integer) ids.get(i))) {
                callback.onGuideShown((Integer) ids.get(i));
                return true;
            }
        }
        return false;
    }

    /**
     * True if the guide for this id may show on the current screen and was
     * never marked seen (pref flag still true).
     */
    public static boolean isGuideUnseen(int guideId) {
        // isGuideAvailable gets false as its default here, so unlike in showGuide, an id without
        // an availability rule never counts as unseen.
        if (!AppGlobals.isGuideEnabled()) return false;
        SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        String keyID = getGuidePrefKey(guideId);
        if (!isGuideAvailable(guideId, false)) return false;
        return prefs.getBoolean(keyID, true);
    }

    /**
     * Dismiss the guide currently on screen if it is not the given one.
     * The dismissed guide is marked unseen again so it can show later.
     * @param guideId keeps this guide showing; any other visible guide is dismissed
     */
    public static void dismissOtherGuide(int guideId) {
        if (currentGuide == null || !currentGuide.isShowing()) return;
        if (currentGuide.getGuideType() == guideId) return;
        try {
            currentGuide.dismiss();
            SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
            // onGuideShown writes false for non-dashboard guides as they show, so this write is
            // what lets the interrupted guide pass the flag check again.
            String key = getGuidePrefKey(currentGuide.getGuideType());
            prefs.edit().putBoolean(key, true).apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Keeps only the ids whose guide is unseen, see {@link #isGuideUnseen}.
     */
    public static List filterUnseen(int[] ids) {
        // Returns a new list in the order of ids, empty for null input; each id reads preferences
        // and screen state once through isGuideUnseen.
        List unseen = new ArrayList();
        if (ids == null) return unseen;
        for (int id : ids) {
            if (isGuideUnseen(id)) {
                unseen.add(id);
            }
        }
        return unseen;
    }

    /**
     * True if the current guide dialog is the one for this id.
     */
    public static boolean isShowingGuide(int guideId) {
        // Compares ids only; a dialog that is already dismissed but still referenced also matches.
        return currentGuide != null && currentGuide.getGuideType() == guideId;
    }

    /**
     * Dismiss the on-screen guide only when it is the one in question. No-op otherwise.
     */
    public static void dismissGuideIfShowing(int guideId) {
        if (currentGuide == null || !currentGuide.isShowing()) return;
        if (currentGuide.getGuideType() != guideId) return;
        try {
            currentGuide.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The showing check runs now but the dismissal is posted, so it runs on the handler's thread
     * after any messages already queued. With no handler, new Handler() binds to the calling
     * thread's looper, so that thread needs one. currentGuide is read again inside run, so
     * whatever guide is current by then is dismissed.
     */
    public static void dismissCurrentGuide(Handler handler) {
        if (currentGuide == null || !currentGuide.isShowing()) return;

        if (handler == null)
            handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {
                try {
                    currentGuide.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Whether the guide may show on the current screen; ids not listed here
     * return the given default.
     */
    public static Boolean isGuideAvailable(int guideId, boolean value) {
        // Listed ids take the computed value and ignore the argument. Most rules compare
        // ModuleManager.curMenuId with a fixed number. Example: guide 16 is available with menu id
        // 92 or 80 and not with 40; guide 2 has no case, so isGuideAvailable(2, true) returns true
        // and isGuideAvailable(2, false) returns false.
        switch (guideId) {
            // These four ids are available on any screen.
            case 0:
            case 26:
            case 33:
            case 58:
            {
                value = true;
                break;
            }
            case 1:
            case 32:
            case 42:
            {
                // Quote mode makes these available even outside menu 40.
                value = (ModuleManager.curMenuId == 40 || AppGlobals.isQuoteMode());
                break;
            }
            case 3:
            case 52:
            case 60:
            {
                value = (ModuleManager.curMenuId == 30);
                break;
            }
            case 5:
            case 9:
            case 35:
            case 47:
            {
                value = (ModuleManager.curMenuId == 97);
                break;
            }
            case 6:
            {
                value = (ModuleManager.curMenuId == 60);
                break;
            }
            case 7:
            case 12:
            case 13:
            case 21:
            case 22:
            case 24:
            case 30:
            case 34:
            case 38:
            {
                value = (ModuleManager.curMenuId == 40);
                break;
            }
            case 8:
            {
                value = (ModuleManager.curMenuId == 91);
                break;
            }
            case 10:
            case 11:
            {
                value = (ModuleManager.curMenuId == 95);
                break;
            }
            case 14:
            case 15:
            case 25:
            {
                value = (ModuleManager.curMenuId == 70);
                break;
            }
            case 16:
            {
                value = (ModuleManager.curMenuId == 80 || ModuleManager.curMenuId == 92);
                break;
            }
            case 17:
            {
                value = (ModuleManager.curMenuId == 80 || ModuleManager.curMenuId == 93);
                break;
            }
            case 18:
            case 36:
            case 37:
            case 39:
            case 61:
            {
                value = (ModuleManager.curMenuId == 80);
                break;
            }
            case 19:
            case 53:
            case 57:
            {
                // True only while the current activity is a ChartActivity.
                value = ((AppGlobals.currentActivity != null) && (AppGlobals.currentActivity instanceof ChartActivity));
                break;
            }
            case 20:
            {
                value = (ModuleManager.curMenuId == 93);
                break;
            }
            case 23:
            {
                value = (ModuleManager.curMenuId == 40)
                        || (RevampUtils.swipeBackEnabled && AppGlobals.currentActivity instanceof QuoteRevampActivity);
                break;
            }
            case 27:
            {
                value = ((AppGlobals.currentActivity != null) && (AppGlobals.currentActivity instanceof ChartActivity));
                break;
            }
            case 28:
            {
                value = (ModuleManager.curMenuId == 50);
                break;
            }
            case 29:
            {
                // Some rules also require VelbenixUiHelper.getDisplayStage() to be 0 before the
                // menu is checked.
                value = (VelbenixUiHelper.getDisplayStage() == 0)
                        && ((ModuleManager.curMenuId == 40)
                        || (AppGlobals.currentActivity instanceof QuoteRevampActivity && RevampUtils.swipeBackEnabled));
                break;
            }
            case 31:
            {
                value = (ModuleManager.curMenuId == 40)
                        || (RevampUtils.swipeBackEnabled && AppGlobals.currentActivity instanceof QuoteRevampActivity);
                break;
            }
            case 40:
            case 41:
                // Guides 40 and 41 depend only on MenuNavigation.isShowing(), not on any menu id.
                value = MenuNavigation.isShowing();
                break;
            case 43:
            {
                value = (VelbenixUiHelper.getDisplayStage() == 0) && (ModuleManager.curMenuId == 55);
                break;
            }
            case 44:
            {
                value = (VelbenixUiHelper.getDisplayStage() == 0) && ((ModuleManager.curMenuId == 40) || AppGlobals.isQuoteMode());
                break;
            }
            case 45:
            {
                value = (VelbenixUiHelper.getDisplayStage() == 0) && ((ModuleManager.curMenuId == 40) || (ModuleManager.curMenuId == 55));
                break;
            }
            case 46:
            {
                value = (VelbenixUiHelper.getDisplayStage() == 0) && (ModuleManager.curMenuId == 55);
                break;
            }
            case 48:
            {
                value = (ModuleManager.curMenuId == 90);
                break;
            }
            case 49:
            case 50:
            case 54:
            case 55:
            case 56:
            case 65:
            case 66:
            {
                // These depend on the activity type rather than on a menu id.
                value = AppGlobals.currentActivity instanceof QuoteRevampActivity;
                break;
            }
            case 59:
            {
                value = (ModuleManager.curMenuId == 20);
                break;
            }
            case 62:
            {
                // Reads RevampUtils.currentMenuId, not ModuleManager.curMenuId like the other
                // rules.
                value = RevampUtils.currentMenuId == 201;
                break;
            }
            case 63:
            {
                value = ModuleManager.curMenuId == 80;
                break;
            }
            case 64:
            {
                value = ModuleManager.curMenuId == 93;
                break;
            }
            case 67:
            {
                value = ModuleManager.curMenuId == 80;
                break;
            }
        }
        return value;
    }

    /**
     * Ids without a case, such as 9 or 51, get an empty string. The returned strings are the
     * stored preference names, so changing one makes an already-seen guide read as unseen again.
     */
    public static String getGuidePrefKey(int guideId) {
        switch (guideId) {
            case 0:
                return "GUIDE_dashboard_3.3.29";
            case 1:
                return "GUIDE_3.3.39_quote_priceAlert";
            case 2:
                return "GUIDE_2";
            case 3:
                return "GUIDE_3.3.21_watchlish";
            case 4:
                return "GUIDE_3.3.37_menu_setting";
            case 5:
                return "GUIDE_5";
            case 6:
                return "GUIDE_6_3.4.9";
            case 7:
                return "GUIDE_7";
            case 8:
                return "GUIDE_8";
            case 10:
                return "GUIDE_3.3.21_pricealert2monitoring";
            case 11:
                return "GUIDE_3.3.21_pricealert2alerted";
            case 12:
                return "GUIDE_3.3.21_quote2monitoring";
            case 13:
                return "GUIDE_3.3.21_quote2alerted";
            case 14:
                return "GUIDE_3.3.24_newsetnet_fav";
            case 15:
                return "GUIDE_3.3.21_newsnet_filter";
            case 16:
                return "GUIDE_3.3.22_market_ah";
            case 17:
                return "GUIDE_3.3.22_market_adr";
            case 18:
                return "GUIDE_3.3.22_market_dtdc";
            case 19:
                return "GUIDE_3.3.29_coach_market_chart";
            case 20:
                return "GUIDE_3.3.29_coach_market_us_market";
            case 21:
                return "GUIDE_3.3.29_quote_us_prepost";
            case 22:
                return "GUIDE_3.3.29_quote_us_related_etf";
            case 23:
                return "GUIDE_3.3.29_quote_us_related_etf_item";
            case 24:
                return "GUIDE_3.3.29_quote_news_related_content";
            case 25:
                return "GUIDE_newsus_3.3.29";
            case 26:
                return "GUIDE_US_promote_3.3.29";
            case 27:
                return "GUIDE_3.3.31_chart_cross";
            case 28:
                return "GUIDE_3.3.33_broker_stock";
            case 29:
                return "GUIDE_3.3.33_quote_broker_velbenix";
            case 30:
                return "GUIDE_3.3.39_quote_capflow_analysis";
            case 31:
                return "GUIDE_3.3.37_quote_capital_flow_trend";
            case 32:
                return "GUIDE_3.3.39_quote_share";
            case 33:
                return "GUIDE_dashboard_etf_3.4.9";
            case 34:
                return "GUIDE_3.3.37_quote_news_related_corp";
            case 35:
                return "GUIDE_3.3.37_forex_comparison_child";
            case 36:
                return "GUIDE_3.3.37_market_capital_flow_trend";
            case 37:
                return "GUIDE_3.3.39_market_capflow_analysis";
            case 38:
                return "GUIDE_3.3.39_quote_broker_summary";
            case 39:
                return "GUIDE_3.3.38_market_dcm";
            case 40:
                return "GUIDE_3.3.39_menu_login";
            case 41:
                return "GUIDE_3.4.2_menu_logout";
            case 42:
                return "GUIDE_3.3.42_quote_us_events";
            case 43:
                return "GUIDE_3.3.42_velbenix_explain";
            case 44:
                return "GUIDE_3.3.42_quote_velbenix";
            case 45:
                return "GUIDE_3.3.42_velbenix_details";
            case 46:
                return "GUIDE_3.3.42_velbenix_summary";
            case 47:
                return "GUIDE_3.4.0_deposit_funds";
            case 48:
                return "GUIDE_3.4.0_coach_market_calendar";
            case 49:
                return "GUIDE_3.4.0_revamp_quote_panel_first";
            case 50:
                return "GUIDE_3.4.6_quote_ai_bar";
            case 52:
                return "GUIDE_3.4.2_watchlist_chart";
            case 53:
                return "GUIDE_3.4.2_chart_enhanced";
            case 54:
                return "GUIDE_3.4.3_revamp_quote_search_icon";
            case 55:
                return "GUIDE_3.4.3_revamp_quote_more_bl_icon";
            case 56:
                return "GUIDE_3.4.3_revamp_quote_more_al_icon";
            case 57:
                return "GUIDE_3.4.3_chart_kdj";
            case 58:
                return "GUIDE_3.4.5_global_search_lock";
            case 59:
                return "GUIDE_3.4.5_dashboard_search";
            case 60:
                return "GUIDE_3.4.6_watchlist_ai";
            case 61:
                return "GUIDE_3.4.6_market_sector_hot";
            case 62:
                return "GUIDE_3.4.6_ai_stock_detail";
            case 63:
                return "GUIDE_3.4.9_market_hk_etf";
            case 64:
                return "GUIDE_3.4.9_market_us_etf";
            case 65:
                return "GUIDE_3.4.9_quote_etf_analysis";
            case 66:
                return "GUIDE_3.4.9_quote_etf_compare";
            case 67:
                return "GUIDE_3.4.9_market_hk_index";
            default:
                return "";
        }
    }

    /**
     * Only the first keyID element is used, and only in tutorial mode.
     */
    public static void showGuideInternal(final int guideId, boolean shootNow, final GuideCallback callback, final String... keyID) {

        // Dashboard guides 0, 26 and 33 also stay back while the login progress dialog shows,
        // inside a SwipeBackActivity, or while the quote fragment's revampDialog is showing.
        if (guideId == 0 || guideId == 26 || guideId == 33) {
            if (LoginManager.progressDialog != null && LoginManager.progressDialog.isShowing()) {
                return;
            }
            if (AppGlobals.currentActivity != null && AppGlobals.currentActivity instanceof SwipeBackActivity)
                return;

            if (AppGlobals.currentFragment != null) {

                if (AppGlobals.currentFragment instanceof QuoteMainFragment2) {
                    if (((QuoteMainFragment2) AppGlobals.currentFragment).quoteFragment != null
                            && ((QuoteMainFragment2) AppGlobals.currentFragment).quoteFragment.revampDialog != null
                            && ((QuoteMainFragment2) AppGlobals.currentFragment).quoteFragment.revampDialog.isShowing())
                        return;
                } else if (AppGlobals.currentFragment instanceof QuoteMainFragment) {
                    if (((QuoteMainFragment) AppGlobals.currentFragment).quoteFragment != null
                            && ((QuoteMainFragment) AppGlobals.currentFragment).quoteFragment.revampDialog != null
                            && ((QuoteMainFragment) AppGlobals.currentFragment).quoteFragment.revampDialog.isShowing())
                        return;
                }
            }

        }

        // Every guide is dropped while the chart help popup or gesture tutorial is up (when
        // OHLC_HELP_ENABLED is set) and whenever surveyEnabled is on. These early returns write
        // nothing, so the guide stays unseen.
        if (ChartFlags.OHLC_HELP_ENABLED) {
            if (ChartFlags.helpBarPopupDialog != null && ChartFlags.helpBarPopupDialog.isShowing()){
                return;
            } else if (ChartFlags.gestureTutorialDialog){
               return;
            }
        }

        if (SurveyPopupManager.surveyEnabled) {
            return;
        }

        // Only one guide at a time: a showing one is dismissed before being replaced, and unlike
        // dismissOtherGuide its flag is left as is.
        if (currentGuide != null && currentGuide.isShowing()) {
            try {
                currentGuide.dismiss();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        try {
            // The show listener is attached before any show call, so onGuideShown can still cancel
            // the guide or mark it seen. With a null AppGlobals.currentActivity, nothing is shown.
            currentGuide = new UserGuideDialog(AppGlobals.currentActivity, guideId);
            currentGuide.setCallback(callback);
            currentGuide.setOnShowListener(dialog -> {
                onGuideShown(guideId, dialog);
            });
            if (AppGlobals.currentActivity != null) {
                View decorView = AppGlobals.currentActivity.getWindow().getDecorView();
                // Without shootNow the guide waits for the decor view's next global layout, so it
                // appears after the screen is laid out.
                if (shootNow) {
                    currentGuide.show();
                } else {
                    decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            try {
                                // When currentGuide.isEnabled() is false, the guide is neither
                                // shown nor flagged.
                                if (currentGuide.isEnabled()) {
                                    if (!AppGlobals.tutorialMode) {
                                        if (guideId != 40 && guideId != 41) {
                                            currentGuide.show();
                                        } else {
                                            if (MenuNavigation.isShowing()) {
                                                currentGuide.show();
                                            }
                                        }
                                    } else if (keyID != null && keyID.length > 0) {
                                        AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE)
                                                .edit().putBoolean(keyID[0], true).apply();
                                    }
                                }
                                // Removing itself keeps the listener to a single run, whether or
                                // not the guide was shown.
                                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    });
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on the dialog's show event. It rechecks availability with true as the default, so ids
     * without a rule are not cancelled at this step.
     */
    private static void onGuideShown(int guideId, DialogInterface dialog) {
        if (isGuideAvailable(guideId, true)) {
            SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
            String keyID = getGuidePrefKey(guideId);
            // While MenuNavigation is showing, only guides 40, 41, 19, 27, 53 and 57 may stay; any
            // guide is also cancelled while the current fragment's keyboard is showing.
            if (MenuNavigation.isShowing() && guideId != 40 && guideId != 41 && guideId != 53 && guideId != 19 && guideId != 27 && guideId != 57) {
                currentGuide.cancel();
            } else if (AppGlobals.currentFragment != null
                    && AppGlobals.currentFragment.keyboard != null
                    && AppGlobals.currentFragment.keyboard.isShowing()) {
                currentGuide.cancel();
            } else {

                boolean isQuoteRevampDialogShowing = false;
                if (AppGlobals.currentFragment != null) {
                    if (AppGlobals.currentFragment instanceof QuoteMainFragment2) {
                        if (((QuoteMainFragment2) AppGlobals.currentFragment).quoteFragment != null
                                && ((QuoteMainFragment2) AppGlobals.currentFragment).quoteFragment.revampDialog != null) {
                            // this fragment holds the guide back while its dialog is showing
                            isQuoteRevampDialogShowing = ((QuoteMainFragment2) AppGlobals.currentFragment).quoteFragment.revampDialog.isShowing();
                        }
                    }

                    if (AppGlobals.currentFragment instanceof QuoteMainFragment
                            && ((QuoteMainFragment) AppGlobals.currentFragment).quoteFragment != null
                            && ((QuoteMainFragment) AppGlobals.currentFragment).quoteFragment.revampDialog != null
                            && ((QuoteMainFragment) AppGlobals.currentFragment).quoteFragment.revampDialog.isShowing())
                        isQuoteRevampDialogShowing = true;
                }

                // a GuideHostFragment may also refuse the guide
                boolean suppressTrailing = isQuoteRevampDialogShowing
                        || (AppGlobals.currentFragment instanceof GuideHostFragment
                        && !((GuideHostFragment) AppGlobals.currentFragment).canShowGuide(guideId));

                // Cancelling writes nothing, so a guide held back here stays unseen and can show
                // later.
                if (suppressTrailing) {
                    currentGuide.cancel();
                } else {
                    // dashboard guides are not marked seen when shown
                    if (guideId != 0 && guideId != 26 && guideId != 33) {
                        // From now on showGuide and isGuideUnseen skip this guide, until something
                        // writes true again, as dismissOtherGuide, replaceGuide and tutorial mode
                        // do.
                        prefs.edit().putBoolean(keyID, false).apply();
                    }
                }
            }

        } else {
            // A guide whose screen no longer matches is cancelled before it can be marked seen.
            currentGuide.cancel();
        }
    }

    /**
     * Mark a guide as seen so it is not shown again.
     */
    public static void markGuideSeen(int guideId) {
        SharedPreferences prefs = AppGlobals.appContext.getSharedPreferences("guide_pref", Context.MODE_PRIVATE);
        String keyID = getGuidePrefKey(guideId);
        // Unlike the other writers here, it skips blank keys, so ids without a key change nothing.
        if (!StringUtil.isBlank(keyID)) {
            prefs.edit().putBoolean(keyID, false).apply();
        }
    }

    /**
     * Does nothing when no guide exists; the delayed show in showGuideInternal reads
     * currentGuide.isEnabled() before showing.
     */
    public static void setGuideCancelable(boolean enabled) {
        if (currentGuide != null) {
            currentGuide.setEnabled(enabled);
        }
    }

}
