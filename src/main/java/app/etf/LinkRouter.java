/*
 * Turns the JSON link payloads sent by ETF web pages into in-app navigation, and builds the query
 * strings that ETF web pages are loaded with. handleLink parses a payload and resolves relative
 * links against the framing host. Depending on the type and fpage fields, it then calls back with
 * a URL, switches main menus through openChildMenu or ModuleManager, starts activities, shows a
 * dialog or opens a browser. Before navigating, it writes shared static state for the target
 * screens: AppGlobals.ipoType, StockDataFiller.codeGroups and StockDataFiller.lastSortIndex.
 * buildQueryParams, isAdsEnabled and getAdsQuerySuffix build the product, theme, color and ads
 * flags.
 */
package app.etf;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.global.search.meltevex.RemarkInfoDialog;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.MarketStatus;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.mq.market.etf.ETFMenuEnum;
import com.talrotia.library.market.quote.RevampUtils;

import org.json.JSONException;
import org.json.JSONObject;

import app.market.StockDataFiller;
import app.remoteconfig.RemoteConfig;
import app.res.LayoutRes;
import app.res.StringRes2;

public abstract class LinkRouter {

    public static boolean enabled = false;

    /**
     * Bound to the main looper, so delayed menu switches run on the UI thread.
     */
    private static Handler mainHandler = new Handler(Looper.getMainLooper());

    public LinkRouter() {
    }

    public static void openChildMenu(int mainId, int subId, int subInd) {
        BaseFragment frag = ModuleManager.getFragment(mainId);
        // The switch goes directly through ModuleManager only when the target module's fragment
        // has the same class as the current fragment. Otherwise the main menu is applied, if
        // needed after the main activity is brought back.
        if (frag == null || AppGlobals.currentFragment == null
                || frag.getClass() != AppGlobals.currentFragment.getClass()) {
            if (RevampUtils.isSwipeBackEnabled()) {
                // CLEAR_TOP with SINGLE_TOP brings an existing main activity to the front. The
                // menu change is posted 300 ms after that start is requested.
                Intent i = new Intent(AppGlobals.currentActivity, AuxiliaryUtil.getMainActivity().getClass());
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                        | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                AppGlobals.currentActivity.startActivity(i);
                mainHandler.postDelayed(() -> {
                    LinkRouter.applyMainMenu(subInd, mainId, subId);
                }, 300);
            } else {
                LinkRouter.applyMainMenu(subInd, mainId, subId);
            }
        } else {
            AppGlobals.ipoType = subInd;
            ModuleManager.changeMainMenuByChild(mainId, subId);
        }
    }

    public static boolean isHttpUrl(String url) {
        // The prefix check is case-sensitive, so "HTTPS:" fails. Null or empty input returns
        // false.
        return !TextUtils.isEmpty(url) && (url.startsWith("http:") || url.startsWith("https:"));
    }

