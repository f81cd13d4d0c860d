/*
 * Static helpers for the quote screens. They read theme colours from AppGlobals.currentActivity,
 * turn snapshot, reminder and CSV or JSON data into pie charts, ratio rows, analysis bars, texts,
 * maps and lists, toggle explanation popups, and switch the main menu to other modules. Most
 * methods write straight into views passed in by the calling fragment, and many catch every
 * Exception, log it and return an empty or null value. Shared state lives in public static fields
 * and in signalMap, which loadBuySellSignal fills asynchronously and getSignalText and
 * updateVolumeBar read. QuoteState and Snapshot each hold one shared instance for the current
 * code's cached data.
 */
package com.talrotia.library.android.util;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.aoschart.PieChatView;
import com.talrotia.library.components.LoginPopup;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.struct.ClientPortfolioStruct;
import com.talrotia.library.external.utils.LogUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.basefragments.TabbedFragment;
import com.talrotia.library.mq.calendar.IpoStockStruct;
import com.talrotia.library.market.quote.QuoteItemInfo;
import com.talrotia.library.market.quote.QuoteEventTypeOverlayStruct;
import com.talrotia.library.market.quote.QuoteMainFragment2;
import com.talrotia.library.market.quote.QuoteMainFragment3;
import com.talrotia.library.market.quote.QuoteSmallChartStruct;
import com.talrotia.library.market.quote.RatioRow;
import com.talrotia.library.market.quote.RevampUtils;
import com.talrotia.library.market.quote.EtfItem;
import com.android.volley.Response;

import app.adapters.LevyCapitalAdapter;
import app.broker.BrokerUtils;
import app.velbenix.VelbenixUiHelper;
import app.chart5.ChartDrawable;
import app.chart5.InlineWarrantChart;
import app.industry.EventQuoteHelper;
import app.marketdata.MarketDataCache;
import app.model.IntervalSeries;
import app.model.MarketSnapshot;
import app.model.PriceDetail;
import app.model.PriceInterval;
import app.model.PriceMetrics;
import app.remoteconfig.ConfigNotifier;
import app.remoteconfig.RemoteConfig;
import app.res.AttrRes;
import app.res.ColorRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

import java.math.BigDecimal;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Helpers for the quote pages: colours, pie charts, event texts, popups and navigation.
 */
public abstract class QuoteHelper {

    public static boolean isFlagD = false;
    public static boolean isRevamp = false;
    /**
     * configNeedRt sets this together with isNeedRt, and only while the chart mode is 0; in other
     * modes both keep their values.
     */
    public static boolean isNeedRtMenu;
    /** The quote page shows snapshot quotes (the user's quote reply said "RTSS"). */
    public static boolean snapshotMode;
    /** Set once the level-2 quote info was requested for the current code; reset() clears it. */
    public static boolean infoRequested;
    /** The next snapshot load is the first of the quote page and fetches title and info too. */
    public static boolean firstRequest = true;
    public static boolean isNeedRt;
    /** The quote pages' extra fields are folded away (setting "quote_hideExpand"). */
    public static boolean hideExpand;
    /**
     * openStockByCode sets this to the requested code before it switches menus.
     */
    public static String currentCode;
    public static String currentStr;
    public static String currentDate = null;
    /**
     * Marker for a new listing. resolveIpoDate returns it when the listing date is the date from
     * getLastVectorValue, and getIpoOrEventText and getEventStringForType give it the new-listing
     * strings. It is public and not final, so reassigning it changes all three.
     */
    public static String IPO_MARKET_CODE = "HK_IPO";

    /**
     * Only setupBocTradeButtons reads this flag. Type 0 clears it, and the bid and ask icons are
     * shown only while it is true.
     */
    private static boolean isInitFlag;
    public static int pieMaxIndex = -1;
    public static int pieMaxIndex2 = -1;
    public static boolean hasLoaded;
    /**
     * openStockByCode sets this to true before it changes menus.
     */
    public static boolean isRefreshing;
    /** A row of another screen asks the industry list to open on jumpCode, sorted by jumpSortField/jumpSortOrder. */
    public static boolean pendingJump;
    public static String jumpCode;
    public static String jumpSortField;
    public static String jumpSortOrder;
    /** Set while the revamp guide dialog, and the settings page's guide dialog, are on screen. */
    public static boolean isGuideShowing;
    public static boolean isGuideDialogShowing;

    /**
     * Created by the first getQuoteState call and then shared by every caller.
     */
    private static QuoteState quoteState;

    // buy/sell signal texts keyed by signal range ("0.7", "-0.52", ...); "" holds the fallback row
    private static HashMap signalMap;

    /** Clears the per-code request state when a quote page starts its timer. */
    public static void reset() {
        // Only the level-2 info flag is cleared. firstRequest, snapshotMode and the other flags
        // keep their values.
        infoRequested = false;
    }

