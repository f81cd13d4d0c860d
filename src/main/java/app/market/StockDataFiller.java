/*
 * Turns cached market lists, CSV history lines and quote field maps into display-ready values.
 * buildStockList and getMatchingCodes walk the same sorted category lists from MarketDataCache,
 * chosen by whether the subtitle is "ETF"; header entries, flagged with needRefresh, are made by
 * buildStockList and parseHeaderEntry and recognised by getMatchingCodes. buildPieSummary folds
 * CSV rows into per-type PriceDetail totals and five-day averages, returned in a HashMap under
 * fixed keys. The fill methods copy numeric-keyed entries of a quote map into a PorDataStruct as
 * formatted strings, each field only when its key is present, so several of them can be applied to
 * one struct in turn.
 */
package app.market;

import android.text.TextUtils;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.marketdata.MarketDataCache;
import app.model.StockInfo;
import app.model.IntervalSeries;
import app.model.MarketSnapshot;
import app.model.PriceDetail;
import app.syrimex.CodeNameComparator;
import quote.fields.QuoteSnapshot;

/**
 * Builds stock lists and pie chart summaries, and fills PorDataStruct rows
 * from quote field maps.
 */
public abstract class StockDataFiller {

    /**
     * Public, static and mutable, like the fields below, so one value is shared by every caller of
     * the class; it starts at -1, which no zero-based index can take.
     */
    public static int selectedIndex = -1;

    public static boolean netflowReady = false;
    public static String currentFilter = "";
    public static QuoteSnapshot selectedEntry = null;
    public static String[] codeGroups;
    public static int rowCount;


    /**
     * Package-private array of three codes; the array itself stays mutable even though the
     * reference is shared.
     */
    static String[] globalIndexCodes = new String[]{"GLOBAL.FTSE", "GLOBAL.KLSE", "GLOBAL.STI"};
    public static int pageIndex = 0;
    public static int lastSortIndex = -1;

    /**
     * Divides the summed volume, turnover, high, low and close by 5 in place, turning five-day
     * totals into per-day values, and stores the result as the snapshot's selected item. Open is
     * left as summed, and a null aggregate is skipped. In the shown code only the "A" aggregate
     * takes this path.
     */
    private static void scaleAndAddToSummary(PriceDetail data, MarketSnapshot dataSummary) {
        if (data != null) {
            data.setVolume(data.getVolume() / 5.0);
            data.setTurnover(data.getTurnover() / 5.0);
            data.setHigh(data.getHigh() / 5.0);
            data.setLow(data.getLow() / 5.0);
            data.setClose(data.getClose() / 5.0);
            dataSummary.setSelected(data);
        }
    }


    /**
     * Does the same in-place division by 5 as scaleAndAddToSummary, but files the aggregate under
     * its name, which buildPieSummary sets to the type letter, so the summary ends up keyed by X,
     * S, M, L and G.
     */
    private static void scaleAndAddByKey(PriceDetail data, MarketSnapshot dataSummary) {
        if (data != null) {
            data.setVolume(data.getVolume() / 5.0);
            data.setTurnover(data.getTurnover() / 5.0);
            data.setHigh(data.getHigh() / 5.0);
            data.setLow(data.getLow() / 5.0);
            data.setClose(data.getClose() / 5.0);
            dataSummary.putItem(data.getName(), data);
        }
    }


    /**
     * Flattens the sorted category lists into one list in which each non-empty category is
     * preceded by a synthetic header entry.
     */
    public static ArrayList buildStockList(String subtitle) {
        ArrayList<ArrayList<QuoteSnapshot>> fullCategories;
        // Calling equals on the literal means a null subtitle falls to the non-ETF lists.
        if ("ETF".equals(subtitle)) {
            fullCategories = MarketDataCache.getSortedLists();
        } else {
            fullCategories = MarketDataCache.getSortedLists94();
        }
        ArrayList<QuoteSnapshot> result = new ArrayList<QuoteSnapshot>();
        for (int i = 0; i < fullCategories.size(); i++) {
            ArrayList category = fullCategories.get(i);
            // Empty categories get no header and add nothing, so they vanish from the result.
            if (category.size() > 0) {
                QuoteSnapshot header = new QuoteSnapshot();
                // needRefresh marks this entry as a header; getMatchingCodes reads the flag to
                // match by localized detail instead of by key.
                header.setNeedRefresh(true);
                header.setDetail(((QuoteSnapshot) category.get(0)).getDetail());
                header.setExtra(((QuoteSnapshot) category.get(0)).getExtra());
                header.setExtraEn(((QuoteSnapshot) category.get(0)).getExtraEn());
                header.setExtraSc(((QuoteSnapshot) category.get(0)).getExtraSc());
                header.setExtraTc(((QuoteSnapshot) category.get(0)).getExtraTc());

                result.add(header);
            }
            // For categories [[a, b], [], [c]] the result is [header(a), a, b, header(c), c], with
            // each header copying its detail and extra texts from the category's first entry.
            for (int j = 0; j < category.size(); j++) {
                result.add((QuoteSnapshot) category.get(j));
            }
        }
        return result;
    }

