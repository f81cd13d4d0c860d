/*
 * Static helpers for listing records. They give case-insensitive keyword checks on a status
 * string, date parsing in a fixed GMT+08:00 zone, extraction of stock codes from a line-based
 * content list, date formatting, quote filtering and labels for a four-step StepView.
 * updateStepView ties several of them together. It parses the four milestone dates and the server
 * timestamp of a ListingIPOBean and passes the timestamp as the current-date mark only when the
 * status matches none of the three keyword arrays.
 */
package com.talrotia.library.mq.calendar;

import android.text.TextUtils;

import com.talrotia.library.android.dynamic.bank.ListingIPOBean;
import com.talrotia.library.android.dynamic.bank.QuoteBean;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.BankRepository;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.StepView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import chart.indicator.ChartTimeUtil;
import app.res.StringRes2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Vector;

public abstract class IpoUtils {
    /**
     * Each array is matched by containsAnyKeyword as a case-insensitive substring. isCancelled
     * checks this array and isSuspended checks the next one; a match in either, or in the
     * introduction array, removes the date mark in updateStepView.
     */
    private static String[] suspendedKeywords = {"\u64f1\u7f6e\u4e0a\u5e02", "\u6401\u7f6e\u4e0a\u5e02", "Cancelled"};
    private static String[] cancelledKeywords = {"\u66ab\u7de9\u4e0a\u5e02", "\u6682\u7f13\u4e0a\u5e02", "Suspended", "\u5ef6\u8fdf\u4e0a\u5e02", "\u5ef6\u9072\u4e0a\u5e02", "Postponed"};// for upper cases to  verify
    private static String[] suspendedByIntroduction = {"\u4ecb\u7d39\u4e0a\u5e02", "\u4ecb\u7ecd\u4e0a\u5e02", "By Introduction"};

    public static boolean isByIntroduction(String listStatus) {
        return containsAnyKeyword(listStatus, suspendedByIntroduction);
    }

    public static boolean isCancelled(String listStatus) {
        return containsAnyKeyword(listStatus, suspendedKeywords);
    }

