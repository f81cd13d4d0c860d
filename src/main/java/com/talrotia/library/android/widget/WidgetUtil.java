/*
 * Supports home-screen app widgets that show index and futures quotes: it fills RemoteViews rows
 * from quote maps, picks up/down colours and arrows, and pushes loading or refreshing states
 * through AppWidgetManager. Quote rows flow from updateIndexRow or updateFutureRow through
 * getIndexName for the label and getChangeColors or getUpDownColor for colouring, which both
 * follow the SettingHelper.upDownColor4Widget setting. init must run before the resource helpers
 * that read AppGlobals, and ensureInitialized uses the static initStarted flag so InitUtil
 * settings load once. Taps are turned into PendingIntents or into an app launch whose page is
 * chosen from the quote code.
 */
package com.talrotia.library.android.widget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;

import app.futures.watchlist.FutureUtil;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.InitUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WidgetUtil {

    public static int refreshDelay = 5000;
    public static int retryDelay = 5000;
    /**
     * Holds up to 20 watchlist codes, replaced wholesale by each loadWatchlist call.
     */
    static List cachedCodes = new ArrayList();
    /**
     * Read and set under the WidgetUtil class lock in ensureInitialized, so only the first caller
     * runs InitUtil.initSettings.
     */
    public static boolean initStarted = false;

    /**
     * Blanks the name, nominal and change texts and hides the premium label and arrow, so an empty
     * slot in a reused item view shows nothing from a previous code.
     */
    static void clearViews(RemoteViews remoteView) {
        remoteView.setTextViewText(ViewIds.name, "");
        remoteView.setTextViewText(ViewIds.nominal, "");
        remoteView.setTextViewText(ViewIds.chg_chgPer, "");
        remoteView.setViewVisibility(ViewIds.prem, View.GONE);
        remoteView.setViewVisibility(ViewIds.arrow, View.GONE);
    }

    public static RemoteViews newFutureItemView(Context context) {
        try {
            String packageName = context.getPackageName();
            return new RemoteViews(packageName, LayoutRes.com_talrotia_widget_future_item);
        } catch (Exception e) {
            return new RemoteViews(context.getPackageName(), LayoutRes.com_talrotia_widget_future_item);
        }
    }

    /**
     * The timestamp query makes each call return a distinct URI, e.g. code "HSIS.HSI" with ClassId
     * 3 gives "/widget/HSIS.HSI/3?t=" plus the current milliseconds.
     */
    public static Uri buildWidgetUri(String code, int ClassId) {
        return Uri.parse("/" + "widget" + "/" + code + "/" + ClassId + "?t=" + System.currentTimeMillis());
    }

    public static void init(Context context) {
        // The resources are stored before initialisation so that AppGlobals string lookups work
        // for the code that follows.
        AppGlobals.appResources = context.getResources();
        ensureInitialized(context);
    }

    /**
     * Switches the header icon and text to the refreshing state and pushes the same views to every
     * id in appWidgetIds at once.
     */
    static void showRefreshing(AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews remoteViews) {
        remoteViews.setImageViewResource(ViewIds.imageView1, DrawableRes.com_talrotia_widget_refresh);
        remoteViews.setTextViewText(ViewIds.refresh_tv, AppGlobals.getResString(StringRes2.com_talrotia_widget_refreshing));
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    public static int getColorValue(Context context, int resourceId) {
        return context.getResources().getColor(resourceId);
    }

    /**
     * With the GREEN_UP setting, up is green and down is red; any other setting swaps them, and
     * dark selects the dark variants of both colours.
     */
    static int getUpDownColor(Context context, boolean up, boolean dark) {
        int red = ColorRes.com_talrotia_widget_red;
        int green = ColorRes.com_talrotia_widget_green;
        if (dark) {
            red = ColorRes.com_talrotia_widget_red_dark;
            green = ColorRes.com_talrotia_widget_green_dark;
        }

        return SettingHelper.upDownColor4Widget == SettingHelper.GREEN_UP ? (up ? getColorValue(context, green) : getColorValue(context, red)) : (up ? getColorValue(context, red) : getColorValue(context, green));
    }

    /**
     * Returns {text colour, arrow drawable id, arrow visibility}; visibility 4 is View.INVISIBLE
     * and 0 is View.VISIBLE, so a zero or empty change keeps the default colour and a hidden arrow
     * that still takes up space.
     */
    public static int[] getChangeColors(Context context, String chg, int defaultColor, boolean dark) {
        int red = getColorValue(context, ColorRes.com_talrotia_widget_red);
        int green = getColorValue(context, ColorRes.com_talrotia_widget_green);
        int up_r = DrawableRes.com_talrotia_classic_up_red;
        int down_r = DrawableRes.com_talrotia_classic_down_red;
        int up_g = DrawableRes.com_talrotia_classic_up_green;
        int down_g = DrawableRes.com_talrotia_classic_down_green;
        if (dark) {
            red = getColorValue(context, ColorRes.com_talrotia_widget_red_dark);
            green = getColorValue(context, ColorRes.com_talrotia_widget_green_dark);
            up_r = DrawableRes.com_talrotia_dark_up_red;
            down_r = DrawableRes.com_talrotia_dark_down_red;
            up_g = DrawableRes.com_talrotia_dark_up_green;
            down_g = DrawableRes.com_talrotia_dark_down_green;
        }

        int[] colors = new int[]{getColorValue(context, defaultColor), up_r, 4};
        if (TextUtils.isEmpty(chg)) {
            return colors;
        } else {
            // The character class strips plus signs, spaces, percent signs, commas and
            // parentheses, e.g. "+1,234.5" becomes 1234.5; text that is still not numeric after
            // stripping throws NumberFormatException.
            Double chgD = Double.valueOf(chg.toString().replaceAll("[+ % , ( )]", ""));
            // Zero matches neither branch, so the defaults set above are kept.
            if (SettingHelper.upDownColor4Widget == SettingHelper.GREEN_UP) {
                if (chgD > 0.0D) {
                    colors[0] = green;
                    colors[1] = up_g;
                    colors[2] = 0;
                } else if (chgD < 0.0D) {
                    colors[0] = red;
                    colors[1] = down_r;
                    colors[2] = 0;
                }
            } else if (chgD > 0.0D) {
                colors[0] = red;
                colors[1] = up_r;
                colors[2] = 0;
            } else if (chgD < 0.0D) {
                colors[0] = green;
                colors[1] = down_g;
                colors[2] = 0;
            }

            return colors;
        }
    }

    /**
     * Fixed index and futures codes map straight to string resources; any other code must contain
     * a dot, since the prefix before it is cut out with indexOf.
     */
    public static String getIndexName(Context context, String code) {
        if (TextUtils.isEmpty(code)) {
            return null;
        } else if ("HSIS.HSI".equals(code)) {
            return getStringRes(context, StringRes2.com_talrotia_widget_HSI);
        } else if ("HSIS.CEI".equals(code)) {
            return getStringRes(context, StringRes2.com_talrotia_widget_CEI);
        } else if ("GLOBAL.SHCI".equals(code)) {
            return getStringRes(context, StringRes2.com_talrotia_widget_SHCI);
        } else if ("HSIS.AOI".equals(code)) {
            return getStringRes(context, StringRes2.com_talrotia_widget_MT);
        } else if ("FHSI1".equals(code)) {
            return getStringRes(context, StringRes2.com_talrotia_widget_FHSI);
        } else if ("FHHI1".equals(code)) {
            return getStringRes(context, StringRes2.com_talrotia_widget_FHHI);
        } else {
            String str = code.substring(0, code.indexOf("."));
            boolean isNear = str.endsWith("1") ? true : false;
            String temp = "F" + str.replace("1", "I");
            String result = null;
            if (temp.equals("FHSI")) {
                result = getStringRes(context, StringRes2.com_talrotia_widget_FHSI);
            } else if (temp.equals("FHHI")) {
                result = getStringRes(context, StringRes2.com_talrotia_widget_FHHI);
            }
            return isNear ? result + "*" : result;
        }
    }

    /**
     * Returns an empty string for a null map; otherwise the entries under keys "2", "3" and "4"
     * are handed to AppGlobals.pickLocalizedText.
     */
    public static String getQuoteSummary(Map<String, String> indexQuoteData) {
        return indexQuoteData == null ? "" : AppGlobals.pickLocalizedText(indexQuoteData.get("2"), indexQuoteData.get("3"), indexQuoteData.get("4"));
    }


    public static PendingIntent createPendingIntent(Context context, Class<?> targetClass, String action, boolean forService) {
        Intent intent = new Intent(context, targetClass);
        intent.setAction(action);
        // Setting the class name as data keeps intents for different targets from comparing equal,
        // since every PendingIntent here uses request code 0.
        intent.setData(Uri.parse(targetClass.getName()));
        // From Android 12 a PendingIntent must declare its mutability, so FLAG_MUTABLE is added
        // there; FLAG_UPDATE_CURRENT makes an existing matching PendingIntent take this intent's
        // extras.
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_UPDATE_CURRENT;

        return forService ? PendingIntent.getService(context, 0, intent, flags) : PendingIntent.getBroadcast(context, 0, intent, flags);
    }

    public static String getStringRes(Context context, int id) {
        return context.getResources().getString(id);
    }

    /**
     * Test-and-set of initStarted under the class lock lets exactly one caller load the settings;
     * every later caller blocks until InitUtil reports completion.
     */
    private static void ensureInitialized(Context context) {


        boolean started;
        synchronized (WidgetUtil.class) {
            started = initStarted;
            initStarted = true;
        }
        if (started) {
            // another caller already started initialisation; wait for it to finish
            while (InitUtil.isInitDone() == false) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
            return;
        }

        initStarted = true;
        // Skips loading when settings were already initialised by some other path.
        if (!InitUtil.isInitDone()) {
            InitUtil.initSettings(context);
        }
    }

    /**
     * Clears first, so the cache never mixes old and new lists; e.g. 35 stored codes leave the
     * first 20, and 8 leave all 8.
     */
    static void loadWatchlist(Context context) {
        cachedCodes.clear();
        int MAX_Item = 20;
        ArrayList<String> quotes = WatchlistStore.getCodes();
        int count = quotes.size();
        count = count > MAX_Item ? MAX_Item : count;
        cachedCodes.addAll(quotes.subList(0, count));

    }

    public static boolean isPreMarshmallow() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M;
    }

    /**
     * Empty codes are ignored; named index codes and "news" or "edit" get their own pages, and
     * anything unmatched opens the quote page.
     */
    static void launchAppForCode(final Context context, final String code) {
        if (TextUtils.isEmpty(code)) {
            return;
        }

        String page = "quote";
        if ("GLOBAL.SHCI".equals(code)) {
            page = "ashare";
        } else if ("HSIS.HSI".equals(code) || "HSIS.CEI".equals(code) || "HSIS.AOI".equals(code)) {
            page = "market";
        } else if (code.matches("^\\wS\\w\\.\\d+$")) {
            page = "future_hsi";
        } else if (code.matches("^\\wH\\w\\.\\d+$")) {
            page = "future_hhi";
        } else if ("news".equals(code)) {
            page = "news";
        } else if ("edit".equals(code)) {
            page = "edit";
        }

        // Only the quote page needs to know which code to show, so the code is stored just in that
        // case.
        if ("quote".equals(page)) {
            AppGlobals.setLayoutValue(code);
        }

        AppGlobals.setSelectedPage(page);

        Intent launchIntent = new Intent();
        // The launcher action and category with RESET_TASK_IF_NEEDED bring the app up as a
        // launcher tap would, and NEW_TASK is required because a widget context is not an
        // activity.
        launchIntent.setClassName(context, AppGlobals.getLaunchClassName());
        launchIntent.setAction(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        context.startActivity(launchIntent);
    }

    /**
     * Same as showRefreshing but with the loading icon and text.
     */
    static void showLoading(AppWidgetManager appWidgetManager, int[] appWidgetIds, RemoteViews remoteViews) {
        remoteViews.setImageViewResource(ViewIds.imageView1, DrawableRes.com_talrotia_widget_refresing);
        remoteViews.setTextViewText(ViewIds.refresh_tv, AppGlobals.getResString(StringRes2.com_talrotia_widget_loading));
        appWidgetManager.updateAppWidget(appWidgetIds, remoteViews);
    }

    /**
     * Returns a new list and never changes the input; a null input gives an empty list.
     */
    public static List filterCodes(List<String> oldCodes) {
        List<String> newCodes = new ArrayList<>();

        if (oldCodes != null) {
            newCodes.addAll(oldCodes);
            List<String> tempCodes = new ArrayList<>(oldCodes);
            for (String code : tempCodes) {
                // Only codes shaped prefix.digits, as judged by StringUtil.isNumeric, are
                // filtered; others such as "HSIS.HSI" are always kept when isNumeric rejects
                // "HSI".
                if (code.contains(".")) {
                    String split[] = code.split("\\.");
                    if (split != null && split.length > 1) {
                        if (StringUtil.isNumeric(split[1]) && !TextUtils.isEmpty(split[0])) {
                            // Swiping left drops near codes whose prefix ends in 1, e.g. "HS1.7"
                            // goes and "HSI.7" stays; any other direction keeps only near codes,
                            // so each direction shows one of the two sets.
                            if (FutureUtil.swipeDirection == FutureUtil.DIRECTION_LEFT) {
                                if (split[0].endsWith("1")) {
                                    newCodes.remove(code);
                                }
                            } else {
                                if (!split[0].endsWith("1")) {
                                    newCodes.remove(code);
                                }
                            }
                        }
                    }

                }
            }
        }
        return newCodes;
    }

    /**
     * Fills the second, index-only row of the widget, whose views carry the 2 suffix; an empty
     * code leaves that row untouched.
     */
    static void updateIndexRow(Context context, String code, Map<String, String> quoteData, RemoteViews mRemoteView, boolean dark) {
        if (TextUtils.isEmpty(code)) {
            return;
        }
        int index_name_color = ColorRes.com_talrotia_widget_index_name;
        int default_color = ColorRes.com_talrotia_black;
        if (dark) {
            index_name_color = ColorRes.com_talrotia_widget_index_name_dark;
            default_color = ColorRes.com_talrotia_white;
            // The change text colour is set only in dark mode; in light mode it keeps whatever the
            // layout or an earlier call gave it.
            mRemoteView.setTextColor(ViewIds.chg_chgPer2, getColorValue(context, default_color));
        }
        mRemoteView.setTextColor(ViewIds.name2, getColorValue(context, index_name_color));

        mRemoteView.setViewVisibility(ViewIds.prem2, View.GONE);

        mRemoteView.setTextViewText(ViewIds.name2, getIndexName(context, code));

        // Key "40" holds the change text that drives the colour and arrow; a null map gives empty
        // texts and the branch below for an empty change.
        String chg = quoteData == null ? "" : quoteData.get("40");
        mRemoteView.setTextViewText(ViewIds.nominal2, quoteData == null ? "" : quoteData.get("34"));
        mRemoteView.setTextViewText(ViewIds.chg_chgPer2, chg + "  " + (quoteData == null ? "" : quoteData.get("36")));

        if (TextUtils.isEmpty(chg)) {
            mRemoteView.setViewVisibility(ViewIds.arrow2, View.GONE);
            mRemoteView.setTextColor(ViewIds.nominal2, getColorValue(context, default_color));
        } else {
            // A non-empty change picks its colour, arrow drawable and arrow visibility together
            // from the three-element array.
            int[] colors = getChangeColors(context, chg, default_color, dark);
            mRemoteView.setViewVisibility(ViewIds.arrow2, colors[2]);
            mRemoteView.setTextColor(ViewIds.nominal2, colors[0]);
            mRemoteView.setImageViewResource(ViewIds.arrow2, colors[1]);
        }

    }

    /**
     * Fills one future item row; an empty code clears it so a recycled view shows no stale data.
     */
    static void updateFutureRow(Context context, String code, Map<String, String> quoteData, RemoteViews mRemoteView, boolean dark) {
        if (TextUtils.isEmpty(code)) {
            clearViews(mRemoteView);
            return;
        }
        int index_name_color = ColorRes.com_talrotia_widget_index_name;
        int future_name_color = ColorRes.com_talrotia_widget_future_name;
        int default_color = ColorRes.com_talrotia_black;
        if (dark) {
            index_name_color = ColorRes.com_talrotia_widget_index_name_dark;
            future_name_color = ColorRes.com_talrotia_widget_future_name_dark;
            default_color = ColorRes.com_talrotia_white;
            mRemoteView.setTextColor(ViewIds.chg_chgPer, getColorValue(context, default_color));
        }
        // Codes under HSIS. or GLOBAL. are drawn as indices with no premium label; all other codes
        // show one.
        if (code.startsWith("HSIS.") || code.startsWith("GLOBAL.")) {
            mRemoteView.setTextColor(ViewIds.name, getColorValue(context, index_name_color));
            mRemoteView.setViewVisibility(ViewIds.prem, View.GONE);
        } else {
            mRemoteView.setTextColor(ViewIds.name, getColorValue(context, future_name_color));
            mRemoteView.setViewVisibility(ViewIds.prem, View.VISIBLE);

            // The value under key "409" is formatted with zero decimals; empty text leaves the
            // label blank.
            String prem = quoteData == null ? "" : StringUtil.formatDecimal(quoteData.get("409"), 0, true);
            if (TextUtils.isEmpty(prem)) {
                mRemoteView.setTextViewText(ViewIds.prem, "");
            } else {
                double dPrem = StringUtil.parseDoubleWithDefault(prem, 0.0D);
                String premStr;
                int premColor = getColorValue(context, default_color);
                // A positive premium gets the high label in the up colour, a negative one the low
                // label in the down colour, and zero the premium label in the default colour.
                if (dPrem > 0.0D) {
                    premStr = getStringRes(context, StringRes2.com_talrotia_future_water_high);
                    premColor = getUpDownColor(context, true, dark);
                } else if (dPrem < 0.0D) {
                    premStr = getStringRes(context, StringRes2.com_talrotia_future_water_low);
                    premColor = getUpDownColor(context, false, dark);
                } else {
                    premStr = getStringRes(context, StringRes2.com_talrotia_future_water_premium);
                }
                mRemoteView.setTextColor(ViewIds.prem, premColor);
                // Outside English the label already states the direction, so plus and minus signs
                // are removed, e.g. "-35" shows as the low label then "35"; English keeps the
                // sign.
                if (!"eng".equals(SettingHelper.getLang())) {
                    if (prem.startsWith("-")) {
                        prem = prem.replace("-", "");
                    }
                    if (prem.startsWith("+")) {
                        prem = prem.replace("+", "");
                    }
                }
                mRemoteView.setTextViewText(ViewIds.prem, premStr + "  " + prem);
            }
        }
        mRemoteView.setTextViewText(ViewIds.name, getIndexName(context, code));

        String chg = quoteData == null ? "" : quoteData.get("40");
        mRemoteView.setTextViewText(ViewIds.nominal, quoteData == null ? "" : quoteData.get("34"));
        mRemoteView.setTextViewText(ViewIds.chg_chgPer, chg + "  " + (quoteData == null ? "" : quoteData.get("36")));

        // With no change text the arrow is removed from the layout rather than hidden, unlike
        // getChangeColors, which returns an invisible arrow for zero.
        if (TextUtils.isEmpty(chg)) {
            mRemoteView.setViewVisibility(ViewIds.arrow, View.GONE);
            mRemoteView.setTextColor(ViewIds.nominal, getColorValue(context, default_color));
        } else {
            int[] colors = getChangeColors(context, chg, default_color, dark);
            mRemoteView.setViewVisibility(ViewIds.arrow, colors[2]);
            mRemoteView.setTextColor(ViewIds.nominal, colors[0]);
            mRemoteView.setImageViewResource(ViewIds.arrow, colors[1]);
        }
    }
}