    /**
     * Builds a header entry from a pipe-separated string; empty or null input returns null.
     */
    public static QuoteSnapshot parseHeaderEntry(String raw) {
        if (TextUtils.isEmpty(raw)) {
            return null;
        }
        // The pipe is escaped because split takes a regex. Trailing empty parts are dropped, so
        // "|" alone yields zero parts and only the detail and the flag get set.
        String[] parts = raw.split("\\|");
        QuoteSnapshot entry = new QuoteSnapshot();
        entry.setDetail(raw);
        entry.setNeedRefresh(true);
        // For "K|One|Two|Three": extra is "K", and the English, SC and TC extras become "-- One
        // --", "-- Two --" and "-- Three --".
        if (parts.length > 0) {
            entry.setExtra(parts[0]);
        }
        if (parts.length > 1) {
            entry.setExtraEn("-- " + parts[1] + " --");
        }
        if (parts.length > 2) {
            entry.setExtraSc("-- " + parts[2] + " --");
        }
        if (parts.length > 3) {
            entry.setExtraTc("-- " + parts[3] + " --");
        }
        return entry;
    }

    /**
     * Replaces the contents of dest with the collection stored under key in the asset map. A
     * missing key or null value leaves dest empty, and a value that is not a Collection throws
     * ClassCastException after dest has been cleared.
     */
    public static void fillFromMap(String key, ArrayList dest) {
        dest.clear();
        Map sourceMap = MarketDataCache.assetMap;
        if (sourceMap.get(key) != null) {
            dest.addAll((Collection) sourceMap.get(key));
        }
    }


    /**
     * Collects the subtitles of all entries that match record across every category, as one
     * comma-separated string; duplicates are kept.
     */
    public static String getMatchingCodes(String subtitle, QuoteSnapshot record) {
        ArrayList<ArrayList<QuoteSnapshot>> stockLists;
        if ("ETF".equals(subtitle)) {
            stockLists = MarketDataCache.getSortedLists();
        } else {
            stockLists = MarketDataCache.getSortedLists94();
        }
        StringBuilder result = new StringBuilder();
        Iterator<ArrayList<QuoteSnapshot>> outerIter = stockLists.iterator();
        while (true) {
            if (!outerIter.hasNext()) {
                break;
            }
            ArrayList<QuoteSnapshot> group = outerIter.next();
            Iterator<QuoteSnapshot> innerIter = group.iterator();
            while (innerIter.hasNext()) {
                QuoteSnapshot current = innerIter.next();
                // A header record with non-blank localized detail matches every entry sharing that
                // detail; if that test fails for an entry, the key comparison is still tried.
                if (record.isNeedRefresh() && !StringUtil.isBlank(record.getDetailLocalized()) && record.getDetailLocalized().equals(current.getDetailLocalized())) {
                    result.append(current.getSubtitle());
                    result.append(",");
                } else if (current.isSameKey(record)) {
                    result.append(current.getSubtitle());
                    result.append(",");
                }
            }
        }
        // The brackets and quotes are removed from the whole joined string, including inside
        // subtitles. Then the trailing comma is cut: subtitles "0001" and "0002" give "0001,0002",
        // and no match gives "".
        String codes = result.toString()
                .replace("[", "")
                .replace("]", "")
                .replaceAll("\"", "");
        return codes.endsWith(",") ? codes.substring(0, codes.length() - 1) : codes;
    }