    private static String stripHtml(String html) {
        Spanned spanned;
        // API 24 and above need an explicit mode, and LEGACY is used there. Older versions use the
        // one-argument form. If the parse returns null, the raw input is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            spanned = Html.fromHtml(html, Html.FROM_HTML_MODE_LEGACY);
        } else {
            spanned = Html.fromHtml(html);
        }
        return spanned != null ? spanned.toString() : html;
    }

    /**
     * Returns the ads query flag for the ETF pages that may show ads, otherwise an empty string.
     */
    public static String getAdsQuerySuffix(ETFMenuEnum item) {
        // Every condition must hold: a non-null item, the appsFlyerEnabled flag off, a non-zero
        // chart mode, and remote config not asking the app to request ETF ads. The item's key must
        // also match one of the nine pages listed. For example, ETF_US_SCREENER with all
        // conditions met gives "&display_ads=y".
        if (item != null && !AppGlobals.appsFlyerEnabled
                && MarketStatus.getChartMode() != 0
                && !RemoteConfig.isEtfAdRequestByApp()) {
            final ETFMenuEnum[] etfS = {
                    ETFMenuEnum.ETF_HK_INDEX,
                    ETFMenuEnum.ETF_HK_RESEARCH,
                    ETFMenuEnum.ETF_HK_THEME_LIST,
                    ETFMenuEnum.ETF_HK_SCREENER,
                    ETFMenuEnum.ETF_HK_COMPARE,
                    ETFMenuEnum.ETF_HK_NEWS_CHILD_LIST,
                    ETFMenuEnum.ETF_HK_NEWS_CHILD_COMMENTARY,
                    ETFMenuEnum.ETF_US_INDEX,
                    ETFMenuEnum.ETF_US_SCREENER
            };
            for (final ETFMenuEnum etfItem : etfS) {
                if (item.getKey().equals(etfItem.getKey())) {
                    return "&display_ads=y";
                }
            }
        }
        return "";
    }

    public static String buildEtfUrl(boolean isHK, String leverage) {
        // The host always comes from the HK screener suffix, whichever market is asked for.
        String framingHost = AppGlobals.getResString(StringRes2.com_talrotia_etf_framing, ETFMenuEnum.ETF_HK_SCREENER.getUrl_suffix());
        StringBuilder params = new StringBuilder(LinkRouter.buildQueryParams(isAdsEnabled(ETFMenuEnum.ETF_HK_SCREENER)));

        params
                .append("&leverfactor=all");

        StringBuilder query = new StringBuilder(params);
        // When isHK is false and leverage equals the label that is also the fourth switch case, a
        // fixed tail is used. In that case leverfactor appears twice in the URL, first as all and
        // then as 2.
        if ("滬深300指數".equals(leverage) && !isHK) {
            query.append("&inverse=N&leverfactor=2&ulyasset=1049");
        } else {
            query.append("&inverse=");
            query.append(isHK ? "N" : "Y");
            // The empty check also keeps a null leverage out of the string switch. A non-empty
            // label that matches no case still appends "&ulyasset=" with an empty value.
            if (!TextUtils.isEmpty(leverage)) {
                String value = "";
                switch (leverage) {
                    case "恒生指數":
                        value = "1039";
                        break;
                    case "恒生科技指數":
                        value = "1006";
                        break;
                    case "富時中國A50指數":
                        value = "1089";
                        break;
                    case "滬深300指數":
                        value = "1049";
                        break;
                    case "納斯達克100指數":
                        value = "1031";
                        break;
                    case "實物金條":
                        value = "1027";
                        break;
                    case "虛擬貨幣-比特幣現貨":
                        value = "1043";
                        break;
                }

                query.append("&ulyasset=" + value);
            }
        }

        // A "?" is added only to a non-empty host that lacks one. Example: isHK true and empty
        // leverage give host?product=...&leverfactor=all&inverse=N.
        if (!TextUtils.isEmpty(framingHost)) {
            if (!framingHost.endsWith("?")) {
                framingHost = framingHost + "?";
            }
        }
        return framingHost + query.toString();
    }

    /**
     * Returns parameters with no leading "&", so callers append their own "&..." pairs. Example:
     * isADs true, white background and red-up colors give "product=mq&et_theme=light&et_color=b".
     */
    public static String buildQueryParams(boolean isADs) {
        StringBuilder params = new StringBuilder();
        params
                .append("product=")
                .append(isADs ? "mq" : "mq_realtime");
        params
                .append("&et_theme=")
                .append(SettingHelper.bgColor == SettingHelper.WHITE ? "light" : "dark");
        params
                .append("&et_color=")
                .append(SettingHelper.upDownColor == SettingHelper.RED_UP ? "b" : "a");
        return params.toString();
    }

    public static int getMenuIndex(String type) {
        // An unknown type returns index 0, which is the first menu entry.
        int index = 0;
        ETFMenuEnum item = ETFMenuEnum.getEtfMenuEnum(type);
        if (item != null) {
            index = item.getIndex();
        }
        return index;
    }


    public static void handleLink(String linkData, String activeMn, LinkCallback iLinkCallback) {
        LogUtil.i("robin", "" + linkData);
        try {
            JSONObject json = new JSONObject(linkData);
            // optString returns "" for missing keys, so the string comparisons and the switch
            // below never see null.
            String type = json.optString("type");
            String fpage = json.optString("fpage");
            String website_link = json.optString("website_link");
            String framing_link = json.optString("framing_link");
            String deepLink = json.optString("deep_link");
            String framingHost = AppGlobals.getResString(StringRes2.com_talrotia_etf_framing_host);

            JSONObject queryJson = json.optJSONObject("query");

            if ("link".equals(type)) {
                // When the link targets the page already active, the only action is to pass the
                // resolved URL to the callback. With no callback, nothing happens.
                if (fpage.equals(activeMn)) {
                    if (iLinkCallback != null) {
                        String url = resolveLink(framingHost, framing_link);
                        iLinkCallback.onLinkResolved(url);
                    }

                } else {
                    switch (fpage) {
                        case "index":
                        case "research":
                        case "theme-list":
                        case "screener":
                        case "compare":
                        case "news":
                            // The fpage and resolved URL are left in codeGroups for the opened ETF
                            // menu to read.
                            StockDataFiller.codeGroups = new String[]{fpage, resolveLink(framingHost, framing_link)};
                            openChildMenu(80, 5, getMenuIndex(fpage));
                            break;

                        case "indexes_detail.php":
                            // queryJson is null when "query" is absent, and then the subtype is
                            // empty.
                            final String subtype = queryJson != null ? queryJson.optString("subtype") : "";
                            int ipoType = -1;
                            // Each of the ten subtype codes maps to a tab index from 0 to 9. Any
                            // other subtype, including an empty one, falls back to the external
                            // website link.
                            switch (subtype) {
                                case "HSI": {
                                    ipoType = 0;
                                    break;
                                }
                                case "CEI": {
                                    ipoType = 1;
                                    break;
                                }
                                case "CCI": {
                                    ipoType = 2;
                                    break;
                                }
                                case "TEH": {
                                    ipoType = 3;
                                    break;
                                }
                                case "BIO": {
                                    ipoType = 4;
                                    break;
                                }
                                case "AMI": {
                                    ipoType = 5;
                                    break;
                                }
                                case "ART": {
                                    ipoType = 6;
                                    break;
                                }
                                case "MLH": {
                                    ipoType = 7;
                                    break;
                                }
                                case "ES5": {
                                    ipoType = 8;
                                    break;
                                }
                                case "C15": {
                                    ipoType = 9;
                                    break;
                                }
                            }
                            if (ipoType != -1) {
                                AppGlobals.ipoType = ipoType;
                                ModuleManager.changeMainMenuByChild(80, 2);
                            } else {
                                openExternalLink(framingHost, website_link);
                            }
                            break;


                        case "theme-detail": {
                            Bundle bundle = new Bundle();
                            // The alias is "" when the query object is absent.
                            bundle.putStringArray("key_etf_params", new String[]{fpage, resolveLink(framingHost, framing_link), queryJson != null ? queryJson.optString("alias") : ""});
                            RevampUtils.startCommonActivity(9, bundle);
                            break;
                        }

                        case "prospectus":
                            RevampUtils.openWebPageWithFpage(resolveLink(framingHost, framing_link), fpage);
                            break;

                        case "quote":
                            // A click event is logged only when the link comes from the warrant or
                            // CBBC related pages.
                            if (ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_WARRANT.getKey().equals(activeMn)
                                    || ETFMenuEnum.ETF_QUOTE_RELATED_CHILD_CBBC.getKey().equals(activeMn)) {
                                AppGlobals.logEvent("Click", RevampUtils.versionTag + "Quote_RelWarrCBBC_ClickList");
                            }
                            AppGlobals.openQuoteLink(deepLink);
                            break;

                        case "news-list":
                        case "commentary-list":
                            // Sets the one-time tag index that EtfMenuFragment.readArguments uses
                            // to preselect the list or commentary tab.
                            StockDataFiller.lastSortIndex = getMenuIndex(fpage);
                            openChildMenu(80, 5, ETFMenuEnum.ETF_HK_NEWS.getIndex());
                            break;

                        case "news-article":
                        case "commentary-article":
                            // The raw payload text is checked before the query fields are read.
                            // refid takes priority over newsid, and each passes a different
                            // boolean to openNewsDetail. When neither is present, nothing opens.
                            if (linkData.contains("refid") && !TextUtils.isEmpty(queryJson.optString("refid"))) {
                                AiStockHelper.openNewsDetail(queryJson.getString("refid"), false);
                            } else if (linkData.contains("newsid") && !TextUtils.isEmpty(queryJson.optString("newsid"))) {
                                AiStockHelper.openNewsDetail(queryJson.getString("newsid"), true);
                            }
                            break;

                        case "index-us":
                        case "screener-us":
                            StockDataFiller.codeGroups = new String[]{fpage, resolveLink(framingHost, framing_link)};
                            openChildMenu(93, 6, getMenuIndex(fpage));
                            break;
                        default:
                            openExternalLink(framingHost, website_link);
                            break;
                    }
                }
            } else if ("popup-info".equals(type)) {
                RemarkInfoDialog dialog = new RemarkInfoDialog(AppGlobals.currentActivity, LayoutRes.com_talrotia_global_search_popular_info_dialog);
                dialog.setTitle(json.optString("title"));
                // The HTML content is reduced to plain text before it is shown.
                dialog.setRemark(stripHtml(json.optString("content")));
                dialog.show();
            } else if ("mq-open-chart".equals(type)) {
                AppGlobals.openQuoteLink(deepLink);
            } else {
                openExternalLink(framingHost, website_link);
            }

        } catch (JSONException e) {
            // A malformed payload becomes an unchecked exception that propagates to the caller.
            throw new RuntimeException(e);
        }
    }


    /**
     * Whether the page of the menu item uses the "mq" product instead of "mq_realtime".
     */
    public static boolean isAdsEnabled(ETFMenuEnum item) {
        if (item == null) {
            return false;
        }
        String itemKey = item.getKey();
        // US index and screener always use "mq". The five quote and news items listed next always
        // use "mq_realtime". Every other item uses "mq" only while the appsFlyerEnabled flag is
        // off.
        if (ETFMenuEnum.ETF_US_INDEX.getKey().equals(itemKey)
                || ETFMenuEnum.ETF_US_SCREENER.getKey().equals(itemKey)) {
            return true;
        } else if (ETFMenuEnum.ETF_QUOTE_ANALYSIS_RATIING.getKey().equals(itemKey)
                || ETFMenuEnum.ETF_QUOTE_ANALYSIS_CHART.getKey().equals(itemKey)
                || ETFMenuEnum.ETF_QUOTE_COMPANY_INFO.getKey().equals(itemKey)
                || ETFMenuEnum.ETF_HK_NEWS_CHILD_LIST.getKey().equals(itemKey)
                || ETFMenuEnum.ETF_HK_NEWS_CHILD_COMMENTARY.getKey().equals(itemKey)) {
            return false;
        } else {
            return !AppGlobals.appsFlyerEnabled;
        }
    }

    private static String resolveLink(String framingHost, String framing_link) {
        // Absolute http or https links are returned unchanged. Anything else is appended to the
        // host with no separator added, so "screener" becomes framingHost + "screener".
        return isHttpUrl(framing_link) ? framing_link : (framingHost + framing_link);
    }

    private static void applyMainMenu(int subInd, int mainId, int subId) {
        AppGlobals.ipoType = subInd;
        ModuleManager.changeMainMenuByChild(mainId, subId);
    }

    private static void openExternalLink(String framingEtf, String website_link) {
        String url = resolveLink(framingEtf, website_link);
        // An empty website link, or a result that is still not http or https after resolving,
        // opens nothing.
        if (!TextUtils.isEmpty(website_link) && isHttpUrl(url)) {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            AppGlobals.currentActivity.startActivity(intent);
        }
    }
}