    /**
     * Both sides are uppercased, so "by introduction" matches "By Introduction". A null or empty
     * value, or a null or empty keyword array, gives false, and null entries in the array are
     * skipped.
     */
    private static boolean containsAnyKeyword(String value, String[] keywords) {
        if (!TextUtils.isEmpty(value)) {
            if (keywords != null && keywords.length > 0) {
                for (String keyword : keywords) {
                    if ((keyword != null) && (value.toUpperCase().contains(keyword.toUpperCase()))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public static boolean isSuspended(String listStatus) {
        return containsAnyKeyword(listStatus, cancelledKeywords);
    }

    /**
     * Returns null rather than throwing for malformed or null input, via parseDateWithFormat.
     */
    public static Date parseDate(String date) {
        return parseDateWithFormat("yyyy/MM/dd", date);
    }

    private static Date parseDateWithFormat(String pattern, String date) {
        // A new formatter on each call keeps the non-thread-safe SimpleDateFormat from being
        // shared. The fixed GMT+08:00 zone makes a "yyyy/MM/dd" string parse to midnight at
        // +08:00, whatever the device zone.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, Locale.getDefault());
        simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        Date validDate;
        try {
            // A null string makes parse throw; that exception and any parse failure are caught,
            // and null is returned.
            validDate = simpleDateFormat.parse(date);
        } catch (Exception e) {
            e.printStackTrace();
            validDate = null;
        }
        return validDate;
    }

    /**
     * Parses "dd/MM/yyyy HH:mm" in GMT+08:00, then zeroes hour and minute through
     * Calendar.getInstance(), which works in the device's default zone. The result is therefore
     * midnight of that day as the device zone sees it, with seconds and milliseconds already zero
     * from the pattern.
     */
    public static Date parseDateTime(String dateTime) {
        Date parseDate = parseDateWithFormat("dd/MM/yyyy HH:mm", dateTime);
        if (parseDate != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(parseDate);
            calendar.set(Calendar.HOUR_OF_DAY, 0);
            calendar.set(Calendar.MINUTE, 0);
            parseDate = calendar.getTime();
        }
        return parseDate;
    }

    /**
     * Same extraction without filling a map of groups.
     */
    public static List extractContentItems(List newsContentList) {
        return extractContentItemsByCode(newsContentList, null);
    }

    /**
     * Treats the list as sections: a "content" line opens one and "*****" closes it. The first
     * three lines after "content" are skipped, and each later line in the section is collected. A
     * collected line is used only if it splits on commas into exactly three fields and its first
     * field is not the excluded literal. Its third field is then split on "|", each non-blank code
     * is added once to the returned list, and all of them, with duplicates, go into a group stored
     * in mapOut under the first field. Example: "content", x, y, z, "A,b,1|2|1" returns [1, 2] and
     * maps A to [1, 2, 1]. A null or empty input returns null.
     */
    public static List extractContentItemsByCode(List newsContentList, Map mapOut) {
        if ((newsContentList != null) && (!newsContentList.isEmpty())) {
            int gagLength;
            int listSize = newsContentList.size();
            List quoteCodesList = new Vector();
            int readCounter = -1;
            int lineCounter;
            for (lineCounter = 0; lineCounter < listSize; lineCounter++) {
                if ("content".equals(newsContentList.get(lineCounter))) {
                    readCounter = lineCounter;
                } else if ("*****".equals(newsContentList.get(lineCounter))) {
                    readCounter = -1;
                } else if (readCounter != -1) {
                    gagLength = lineCounter - readCounter;
                    // The value here is the distance from the last "content" line, so offsets 1 to
                    // 3 are skipped and offset 4 onward is collected.
                    if ((gagLength != 1) && (gagLength != 2) && (gagLength != 3)) {
                        quoteCodesList.add((String) newsContentList.get(lineCounter));
                    }
                }
            }
            // The cast holds because quoteCodesList was created as a Vector just above.
            Vector vecQuote = (Vector) quoteCodesList;
            List codeList = new ArrayList();
            for (lineCounter = 0; lineCounter < vecQuote.size(); lineCounter++) {
                String[] distArray = 
                        (vecQuote.get(lineCounter) == null) ? null : ((String) vecQuote.get(lineCounter)).split(",");
                if (distArray != null && distArray.length == 3) {
                    String code = distArray[0];
                    if (!"futu".equals(code)) {
                        String[] stockCodes = 
                                (distArray[2] == null) ? null : distArray[2].split("\\|");
                        List codeGroup = new ArrayList();
                        if (stockCodes != null) {
                            gagLength = stockCodes.length;
                            for (int stockIndex = 0; stockIndex < gagLength; stockIndex++) {
                                String stockCode = stockCodes[stockIndex];
                                if (!StringUtil.isBlank(stockCode)) {
                                    if (!codeList.contains(stockCode)) {
                                        codeList.add(stockCode);
                                    }
                                    codeGroup.add(stockCode);
                                }
                            }
                        }

                        // Map.put replaces any earlier group, so when two lines share a first
                        // field, the later line's codes win in mapOut, while the returned list
                        // keeps codes from both.
                        if (mapOut != null) {
                            mapOut.put(code, codeGroup);
                        }
                    }
                }
            }
            return codeList;
        }
        return null;
    }

    /**
     * Unlike parseDate, this formatter uses the device's default zone. Blank input, or input that
     * does not parse, returns "" instead of throwing.
     */
    public static String formatDate(String dateStr) {
        String strFormatted = "";
        if (!StringUtil.isBlank(dateStr)) {

            SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd");
            try {
                Date date = sdf.parse(dateStr);
                strFormatted = StringUtil.formatDate(date.getTime());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return strFormatted;
    }

    public static String getDefaultStockCode() {
        // Falls back to the last vector value only when ChartTimeUtil.datePatternDefault is null.
        String stockCode = ChartTimeUtil.datePatternDefault;
        if (stockCode == null) {
            stockCode = AppJumpUtil.getLastVectorValue();
        }
        return stockCode;
    }

    /**
     * Always returns a list, which is empty when the repository has nothing of this type; null
     * entries and quotes that are not linkable are skipped.
     */
    public static List getLinkableQuotes(int iPOIndex) {
        List linkableQuotes = new ArrayList();
        List ipoQuoteList = BankRepository.getQuotesByType(iPOIndex);
        if (ipoQuoteList != null) {
            for (QuoteBean quote : (List<QuoteBean>) ipoQuoteList) {
                if (quote != null && quote.isLinkable()) {
                    linkableQuotes.add(quote);
                }
            }
        }
        return linkableQuotes;
    }

    public static void setupStepLabels(StepView stepView) {
        List<String> nameList = new ArrayList<>();
        // The four labels follow the order of the dates updateStepView passes to setDates: start,
        // end, result, then listing.
        int[] stepResId = {StringRes2.com_talrotia_ipo_substart, StringRes2.com_talrotia_ipo_subend, StringRes2.com_talrotia_ipo_result_ann, StringRes2.com_talrotia_ipo_listing_date};
        for (int s = 0; s < stepResId.length; s++) {
            nameList.add(AppJumpUtil.getResString(stepResId[s]));
        }
        stepView.setLabelNames(nameList);
    }

    /**
     * Both ends are inclusive, because a time equal to startDate or endDate counts as inside the
     * range. Any argument that isObjEmpty reports as empty gives false, and any exception is
     * swallowed, also giving false.
     */
    public static boolean isWithinPeriod(Date date, Date startDate, Date endDate) {
        boolean flag = false;
        try {
            if (!AuxiliaryUtil.isObjEmpty(date) && !AuxiliaryUtil.isObjEmpty(startDate) && !AuxiliaryUtil.isObjEmpty(endDate)) {
                if (date.getTime() == startDate.getTime() || date.getTime() == endDate.getTime()) {
                    flag = true;
                } else if (date.after(startDate) && date.before(endDate)) {
                    flag = true;
                }
            }
        } catch (Exception e) {
        }
        return flag;
    }

    public static void updateStepView(ListingIPOBean listingIPOBean, StepView stepView) {
        // Entries can be null when a field fails to parse. With a null bean, an empty list and a
        // null mark are still passed to the StepView.
        List<Date> dayList = new ArrayList<>();
        Date mask = null;
        if (listingIPOBean != null) {
            // The server time is truncated to midnight by parseDateTime, so it compares by day
            // with the date-only milestones.
            Date serverDate = parseDateTime(listingIPOBean.getServerTimestamp());
            Date startDate = parseDate(listingIPOBean.getAppstart());
            Date endDate = parseDate(listingIPOBean.getAppend());
            Date resultDate = parseDate(listingIPOBean.getResdate());
            Date listDate = parseDate(listingIPOBean.getListdate());
            dayList.add(startDate);
            dayList.add(endDate);
            dayList.add(resultDate);
            dayList.add(listDate);

            boolean isMaxLevel = IpoUtils.isCancelled(listingIPOBean.getListstatus())
                    || IpoUtils.isSuspended(listingIPOBean.getListstatus())
                    || IpoUtils.isByIntroduction(listingIPOBean.getListstatus());
            // cancelled, suspended or introduced listings get no current-date mark
            if (!isMaxLevel) {
                mask = serverDate;
            }
        }
        if (stepView != null) {
            stepView.setDates(dayList, mask);
        }
    }

}