    /**
     * Replaces dest with the codes of the map for type, ordered by CodeNameComparator; null rows
     * are skipped after sorting.
     */
    public static void fillSortedCodes(List dest, int type) {
        dest.clear();
        Map sourceMap = MarketDataCache.getMapByType(type);
        ArrayList sorted = new ArrayList(sourceMap.values());
        Collections.sort(sorted, new CodeNameComparator());
        Iterator iter = sorted.iterator();
        while (iter.hasNext()) {
            StockInfo row = (StockInfo) iter.next();
            if (row != null) {
                dest.add(row.getCode());
            }
        }
    }

    // Sums the rows of the first five "A" dates per type; the totals are then averaged over five days.
    public static HashMap buildPieSummary(List lines, boolean includeList) {
        // Both totals stay null unless filled below, so callers can tell no data from a zero
        // value.
        Double netflow = null;
        Double turnoverTotal = null;
        MarketSnapshot pieSummaryMap = new MarketSnapshot();
        List recentEntries = new ArrayList();
        if (lines != null && lines.size() > 0) {
            PriceDetail xAgg = null;
            PriceDetail sAgg = null;
            PriceDetail mAgg = null;
            PriceDetail lAgg = null;
            PriceDetail gAgg = null;
            PriceDetail aAgg = null;
            PriceDetail activeAgg = null;
            // day5Count counts distinct "A" dates seen, currentDate is the date being summed, and
            // firstDate is the first "A" date summed; totalSix and totalFour sum columns 6 and 4
            // of all summed "A" rows.
            int day5Count = 0;
            long currentDate = 0;
            double totalSix = 0;
            double totalFour = 0;
            long firstDate = -1;
            for (int i = 0; i < lines.size(); i++) {
                try {
                    // Rows need at least eight CSV columns: code, date, type letter, then columns
                    // 3 to 7 for high, low, volume, turnover and open. Column 8, close, is
                    // optional.
                    String[] fields = StringUtil.splitCsv((String) lines.get(i));
                    if (fields.length >= 8) {
                        String typeCode = fields[2];
                        // Switching on hashCode and then equals maps a single-letter type to an
                        // index, since "A".hashCode() is 65 and so on. Any other type keeps the
                        // 65535 default and reaches the default branch, leaving no aggregate.
                        char typeIndex = 65535;
                        switch (typeCode.hashCode()) {
                            case 65:
                                if (typeCode.equals("A")) {
                                    typeIndex = 5;
                                    break;
                                }
                                break;
                            case 71:
                                if (typeCode.equals("G")) {
                                    typeIndex = 4;
                                    break;
                                }
                                break;
                            case 76:
                                if (typeCode.equals("L")) {
                                    typeIndex = 3;
                                    break;
                                }
                                break;
                            case 77:
                                if (typeCode.equals("M")) {
                                    typeIndex = 2;
                                    break;
                                }
                                break;
                            case 83:
                                if (typeCode.equals("S")) {
                                    typeIndex = 1;
                                    break;
                                }
                                break;
                            case 88:
                                if (typeCode.equals("X")) {
                                    typeIndex = 0;
                                    break;
                                }
                                break;
                        }
                        // Each type's aggregate is created on first sight, named with its letter,
                        // and reused for all later rows of that type.
                        switch (typeIndex) {
                            case 0:
                                if (xAgg == null) {
                                    xAgg = new PriceDetail();
                                    xAgg.setName(fields[2]);
                                }
                                activeAgg = xAgg;
                                break;
                            case 1:
                                if (sAgg == null) {
                                    sAgg = new PriceDetail();
                                    sAgg.setName(fields[2]);
                                }
                                activeAgg = sAgg;
                                break;
                            case 2:
                                if (mAgg == null) {
                                    mAgg = new PriceDetail();
                                    mAgg.setName(fields[2]);
                                }
                                activeAgg = mAgg;
                                break;
                            case 3:
                                if (lAgg == null) {
                                    lAgg = new PriceDetail();
                                    lAgg.setName(fields[2]);
                                }
                                activeAgg = lAgg;
                                break;
                            case 4:
                                if (gAgg == null) {
                                    gAgg = new PriceDetail();
                                    gAgg.setName(fields[2]);
                                }
                                activeAgg = gAgg;
                                break;
                            case 5:
                                if (aAgg == null) {
                                    aAgg = new PriceDetail();
                                    aAgg.setName(fields[2]);
                                }
                                activeAgg = aAgg;
                                break;
                            default:
                                activeAgg = null;
                                break;
                        }
                        // Only an "A" row with a new date advances the day. The sixth distinct "A"
                        // date ends the whole loop, so rows from older dates are never read.
                        if ("A".equals(fields[2]) && !StringUtil.isBlank(fields[1]) && currentDate != StringUtil.parseLongSafe(fields[1])) {
                            currentDate = StringUtil.parseLongSafe(fields[1]);
                            if (day5Count == 5) {
                                break;
                            }
                            day5Count++;
                        }
                        // Rows of any type are summed only when their date equals the current "A"
                        // date; rows before the first "A" row are skipped because currentDate is
                        // still 0.
                        if (currentDate > 0 && currentDate == StringUtil.parseLongSafe(fields[1])) {
                            // Code and timestamp are overwritten by each row, so they end up
                            // holding the last summed row's values.
                            activeAgg.setCode(fields[0]);
                            activeAgg.setTimestamp(StringUtil.parseLongSafe(fields[1]));
                            if (fields[5] != null && !"".equals(fields[5])) {
                                activeAgg.setVolume(activeAgg.getVolume() + Double.parseDouble(fields[5]));
                            }
                            if (fields[6] != null && !"".equals(fields[6])) {
                                activeAgg.setTurnover(activeAgg.getTurnover() + Double.parseDouble(fields[6]));
                            }
                            if (fields[7] != null && !"".equals(fields[7])) {
                                activeAgg.setOpen(activeAgg.getOpen() + Double.parseDouble(fields[7]));
                            }
                            if (fields[3] != null && !"".equals(fields[3])) {
                                activeAgg.setHigh(activeAgg.getHigh() + Double.parseDouble(fields[3]));
                            }
                            if (fields[4] != null && !"".equals(fields[4])) {
                                activeAgg.setLow(activeAgg.getLow() + Double.parseDouble(fields[4]));
                            }
                            // Checking the length first keeps eight-column rows from throwing on
                            // the missing close column.
                            if (fields.length > 8 && fields[8] != null && !"".equals(fields[8])) {
                                activeAgg.setClose(activeAgg.getClose() + Double.parseDouble(fields[8]));
                            }
                            if ("A".equals(fields[2])) {
                                if (firstDate == -1) {
                                    firstDate = StringUtil.parseLongSafe(fields[1]);
                                }
                                // dayDiff is column 6 minus column 4; a value that cannot be
                                // parsed counts as 0.0.
                                Double dayDiff = StringUtil.parseDoubleWithDefault(fields[6], 0.0) - StringUtil.parseDoubleWithDefault(fields[4], 0.0);
                                // Only the rows dated firstDate feed turnoverTotal, so it sums
                                // dayDiff over the first "A" date alone, while totalSix and
                                // totalFour cover all five dates.
                                if (StringUtil.parseLongSafe(fields[1]) == firstDate) {
                                    if (turnoverTotal == null) {
                                        turnoverTotal = dayDiff;
                                    } else {
                                        turnoverTotal = turnoverTotal + dayDiff;
                                    }
                                }
                                totalSix += StringUtil.parseDoubleWithDefault(fields[6], 0.0);
                                totalFour += StringUtil.parseDoubleWithDefault(fields[4], 0.0);

                                // Each list entry copies the running "A" aggregate, whose sums so
                                // far include every "A" row to this point, and tags it with this
                                // row's date and dayDiff.
                                if (includeList) {
                                    PriceDetail copy = activeAgg.copy();
                                    copy.setTimestamp(StringUtil.parseLongSafe(fields[1]));
                                    copy.setChange(dayDiff);
                                    recentEntries.add(copy);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // A row that fails to parse is logged and skipped and later rows still count;
                    // sums already added from that row stay in its aggregate.
                    e.printStackTrace();
                }
            }
            // With fewer than five distinct "A" dates the summary map stays empty and netflow
            // stays null, although turnoverTotal and the list may already be filled.
            if (day5Count == 5) {
                scaleAndAddByKey(xAgg, pieSummaryMap);
                scaleAndAddByKey(sAgg, pieSummaryMap);
                scaleAndAddByKey(mAgg, pieSummaryMap);
                scaleAndAddByKey(lAgg, pieSummaryMap);
                scaleAndAddByKey(gAgg, pieSummaryMap);
                scaleAndAddToSummary(aAgg, pieSummaryMap);
                // If column 6 minus column 4 over the five days is 10, 20, 30, 40 and 50, netflow
                // is 150 / 5 = 30.
                netflow = Double.valueOf((totalSix - totalFour) / 5.0d);
            }
        }

        // The list key is only present when includeList is true; the other three keys are always
        // present, possibly with null values.
        HashMap resultMap = new HashMap();
        resultMap.put("pie_day5_netflow", netflow);
        resultMap.put("pie_lastday_turnover", turnoverTotal);
        resultMap.put("pie_turnover_summary_map", pieSummaryMap);
        if (includeList) {
            resultMap.put("pie_day5_netflow_list", recentEntries);
        }
        return resultMap;
    }

    /**
     * Does nothing unless both struct and map are non-null. Each field is set only when its key is
     * present, so a partial map updates just those fields and leaves the rest of the struct as it
     * was.
     */
    public static void fillQuoteData(String sscode, PorDataStruct portViewData, Map map) {
        if (portViewData != null && map != null) {
            try {
                portViewData.setCode(sscode);
                // The name is picked from three keyed texts by AppGlobals, and is set when any one
                // of the three keys is present.
                if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                    portViewData.setName(AppGlobals.pickLocalizedText(map.get("2"), map.get("3"), map.get("4")));
                }
                if (map.containsKey("245")) {
                    portViewData.setS_ulyasset_nameTC(map.get("245") == null ? "" : (map.get("245") + ""));
                }
                if (map.containsKey("246")) {
                    portViewData.setS_ulyasset_nameSC(map.get("246") == null ? "" : (map.get("246") + ""));
                }
                if (map.containsKey("247")) {
                    portViewData.setS_ulyasset_nameEN(map.get("247") == null ? "" : (map.get("247") + ""));
                }
                // The combined asset name is set after the three per-language ones, from the same
                // three keys.
                if (map.containsKey("245") || map.containsKey("246") || map.containsKey("247")) {
                    portViewData.setS_ulyasset_name(AppGlobals.pickLocalizedText(map.get("245"), map.get("246"), map.get("247")));
                }
                if (map.containsKey("9")) {
                    // A present key with a null value becomes an empty string rather than a
                    // formatted number.
                    portViewData.setMthHigh(map.get("9") == null ? "" : StringUtil.formatDecimal(map.get("9"), 3, false));
                }
                if (map.containsKey("10")) {
                    portViewData.setMthLow(map.get("10") == null ? "" : StringUtil.formatDecimal(map.get("10"), 3, false));
                }
                if (map.containsKey("11")) {
                    portViewData.setWkHigh52(map.get("11") == null ? "" : StringUtil.formatDecimal(map.get("11"), 3, false));
                }
                if (map.containsKey("12")) {
                    portViewData.setWkLow52(map.get("12") == null ? "" : StringUtil.formatDecimal(map.get("12"), 3, false));
                }
                if (map.containsKey("49")) {
                    // These values reach the formatter without a null check, so a null value's
                    // display depends on formatPrice.
                    portViewData.setPrvClose(StringUtil.formatPrice(map.get("49"), 3));
                }
                if (map.containsKey("34")) {
                    portViewData.setNominal(StringUtil.formatPrice(map.get("34"), 3));
                }
                if (map.containsKey("41")) {
                    portViewData.setHigh(map.get("41") == null ? "" : StringUtil.formatDecimal(map.get("41"), 3, false));
                }
                if (map.containsKey("42")) {
                    portViewData.setLow(map.get("42") == null ? "" : StringUtil.formatDecimal(map.get("42"), 3, false));
                }
                if (map.containsKey("40")) {
                    portViewData.setChg(StringUtil.formatDecimal(map.get("40"), 3, true));
                }
                if (map.containsKey("36")) {
                    portViewData.setChgPercent(StringUtil.formatPercent(map.get("36"), 2, true));
                }
                if (map.containsKey("54")) {
                    portViewData.setOpen(StringUtil.formatPrice(map.get("54"), 3));
                }
                if (map.containsKey("37")) {
                    portViewData.setTurnover(map.get("37") == null ? "" : StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(map.get("37")), 2));
                }
                if (map.containsKey("38")) {
                    portViewData.setVolume(map.get("38") == null ? "" : StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(map.get("38")), 2));
                }
                if (map.containsKey("286")) {
                    portViewData.setSuspend(map.get("286") == null ? "" : (map.get("286") + ""));
                }
                if (map.containsKey("546")) {
                    portViewData.setCornerstone(map.get("546") == null ? "" : (map.get("546") + ""));
                }
                if (map.containsKey("223")) {
                    portViewData.setEvent(map.get("223") == null ? "" : (map.get("223") + ""));
                }

                if (map.containsKey("217")) {
                    portViewData.setHk_ip_date(map.get("217") == null ? "" : (map.get("217") + ""));
                }
                // The VCM flag is only updated when the value is an IntervalSeries; instanceof is
                // false for null, so null values are excluded too.
                if (map.containsKey("422") && map.get("422") != null && map.get("422") instanceof IntervalSeries) {
                    IntervalSeries tdl = (IntervalSeries) map.get("422");
                    if (tdl != null) {
                        portViewData.setVcmIndicator(tdl.hasIndicator());
                    }
                }
            } catch (Exception e) {
                // An exception stops the remaining fields, but fields already set stay set.
                e.printStackTrace();
            }
        }
    }


    /**
     * Unlike fillQuoteData, there is no null guard or catch here, so callers must pass a non-null
     * map and struct.
     */
    public static void fillIepIev(String sscode, PorDataStruct portViewData, Map map) {
        if (map.containsKey("20")) {
            portViewData.setIep(map.get("20") == null ? "" : StringUtil.formatDecimal(map.get("20"), 3, false));
        }
        if (map.containsKey("202")) {
            // The value gets two decimals with the sign flag true, then a percent sign; a null
            // value gives "".
            portViewData.setIev(map.get("202") == null ? "" : (StringUtil.formatDecimal(map.get("202"), 2, true) + "%"));
        }
    }

    /**
     * Writes the same peRatio field as fillPeYield and fillShortSellPe but from another key, so
     * the last of these called decides the value.
     */
    public static void fillYieldPe(String sscode, PorDataStruct portViewData, Map map) {
        if (map.containsKey("55")) {
            String yield = StringUtil.formatDecimal(map.get("55"), 2, false);
            // The percent sign is added only to a non-empty result, so an empty format stays ""
            // instead of becoming "%".
            portViewData.setYield(TextUtils.isEmpty(yield) ? yield : (yield + "%"));
        }
        if (map.containsKey("289")) {
            String peRatio = StringUtil.formatDecimal(map.get("289"), 3, false);
            portViewData.setPeRatio(peRatio);
        }
    }


    /**
     * Same yield handling as fillYieldPe, but PE comes from key "43" with language-aware
     * formatting, and any failure is logged instead of thrown.
     */
    public static void fillPeYield(String sscode, PorDataStruct portViewData, Map map) {
        try {
            if (map.containsKey("43")) {
                portViewData.setPeRatio(map.get("43") == null ? "" : StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(map.get("43")), 2));
            }
            if (map.containsKey("55")) {
                String yield = StringUtil.formatDecimal(map.get("55"), 2, false);
                portViewData.setYield(TextUtils.isEmpty(yield) ? yield : (yield + "%"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets short sell at three decimals and PE from the same key and format as fillPeYield.
     */
    public static void fillShortSellPe(String sscode, PorDataStruct portViewData, Map map) {
        if (map.containsKey("78")) {
            portViewData.setShortSell(map.get("78") == null ? "" : StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(map.get("78")), 3));
        }
        if (map.containsKey("43")) {
            portViewData.setPeRatio(map.get("43") == null ? "" : StringUtil.formatByLanguage(StringUtil.toDoubleOrNull(map.get("43")), 2));
        }
    }

    /**
     * Both branches write the same two fields, IEP and IV, from different keys depending on
     * whether the cache reports sscode as a warrant.
     */
    public static void fillIepIv(String sscode, PorDataStruct portViewData, Map map) {
        if (MarketDataCache.isWarrant(sscode)) {
            if (map.containsKey("495")) {
                portViewData.setIep(StringUtil.formatDecimal(map.get("495"), 3, false));
            }
            if (map.containsKey("494")) {
                portViewData.setIV(StringUtil.formatDecimal(map.get("494"), 3, false));
            }
        } else {
            if (map.containsKey("20")) {
                // This key is also read by fillIepIev, but here the value is turned into a Double
                // before formatting.
                portViewData.setIep(map.get("20") == null ? "" : StringUtil.formatDecimal(StringUtil.toDoubleOrNull(map.get("20")), 3, false));
            }
            if (map.containsKey("64")) {
                portViewData.setIV(map.get("64") == null ? "" : (StringUtil.formatDecimal(map.get("64"), 2, false) + "%"));
            }
        }
    }
}