    /**
     * Picks one code by position from the comma-separated list in data[1]: HK takes the first, SH
     * the second and SZ the third, the last only when there are at least three. A single entry is
     * returned whatever the market, and an unknown market gives "". For example "A,B,C" with "SZ"
     * gives "C", while "A,B" with "SZ" gives "". With a null market and more than one entry the
     * call throws inside the try, which also gives "".
     */
    public static String pickMarketCode(String[] data, String market) {
        String code = "";
        if (data != null) {
            try {
                if (data.length >= 2) {
                    String codes = data[1];
                    if (codes != null) {
                        String[] parts = codes.split(",");
                        // String.split drops trailing empty strings, so a value made only of
                        // commas yields zero parts.
                        if (parts.length == 0) {
                            return "";
                        }
                        if (parts.length == 1) {
                            return parts[0];
                        }
                        if (market.equals("HK")) {
                            code = parts[0];
                        } else if (market.equals("SH")) {
                            code = parts[1];
                        } else if (market.equals("SZ") && parts.length > 2) {
                            code = parts[2];
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return code;
    }

    /**
     * Adds one slice for each order size with a positive amount: sell amounts (getLow) first, then
     * buy amounts (getHigh). Each slice is coloured from getSellBuyColors10 at its size's
     * position, and a colour is added only when its slice is, so the colour list stays aligned
     * with the map. With no item map only the centre text is reset. When totalRatio is given, the
     * centre shows inflow or outflow text and the ratio, coloured by sign. Any exception is caught
     * and logged.
     */
    public static void setupSizePie(PieChatView pie, MarketSnapshot snapshot, Double totalRatio) {
        if (snapshot == null) {
            return;
        }
        try {
            Map items = snapshot.getItemsByCode();
            LinkedHashMap<String, Double> labelMap = new LinkedHashMap<>();
            int[] colorSet = getSellBuyColors10();
            List<Integer> usedColors = new ArrayList<>();
            if (items != null) {
                // sell slices from the largest size down, then buy slices from the smallest size up
                String[] sellOrder = {"G", "X", "L", "M", "S"};
                for (int i = 0; i < sellOrder.length; i++) {
                    PriceDetail entry = (PriceDetail) items.get(sellOrder[i]);
                    if (entry != null && entry.getLow() > 0) {
                        // colorSet[i] lines up with sellOrder: the sell colours run XXL, XL, L, M,
                        // S for G, X, L, M, S.
                        labelMap.put(getPieLabel(sellOrder[i]), entry.getLow());
                        usedColors.add(colorSet[i]);
                    }
                }
                String[] buyOrder = {"S", "M", "L", "X", "G"};
                for (int i = 0; i < buyOrder.length; i++) {
                    PriceDetail entry = (PriceDetail) items.get(buyOrder[i]);
                    if (entry != null && entry.getHigh() > 0) {
                        // The leading space keeps a buy label distinct from the sell label of the
                        // same size. Without it the LinkedHashMap would overwrite the sell slice
                        // while the colour list gained a second colour.
                        labelMap.put(" " + getPieLabel(buyOrder[i]), entry.getHigh());
                        // Offset 5 skips the five sell colours. The buy colours run S up to XXL,
                        // the same order as buyOrder.
                        usedColors.add(colorSet[i + 5]);
                    }
                }
                int[] colors = new int[usedColors.size()];
                for (int i = 0; i < usedColors.size(); i++) {
                    colors[i] = usedColors.get(i);
                }
                // With no positive amounts the pie gets no new data or colours; only the centre
                // text below is set.
                if (labelMap.size() > 0) {
                    pie.setDataColors(colors);
                    pie.setDataMap(labelMap);
                    pie.setShowTurnover(false);
                    pie.setTextSize(14);
                    pie.setPading_line(5);
                }
            } else {
                pie.resetCenterText();
            }
            pie.setCenterTextSize(16);
            pie.setCenterTextSize2(18);
            if (totalRatio != null) {
                // Zero counts as inflow because the test is >= 0.
                pie.setCenterText(AppGlobals.getResString(totalRatio >= 0 ? StringRes2.com_talrotia_quote_trans_capflow : StringRes2.com_talrotia_quote_trans_capflow_out));
                pie.setCenterText2(StringUtil.formatByLanguage(totalRatio, 2));
                pie.setCenterTextColor(getPriceColorByValue(totalRatio));
                pie.setCenterTextColor2(getPriceColorByValue(totalRatio));
            }
            pie.refreshLayout(1500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Puts "-" before a negative value and "+" before a positive one, then formats the unsigned
     * digits with formatDecimalString. Zero, or text that does not parse, gets no sign. For
     * example "-0.5" gives "-" followed by formatDecimalString("0.5"), and null gives "".
     */
    public static String formatSignedValue(Object val) {
        if (val == null) return "";
        String raw = val.toString();
        boolean isMinus = raw.startsWith("-");
        // The minus is stripped so that formatDecimalString sees a positive number and picks its
        // branch by size rather than by sign.
        if (isMinus) raw = raw.substring(1);
        String sign = isMinus ? "-" : (StringUtil.parseDoubleWithDefault(raw, 0) > 0 ? "+" : "");
        return sign + formatDecimalString(raw);
    }

    /**
     * Values below 100000 get two decimals and larger ones none, so 99999.5 keeps two decimals
     * while 100000 shows none.
     */
    public static String formatSmallOrLarge(Object val) {
        if (val == null) return "";
        String raw = val.toString();
        if (StringUtil.parseDoubleSafe(raw) < 100000) return StringUtil.formatFixed(raw, 2);
        return StringUtil.formatFixed(raw, 0);
    }

    /**
     * Maps an imbalance flag to its theme colour: "B" to buy, "S" to sell, and anything else, null
     * included, to neutral. A missing attribute gives -1, which as an ARGB int is opaque white.
     */
    public static int getBuySellColor(String flag) {
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_cas_imbal_txt_n,
                AttrRes.com_talrotia_quote_cas_imbal_txt_b,
                AttrRes.com_talrotia_quote_cas_imbal_txt_s
        });
        int neutral = a.getColor(0, -1);
        int buy = a.getColor(1, -1);
        int sell = a.getColor(2, -1);
        // The TypedArray must be recycled after reading. The colours read from it are plain ints
        // and stay valid afterwards.
        a.recycle();

        int color = neutral;
        if ("B".equals(flag)) color = buy;
        else if ("S".equals(flag)) color = sell;
        return color;
    }

    /** One empty row per session code, in that session's buy and sell colours. */
    public static List<RatioRow> getDefaultRows() {
        // Both colour arrays hold five entries, so the loop throws if sessionCodes has more than
        // five.
        List<RatioRow> rows = new ArrayList<>();
        int[] buyColors = getBuyColors();
        int[] sellColors = getSellColors();
        for (int i = 0; i < MarketSnapshot.sessionCodes.length; i++) {
            rows.add(new RatioRow(MarketSnapshot.sessionCodes[i], buyColors[i], sellColors[i]));
        }
        return rows;
    }

    /**
     * Copies the adapter's rows and rebuilds them from sessionCodes unless there are exactly five.
     * It then writes each session's close, buy amount (getHigh) and sell amount (getLow) into the
     * row of the same name and hands the list back through replaceItems. A session missing from
     * the snapshot, or whose close is -1, leaves its row as it was, so earlier values stay on
     * screen. A null adapter or snapshot returns at once, and exceptions are caught and logged.
     */
    public static void fillRatioRows(LevyCapitalAdapter adapter, MarketSnapshot snapshot) {
        if (adapter == null) return;
        if (snapshot == null) return;
        try {
            // A copy is edited, so the adapter's own list changes only through replaceItems.
            List<RatioRow> items = new ArrayList<>(adapter.getItemList());
            int[] buyColors = getBuyColors();
            int[] sellColors = getSellColors();
            // Five matches the rows getDefaultRows builds; a list of any other size is rebuilt
            // from scratch.
            if (items.size() != 5) {
                items.clear();
                for (int i1 = 0; i1 < MarketSnapshot.sessionCodes.length; i1++) {
                    items.add(new RatioRow(MarketSnapshot.sessionCodes[i1], buyColors[i1], sellColors[i1]));
                }
            }

            for (int i = 0; i < MarketSnapshot.sessionCodes.length; i++) {
                PriceDetail entry = (PriceDetail) snapshot.getItemsByCode().get(MarketSnapshot.sessionCodes[i]);
                if (entry != null) {
                    RatioRow item = null;
                    for (RatioRow obj : items) {
                        if (obj.getName().equals(MarketSnapshot.sessionCodes[i])) {
                            item = obj;
                            break;
                        }
                    }
                    if (item != null) {
                        // A close of -1 marks a session with no data, and its row keeps its
                        // previous text and selection.
                        if (entry.getClose() != -1) {
                            item.setSelected(true);
                            item.setRemark("" + entry.getClose());
                            item.setBuyAmount("" + entry.getHigh());
                            item.setSellAmount("" + entry.getLow());
                        }
                    }
                }
            }
            adapter.replaceItems(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Colours a signed value: price_in above zero, price_out below zero, and the unchanged colour
     * for zero or NaN. value must not be null, because doubleValue is called outside any try.
     */
    public static int getPriceColorByValue(Number value) {
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_price_in,
                AttrRes.com_talrotia_price_out,
                AttrRes.com_talrotia_unchange
        });
        int red = a.getColor(0, -1);
        int green = a.getColor(1, -1);
        int grey = a.getColor(2, -1);
        a.recycle();

        if (value.doubleValue() > 0) return red;
        if (value.doubleValue() < 0) return green;
        return grey;
    }

    /**
     * Lights part of a ten-colour bar from a bullish percentage. getSignalKey picks the band, and
     * the band sets how many segments are filled. Segments 0 to 4 are painted with the first five
     * colours (bearish) or with colours 5 to 9 (bullish). The neutral band, a NaN ratio, or a
     * count outside the colour list hides parentView. Only the filled segments are painted; the
     * others keep their background, and updateVolumeBar paints all of them in one colour before
     * calling this.
     */
    public static void updateAnalysisBar(View parentView, TextView label, View[] segments,
                                         int[] colors, double bullishPct) {
        if (segments == null) return;
        // colors needs at least ten entries, as getAnalysisColors returns them: five bearish, then
        // five bullish.
        if (colors.length < 10) return;
        if (label == null) return;

        String key = getSignalKey(bullishPct);
        if (key == null) return;
        int filled = -1;
        // Counts 1 to 5 are bearish and 6 to 10 bullish; the further a band lies from neutral, the
        // more segments light. For example 38% bullish gives key -0.6 and count 3, which lights
        // three bearish segments. 66% gives 0.65 and count 9, which lights four bullish segments.
        switch (key) {
            case "0":
                filled = -1;
                break;
            case "0.52":
                filled = 6;
                break;
            case "-0.52":
                filled = 1;
                break;
            case "0.55":
                filled = 7;
                break;
            case "-0.55":
                filled = 2;
                break;
            case "0.6":
                filled = 8;
                break;
            case "-0.6":
                filled = 3;
                break;
            case "0.65":
                filled = 9;
                break;
            case "-0.65":
                filled = 4;
                break;
            case "0.7":
                filled = 10;
                break;
            case "-0.7":
                filled = 5;
                break;
        }
        // segments needs at least five entries whenever the count is positive, because index 4 can
        // be painted.
        if (filled > 0 && filled <= colors.length) {
            if (parentView != null && parentView.getVisibility() != View.VISIBLE)
                parentView.setVisibility(View.VISIBLE);
            if (filled <= 5) {
                for (int i = 0; i < filled; i++) {
                    // The end segments get rounded outer corners (radius 10 on the left of the
                    // first, on the right of the fifth); the inner segments get a plain colour.
                    if (i == 0 || i == 4) {
                        int[] corners = i == 0 ? new int[]{10, 0, 0, 10} : new int[]{0, 10, 10, 0};
                        segments[i].setBackground(makeCornerDrawable(colors[i], corners, true, 1));
                    } else {
                        segments[i].setBackgroundColor(colors[i]);
                    }
                }
                label.setText(StringRes2.com_talrotia_quote_analysis_bearish);
                // The bearish label takes the fifth bearish colour, index 4.
                label.setTextColor(colors[4]);
            } else {
                // Bullish counts 6 to 10 light one to five segments from the left, painted with
                // colours 5 to 9.
                int lit = filled - 5;
                for (int i = 0; i < lit; i++) {
                    if (i == 0 || i == 4) {
                        int[] corners = i == 0 ? new int[]{10, 0, 0, 10} : new int[]{0, 10, 10, 0};
                        segments[i].setBackground(makeCornerDrawable(colors[i + 5], corners, true, 1));
                    } else {
                        segments[i].setBackgroundColor(colors[i + 5]);
                    }
                }
                label.setText(StringRes2.com_talrotia_quote_analysis_bullish);
                label.setTextColor(colors[9]);
            }
        } else {
            if (parentView != null && parentView.getVisibility() != View.GONE)
                parentView.setVisibility(View.GONE);
        }
    }

    /**
     * Picks the up, down or unchanged theme colour for a signed value according to
     * SettingHelper.upDownColor. Zero, NaN, or a setting that is neither RED_UP nor GREEN_UP gives
     * the unchanged colour.
     */
    public static int getUpDownColorSetting(Number val) {
        TypedArray array = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_price_up,
                AttrRes.com_talrotia_price_down,
                AttrRes.com_talrotia_unchange
        });
        int redUpColor = array.getColor(0, -1);
        int greenDownColor = array.getColor(1, -1);
        int grayColor = array.getColor(2, -1);
        array.recycle();

        int finalColor = grayColor;
        if (val.doubleValue() > 0) {
            if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
                finalColor = greenDownColor;
            } else if (SettingHelper.upDownColor == SettingHelper.GREEN_UP) {
                finalColor = redUpColor;
            }
        } else if (val.doubleValue() < 0) {
            if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
                finalColor = redUpColor;
            } else if (SettingHelper.upDownColor == SettingHelper.GREEN_UP) {
                finalColor = greenDownColor;
            }
        }
        return finalColor;
    }

    /**
     * Shows four shares as label widths inside barContainer. Close and previous close are
     * multiplied by the range low, and open and volume ratio by the range high. Fewer than four
     * labels returns at once. A null metrics, or four zero shares, greys the container and blanks
     * each label at height 18. Otherwise each label may show its rounded percentage and is then
     * sized to its share of the container width.
     */
    public static void setupRangeBars(TransTextView[] labels, PriceMetrics metrics, LinearLayout barContainer, boolean... vertical) {
        if (labels.length < 4) {
            return;
        } else if (metrics != null) {
            AppGlobals.setBackgroundSafe(barContainer, null);
            double[] pct = new double[4];
            double d_low = metrics.getRangeLow();
            double d_high = metrics.getRangeHigh();

            pct[0] = metrics.getClosePrice() * d_low;
            pct[1] = metrics.getPrevClose() * d_low;
            pct[2] = metrics.getOpenPrice() * d_high;
            pct[3] = metrics.getVolumeRatio() * d_high;
            if (pct[0] == 0 && pct[1] == 0 && pct[2] == 0 && pct[3] == 0) {
                barContainer.setBackgroundColor(AppGlobals.getColorCompat(ColorRes.com_talrotia_classic_navi_sect_unsel_bg));
                for (TransTextView label : labels) {
                    AppGlobals.setViewSize(label, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
                    label.setText("");
                }
            } else {
                // Percent text is written unless vertical[0] is true. Values are rounded half up,
                // so a share of 0.125 shows 13%, and anything under 0.5% shows no text.
                if (vertical.length == 0 || vertical.length > 0 && !vertical[0]) {
                    for (int i = 0; i < 4; i++) {
                        int iPct = (int) (pct[i] * 100 + 0.5);
                        labels[i].setText(iPct > 0 ? iPct + "%" : "");
                    }
                }
                // Shares up to 10% get a fixed 10% width, tiny ones none; larger ones share the rest
                double remaining = 1.0;
                double largeSum = 0;
                // Worked example with shares 0.003, 0.05, 0.3 and 0.5: the first drops to 0, the
                // second becomes 0.1 and leaves 0.9 to share, and largeSum is 0.8. The last two
                // then become 0.3375 and 0.5625, which together with 0.1 fill the whole width.
                for (int i = 0; i < 4; i++) {
                    if (pct[i] < 0.005) {
                        pct[i] = 0;
                        remaining += 0;
                    } else if (pct[i] >= 0.005 && pct[i] <= 0.1) {
                        remaining -= 0.1;
                        pct[i] = 0.1;
                    } else {
                        largeSum += pct[i];
                    }
                }
                for (int i = 0; i < 4; i++) {
                    // Only shares above 0.1 are scaled, so when no share is large, largeSum stays
                    // 0 and is never used as a divisor.
                    if (pct[i] > 0.1) pct[i] = pct[i] * remaining / largeSum;
                }
                // getWidth returns 0 before the container has been laid out, and every label then
                // gets width 0.
                int totalWidth = barContainer.getWidth();
                for (int i = 0; i < 4; i++) {
                    labels[i].resizeOrHide((int) (totalWidth * pct[i]), -1);
                }
            }
        } else {
            barContainer.setBackgroundColor(AppGlobals.getColorCompat(ColorRes.com_talrotia_classic_navi_sect_unsel_bg));
            for (TransTextView label : labels) {
                AppGlobals.setViewSize(label, ViewGroup.LayoutParams.WRAP_CONTENT, 18);
                label.setText("");
            }
        }
    }

    /**
     * The short form comes from getFreeFloatShort; the long form comes from buildFreeFloatText
     * with plain false, which puts the day count into the label.
     */
    public static String getFreeFloatText(String freeFlag, boolean isShort) {
        return isShort ? getFreeFloatShort(freeFlag) : buildFreeFloatText(freeFlag, false);
    }

    /**
     * Feeds four ratios to the pie in the order block sell, private sell, private buy, block buy,
     * which matches getBlockColors. getPriceColorsPair adds the out colour for the two sell slices
     * and the in colour for the two buy slices. Any ratio count other than four only resets the
     * centre text. When four labels are given, each shows its ratio through formatScaled. args[0],
     * when present, sets the text size and skips the line padding.
     */
    public static void setupBlockPie(PieChatView pie, double[] ratios, TransTextView[] percentLabels, Double totalRatio, int... args) {
        if (ratios == null || ratios.length != 4) {
            pie.resetCenterText();
        } else {
            LinkedHashMap<String, Double> labelMap = new LinkedHashMap<>();
            int[] colorSet = getBlockColors();
            int[] priceColors = getPriceColorsPair();
            if (percentLabels != null && percentLabels.length == 4) {
                for (int i = 0; i < 4; i++) {
                    percentLabels[i].setText(StringUtil.nullToDash(StringUtil.formatScaled(ratios[i], 2, false, false, false)));
                }
            }
            labelMap.put(AppGlobals.getResString(StringRes2.com_talrotia_quote_block_sell_s), ratios[0]);
            labelMap.put(AppGlobals.getResString(StringRes2.com_talrotia_quote_private_sell_s), ratios[1]);
            labelMap.put(AppGlobals.getResString(StringRes2.com_talrotia_quote_private_buy_s), ratios[2]);
            labelMap.put(AppGlobals.getResString(StringRes2.com_talrotia_quote_block_buy_s), ratios[3]);

            pie.setDataColors(colorSet, new int[][]{priceColors});
            pie.setShowTurnover(true);
            if (args == null || args.length <= 0) {
                pie.setTextSize(14);
                pie.setPading_line(5);
            } else {
                pie.setTextSize(args[0]);
            }
            pie.setCenterTextSize(16);
            if (totalRatio != null) {
                pie.setCenterText(AppGlobals.getResString(totalRatio >= 0 ? StringRes2.com_talrotia_quote_trans_capflow : StringRes2.com_talrotia_quote_trans_capflow_out));
                pie.setCenterText2(StringUtil.formatByLanguage(totalRatio, 2));
                pie.setCenterTextColor(getPriceColorByValue(totalRatio));
                pie.setCenterTextColor2(getPriceColorByValue(totalRatio));
            }
            pie.setDataMap(labelMap);
            pie.refreshLayout(1500);
        }
    }

    /**
     * Builds the free-float reminder from a "days|tag" flag: two or more days give a days-to text,
     * one day the next-day text, and zero the today text. plain picks description strings that
     * take the day count as a format argument; otherwise the text is assembled from resources. An
     * empty flag gives "", while a missing or negative count, or a failure, gives null, so callers
     * must handle both.
     */
    public static String buildFreeFloatText(String flag, boolean plain) {
        if (TextUtils.isEmpty(flag)) return "";
        String details = null;
        try {
            Resources res = AppGlobals.appResources;
            int days = parseReminderDays(flag);
            String t = res.getString(StringRes2.com_talrotia_reminder_free_float_to);
            if (days < 0) {
                // details is still null at this point, so a negative or missing count returns null
                // rather than "".
                return details;
            } else {
                if (days >= 2) {
                    String u = res.getString(StringRes2.com_talrotia_reminder_day_unit_to);
                    // For the language checked by checkLan(ENG), spaces are placed around the day
                    // unit.
                    if (SettingHelper.checkLan(SettingHelper.ENG))
                        u = " " + u + " ";
                    // For example flag "3|x" with plain false gives "3" followed by the day unit
                    // and the free-float-to text.
                    if (plain) details = AppGlobals.getResString(StringRes2.com_talrotia_event_nday_freefloat_description, days);
                    else details = days + u + t;
                } else if (days == 1) {
                    if (plain) details = AppGlobals.getResString(StringRes2.com_talrotia_event_nextday_freefloat_description, days);
                    else details = res.getString(StringRes2.com_talrotia_reminder_next_free_float);
                } else if (days == 0) {
                    if (plain) details = AppGlobals.getResString(StringRes2.com_talrotia_event_today_freefloat_description, days);
                    else details = res.getString(StringRes2.com_talrotia_reminder_today_free_float);
                }
                return details;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Sums buy (getHigh) and sell (getLow) amounts over all sessions and shows both as whole
     * percentages that add up to 100, then returns the unrounded buy share. When both sums are
     * zero the labels are cleared and null is returned. Null is also returned for fewer than two
     * labels or a null snapshot.
     */
    public static Double updateRatioText(TransTextView[] labels, MarketSnapshot snapshot) {
        Double out = null;
        if (labels == null) return out;
        if (labels.length < 2) return out;
        if (snapshot == null) return out;
        try {
            double totalBuy = 0;
            double totalSell = 0;
            for (int i = 0; i < MarketSnapshot.sessionCodes.length; i++) {
                PriceDetail entry = (PriceDetail) snapshot.getItemsByCode().get(MarketSnapshot.sessionCodes[i]);
                if (entry != null) {
                    totalBuy += entry.getHigh();
                    totalSell += entry.getLow();
                }
            }
            if (totalBuy == 0 && totalSell == 0) {
                labels[0].setText("");
                labels[1].setText("");
            } else {
                double pctBuy = totalBuy * 100 / (totalBuy + totalSell);
                out = pctBuy;
                int pctBuyInt = StringUtil.parseIntSafe(StringUtil.formatFixed(out, 0));
                double pctSell = totalSell * 100 / (totalBuy + totalSell);
                // A side with a non-zero amount never shows 0: buy 0.5 and sell 99.5 show 1 and
                // 99, and buy 99.5 and sell 0.5 show 99 and 1, whatever formatFixed rounds to.
                if (pctBuy > 0 && pctBuy <= 1) {
                    pctBuyInt = 1;
                } else if (pctSell > 0 && pctSell <= 1) {
                    pctBuyInt = 99;
                }
                int pctSellInt = 100 - pctBuyInt;
                labels[0].setText("" + pctBuyInt);
                labels[1].setText("" + pctSellInt);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Returns the short free-float label whenever the flag carries a day count of 0 or more; the
     * count itself is not shown. An empty flag gives "", and a missing or negative count gives
     * null.
     */
    public static String getFreeFloatShort(String flag) {
        if (TextUtils.isEmpty(flag)) return "";
        String result = null;
        try {
            Resources res = AppGlobals.appResources;
            int days = parseReminderDays(flag);
            if (days < 0) return result;
            result = res.getString(StringRes2.com_talrotia_reminder_free_float);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Shows the selected item's close with three decimals. A null snapshot or selection throws
     * inside the try and leaves the text unchanged.
     */
    public static void setClosingPrice(TransTextView txt, MarketSnapshot snapshot) {
        try {
            PriceDetail item = snapshot.getSelected();
            txt.setText(StringUtil.nullToDash(StringUtil.formatFixed(Double.valueOf(item.getClose()), 3)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the day count from the first field of a "days|..." flag. At least two fields are
     * needed, so "5" and "5|" both give -1 (split drops the trailing empty field), as do an empty
     * or non-numeric first field. "5|x" gives 5.
     */
    private static int parseReminderDays(String raw) {
        int days = -1;
        if (raw == null || raw.equals("")) return days;
        // The bar is escaped because split takes a regular expression.
        String[] parts = raw.split("\\|");
        if (parts.length < 2) return days;
        if (parts[0] != null && !parts[0].equals("")) {
            days = StringUtil.parseIntWithDefault(parts[0], -1);
        }
        if (parts[1] != null && !parts[1].equals("")) {
            String tag = parts[1];
        }
        return days;
    }

    /**
     * Decides what the volume signal block shows. Every segment is first painted in callColor,
     * then the text comes from the signal table. When call volume is under 50,000,000 or under
     * 0.0005 percent of turnover, the fallback row's text in the user's language is shown and the
     * focus bar hidden. Otherwise the text for volumeRatio is looked up and the analysis bar
     * drawn. An empty text, or missing or non-positive volume or turnover, hides the tag, block
     * and focus bar. A null block, label or ratio does nothing.
     */
    public static void updateVolumeBar(View volBarBlock, ImageView tagIcon, TextView tagText, View focusBar,
                                       TextView signalText, View[] volSegs, int[] signalColors, int callColor, Long callVol, Long callTurnover, Double volumeRatio) {
        if (volBarBlock != null) {
            if (tagText == null) return;
            if (volumeRatio == null) return;
            for (int i = 0; i < volSegs.length; i++) {
                if (i == 0 || i == 4) {
                    int[] corners = i == 0 ? new int[]{10, 0, 0, 10} : new int[]{0, 10, 10, 0};
                    volSegs[i].setBackground(makeCornerDrawable(callColor, corners, true, 1));
                } else {
                    volSegs[i].setBackgroundColor(callColor);
                }
            }
            if (callVol != null && callTurnover != null && callVol > 0 && callTurnover > 0) {
                // Example: volume 60,000,000 on turnover 1,000,000,000,000 gives 0.006 percent,
                // which is above 0.0005, so the ratio branch runs.
                double callVolPct = StringUtil.parseDoubleSafe(StringUtil.formatFixed(callVol * 100.0 / callTurnover, 4));
                String signalStr;
                if ((Double.valueOf(callVol.toString()) < 50000000) || callVolPct < 0.0005) {
                    int idx = 3;
                    // The fallback row is used only when the table holds more than eleven keys
                    // (all eleven bands plus "") and that row has four columns. Column 1 is read
                    // for TC, 2 for ENG and 3 otherwise.
                    if (signalMap != null && signalMap.size() > 11 && signalMap.get("") != null && ((String[]) signalMap.get("")).length == 4) {
                        if (SettingHelper.checkLan(SettingHelper.TC)) idx = 1;
                        else if (SettingHelper.checkLan(SettingHelper.ENG)) idx = 2;
                        signalStr = ((String[]) signalMap.get(""))[idx];
                        if (focusBar.getVisibility() != View.GONE) focusBar.setVisibility(View.GONE);
                    } else signalStr = "";
                } else {
                    signalStr = getSignalText(volumeRatio);
                    if (focusBar.getVisibility() != View.VISIBLE) focusBar.setVisibility(View.VISIBLE);
                    // For the neutral band, updateAnalysisBar hides focusBar again right after it
                    // was made visible.
                    updateAnalysisBar(focusBar, signalText, volSegs, signalColors, volumeRatio);
                }
                if (TextUtils.isEmpty(signalStr)) {
                    if (tagIcon.getVisibility() != View.GONE) tagIcon.setVisibility(View.GONE);
                    if (tagText.getVisibility() != View.GONE) tagText.setVisibility(View.GONE);
                    if (volBarBlock.getVisibility() != View.GONE) volBarBlock.setVisibility(View.GONE);
                    if (focusBar.getVisibility() != View.GONE) focusBar.setVisibility(View.GONE);
                } else {
                    if (tagIcon.getVisibility() != View.VISIBLE) tagIcon.setVisibility(View.VISIBLE);
                    if (tagText.getVisibility() != View.VISIBLE) tagText.setVisibility(View.VISIBLE);
                    if (volBarBlock.getVisibility() != View.VISIBLE) volBarBlock.setVisibility(View.VISIBLE);
                    tagText.setText(signalStr);
                }
            } else {
                if (tagIcon.getVisibility() != View.GONE) tagIcon.setVisibility(View.GONE);
                if (tagText.getVisibility() != View.GONE) tagText.setVisibility(View.GONE);
                if (volBarBlock.getVisibility() != View.GONE) volBarBlock.setVisibility(View.GONE);
                if (focusBar.getVisibility() != View.GONE) focusBar.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Returns the key's string value with every "()" removed, so "ABC()" gives "ABC". A missing
     * key gives "", and a non-string value or a null map is caught and also gives "".
     */
    public static String getMapString(Map map, String key) {
        String out = "";
        try {
            if (map.get(key) != null) {
                out = ((String) map.get(key)).replace("()", "");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Clears both containers, then inflates a row for each confirmed interval, showing its time
     * span, reference price and price limits. The first indicator interval goes alone into l1, and
     * every other row goes into l2. A null series leaves both containers empty. A failure is
     * caught, possibly after some rows were added.
     */
    public static void fillIntervals(IntervalSeries vcm_blk, LinearLayout l1, LinearLayout l2) {
        try {
            l1.removeAllViews();
            l2.removeAllViews();
            if (vcm_blk == null) return;
            TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(
                    new int[]{
                            AttrRes.com_talrotia_app_bg,
                            AttrRes.com_talrotia_quote_vcm_bg,
                            AttrRes.com_talrotia_quote_vcm_txt,
                            AttrRes.com_talrotia_separator
                    });
            int app_bg = a.getColor(0, -1);
            int vcm_bg = a.getColor(1, -1);
            int vcm_txt = a.getColor(2, -1);
            int separator = a.getColor(3, -1);
            a.recycle();
            boolean isActive = false;
            boolean isZeroSetted = false;
            // Only confirmed intervals produce rows.
            if (vcm_blk.getIntervals().size() > 0) {
                for (int i = 0; i < vcm_blk.getIntervals().size(); i++) {
                    PriceInterval vcm = (PriceInterval) vcm_blk.getIntervals().get(i);
                    if (vcm.isConfirmed()) {
                        View inflate = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_vcm, null);
                        // Row height is 50 multiplied by the app scale factor and the screen
                        // density.
                        inflate.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppGlobals.getScaleFactor() * 50 * AppGlobals.density)));
                        TransTextView tv_vcm = (TransTextView) inflate.findViewById(ViewIds.vcm_text);
                        TransTextView tv_ref_price = (TransTextView) inflate.findViewById(ViewIds.ref_price_text);
                        TransTextView tv_limit_price = (TransTextView) inflate.findViewById(ViewIds.limit_price_text);
                        TransTextView tv_vcm_time = (TransTextView) inflate.findViewById(ViewIds.vcm_time);
                        TransTextView tv_vcm_ref_price = (TransTextView) inflate.findViewById(ViewIds.vcm_ref_price);
                        TransTextView tv_vcm_limit_price = (TransTextView) inflate.findViewById(ViewIds.vcm_limit_price);

                        tv_vcm_time.setText(AppGlobals.formatPairText(vcm.getStartTime(), vcm.getEndTime()));
                        tv_vcm_ref_price.setText(vcm.getRefPrice());
                        tv_vcm_limit_price.setText(AppGlobals.formatPairText(vcm.getLowPrice(), vcm.getUpperPrice()));

                        inflate.setBackgroundColor(vcm_bg);
                        tv_vcm.setTextColor(vcm_txt);
                        tv_ref_price.setTextColor(vcm_txt);
                        tv_limit_price.setTextColor(vcm_txt);
                        tv_vcm_time.setTextColor(vcm_txt);
                        tv_vcm_ref_price.setTextColor(vcm_txt);
                        tv_vcm_limit_price.setTextColor(vcm_txt);
                        // Only one row can sit in l1; a second indicator interval is treated like
                        // any other and goes to l2.
                        if (vcm.isIndicator() && !isActive) {
                            l1.addView(inflate);
                            isActive = true;
                        } else {
                            // Before its first row, l2 gets a 9-high gap in the app background
                            // colour at index 0. Each later row goes in at index 1 after a 1-high
                            // separator. With rows A then B the order becomes gap, B, separator,
                            // A, so newer rows appear above older ones.
                            if (isZeroSetted) {
                                View v2 = new View(AppGlobals.currentActivity);
                                v2.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppGlobals.getScaleFactor() * 1 * AppGlobals.density)));
                                v2.setBackgroundColor(separator);
                                l2.addView(v2, 1);
                            } else {
                                View v1 = new View(AppGlobals.currentActivity);
                                v1.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (AppGlobals.getScaleFactor() * 9 * AppGlobals.density)));
                                v1.setBackgroundColor(app_bg);
                                l2.addView(v1, 0);
                            }
                            l2.addView(inflate, 1);
                            isZeroSetted = true;
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Converts an MM/dd/yyyy listing date to yyyyMMdd and returns IPO_MARKET_CODE when it equals
     * AppGlobals.getLastVectorValue(), the same yyyyMMdd value that parseEventList treats as
     * today. Otherwise res comes back unchanged. If parsing fails, the date is compared as given,
     * and an empty date returns res at once.
     */
    public static String resolveIpoDate(String res, String ipoDate) {
        if (!TextUtils.isEmpty(ipoDate)) {
            SimpleDateFormat mSimpleDateFormat = StringUtil.getSimpleDateFormat("MM/dd/yyyy");
            try {
                Date mDate = mSimpleDateFormat.parse(ipoDate);
                mSimpleDateFormat.applyPattern("yyyyMMdd");
                ipoDate = mSimpleDateFormat.format(mDate);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (ipoDate.equals(AppGlobals.getLastVectorValue()))
                res = IPO_MARKET_CODE;
        }
        return res;
    }

    /**
     * Parses three dd/MM/yyyy dates from data[1], for HK, SH and SZ in that order, and picks the
     * market with the latest date: HK unless SH or SZ is later, and SH over SZ on a tie. The
     * choice goes to pickMarketCode, which reads the same comma-separated field by position. A
     * blank market starts as HK, and if parsing fails the starting market stands.
     */
    public static String getMarketByDate(String[] data, String market) {
        Date[] dates = new Date[3];
        DateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        if (StringUtil.isBlank(market)) {
            market = "HK";
        }

        try {
            String[] date_array = data[1].split(",");
            dates[0] = df.parse(date_array[0]);
            dates[1] = df.parse(date_array[1]);
            dates[2] = df.parse(date_array[2]);

            // the market whose date is the latest wins
            if ((dates[0].getTime() - dates[1].getTime()) < 0 || (dates[0].getTime() - dates[2].getTime()) < 0) {
                // Reached when the HK date is earlier than at least one of the others; SH wins
                // when its date is not earlier than SZ's.
                market = dates[1].getTime() - dates[2].getTime() >= 0 ? "SH" : "SZ";
            } else {
                market = "HK";
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return pickMarketCode(data, market);
    }

    /**
     * A null default counts as "", so the result is never null.
     */
    public static String defaultIfEmpty(String str, String value) {
        if (TextUtils.isEmpty(str)) {
            return value == null ? "" : value;
        } else {
            return str;
        }
    }

    /**
     * Buy colours from the largest size to the smallest: XXL, XL, L, M, S, with -1 where an
     * attribute is missing. getSellColors uses the same order, and getDefaultRows, fillRatioRows
     * and createRatioRows index both by session position.
     */
    public static int[] getBuyColors() {
        int[] colors = new int[5];
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_piechart_buy_XXL,
                AttrRes.com_talrotia_piechart_buy_XL,
                AttrRes.com_talrotia_piechart_buy_L,
                AttrRes.com_talrotia_piechart_buy_M,
                AttrRes.com_talrotia_piechart_buy_S
        });
        for (int i = 0; i < colors.length; i++) {
            colors[i] = a.getColor(i, -1);
        }
        a.recycle();
        return colors;
    }

    public static int[] getSellColors() {
        int[] colors = new int[5];
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_piechart_sell_XXL,
                AttrRes.com_talrotia_piechart_sell_XL,
                AttrRes.com_talrotia_piechart_sell_L,
                AttrRes.com_talrotia_piechart_sell_M,
                AttrRes.com_talrotia_piechart_sell_S
        });
        for (int i = 0; i < colors.length; i++) {
            colors[i] = a.getColor(i, -1);
        }
        a.recycle();
        return colors;
    }

    /** The analysis bar's colours: the 5 bearish segments, then the 5 bullish ones (updateAnalysisBar). */
    public static int[] getAnalysisColors() {
        int[] colors = new int[10];
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_1,
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_2,
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_3,
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_4,
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_5,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_1,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_2,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_3,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_4,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_5
        });
        for (int i = 0; i < colors.length; i++) {
            colors[i] = a.getColor(i, -1);
        }
        a.recycle();
        return colors;
    }

    /**
     * Delegates to EventQuoteHelper: the short reminder text when isShort is set, otherwise the
     * full text.
     */
    public static String getPlainReminderText(String info, boolean isShort) {
        return isShort ? EventQuoteHelper.getShortReminderText(info) : EventQuoteHelper.getReminderText(info);
    }

    /**
     * Gives the short event name for a "days|type|x" reminder: type 1 is the ex-date, 2 the pay
     * date, 3 the dividend and 4 the results. Input not split into exactly three fields, an empty
     * type, or any other number returns null, while empty input returns "". For example "2|4|x"
     * gives the results label.
     */
    public static String getEventLabel(String eventType) {
        if (TextUtils.isEmpty(eventType)) return "";
        Resources res = AppGlobals.appResources;
        String eventName = null;
        int eventTypeId = 100;
        if (eventType != null && !eventType.equals("")) {
            String[] parts = eventType.split("\\|");
            if (parts.length == 3) {
                if (parts[1] != null && !parts[1].equals("")) {
                    eventTypeId = Integer.valueOf(parts[1]);
                }
            }
        }
        switch (eventTypeId) {
            case 1:
                eventName = res.getString(StringRes2.com_talrotia_reminder_exdate);
                break;
            case 2:
                eventName = res.getString(StringRes2.com_talrotia_reminder_paydate);
                break;
            case 3:
                eventName = res.getString(StringRes2.com_talrotia_reminder_dividend);
                break;
            case 4:
                eventName = res.getString(StringRes2.com_talrotia_reminder_results);
                break;
        }
        return eventName;
    }

    /**
     * Combines a "days|type|x" reminder's day count and type into one text. Two or more days give
     * the count, the days-to text and the type; one day gives the next-day text, zero the today
     * text, and a negative count the past text. Type 3 is prefixed with "diviend|". Both values
     * stay at the sentinel 100 unless the input has three fields, and null is then returned;
     * failures are caught and also give null.
     */
    public static String getEventDesc(String eventType) {
        if (TextUtils.isEmpty(eventType)) return "";
        String desc = null;
        try {
            Resources res = AppGlobals.appResources;
            int dayRemain = 100;
            int reminderType = 100;
            if (eventType != null && !eventType.equals("")) {
                String[] reminderArr = eventType.split("\\|");
                if (reminderArr.length == 3) {
                    if (reminderArr[0] != null && !reminderArr[0].equals("")) {
                        dayRemain = Integer.valueOf(reminderArr[0]);
                    }
                    if (reminderArr[1] != null && !reminderArr[1].equals("")) {
                        reminderType = Integer.valueOf(reminderArr[1]);
                    }
                }
            }
            String type = null;
            switch (reminderType) {
                case 1:
                    type = res.getString(StringRes2.com_talrotia_event_exdate);
                    break;
                case 2:
                    type = res.getString(StringRes2.com_talrotia_event_payable);
                    break;
                case 3:
                    type = res.getString(StringRes2.com_talrotia_event_dividend);
                    break;
                case 4:
                    type = res.getString(StringRes2.com_talrotia_event_result);
                    break;
            }
            // For example "5|1|x" gives "5" followed by the days-to text and the ex-date name.
            if (dayRemain != 100 && reminderType != 100) {
                if (dayRemain >= 2) {
                    desc = dayRemain + res.getString(StringRes2.com_talrotia_event_days_to) + type;
                } else if (dayRemain == 1) {
                    desc = res.getString(StringRes2.com_talrotia_event_next_day) + type;
                } else if (dayRemain == 0) {
                    desc = res.getString(StringRes2.com_talrotia_event_today) + type;
                } else if (dayRemain < 0) {
                    desc = res.getString(StringRes2.com_talrotia_event_last) + type;
                }
                if (reminderType == 3) {
                    desc = "diviend|" + desc;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return desc;
    }

    /**
     * The IPO marker gets the new-listing text. Any other value goes to getEventLabel for the
     * short form or getEventDesc for the long form.
     */
    public static String getIpoOrEventText(String eventType, boolean isShort) {
        if (IPO_MARKET_CODE.equals(eventType)) {
            return AppGlobals.getResString(isShort ? StringRes2.com_talrotia_reminder_new_ipo_short : StringRes2.com_talrotia_reminder_new_ipo);
        } else {
            return isShort ? getEventLabel(eventType) : getEventDesc(eventType);
        }
    }

    /**
     * For the IPO marker, NAME and HEADER get their own new-listing strings, DESCRIPTION gets
     * null, and any other type the short new-listing text. Every other value is built by
     * buildEventString.
     */
    public static String getEventStringForType(String eventType, QuoteEventTypeOverlayStruct.QuoteEventStringType type) {
        if (IPO_MARKET_CODE.equals(eventType)) {
            String eventText = AppGlobals.getResString(StringRes2.com_talrotia_reminder_new_ipo_short);
            if (QuoteEventTypeOverlayStruct.QuoteEventStringType.NAME == type) {
                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_nl_icon);
            } else if (QuoteEventTypeOverlayStruct.QuoteEventStringType.HEADER == type) {
                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_newlist_header);
            } else if (QuoteEventTypeOverlayStruct.QuoteEventStringType.DESCRIPTION == type) {
                eventText = null;
            }
            return eventText;
        } else {
            return buildEventString(eventType, type);
        }
    }

    /**
     * Builds one text for a "days|type|x" reminder in the style given by the first argument, or
     * NAME when none is given. NAME returns the type's icon name alone. HEADER and the other
     * non-description styles join a day phrase with the header or icon name. DESCRIPTION picks a
     * full sentence for each type and day range. Input without three fields, or a failure, gives
     * null; empty input gives "".
     */
    private static String buildEventString(String eventType, QuoteEventTypeOverlayStruct.QuoteEventStringType... args) {
        if (TextUtils.isEmpty(eventType)) return "";
        String eventText = null;
        try {
            QuoteEventTypeOverlayStruct.QuoteEventStringType eventStringType = QuoteEventTypeOverlayStruct.QuoteEventStringType.NAME;
            if (args != null && args.length > 0) {
                eventStringType = args[0];
            }
            Resources res = AppGlobals.appResources;
            int dayRemain = 100;
            int reminderType = 100;
            if (eventType != null && !eventType.equals("")) {
                String[] reminderArr = eventType.split("\\|");
                if (reminderArr.length == 3) {
                    if (reminderArr[0] != null && !reminderArr[0].equals("")) {
                        dayRemain = Integer.valueOf(reminderArr[0]);
                    }
                    if (reminderArr[1] != null && !reminderArr[1].equals("")) {
                        reminderType = Integer.valueOf(reminderArr[1]);
                    }
                }
            }
            String type = null;
            // A description names the type inside its own sentence, so no separate type name is
            // looked up for it.
            boolean isDescription = eventStringType == QuoteEventTypeOverlayStruct.QuoteEventStringType.DESCRIPTION;
            if (!isDescription) {
                boolean isHeader = eventStringType == QuoteEventTypeOverlayStruct.QuoteEventStringType.HEADER;
                switch (reminderType) {
                    case 1:
                        type = res.getString(isHeader ? StringRes2.com_talrotia_event_exdate_header : StringRes2.com_talrotia_event_exdate_icon);
                        break;
                    case 2:
                        type = res.getString(isHeader ? StringRes2.com_talrotia_event_payable_header : StringRes2.com_talrotia_event_payable_icon);
                        break;
                    case 3:
                        type = res.getString(isHeader ? StringRes2.com_talrotia_event_dividend_header : StringRes2.com_talrotia_event_dividend_icon);
                        break;
                    case 4:
                        type = res.getString(isHeader ? StringRes2.com_talrotia_event_result_header : StringRes2.com_talrotia_event_result_icon);
                        break;
                }
            }

            if (eventStringType == QuoteEventTypeOverlayStruct.QuoteEventStringType.NAME) {
                return type;
            }

            if (dayRemain != 100 && reminderType != 100) {
                if (dayRemain >= 2) {
                    String t = res.getString(StringRes2.com_talrotia_event_days_to);
                    // For example "3|2|x" as DESCRIPTION gives the payable x-day sentence with 3
                    // as its argument, and as HEADER it gives "3", the days-to text and the
                    // payable header.
                    if (isDescription){
                        switch (reminderType) {
                            case 1:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_exdate_xday_description, dayRemain);
                                break;
                            case 2:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_payable_xday_description, dayRemain);
                                break;
                            case 3:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_dividend_xday_description, dayRemain);
                                break;
                            case 4:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_result_xday_description, dayRemain);
                                break;
                        }
                    } else {
                        eventText = dayRemain + t + type;
                    }
                } else if (dayRemain == 1) {
                    if (isDescription) {
                        switch (reminderType) {
                            case 1:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_exdate_1day_description);
                                break;
                            case 2:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_payable_1day_description);
                                break;
                            case 3:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_dividend_1day_description);
                                break;
                            case 4:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_result_1day_description);
                                break;
                        }
                    } else {
                        eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_next_day) + type;
                    }
                } else if (dayRemain == 0) {
                    // On the day itself a description is empty, while the other styles get the
                    // today text followed by the name.
                    eventText = isDescription ? "" : AppGlobals.getResString(StringRes2.com_talrotia_event_today) + type;
                } else if (dayRemain < 0) {
                    if (isDescription) {
                        switch (reminderType) {
                            case 1:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_exdate_last_description);
                                break;
                            case 2:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_payable_last_description);
                                break;
                            case 3:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_dividend_last_description);
                                break;
                            case 4:
                                eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_result_last_description);
                                break;
                        }
                    } else {
                        eventText = AppGlobals.getResString(StringRes2.com_talrotia_event_last) + type;
                    }
                }
                if (reminderType == 3 && eventStringType == QuoteEventTypeOverlayStruct.QuoteEventStringType.NAME) {
                    eventText = "diviend|" + eventText;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return eventText;
    }

    /**
     * Gives all four corners the same radius; GradientDrawable takes eight values, an x and a y
     * radius for each corner. A filled drawable has no stroke. An unfilled one is transparent with
     * a stroke strongRound wide in the colour.
     */
    public static GradientDrawable makeRoundedDrawable(int color, int radius, boolean fillColor, int strongRound) {
        float r = (float) radius;
        float[] cornerRadius = new float[]{r, r, r, r, r, r, r, r};
        GradientDrawable circleDrawable = new GradientDrawable();
        circleDrawable.setCornerRadii(cornerRadius);
        circleDrawable.setColor(fillColor ? color : Color.TRANSPARENT);
        circleDrawable.setStroke(fillColor ? 0 : strongRound, color);
        return circleDrawable;
    }

    /**
     * Works like makeRoundedDrawable but takes one radius per corner. An array whose length is not
     * four returns a bare drawable with no colour or corners set.
     */
    public static GradientDrawable makeCornerDrawable(int color, int[] radius, boolean fillColor, int strongRound) {
        GradientDrawable circleDrawable = new GradientDrawable();
        if (radius.length != 4) return circleDrawable;
        // topLeft, topRight, bottomRight, bottomLeft
        int tl = radius[0], tr = radius[1], br = radius[2], bl = radius[3];
        circleDrawable.setCornerRadii(new float[]{tl, tl, tr, tr, br, br, bl, bl});
        circleDrawable.setColor(fillColor ? color : Color.TRANSPARENT);
        circleDrawable.setStroke(fillColor ? 0 : strongRound, color);
        return circleDrawable;
    }

    /**
     * Creates the shared QuoteState on first use and returns the same one afterwards.
     */
    public static QuoteState getQuoteState() {
        if (quoteState == null) {
            quoteState = new QuoteState();
        }
        return quoteState;
    }

    /**
     * For a "yyyy-MM-dd HH:mm:ss" timestamp before 13:00, so 12:30 included, returns " (" + AM
     * text + ")"; for later times it returns " (dd/MM)", with a leading zero on a single-digit day
     * or month. A null or unparsable timestamp gives "".
     */
    public static String formatTimeSuffix(String timestamp) {
        SimpleDateFormat sdf = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String out = "";
        try {
            Date date = sdf.parse(timestamp);
            // Date's getHours, getMonth and getDate read the parsed time in the default time zone;
            // getMonth counts from zero, hence the +1.
            int hr = date.getHours();
            int mn = date.getMonth() + 1;
            int days = date.getDate();
            String month = mn < 10 ? "0" + mn : "" + mn;
            String date2 = days < 10 ? "0" + days : "" + days;
            if (hr < 13) {
                out += " (" + AppGlobals.getResString(StringRes2.com_talrotia_fid_am) + ")";
            } else {
                out += " (" + date2 + "/" + month + ")";
            }
        } catch (Exception e) {
            out = "";
            e.printStackTrace();
        }
        return out;
    }

    /**
     * Calls toString on the value, so numbers come back as text. A missing key gives "", and a
     * null map is caught and also gives "".
     */
    public static String getMapValue(Map m, String key) {
        String out = "";
        try {
            if (m.get(key) != null) {
                out = m.get(key).toString();
            }
        } catch (Exception e) {
            out = "";
            e.printStackTrace();
        }
        return out;
    }

    /** The currency code (its first three letters, e.g. "HKD") of a currency field; "" when shorter. */
    public static String getCurrencyValue(Map m, String key) {
        String value = getMapValue(m, key);
        return value.length() < 3 ? "" : value.substring(0, 3);
    }

    /**
     * The nominal price: the last price, or the previous close while there is no trade yet (no
     * last price, or 0).
     */
    public static String formatNominal(String last, CharSequence previousClose) {
        boolean traded = !TextUtils.isEmpty(last) && StringUtil.parseDoubleWithDefault(last.replace(",", ""), 0) != 0;
        return traded || previousClose == null ? last : previousClose.toString();
    }

    /**
     * Returns the part of items near what the list shows, so callers work on a small window
     * instead of the whole list. A list no longer than the limit (arg[0], or else 20 or 50 by the
     * test below) comes back whole as a copy. A null view returns items itself, and null items
     * give an empty list.
     */
    public static List sliceVisibleItems(View view, List items, int... arg) {
        List list = new ArrayList();
        if (items == null) return list;
        if (view == null) return items;
        try {
            // The limit is 20 when appsFlyerEnabled, MarketStatus.isStatusThree() and a non-zero
            // updateType all hold, and 50 otherwise.
            int sum = (arg != null && arg.length > 0) ? arg[0] : (AppGlobals.appsFlyerEnabled && MarketStatus.isStatusThree() && SettingHelper.updateType != 0 ? 20 : 50);
            if (items.size() <= sum) {
                list.addAll(items);
            } else {
                int itemCount = 0;
                int lastCount = 0;
                if (view instanceof AbsListView) {
                    itemCount = ((AbsListView) view).getFirstVisiblePosition();
                    lastCount = ((AbsListView) view).getLastVisiblePosition();
                } else if (view instanceof RecyclerView) {
                    // A RecyclerView must use a LinearLayoutManager; any other manager throws on
                    // this cast, which is caught and gives an empty list.
                    LinearLayoutManager mLayoutManager = (LinearLayoutManager) ((RecyclerView) view).getLayoutManager();
                    if (mLayoutManager != null) {
                        itemCount = mLayoutManager.findFirstVisibleItemPosition();
                        lastCount = mLayoutManager.findLastVisibleItemPosition();
                    }
                }
                // A first position of 0, a single visible row, or no position (-1) falls back to
                // the first fifteen items.
                if (lastCount != -1 && itemCount != lastCount && itemCount != 0) {
                    // visible range widened by two rows on each side
                    int start = itemCount - 2 > 0 ? itemCount - 2 : 0;
                    // end is capped at the last index. For example rows 30 to 40 visible in 100
                    // items give start 28 and end 42, so items 28 to 42 inclusive, fifteen in all.
                    int end = lastCount + 2 < items.size() - 1 ? lastCount + 2 : items.size() - 1;
                    if (items.size() > end && start < end) {
                        list.addAll(items.subList(start, end + 1));
                    } else if (items.size() <= end && start < items.size()) {
                        list.addAll(items.subList(start, items.size()));
                    }
                } else {
                    if (items.size() > 15) {
                        list.addAll(items.subList(0, 15));
                    } else {
                        list.addAll(items.subList(0, items.size()));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Returns the items from ten before the first visible position up to, but not including,
     * twenty after it, clamped to the list; short lists come back whole. Unlike sliceVisibleItems,
     * a null view gives an empty list. For example a first visible position of 50 gives items 40
     * to 69, and a RecyclerView reporting -1 gives the first 19.
     */
    public static List sliceAroundFirstVisible(View view, List items, int... arg) {
        List list = new ArrayList();
        if (items != null && view != null) {
            try {
                int sum = (arg != null && arg.length > 0) ? arg[0] : (AppGlobals.appsFlyerEnabled && MarketStatus.isStatusThree() && SettingHelper.updateType != 0 ? 20 : 50);
                if (items.size() <= sum) {
                    list.addAll(items);
                } else {
                    int firstVisible = 0;
                    if (view instanceof AbsListView) {
                        firstVisible = ((AbsListView) view).getFirstVisiblePosition();
                    } else if (view instanceof RecyclerView) {
                        LinearLayoutManager mLayoutManager = (LinearLayoutManager) ((RecyclerView) view).getLayoutManager();
                        if (mLayoutManager != null) {
                            firstVisible = mLayoutManager.findFirstVisibleItemPosition();
                        }
                    }
                    list.addAll(items.subList(Math.max(0, firstVisible - 10), Math.min(items.size(), firstVisible + 20)));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /**
     * Clears container and adds one row for each of the first two maps in rows, never more.
     * flags[0] hides the financial-year column and flags[1] reads it from "financialyear"; both
     * flags also switch the date keys used by createDividendRow.
     */
    public static void fillDividendRows(ViewGroup container, ArrayList rows, boolean... flags) {
        container.removeAllViews();
        if (rows == null) {
            return;
        }
        boolean hideFinYear = flags != null && flags.length > 0 && flags[0];
        boolean useFinancialYear = flags != null && flags.length > 1 && flags[1];
        if (rows.size() > 0) {
            container.addView(createDividendRow((HashMap) rows.get(0), 0, hideFinYear, useFinancialYear));
        }
        if (rows.size() > 1) {
            container.addView(createDividendRow((HashMap) rows.get(1), 1, hideFinYear, useFinancialYear));
        }
    }

    /**
     * Builds the same rows as getDefaultRows, as a raw list. A failure while reading colours is
     * caught, and the list may then be empty or short.
     */
    public static List createRatioRows() {
        List list = new ArrayList();
        try {
            int[] buyColors = getBuyColors();
            int[] sellColors = getSellColors();
            for (int i = 0; i < MarketSnapshot.sessionCodes.length; i++) {
                list.add(new RatioRow(MarketSnapshot.sessionCodes[i], buyColors[i], sellColors[i]));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    // maps a bullish percentage to the key of the signal table
    private static String getSignalKey(double ratio) {
        // Worked values: 30 gives -0.7, 47 gives -0.52, 50 gives 0, 52 gives 0.52 and 70 gives
        // 0.7. The neutral band excludes both ends, 48 and 52; the bearish bands include their
        // upper bound and the bullish bands their lower bound. NaN matches no band and gives null.
        return ratio <= 30.0 ? "-0.7"
                : ratio > 30.0 && ratio <= 35.0 ? "-0.65"
                : ratio > 35.0 && ratio <= 40.0 ? "-0.6"
                : ratio > 40.0 && ratio <= 45.0 ? "-0.55"
                : ratio > 45.0 && ratio <= 48.0 ? "-0.52"
                : ratio > 48.0 && ratio < 52.0 ? "0"
                : ratio >= 52.0 && ratio < 55.0 ? "0.52"
                : ratio >= 55.0 && ratio < 60.0 ? "0.55"
                : ratio >= 60.0 && ratio < 65.0 ? "0.6"
                : ratio >= 65.0 && ratio < 70.0 ? "0.65"
                : ratio >= 70.0 ? "0.7" : null;
    }

    /**
     * Shows the trade block and wires its buy and sell halves to one shared login popup, but only
     * when trading is enabled and appsFlyerEnabled is off; otherwise the view is left untouched.
     * args[0] picks the layout: 0 for the quote page (height 36, icons 18), 1 for the queue page
     * (height 22, icons 14, page tag Quote_Queue), and any other value skips icon and arrow
     * sizing. With no args the arrows show the external icon instead and the left backgrounds are
     * not set.
     */
    public static void setupBocTradeButtons(Fragment fragment, View view, int... args) {
        try {
            if (AppGlobals.isTradeEnabled() && !AppGlobals.appsFlyerEnabled) {
                TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                        AttrRes.com_talrotia_boc_buy_bg,
                        AttrRes.com_talrotia_boc_sell_bg,
                        AttrRes.com_talrotia_boc_buy_right_bg,
                        AttrRes.com_talrotia_boc_sell_right_bg
                });
                Drawable buyBg = a.getDrawable(0);
                Drawable sellBg = a.getDrawable(1);
                Drawable buyRightBg = a.getDrawable(2);
                Drawable sellRightBg = a.getDrawable(3);
                a.recycle();
                // One popup serves both buttons; the isShowing checks in the listeners stop a
                // second tap from reopening it.
                LoginPopup popup = new LoginPopup(fragment);
                view.setVisibility(View.VISIBLE);
                View bidLayout = (ViewGroup) view.findViewById(ViewIds.bid_ll);
                View askLayout = (ViewGroup) view.findViewById(ViewIds.ask_ll);
                ViewGroup bidRightLayout = (ViewGroup) view.findViewById(ViewIds.bid_right_ll);
                ViewGroup askRightLayout = (ViewGroup) view.findViewById(ViewIds.ask_right_ll);
                String page = "Quote_Quote";
                int arrowSize = 9;
                if (args.length > 0) {
                    int type = args[0];
                    int iconSize;
                    if (type == 0) {
                        AppGlobals.setViewSize(view, 0, 36);
                        // Type 0 clears isInitFlag, so the bid and ask icons sized below are
                        // hidden.
                        isInitFlag = false;
                        iconSize = 18;
                    } else if (type == 1) {
                        page = "Quote_Queue";
                        AppGlobals.setViewSize(view, 0, 22);
                        iconSize = 14;
                    } else {
                        iconSize = 0;
                        arrowSize = 0;
                    }
                    if (iconSize > 0) {
                        ImageView bidIcon = (ImageView) view.findViewById(ViewIds.ic_boc_bid);
                        ImageView askIcon = (ImageView) view.findViewById(ViewIds.ic_boc_ask);
                        AppGlobals.setViewSize(bidIcon, iconSize, iconSize);
                        AppGlobals.setViewSize(askIcon, iconSize, iconSize);
                        bidIcon.setVisibility(isInitFlag ? View.VISIBLE : View.GONE);
                        askIcon.setVisibility(isInitFlag ? View.VISIBLE : View.GONE);
                    }
                    if (arrowSize > 0) {
                        AppGlobals.setViewSize(view.findViewById(ViewIds.bid_arrow), arrowSize, arrowSize);
                        AppGlobals.setViewSize(view.findViewById(ViewIds.ask_arrow), arrowSize, arrowSize);
                    }
                    AppGlobals.setBackgroundSafe(bidLayout, buyBg);
                    AppGlobals.setBackgroundSafe(askLayout, sellBg);
                } else {
                    ImageView bidArrow = (ImageView) view.findViewById(ViewIds.bid_arrow);
                    ImageView askArrow = (ImageView) view.findViewById(ViewIds.ask_arrow);
                    AppGlobals.setViewSize(bidArrow, 9, 9);
                    AppGlobals.setViewSize(askArrow, 9, 9);
                    int externalIcon = DrawableRes.com_etent_quote_ic_external;
                    bidArrow.setImageResource(externalIcon);
                    bidArrow.setVisibility(View.VISIBLE);
                    askArrow.setImageResource(externalIcon);
                    askArrow.setVisibility(View.VISIBLE);
                }
                if (bidRightLayout != null && askRightLayout != null) {
                    AppGlobals.setBackgroundSafe(bidRightLayout, buyRightBg);
                    AppGlobals.setBackgroundSafe(askRightLayout, sellRightBg);
                }
                // A copy of page is needed because page is reassigned above, and an anonymous
                // class can capture only effectively final locals.
                String trackPage = page;
                bidLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!popup.isShowing()) {
                            // Tab 0 is selected before showFor fills the popup with the page tag,
                            // "SEC", the current stock code and the side.
                            popup.selectTab(0);
                            popup.showFor(trackPage, "SEC", AppGlobals.getStockCode(), "buy", "");
                            popup.show();
                        }
                    }
                });
                askLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (!popup.isShowing()) {
                            popup.selectTab(0);
                            popup.showFor(trackPage, "SEC", AppGlobals.getStockCode(), "sell", "");
                            popup.show();
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the signal table only while signalMap is null. The map is set only when the reply
     * is parsed, so each call before then sends another request, and a reply of one line or none
     * leaves the map null.
     */
    public static void ensureSignalLoaded() {
        if (signalMap == null) {
            loadBuySellSignal();
        }
    }

    /**
     * Hides the odd-lot entry when appsFlyerEnabled. Otherwise its icon and text follow
     * RemoteConfig.isAllOddLotEnabled(), now and on each config change, and when trading is
     * enabled a tap opens the login popup on an odd-lot tab. A null view does nothing.
     */
    public static void setupOddLotEntry(Fragment fragment, View view) {
        if (view != null) {
            View oddLotLayout = (LinearLayout) view.findViewById(ViewIds.boc_lot_layout);
            if (AppGlobals.appsFlyerEnabled) {
                oddLotLayout.setVisibility(View.GONE);
            } else {
                ImageView lotIcon = (ImageView) view.findViewById(ViewIds.boc_lot_icon);
                TransTextView lotText = (TransTextView) view.findViewById(ViewIds.boc_lot_text);
                ImageView lotButton = (ImageView) view.findViewById(ViewIds.boc_lot_button);
                if (RemoteConfig.isAllOddLotEnabled()) {
                    lotIcon.setVisibility(View.VISIBLE);
                    lotText.setText(AppGlobals.getResString(StringRes2.com_talrotia_boc_text_notalot));
                } else {
                    lotIcon.setVisibility(View.GONE);
                    lotText.setText(AppGlobals.getResString(StringRes2.com_talrotia_boc_text_odd_lot));
                }
                // The observer follows the config while the page's view is in a window: it is
                // removed when the view is detached and added again when it is attached.
                Observer lotObserver = new Observer() {
                    @Override
                    public void update(Observable observable, Object arg) {
                        if (lotIcon != null && lotText != null) {
                            try {
                                if (RemoteConfig.isAllOddLotEnabled()) {
                                    lotIcon.setVisibility(View.VISIBLE);
                                    lotText.setText(AppGlobals.getResString(StringRes2.com_talrotia_boc_text_notalot));
                                } else {
                                    lotIcon.setVisibility(View.GONE);
                                    lotText.setText(AppGlobals.getResString(StringRes2.com_talrotia_boc_text_odd_lot));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                };
                // Observable.addObserver ignores an observer that is already registered, so this
                // call and the one in onViewAttachedToWindow add it only once.
                ConfigNotifier.getInstance().addObserver(lotObserver);
                view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
                    @Override
                    public void onViewAttachedToWindow(View v) {
                        ConfigNotifier.getInstance().addObserver(lotObserver);
                    }

                    @Override
                    public void onViewDetachedFromWindow(View v) {
                        ConfigNotifier.getInstance().deleteObserver(lotObserver);
                    }
                });
                if (AppGlobals.isTradeEnabled() && !AppGlobals.appsFlyerEnabled) {
                    lotButton.setVisibility(View.VISIBLE);
                    LoginPopup popup = new LoginPopup(fragment);
                    oddLotLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The event name is versionTag (only when swipeBackEnabled) followed
                            // by Quote_Quote_ClickOddLot.
                            AppGlobals.logEvent("Click",
                                    new StringBuilder().append(RevampUtils.swipeBackEnabled ? RevampUtils.versionTag : "")
                                            .append("Quote_Quote_ClickOddLot").toString());
                            if (!popup.isShowing()) {
                                // All-odd-lot mode opens the popup on its third tab, and only when
                                // a bank quotes the stock.
                                popup.selectTab(RemoteConfig.isAllOddLotEnabled() ? 2 : 1);
                                // Unlike the trade buttons, this passes "SEC_ODD" and a trailing
                                // false. The popup is filled by showFor before isBanksAvailable is
                                // asked.
                                popup.showFor("Quote_Quote", "SEC_ODD", AppGlobals.getStockCode(), "buy", "", false);
                                if (RemoteConfig.isAllOddLotEnabled()) {
                                    if (popup.isBanksAvailable()) {
                                        popup.show();
                                    }
                                } else {
                                    popup.show();
                                }
                            }
                        }
                    });
                } else {
                    lotButton.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tells whether a code can be opened as a stock; it must be numeric (parseLongSafe does not
     * return -1). A six-character code is re-padded to six digits and is valid only when
     * getMarketType gives 1 or 2. A code of any other length is valid when
     * MarketDataCache.isCodeTypeIgnored() holds or getMarketType knows it. Blank input and any
     * failure give FALSE.
     */
    public static Boolean isValidStockCode(String code) {
        if (StringUtil.isBlank(code)) {
            return Boolean.FALSE;
        }
        try {
            long value = StringUtil.parseLongSafe(code);
            boolean isNumber = value != -1L;
            boolean valid = false;
            String fullCode;
            if (code.length() == 6) {
                fullCode = StringUtil.padLeftZeros(String.valueOf(StringUtil.parseIntSafe(code)), 6);
                int marketType = AppGlobals.getMarketType(fullCode, null);
                if (marketType == 1) {
                    if (!fullCode.startsWith("SH.")) {
                        fullCode = "SH." + fullCode;
                    }
                    valid = isNumber;
                } else if (marketType == 2) {
                    if (!fullCode.startsWith("SZ.")) {
                        fullCode = "SZ." + fullCode;
                    }
                    valid = isNumber;
                }
            } else {
                fullCode = String.valueOf(StringUtil.parseIntSafe(code));
                // Shorter codes are valid when list 8 is not loaded yet or the code has a known
                // market type, provided they are numeric.
                if (MarketDataCache.isCodeTypeIgnored() || AppGlobals.getMarketType(fullCode, null) != -1) {
                    valid = isNumber;
                }
            }
            if (valid && !TextUtils.isEmpty(fullCode)) {
                return Boolean.TRUE;
            }
            return Boolean.FALSE;
        } catch (Exception e) {
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    /**
     * Asks RequestCommand for the CSV named by the string resource and passes the reply's lines to
     * parseSignalCsv. The call returns before the reply arrives, so signalMap is filled later.
     */
    public static void loadBuySellSignal() {
        RequestCommand.requestWithData((Response.Listener<List<String>>) list -> parseSignalCsv(list), null,
                AppGlobals.getResString(StringRes2.com_talrotia_quote_buysell_signal_csv), null);
    }

    /**
     * Flags heavy volume: volume above average, ratio above 20 and volume above 20,000,000, with
     * all three values given. For example 30,000,000 against an average of 25,000,000 with ratio
     * 21 turns the view red; otherwise it takes the quote_data_text colour. The flag is returned
     * even when view is null.
     */
    public static boolean highlightActiveVolume(TransTextView view, String volume, String average, String ratio) {
        boolean active;
        if (!TextUtils.isEmpty(volume) && !TextUtils.isEmpty(average) && !TextUtils.isEmpty(ratio)) {
            double volumeValue = StringUtil.parseDoubleSafe(volume);
            double averageValue = StringUtil.parseDoubleSafe(average);
            double ratioValue = StringUtil.parseDoubleSafe(ratio);
            active = volumeValue > averageValue && ratioValue > 20.0 && volumeValue > 2E07;
        } else {
            active = false;
        }
        if (view != null) {
            int color = AppGlobals.getColorCompat(ColorRes.com_talrotia_red);
            if (!active) {
                TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_data_text});
                color = a.getColor(0, -1);
                a.recycle();
            }
            view.setTextColor(color);
        }
        return active;
    }

    /**
     * True only when the current fragment is one of the two quote page classes; a null fragment
     * gives false.
     */
    public static boolean isQuoteFragmentShowing() {
        BaseFragment fragment = AppGlobals.currentFragment;
        return fragment != null && (fragment instanceof QuoteMainFragment2 || fragment instanceof QuoteMainFragment3);
    }

    /**
     * Compact mode is set when a code is picked on the landscape screen (AppJumpUtil.isCompact).
     */
    public static boolean isCompactQuote() {
        return AppJumpUtil.isCompact;
    }

    /**
     * Real-time is needed when enable is true and the current period is not "0"; for example
     * enable true with period "0" clears both flags.
     */
    public static void configNeedRt(boolean enable) {
        if (LoginState.getChartMode() == 0) {
            boolean needRt = enable && !"0".equals(AppGlobals.getCurrentPeriod());
            isNeedRtMenu = needRt;
            isNeedRt = needRt;
            LogUtil.e("devlog", "configNeedRt isNeedRtMenu:" + isNeedRtMenu);
        }
    }

    public static boolean isHttpUrl(String url) {
        URI uri;
        try {
            uri = new URI(url);
        } catch (URISyntaxException e) {
            e.printStackTrace();
            return false;
        }
        if (uri.getHost() == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return scheme != null && (scheme.equalsIgnoreCase("http") || scheme.equalsIgnoreCase("https"));
    }

    /**
     * Copies the array into a Vector. Null gives null, unlike splitToList, which gives an empty
     * list.
     */
    public static List toList(String[] values) {
        if (values == null) {
            return null;
        }
        Vector vector = new Vector();
        for (String value : values) {
            vector.add(value);
        }
        return vector;
    }

    /**
     * Rebuilds signalMap from CSV lines, keying each row by the band of its first field. The keys
     * are the ones getSignalKey produces, but the bands are read as fractions: 0.58 goes to "0.55"
     * and -0.53 to "-0.52". A row with an empty first field is the fallback row under "". Rows
     * whose first field is not numeric, such as a header, are skipped, and a later row in a band
     * replaces an earlier one. A reply of one line or none leaves the map untouched.
     */
    private static void parseSignalCsv(List rows) {
        if (rows != null && rows.size() > 1) {
            try {
                if (signalMap == null) {
                    signalMap = new HashMap();
                } else {
                    // The map is cleared before parsing, so a failure part way through leaves only
                    // the rows read so far.
                    signalMap.clear();
                }
                for (int i = 0; i < rows.size(); i++) {
                    String[] fields = StringUtil.splitCsv((String) rows.get(i));
                    if (fields != null && fields.length > 0) {
                        if ("".equals(fields[0])) {
                            signalMap.put("", fields);
                        } else if (StringUtil.isNumeric(fields[0])) {
                            double value = new BigDecimal(fields[0]).doubleValue();
                            if (value >= 0.7) {
                                signalMap.put("0.7", fields);
                            } else if (value >= 0.65 && value < 0.7) {
                                signalMap.put("0.65", fields);
                            } else if (value >= 0.6 && value < 0.65) {
                                signalMap.put("0.6", fields);
                            } else if (value >= 0.55 && value < 0.6) {
                                signalMap.put("0.55", fields);
                            } else if (value >= 0.52 && value < 0.55) {
                                signalMap.put("0.52", fields);
                            } else if (value > -0.52 && value < 0.52) {
                                signalMap.put("0", fields);
                            } else if (value > -0.55 && value <= -0.52) {
                                signalMap.put("-0.52", fields);
                            } else if (value > -0.6 && value <= -0.55) {
                                signalMap.put("-0.55", fields);
                            } else if (value > -0.65 && value <= -0.6) {
                                signalMap.put("-0.6", fields);
                            } else if (value > -0.7 && value <= -0.65) {
                                signalMap.put("-0.65", fields);
                            } else if (value <= -0.7) {
                                signalMap.put("-0.7", fields);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * separator is a regular expression, because String.split takes one, so "|" or "." must be
     * escaped. Empty or null text gives an empty list.
     */
    public static List splitToList(String text, String separator) {
        List list = new ArrayList();
        try {
            if (!TextUtils.isEmpty(text)) {
                String[] parts = text.split(separator);
                for (String part : parts) {
                    list.add(part);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Orders events earliest first by the date (imageUrl) and time (subtitle) that parseEventItem
     * stores. An item without a date, or a time that fails to parse, compares as equal.
     */
    private static int compareEventTimeAsc(SimpleDateFormat format, QuoteItemInfo first, QuoteItemInfo second) {
        int result = 0;
        try {
            if (first.imageUrl != null && second.imageUrl != null) {
                // The two times are compared as longs, so any gap orders correctly.
                result = Long.compare(format.parse(first.imageUrl + " " + first.subtitle).getTime(),
                        format.parse(second.imageUrl + " " + second.subtitle).getTime());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins the non-empty items with commas, so ["a", "", "b"] gives "a,b". Every element must be
     * a String.
     */
    public static String joinWithComma(List list) {
        String out = "";
        for (String item : (List<String>) list) {
            if (!TextUtils.isEmpty(item)) {
                out = out + item + ",";
            }
        }
        return !TextUtils.isEmpty(out) && out.endsWith(",") ? out.substring(0, out.length() - 1) : out;
    }

    /**
     * Latest first: the arguments to Long.compare are swapped compared with compareEventTimeAsc.
     */
    private static int compareEventTimeDesc(SimpleDateFormat format, QuoteItemInfo first, QuoteItemInfo second) {
        int result = 0;
        try {
            if (first.imageUrl != null && second.imageUrl != null) {
                long time = format.parse(first.imageUrl + " " + first.subtitle).getTime();
                result = Long.compare(format.parse(second.imageUrl + " " + second.subtitle).getTime(), time);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Joins every item, empty ones included, so ["a", "", "b"] gives "a||b". String concatenation
     * turns a null element into the text null.
     */
    public static String joinWithPipe(List list) {
        Iterator iterator = list.iterator();
        String out = "";
        while (iterator.hasNext()) {
            out = out + (String) iterator.next() + "|";
        }
        return !TextUtils.isEmpty(out) && out.endsWith("|") ? out.substring(0, out.length() - 1) : out;
    }

    /**
     * Opens url in whatever app handles ACTION_VIEW, as a new task. A missing handler or a null
     * activity is caught and logged.
     */
    public static void openUrl(String url) {
        try {
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppGlobals.currentActivity.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Finds ratio's band with getSignalKey and returns that row's text from column 1 for TC, 2 for
     * ENG and 3 otherwise. Returns null when the band is null, the table is not loaded, the band
     * has no row, or the row is too short.
     */
    public static String getSignalText(double ratio) {
        String key = getSignalKey(ratio);
        int idx;
        if (SettingHelper.checkLan(SettingHelper.TC)) {
            idx = 1;
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            idx = 2;
        } else {
            idx = 3;
        }
        if (key != null) {
            if (signalMap != null && signalMap.get(key) != null && idx < ((String[]) signalMap.get(key)).length) {
                return ((String[]) signalMap.get(key))[idx];
            }
        }
        return null;
    }

    // returns {average net inflow of the last five days, net inflow of the latest day}
    public static Double[] calcCapitalFlow(List rows) {
        Double latest;
        Double average;
        // Each row is CSV with the date in field 1, "A" in field 2, the out amount in field 4 and
        // the in amount in field 6; only rows with at least eight fields, "A" and a date count.
        // Rows must be grouped by date, latest first, because a new day is counted each time a
        // row's date differs from the one before it.
        if (rows != null && rows.size() > 0) {
            long lastDate = 0L;
            double inSum = 0.0;
            double outSum = 0.0;
            long firstDate = -1L;
            latest = null;
            int days = 0;
            for (int i = 0; i < rows.size(); i++) {
                try {
                    String[] fields = StringUtil.splitCsv((String) rows.get(i));
                    if (fields.length >= 8 && "A".equals(fields[2]) && !StringUtil.isBlank(fields[1])) {
                        // The loop stops at the first row of a sixth distinct date.
                        if (days == 5 && lastDate != StringUtil.parseLongSafe(fields[1])) {
                            break;
                        }
                        inSum += StringUtil.parseDoubleWithDefault(fields[6], 0.0);
                        outSum += StringUtil.parseDoubleWithDefault(fields[4], 0.0);
                        if (firstDate == -1L) {
                            firstDate = StringUtil.parseLongSafe(fields[1]);
                        }
                        // latest adds up in minus out over every row of the first date seen.
                        if (StringUtil.parseLongSafe(fields[1]) == firstDate) {
                            if (latest == null) {
                                latest = StringUtil.parseDoubleWithDefault(fields[6], 0.0) - StringUtil.parseDoubleWithDefault(fields[4], 0.0);
                            } else {
                                latest = latest + (StringUtil.parseDoubleWithDefault(fields[6], 0.0) - StringUtil.parseDoubleWithDefault(fields[4], 0.0));
                            }
                        }
                        if (lastDate != StringUtil.parseLongSafe(fields[1])) {
                            lastDate = StringUtil.parseLongSafe(fields[1]);
                            days++;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The average needs exactly five dates and is null with fewer. For example five dates
            // each netting 10 give 50 / 5 = 10.
            average = days == 5 ? Double.valueOf((inSum - outSum) / 5.0) : null;
        } else {
            average = null;
            latest = null;
        }
        return new Double[]{average, latest};
    }

    /** The code a CCASS participant is listed by (velbenix_participant_codes); the id itself when not listed. */
    public static String formatPid(String pid) {
        // Searches participantCodeMap by value and returns the first key whose value is pid. pid
        // must not be null.
        for (Object entry : MarketDataCache.participantCodeMap.entrySet()) {
            if (pid.equals(((Map.Entry) entry).getValue())) {
                return (String) ((Map.Entry) entry).getKey();
            }
        }
        return pid;
    }

    /**
     * Drops everything up to the first dot, so "SH.600000" gives "600000". A code without a dot
     * goes through padLeftZeros with width 5, and null gives "".
     */
    public static String stripMarketPrefix(String code) {
        if (code == null) {
            return "";
        }
        return code.contains(".") ? code.substring(code.indexOf(".") + 1) : StringUtil.padLeftZeros(code, 5);
    }

    /**
     * Stores the event's fields in QuoteItemInfo's general slots: imageUrl holds the date as
     * yyyy-MM-dd, subtitle the time, message the time zone, link the type id, title the type name
     * and buttonText the status. The item is created before any field is read, so a failure
     * returns it with only the earlier fields set; a bad or missing date leaves imageUrl null,
     * which callers check.
     */
    private static QuoteItemInfo parseEventItem(JSONObject object) {
        QuoteItemInfo item = null;
        try {
            DateFormat inputFormat = StringUtil.getSimpleDateFormat("dd/MM/yyyy");
            DateFormat outputFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
            item = new QuoteItemInfo();
            item.setImageUrl(outputFormat.format(inputFormat.parse(object.getString("date"))));
            item.setSubtitle(object.getString("time"));
            item.setMessage(object.getString("timezone"));
            item.setLink(object.getString("eventTypeID"));
            item.setTitle(object.getString("eventTypeName"));
            item.setButtonText(object.getString("eventStatus"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return item;
    }

    /**
     * Builds an IpoStockStruct for each entry of "listed", keyed by its code padded to five
     * characters. The name is taken in the app language and falls back to the other language when
     * blank. Percentage fields lose their % sign for formatting and get it back only when the
     * source was not empty. A failure stops the loop and returns the entries read so far.
     */
    public static Map parseIpoMap(String json) {
        Map map = new HashMap();
        try {
            JSONArray jsonArray = new JSONObject(json).getJSONArray("listed");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                String code = StringUtil.padLeftZeros(jsonObject.getString("code"), 5);
                IpoStockStruct struct = new IpoStockStruct();
                struct.setCode(code);
                if (SettingHelper.getLang().equals("eng")) {
                    struct.setName(StringUtil.isBlank(jsonObject.getString("nameeng")) ? jsonObject.getString("namechi")
                            : jsonObject.getString("nameeng"));
                } else {
                    struct.setName(StringUtil.isBlank(jsonObject.getString("namechi")) ? jsonObject.getString("nameeng")
                            : jsonObject.getString("namechi"));
                }
                struct.setDate(jsonObject.getString("listdate"));
                struct.setLotSize(jsonObject.getString("listprice"));
                struct.setOfferPrice(jsonObject.getString("openlistdate"));
                struct.setMaxPrice(jsonObject.getString("oversubscribtionrate"));
                struct.setOversubscription(new StringBuilder()
                        .append(StringUtil.formatNumber(jsonObject.getString("onelotsuccessrate").replace("%", ""), 0, false))
                        .append(jsonObject.getString("onelotsuccessrate").isEmpty() ? "" : "%").toString());
                struct.setAllotmentRate(jsonObject.getString("liststatus"));
                struct.setNominal(jsonObject.getString("nominal"));
                struct.setSector(new StringBuilder()
                        .append(StringUtil.formatNumber(jsonObject.getString("accchg").replace("%", ""), 2, true))
                        .append(jsonObject.getString("accchg").isEmpty() ? "" : "%").toString());
                struct.setChg(StringUtil.formatDecimal(jsonObject.getString("change"), 3, true));
                struct.setChgPercent(new StringBuilder()
                        .append(StringUtil.formatNumber(jsonObject.getString("changepct").replace("%", ""), 2, true))
                        .append(jsonObject.getString("changepct").isEmpty() ? "" : "%").toString());
                struct.setHigh(jsonObject.getString("high"));
                struct.setLow(jsonObject.getString("low"));
                struct.setWkHigh52(jsonObject.getString("52wkhigh"));
                struct.setWkLow52(jsonObject.getString("52wklow"));
                struct.setMthHigh(jsonObject.getString("1mhigh"));
                struct.setMthLow(jsonObject.getString("1mlow"));
                struct.setSuspend(jsonObject.getString("suspend"));
                struct.setEvent(jsonObject.getString("eventremindar"));
                struct.setMinPrice(jsonObject.getString("guaranteeonelotsize"));
                struct.setListingPrice(jsonObject.getString("listingCurrency"));
                map.put(stripMarketPrefix(code), struct);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    // picks up to two events: today's first, then upcoming ones, then past ones
    public static List parseEventList(String json) {
        List list = new ArrayList();
        List<QuoteItemInfo> todayItems = new ArrayList<>();
        List<QuoteItemInfo> upcomingItems = new ArrayList<>();
        List<QuoteItemInfo> pastItems = new ArrayList<>();
        if (!TextUtils.isEmpty(json)) {
            try {
                DateFormat dayFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd");
                // today comes from getLastVectorValue read as yyyyMMdd, and each event day is
                // compared with it as a midnight time in the default time zone.
                long today = StringUtil.getSimpleDateFormat("yyyyMMdd").parse(AppGlobals.getLastVectorValue()).getTime();
                JSONArray jsonArray = new JSONObject(json).getJSONArray("content");
                if (jsonArray != null) {
                    for (int i = 0; i < jsonArray.length(); i++) {
                        QuoteItemInfo item = parseEventItem(jsonArray.getJSONObject(i));
                        String date = item.imageUrl;
                        if (date != null) {
                            long time = dayFormat.parse(date).getTime();
                            if (time == today) {
                                todayItems.add(item);
                            } else if (time < today) {
                                pastItems.add(item);
                            }
                        }
                    }
                    // Upcoming events are collected from the end of the array. Collections.sort is
                    // stable, so events at the same minute keep that reversed order.
                    for (int i = jsonArray.length() - 1; i >= 0; i--) {
                        QuoteItemInfo item = parseEventItem(jsonArray.getJSONObject(i));
                        String date = item.imageUrl;
                        if (date != null && dayFormat.parse(date).getTime() > today) {
                            upcomingItems.add(item);
                        }
                    }
                    SimpleDateFormat timeFormat = StringUtil.getSimpleDateFormat("yyyy-MM-dd HH:mm");
                    Collections.sort(upcomingItems, (first, second) -> compareEventTimeAsc(timeFormat, first, second));
                    Collections.sort(pastItems, (first, second) -> compareEventTimeDesc(timeFormat, first, second));
                    // Today's events keep the reply's order and are not sorted. For example with
                    // no events today and three ahead, the two soonest are picked. With one today,
                    // it is picked together with the soonest upcoming one, or with the most recent
                    // past one when none lies ahead.
                    if (todayItems.size() > 0) {
                        if (todayItems.size() <= 2) {
                            list.addAll(todayItems);
                        } else {
                            list.add(todayItems.get(0));
                            list.add(todayItems.get(1));
                        }
                    }
                    if (list.size() < 2 && upcomingItems.size() > 0) {
                        for (int i = 0; i < upcomingItems.size(); i++) {
                            list.add(upcomingItems.get(i));
                            if (list.size() >= 2) {
                                break;
                            }
                        }
                    }
                    if (list.size() < 2 && pastItems.size() > 0) {
                        for (int i = 0; i < pastItems.size(); i++) {
                            list.add(pastItems.get(i));
                            if (list.size() >= 2) {
                                break;
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return list;
    }

    /** A quote field as it comes (number or text); a value that reads as no number gives "". */
    public static String formatPrice(Object price) {
        Double value = StringUtil.toDoubleOrNull(price);
        return value == null ? "" : formatPrice(value.doubleValue());
    }

    /**
     * Decimals shrink as the price grows: 12.3 gets three places, 456.78 two and 1234.5 none. A
     * negative price gives "".
     */
    public static String formatPrice(double price) {
        if (price < 0.0) {
            return "";
        }
        if (price < 100.0) {
            return StringUtil.formatFixed(price, 3);
        }
        if (price < 1000.0) {
            return StringUtil.formatFixed(price, 2);
        }
        return StringUtil.formatFixed(price, 0);
    }

    /**
     * Returns "content" (a list of EtfItem, one per holder), "totalResultNum" and "cacheTime". All
     * three are added only after the whole array has been read, so any failure gives an empty map.
     */
    public static Map parseShareholding(String json) {
        Map map = new HashMap();
        try {
            List list = new ArrayList();
            JSONObject object = new JSONObject(json);
            JSONArray jsonArray = object.getJSONArray("content");
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                EtfItem item = new EtfItem();
                item.setCode(jsonObject.getString("ownercodeMS"));
                item.setSecBaseCode(jsonObject.getString("ownercodeIB"));
                item.setName(jsonObject.getString("ownername"));
                item.setAssets(jsonObject.getString("totalholdpercent"));
                item.setHeldDate(jsonObject.getString("helddate"));
                item.setMarket(jsonObject.getString("timestamp"));
                list.add(item);
            }
            String totalResultNum = object.getString("totalResultNum");
            String cacheTime = object.getString("cacheTime");
            map.put("content", list);
            map.put("totalResultNum", totalResultNum);
            map.put("cacheTime", cacheTime);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * G maps to XXL and X to XL, L, M and S map to themselves, and any other letter gives "". size
     * must not be null, because a switch on a null String throws.
     */
    public static String getPieLabel(String size) {
        String label;
        switch (size) {
            case "G":
                label = AppGlobals.getResString(StringRes2.com_talrotia_piechart_XXL);
                break;
            case "L":
                label = AppGlobals.getResString(StringRes2.com_talrotia_piechart_L);
                break;
            case "M":
                label = AppGlobals.getResString(StringRes2.com_talrotia_piechart_M);
                break;
            case "S":
                label = AppGlobals.getResString(StringRes2.com_talrotia_piechart_S);
                break;
            case "X":
                label = AppGlobals.getResString(StringRes2.com_talrotia_piechart_XL);
                break;
            default:
                label = "";
                break;
        }
        return label;
    }

    /**
     * Inflates one dividend row, and rows after the first show a divider. The map keys depend on
     * the flags: with neither flag set the dates come from "releasedate" and "payabledate",
     * otherwise from "anndate" and "paydate". The year comes from "financialyear" when
     * useFinancialYear is set, else from "finyear". A key missing from the map leaves its text as
     * inflated.
     */
    private static View createDividendRow(HashMap map, int position, boolean hideFinYear, boolean useFinancialYear) {
        View view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_dividend_item, null);
        try {
            if (position > 0) {
                view.findViewById(ViewIds.divider).setVisibility(View.VISIBLE);
            }
            if (hideFinYear) {
                view.findViewById(ViewIds.finyear_txt).setVisibility(View.INVISIBLE);
                view.findViewById(ViewIds.finyear).setVisibility(View.INVISIBLE);
            }
            TransTextView[] views = {(TransTextView) view.findViewById(ViewIds.particulars),
                    (TransTextView) view.findViewById(ViewIds.anndate), (TransTextView) view.findViewById(ViewIds.finyear),
                    (TransTextView) view.findViewById(ViewIds.exdate), (TransTextView) view.findViewById(ViewIds.paydate)};
            String[] keys = {"particulars", !hideFinYear && !useFinancialYear ? "releasedate" : "anndate",
                    useFinancialYear ? "financialyear" : "finyear",
                    "exdate", !hideFinYear && !useFinancialYear ? "payabledate" : "paydate"};
            for (int i = 0; i < 5; i++) {
                if (views[i] != null && map.containsKey(keys[i])) {
                    views[i].setText(getMapValue(map, keys[i]));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return view;
    }

    /**
     * Reads a list of lines. Index 2 is the time, the lines after it up to the first "*****" are
     * orders, the second line after the second "*****" is a comma-separated header, and every
     * later line is a CSV row mapped onto that header. The orders, led by "1,1,1", go to the data
     * loader on the thread pool, and the fields come back in the returned map.
     */
    public static HashMap parseStockData(List values) {
        Vector availableOrders = null;
        String[] nameTitle = null;
        int index = -1;
        int indextemp = -1;
        HashMap hashMap = new HashMap();
        try {
            availableOrders = new Vector();
            availableOrders.add("1,1,1");
            // Indexes 0 and 1 are skipped. For example [a, b, t, o1, *****, x, *****, y, h, v1]
            // gives time t, orders "1,1,1" and o1, the header from h and the fields from v1, while
            // x and y are ignored.
            for (int i = 2; values.size() > i; i++) {
                String sub = (String) values.get(i);
                if ("*****".equals(sub)) {
                    if (index == -1) {
                        index = i;
                    } else {
                        indextemp = i;
                    }
                }
                if (i == 2) {
                    hashMap.put("time", sub);
                } else if (index == -1 && i > 2) {
                    availableOrders.add(sub);
                } else {
                    if (indextemp != -1 && i == indextemp + 2) {
                        nameTitle = sub.split(",");
                    } else if (indextemp != -1 && i > indextemp + 2) {
                        try {
                            String[] valueTitle = StringUtil.splitCsv(sub);
                            for (int j = 0; j < valueTitle.length; j++) {
                                // Every row writes into the same map, so the last row's values
                                // win. A row longer than the header throws, which is caught, and
                                // the fields already set stay.
                                hashMap.put(nameTitle[j], valueTitle[j]);

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
            // The orders are handed over only after the loop, and the loader runs them off the
            // calling thread; the returned map does not wait for it.
            InitUtil.ensureDataManager();
            final Vector finalVector = availableOrders;
            AppGlobals.threadPool.execute(new Runnable() {
                @Override
                public void run() {
                    InitUtil.getDataLoader().processData(finalVector);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return hashMap;
    }

    /**
     * Stores the target code in BrokerUtils, and original[0] as defaultCode when given, then
     * switches to menu 50 at page. A blank code does nothing, and hideSecBase is called only when
     * menu 50 is already current.
     */
    public static void openBrokerPage(String code, int page, String... original) {
        if (StringUtil.isBlank(code)) return;
        BrokerUtils.brokerPageShown = true;
        BrokerUtils.defaultType = code;
        if (original != null && original.length > 0) BrokerUtils.defaultCode = original[0];
        if (AppGlobals.getMenuCallback() != null && ModuleManager.curMenuId == 50)
            AppGlobals.getMenuCallback().hideSecBase(false);
        AppGlobals.hasNewsSync = true;
        ModuleManager.changeMainMenuByChild(50, page);
    }

    /**
     * Stores the code for the Velbenix page and switches to menu 55. Mode 0 carries over the
     * broker tab, mode 1 restores the last list position as the scroll offset, and other modes
     * change neither.
     */
    public static void openVelbenixPage(String code, int page, int mode) {
        if (StringUtil.isBlank(code)) return;
        VelbenixUiHelper.pendingRefresh = true;
        VelbenixUiHelper.defaultFlagOn = code;
        if (mode == 0) {
            // Mode 0 carries over the broker tab shifted down by one. Tab 0 leaves the selected tab
            // as it was.
            if (BrokerUtils.marketIndex > 0) VelbenixUiHelper.selectedTab = BrokerUtils.marketIndex - 1;
        } else if (mode == 1) {
            VelbenixUiHelper.scrollOffset = VelbenixUiHelper.lastSelectedPosition;
        }

        if (AppGlobals.getMenuCallback() != null && AppGlobals.isFlagS()) AppGlobals.getMenuCallback().hideSecBase(false);
        AppGlobals.hasNewsSync = true;
        ModuleManager.changeMainMenuByChild(55, page);
    }

    /**
     * Routes by the market in mark: no dot goes to menu 80 child 3, "US." to menu 93 child 4, and
     * any other prefix to menu 92 child 2, with position 1 for SH and 2 for the rest. If that menu
     * is current and its child is showing, the page is selected in place; otherwise ipoType is set
     * and the child or the main menu is changed. An empty mark or code does nothing.
     */
    public static void openStockByCode(String mark, String code) {
        if (!TextUtils.isEmpty(mark) && !TextUtils.isEmpty(code)) {
            try {
                QuoteHelper.isRefreshing = true;
                QuoteHelper.currentCode = code;
                if (!mark.contains(".")) {
                    if (ModuleManager.curMenuId == 80) {
                        AppGlobals.getMenuCallback().hideSecBase(false);
                        // currentFragment is cast to TabbedFragment here, so the fragment showing
                        // on that child must be one.
                        if (AppGlobals.currentFragment.currentChildIndex == 3) {
                            ((TabbedFragment) AppGlobals.currentFragment).selectPage(1);
                        } else {
                            AppGlobals.ipoType = 1;
                            AppGlobals.currentFragment.changeMenu(3);
                        }
                    } else {
                        AppGlobals.ipoType = 1;
                        ModuleManager.changeMainMenuByChild(80, 3);
                    }
                } else if (mark.startsWith("US.")) {
                    if (ModuleManager.curMenuId == 93) {
                        AppGlobals.getMenuCallback().hideSecBase(false);
                        if (AppGlobals.currentFragment.currentChildIndex == 4) {
                            ((TabbedFragment) AppGlobals.currentFragment).selectPage(1);
                        } else {
                            AppGlobals.ipoType = 1;
                            AppGlobals.currentFragment.changeMenu(4);
                        }
                    } else {
                        AppGlobals.ipoType = 1;
                        ModuleManager.changeMainMenuByChild(93, 4);
                    }
                } else {
                    int position = 1;
                    if (!mark.startsWith("SH")) {
                        position = 2;
                    }
                    if (ModuleManager.curMenuId == 92) {
                        AppGlobals.getMenuCallback().hideSecBase(false);
                        if (AppGlobals.currentFragment.currentChildIndex == 2) {
                            ((TabbedFragment) AppGlobals.currentFragment).selectPage(position);
                        } else {
                            AppGlobals.ipoType = position;
                            AppGlobals.currentFragment.changeMenu(2);
                        }
                    } else {
                        AppGlobals.ipoType = position;
                        ModuleManager.changeMainMenuByChild(92, 2);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Formats a number's text by size. Below 100, fewer than three decimals are widened by
     * formatFixed to three; longer fractions are kept, with zeros past the fourth place trimmed
     * and an all-zero fraction written as three zeros. From 100 up to 100000 there are three
     * places, and above that none. toPlainString keeps exponent forms such as 1E+5 out of the
     * text, and text BigDecimal cannot read gives "".
     */
    public static String formatDecimalString(Object val) {
        String out = "";
        if (val != null) {
            try {
                String plain = new BigDecimal(val.toString()).toPlainString();
                double dd = StringUtil.parseDoubleSafe(plain);
                if (dd < 100) {
                    int index = plain.indexOf(".");
                    // Traces: "0.123450" trims to "0.12345", and "1.00000" trims to "1.0000" and
                    // then, since its fraction is zero, becomes "1.000". A whole number such as
                    // "5" has no dot and stays "5".
                    if (index > 0 && plain.length() - index < 4) {
                        plain = StringUtil.formatFixed(plain, 3);
                    } else if (index > 0) {
                        // drop trailing zeros beyond the fourth decimal place
                        for (int i = plain.length(); i > index + 4; i--) {
                            // Walking back from the end, the loop cuts at the first non-zero
                            // digit, or at four decimals at the latest.
                            if (i == index + 5 || plain.charAt(i - 1) != '0') {
                                plain = plain.substring(0, i);
                                break;
                            }
                        }
                        out = plain;
                        index += 1;
                        if (index < out.length() && StringUtil.parseIntSafe(out.substring(index, out.length())) == 0) {
                            plain = out.substring(0, index) + "000";
                        }
                    }
                    out = plain;
                } else if (dd >= 100000) {
                    out = StringUtil.formatFixed(plain, 0);
                } else {
                    out = StringUtil.formatFixed(plain, 3);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return out;
    }

    /**
     * Shows the block-trade legend popup, or hides it if it is showing. The window is built on the
     * first call, and the caller keeps the returned window and passes it back so that later calls
     * toggle the same one. A failure is caught, and whatever window exists by then is returned.
     */
    public static PopupWindow togglePieTipPopup(View anchor, final PopupWindow mPopupWindow) {
        PopupWindow popupWindow1 = mPopupWindow;
        try {
            if (popupWindow1 == null) {
                final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow1 = popupWindow;
                View view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_popup, null);
                View view_close = (ImageView) view.findViewById(ViewIds.explain_close);
                AppGlobals.setViewSize(view.findViewById(ViewIds.main_linearlayout), 290, 180);
                AppGlobals.setViewSize(view_close, 25, 25);
                // The four swatches take getBlockColors in its order: block sell, private sell,
                // private buy, block buy.
                View[] views = {view.findViewById(ViewIds.view9), view.findViewById(ViewIds.view0), view.findViewById(ViewIds.view8), view.findViewById(ViewIds.view7)};
                int[] colors = getBlockColors();
                for (int i = 0; i < views.length; i++) {
                    AppGlobals.setViewSize(views[i], 15, 15);
                    views[i].setBackgroundColor(colors[i]);
                }
                AppGlobals.setViewSize(view.findViewById(ViewIds.view1), 15, 15);
                AppGlobals.setViewSize(view.findViewById(ViewIds.view2), 15, 15);
                AppGlobals.setViewSize(view.findViewById(ViewIds.view3), 15, 15);
                AppGlobals.setViewSize(view.findViewById(ViewIds.view4), 15, 15);
                AppGlobals.setViewSize(view.findViewById(ViewIds.view5), 15, 15);
                AppGlobals.setViewSize(view.findViewById(ViewIds.view6), 15, 15);
                popupWindow.setContentView(view);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                view_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            if (popupWindow1.isShowing()) {
                popupWindow1.dismiss();
            } else {
                popupWindow1.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow1;
    }

    /**
     * The analysis colours reversed within each half: bearish 5 down to 1, then bullish 5 down to
     * 1, unlike getAnalysisColors.
     */
    public static int[] getPieColors10() {
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_5,
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_4,
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_3,
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_2,
                AttrRes.com_talrotia_quote_analysis_progress_bearish_color_1,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_5,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_4,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_3,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_2,
                AttrRes.com_talrotia_quote_analysis_progress_bullish_color_1
        });
        int[] priceColors = new int[10];
        for (int i = 0; i < priceColors.length; i++) {
            priceColors[i] = a.getColor(i, -1);
        }
        a.recycle();
        return priceColors;
    }

    /**
     * Toggles the broker tip popup (300 by 350, scaled), built on first use like
     * togglePieTipPopup. Showing dims the window to 0.4, and the dismiss listener restores 1.0
     * however the popup closes: by the close button, an outside touch or this toggle.
     */
    public static PopupWindow toggleBrokerPopup(View anchor, final PopupWindow mPopupWindow) {
        PopupWindow popupWindow1 = mPopupWindow;
        try {
            if (popupWindow1 == null) {
                final PopupWindow popupWindow = new PopupWindow((int) (AppGlobals.getScaleFactor() * 300 * AppGlobals.density),
                        (int) (AppGlobals.getScaleFactor() * 350 * AppGlobals.density));
                popupWindow1 = popupWindow;
                View view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_popup_broker, null);
                View view_close = (ImageView) view.findViewById(ViewIds.explain_close);
                AppGlobals.setViewSize(view_close, 25, 25);
                TextView form_content = (TextView) view.findViewById(ViewIds.form_content);
                QuoteHelper.setVelbenixTipText(form_content);

                popupWindow.setContentView(view);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        VelbenixUiHelper.setWindowAlpha(1.0f);
                    }
                });

                view_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            if (popupWindow1.isShowing()) {
                popupWindow1.dismiss();
            } else {
                VelbenixUiHelper.setWindowAlpha(0.4f);
                popupWindow1.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow1;
    }

    /**
     * Sell colours from XXL down to S, then buy colours from S up to XXL; setupSizePie indexes
     * this array by position in its sell and buy orders.
     */
    public static int[] getSellBuyColors10() {
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_piechart_sell_XXL,
                AttrRes.com_talrotia_piechart_sell_XL,
                AttrRes.com_talrotia_piechart_sell_L,
                AttrRes.com_talrotia_piechart_sell_M,
                AttrRes.com_talrotia_piechart_sell_S,
                AttrRes.com_talrotia_piechart_buy_S,
                AttrRes.com_talrotia_piechart_buy_M,
                AttrRes.com_talrotia_piechart_buy_L,
                AttrRes.com_talrotia_piechart_buy_XL,
                AttrRes.com_talrotia_piechart_buy_XXL
        });
        int[] priceColors = new int[10];
        for (int i = 0; i < priceColors.length; i++) {
            priceColors[i] = a.getColor(i, -1);
        }
        a.recycle();
        return priceColors;
    }

    /**
     * Works like toggleBrokerPopup for the levy explanation. isMarket[0] true swaps in the market
     * version of the text, but only when the popup is built, so it has no effect on a window
     * passed back later.
     */
    public static PopupWindow toggleLevyPopup(View anchor, final PopupWindow mPopupWindow, boolean... isMarket) {
        PopupWindow popupWindow1 = mPopupWindow;
        try {
            if (popupWindow1 == null) {
                final PopupWindow popupWindow = new PopupWindow((int) (AppGlobals.getScaleFactor() * 300 * AppGlobals.density), ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow1 = popupWindow;
                View view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_popup_levy, null);
                TextView cashflow_pop_info = (TextView) view.findViewById(ViewIds.cashflow_pop_info);
                if (isMarket != null && isMarket.length > 0 && isMarket[0]) {
                    cashflow_pop_info.setText(StringRes2.com_talrotia_quote_cashflow_pop_info_market);
                }
                View view_close = (ImageView) view.findViewById(ViewIds.explain_close);
                AppGlobals.setViewSize(view_close, 25, 25);

                popupWindow.setContentView(view);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        VelbenixUiHelper.setWindowAlpha(1.0f);
                    }
                });

                view_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            if (popupWindow1.isShowing()) {
                popupWindow1.dismiss();
            } else {
                VelbenixUiHelper.setWindowAlpha(0.4f);
                popupWindow1.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow1;
    }

    public static int[] getBlockColors() {
        int[] priceColors = new int[4];
        TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_piechart_block_sell,
                AttrRes.com_talrotia_piechart_private_sell,
                AttrRes.com_talrotia_piechart_private_buy,
                AttrRes.com_talrotia_piechart_block_buy
        });
        priceColors[0] = a.getColor(0, -1);
        priceColors[1] = a.getColor(1, -1);
        priceColors[2] = a.getColor(2, -1);
        priceColors[3] = a.getColor(3, -1);
        a.recycle();
        return priceColors;
    }

    /**
     * Works like toggleLevyPopup for the pre- and post-market explanation, with its panel 350
     * high.
     */
    public static PopupWindow togglePrePostPopup(View anchor, final PopupWindow mPopupWindow) {
        PopupWindow popupWindow1 = mPopupWindow;
        try {
            if (popupWindow1 == null) {
                final PopupWindow popupWindow = new PopupWindow((int) (AppGlobals.getScaleFactor() * 300 * AppGlobals.density), ViewGroup.LayoutParams.WRAP_CONTENT);
                popupWindow1 = popupWindow;
                View view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_popup_pre_post, null);
                View view_close = (ImageView) view.findViewById(ViewIds.explain_close);
                AppGlobals.setViewSize(view.findViewById(ViewIds.main_linearlayout), ViewGroup.LayoutParams.MATCH_PARENT, 350);
                AppGlobals.setViewSize(view_close, 25, 25);

                popupWindow.setContentView(view);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setFocusable(true);
                popupWindow.setOutsideTouchable(true);
                popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        VelbenixUiHelper.setWindowAlpha(1.0f);
                    }
                });

                view_close.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (popupWindow.isShowing()) {
                            popupWindow.dismiss();
                        }
                    }
                });
            }
            if (popupWindow1.isShowing()) {
                popupWindow1.dismiss();
            } else {
                VelbenixUiHelper.setWindowAlpha(0.4f);
                popupWindow1.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow1;
    }

    /**
     * Returns out, out, in, in: setupBlockPie passes this as the second colour set next to
     * getBlockColors, matching its two sell slices and then its two buy slices.
     */
    public static int[] getPriceColorsPair() {
        int[] priceColors = new int[4];
        Context context = AppGlobals.currentActivity;
        TypedArray a = context.obtainStyledAttributes(new int[]{
                AttrRes.com_talrotia_price_out,
                AttrRes.com_talrotia_price_out,
                AttrRes.com_talrotia_price_in,
                AttrRes.com_talrotia_price_in
        });
        priceColors[0] = a.getColor(0, -1);
        priceColors[1] = a.getColor(1, -1);
        priceColors[2] = a.getColor(2, -1);
        priceColors[3] = a.getColor(3, -1);
        a.recycle();
        return priceColors;
    }

    /**
     * A full-screen popup that closes on a tap anywhere on its content view.
     * setOnClickListener(null) still makes the inner panel clickable, so taps on the panel are
     * consumed there and do not reach the outer view's dismiss listener.
     */
    public static PopupWindow toggleShortSellPopup(View anchor, final PopupWindow mPopupWindow) {
        PopupWindow popupWindow1 = mPopupWindow;
        try {
            if (popupWindow1 == null) {
                final PopupWindow popupWindow = new PopupWindow(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                popupWindow1 = popupWindow;
                View view = LayoutInflater.from(AppGlobals.currentActivity).inflate(LayoutRes.com_talrotia_quote_high_shortsell, null);
                LinearLayout mainview = (LinearLayout) view.findViewById(ViewIds.main_linearlayout);
                TextView tv1 = (TextView) view.findViewById(ViewIds.tv1);
                TextView tv2 = (TextView) view.findViewById(ViewIds.tv2);
                TextView tv3 = (TextView) view.findViewById(ViewIds.tv3);
                AppGlobals.setScaledTextSize(tv1, 15.0F);
                AppGlobals.setScaledTextSize(tv2, 15.0F);
                AppGlobals.setScaledTextSize(tv3, 15.0F);
                popupWindow.setContentView(view);
                popupWindow.setFocusable(true);
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                    }
                });
                mainview.setOnClickListener(null);
            }
            if (popupWindow1.isShowing()) {
                popupWindow1.dismiss();
            } else {
                popupWindow1.showAtLocation(anchor, Gravity.CENTER, 0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popupWindow1;
    }

    /**
     * Reads field "315" and drops one trailing "2", so "1002" gives "100". A missing field gives
     * "".
     */
    public static String getTrimmedValue(Map info) {
        String volV2 = getMapValue(info, "315");
        if (volV2.length() > 0 && volV2.charAt(volV2.length() - 1) == '2') {
            volV2 = volV2.substring(0, volV2.length() - 1);
        }
        return volV2;
    }

    /**
     * Joins ten resource texts into one, with parts 1, 3 and 5 in bold and parts 7 to 9 each led
     * by a bullet and two spaces. Concatenating the bullet with a SpannableString gives a plain
     * String, so those three parts carry no spans. Any failure is ignored, and the view keeps its
     * previous text.
     */
    private static void setVelbenixTipText(TextView tv) {
        try {
            SpannableString tv_velbenix_content_1 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv1));
            tv_velbenix_content_1.setSpan(new StyleSpan(Typeface.BOLD), 0, tv_velbenix_content_1.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString tv_velbenix_content_2 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv2));
            SpannableString tv_velbenix_content_3 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv3));
            tv_velbenix_content_3.setSpan(new StyleSpan(Typeface.BOLD), 0, tv_velbenix_content_3.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString tv_velbenix_content_4 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv4));
            SpannableString tv_velbenix_content_5 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv5));
            tv_velbenix_content_5.setSpan(new StyleSpan(Typeface.BOLD), 0, tv_velbenix_content_5.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            SpannableString tv_velbenix_content_6 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv6));
            SpannableString tv_velbenix_content_7 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv7));
            SpannableString tv_velbenix_content_8 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv8));
            SpannableString tv_velbenix_content_9 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv9));
            SpannableString tv_velbenix_content_10 = new SpannableString(AppGlobals.getResString(StringRes2.com_talrotia_broker_quote_top5_popup_velbenix_content_tv10));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(tv_velbenix_content_1);
            sb.append(tv_velbenix_content_2);
            sb.append(tv_velbenix_content_3);
            sb.append(tv_velbenix_content_4);
            sb.append(tv_velbenix_content_5);
            sb.append(tv_velbenix_content_6);
            sb.append("\u25CF  " + tv_velbenix_content_7);
            sb.append("\u25CF  " + tv_velbenix_content_8);
            sb.append("\u25CF  " + tv_velbenix_content_9);
            sb.append(tv_velbenix_content_10);
            tv.setText(sb);
        } catch (Exception e) {
        }
    }

    /**
     * The one Snapshot that getInstance hands to every caller.
     */
    private static final Snapshot snapshotState = new Snapshot();

    public static Snapshot getInstance() {
        return snapshotState;
    }

    /**
     * The last quote snapshot (its code, whether it came in snapshot mode, and its fields) and
     * the login session it is read under.
     */
    public static class Snapshot {
        private String code;
        private boolean snapshot;
        private final HashMap dataMap = new HashMap();

        public String getCode() {
            return code;
        }

        /** Another code drops the fields kept for the previous one. */
        public void setCode(String code) {
            // A null code always clears the fields, even when the previous code was null too.
            if (code == null || !code.equals(this.code)) {
                dataMap.clear();
            }
            this.code = code;
        }

        public boolean isSnapshot() {
            return snapshot;
        }

        public void setSnapshot(boolean snapshot) {
            this.snapshot = snapshot;
        }

        public HashMap getDataMap() {
            return dataMap;
        }

        /** Starts over with that code (null on logout): no fields, not in snapshot mode. */
        public void update(String code) {
            // setCode may already have cleared the fields; this clear also drops them when the
            // code is unchanged.
            setCode(code);
            dataMap.clear();
            snapshot = false;
        }

        /**
         * getSessionId and getUserName read LoginManager on each call; the snapshot stores
         * neither.
         */
        public String getSessionId() {
            return LoginManager.getLoginTimestamp();
        }

        public String getUserName() {
            return LoginManager.getLoginId();
        }

        /**
         * Reads StreamSessionManager.primarySession on each call.
         */
        public app.connection.ConnectionManager getClient() {
            return app.format.StreamSessionManager.primarySession;
        }
    }

    /**
     * Holds cached data for one quote code: a portfolio, items, rows with their sum, a ready flag,
     * a key-value cache and two chart objects. setQuoteCode starts over for any code, the same one
     * included. It clears portfolio, items, rows, ready and the cache, but sum and both charts
     * keep the previous code's values until they are set again.
     */
    public static class QuoteState {
        private String code;
        private HashMap cache;
        private List rows;
        private ArrayList items;

        private boolean ready;
        private double sum;

        private ClientPortfolioStruct portfolio;

        private QuoteSmallChartStruct structdata;
        private ChartDrawable chartDrawable;

        private InlineWarrantChart data;

        /**
         * cache is created in the constructor and never replaced, so it can be cleared here
         * without a null check.
         */
        private void reset() {
            this.portfolio = null;
            this.ready = false;
            this.cache.clear();
            this.items = null;
            this.rows = null;
        }

        public String getQuoteCode() {
            return code;
        }

        public ClientPortfolioStruct getPortfolio() {
            return portfolio;
        }

        public ArrayList getItems() {
            return items;
        }

        public List getRows() {
            return rows;
        }

        public HashMap getCache() {
            return cache;
        }

        public QuoteSmallChartStruct getSmallChart() {
            return structdata;
        }

        public InlineWarrantChart getInlineChart() {
            return data;
        }

        public double getSum() {
            return sum;
        }

        public boolean isReady() {
            return ready;
        }

        public void setQuoteCode(String code) {
            reset();
            this.code = code;
        }

        public void setPortfolio(ClientPortfolioStruct portfolio) {
            this.portfolio = portfolio;
        }

        public void setItems(ArrayList items) {
            this.items = items;
        }

        /**
         * Rows and their sum are set in one call, so sum always belongs to the rows given.
         */
        public void setRows(List rows, double sum) {
            this.rows = rows;
            this.sum = sum;
        }

        public void setReady(boolean ready) {
            this.ready = ready;
        }

        public void setSmallChart(QuoteSmallChartStruct structdata) {
            this.structdata = structdata;
        }

        public void setInlineChart(InlineWarrantChart data) {
            this.data = data;
        }

        /**
         * The cache and the inline chart exist from construction, so getCache and getInlineChart
         * return non-null values unless setInlineChart is given null.
         */
        public QuoteState() {
            this.cache = new HashMap();
            this.chartDrawable = new ChartDrawable();
            this.data = new InlineWarrantChart();
        }
    }
}
