/*
 * Turns quote event codes and raw field maps into display values for the quote UI. loadUpDownIcon
 * picks a themed up-limit or down-limit drawable from the current activity and follows the user's
 * red-up or green-up colour setting in SettingHelper. getEventIcon, getReminderText and
 * getShortReminderText map one shared set of event codes to localized strings through
 * AppGlobals.getResString, and return "" for codes they do not know. The three fill methods copy a
 * map with numeric string keys into a PorDataStruct and format each value with StringUtil. They
 * differ mainly in which keys they read and how many decimals they keep. loadUpDownIcon needs
 * AppGlobals.currentActivity to be set; without it the exception is caught and the icon stays as
 * it was.
 */
package app.industry;

import com.talrotia.library.android.util.QuoteHelper;

import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.market.quote.QuoteEventTypeOverlayStruct;

import java.util.Map;

import app.model.IntervalSeries;

import app.res.AttrRes;
import app.res.StringRes2;

public abstract class EventQuoteHelper {
    public static boolean isReady;
    public static int upColor, downColor;

    /**
     * Sets the limit-up icon for an event value of "1" and the limit-down icon for "2". A null
     * value, an empty value, the literal "null" or any other number leaves the view untouched. A
     * non-numeric value makes parseInt throw NumberFormatException, which the catch prints, so the
     * view is also left as it was.
     */
    public static void loadUpDownIcon(String value, ImageView imageView) {
        try {
            if (value != null && !"".equals(value) && !"null".equals(value)) {
                if (imageView == null)
                    return;
                // Reads the four limit drawables from the current activity's theme. Positions 0 to
                // 3 below depend on the order of this array, so reordering the attributes would
                // swap the icons. A null currentActivity throws here and ends up in the catch.
                TypedArray a = AppGlobals.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_red_up_limit, AttrRes.com_talrotia_red_down_limit, AttrRes.com_talrotia_green_up_limit, AttrRes.com_talrotia_green_down_limit});
                final Drawable up0 = a.getDrawable(0);
                final Drawable down0 = a.getDrawable(1);
                final Drawable up1 = a.getDrawable(2);
                final Drawable down1 = a.getDrawable(3);
                // The drawables have already been taken out, so recycling before the switch is
                // fine; the TypedArray must not be read after this point.
                a.recycle();

                // Under RED_UP, 1 shows the red up-limit drawable and 2 the green down-limit one.
                // Under the other setting the colours flip, so up and down never share a colour.
                switch (Integer.parseInt(value)) {
                    case 1:
                        if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
                            imageView.setImageDrawable(up0);
                        } else {
                            imageView.setImageDrawable(up1);
                        }
                        break;
                    case 2:
                        if (SettingHelper.upDownColor == SettingHelper.RED_UP) {
                            imageView.setImageDrawable(down1);
                        } else {
                            imageView.setImageDrawable(down0);
                        }
                        break;
                    default:
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the label for an event code. A null type or NAME gives the short icon string,
     * DESCRIPTION gives "", and any other type gives the header string. For example, ("XR", null)
     * yields the exdate1 icon text, while ("XR", DESCRIPTION) yields "". Unknown codes and empty
     * input also yield "".
     */
    public static String getEventIcon(String value, QuoteEventTypeOverlayStruct.QuoteEventStringType type) {
        // An empty or null value returns "" before the type is looked at.
        if (TextUtils.isEmpty(value))
            return "";
        String event = "";
        boolean isName;
        if (type == null) {
            isName = true;
        } else if (type == QuoteEventTypeOverlayStruct.QuoteEventStringType.DESCRIPTION) {
            // DESCRIPTION is answered before the code lookup, so no resource is fetched for it.
            return "";
        } else {
            isName = type == QuoteEventTypeOverlayStruct.QuoteEventStringType.NAME;
        }
        switch (value) {
            case "PT":
                event = isName ? AppGlobals.getResString(StringRes2.com_talrotia_event_transfer_icon) : AppGlobals.getResString(StringRes2.com_talrotia_event_a_transfer_header);
                break;
            // These five risk codes share one icon string and one header string; a new risk
            // variant added here gets the same labels.
            case "S*ST":
            case "*ST":
            case "ST":
            case "NST":
            case "SST":
                event = isName ? AppGlobals.getResString(StringRes2.com_talrotia_event_risk_alert_icon) : AppGlobals.getResString(StringRes2.com_talrotia_event_a_risk_alert_header);
                break;
            case "XD":
                event = isName ? AppGlobals.getResString(StringRes2.com_talrotia_event_exdate2_icon) : AppGlobals.getResString(StringRes2.com_talrotia_event_a_date2_header);
                break;
            // Codes are matched with String.equals, so this literal must match exactly, including
            // case and whitespace; the same holds for every case.
            case "退市":
                event = isName ? AppGlobals.getResString(StringRes2.com_talrotia_event_tbd_icon) : AppGlobals.getResString(StringRes2.com_talrotia_event_a_delisted_header);
                break;
            case "XR":
                event = isName ? AppGlobals.getResString(StringRes2.com_talrotia_event_exdate1_icon) : AppGlobals.getResString(StringRes2.com_talrotia_event_a_date1_header);
                break;
            case "N":
                event = isName ? AppGlobals.getResString(StringRes2.com_talrotia_event_nl_icon) : AppGlobals.getResString(StringRes2.com_talrotia_event_a_newlisting_header);
                break;
            case "DR":
                event = isName ? AppGlobals.getResString(StringRes2.com_talrotia_event_exdate3_icon) : AppGlobals.getResString(StringRes2.com_talrotia_event_a_date3_header);
                break;
            case "S":
                event = isName ? AppGlobals.getResString(StringRes2.com_talrotia_event_share_reform_icon) : AppGlobals.getResString(StringRes2.com_talrotia_event_a_reform_header);
                break;
            default:
                break;
        }
        return event;
    }

    /**
     * Maps an event code to its full reminder text. XD, XR and DR are marked as date events by the
     * "diviend|" prefix. For example, "XR" returns "diviend|" followed by the ex_date1 string, so
     * callers can split on the bar to tell those codes apart. Unknown codes return "" with no
     * prefix, because isDate stays false.
     */
    public static String getReminderText(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        String event = "";
        boolean isDate = false;
        switch (value) {
            case "PT":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_transfer);
                break;
            case "S":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_reforming);
                break;
            case "S*ST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_risk);
                break;
            case "*ST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_risk);
                break;
            case "ST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_risk);
                break;
            // NST is the only risk code with its own new-risk text; the other four risk codes
            // share the generic risk string.
            case "NST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_new_risk);
                break;
            case "SST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_risk);
                break;
            case "XD":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_ex_date2);
                isDate = true;
                break;
            case "退市":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_delisting);
                break;
            case "XR":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_ex_date1);
                isDate = true;
                break;
            case "N":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_new_listing);
                break;
            case "DR":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_ex_date3);
                isDate = true;
                break;
            default:
                break;
        }
        return isDate ? "diviend|" + event : event;
    }

    /**
     * Uses the same code mapping and the same "diviend|" prefix rule as getReminderText, but with
     * the _short resource for each string. Keep the two switches in step when adding a code.
     */
    public static String getShortReminderText(String value) {
        if (TextUtils.isEmpty(value))
            return "";
        String event = "";
        boolean isDate = false;
        switch (value) {
            case "PT":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_transfer_short);
                break;
            case "S":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_reforming_short);
                break;
            case "S*ST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_risk_short);
                break;
            case "*ST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_risk_short);
                break;
            case "ST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_risk_short);
                break;
            case "NST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_new_risk_short);
                break;
            case "SST":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_risk_short);
                break;
            case "XD":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_ex_date2_short);
                isDate = true;
                break;
            case "退市":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_delisting_short);
                break;
            case "XR":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_ex_date1_short);
                isDate = true;
                break;
            case "N":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_new_listing_short);
                break;
            case "DR":
                event = AppGlobals.getResString(StringRes2.com_talrotia_reminder_ex_date3_short);
                isDate = true;
                break;
            default:
                break;
        }
        return isDate ? "diviend|" + event : event;
    }

    /**
     * Copies an A-share field map into temp. Each field is written only if its key is present, so
     * a partial update map leaves the other fields of temp as they were. Prices here keep three
     * decimals. The whole body sits in one try, so an exception on one key skips all later keys,
     * while fields set before it stay set.
     */
    public static void fillAShareQuote(String com, final PorDataStruct temp, Map map) {
        try {
            // The code is set first and without a condition, so it is in place even if a later key
            // throws.
            temp.setCode(com);
            if (map.containsKey("315")) {
                temp.setAshareEvent(QuoteHelper.getTrimmedValue(map));
            }
            // Any one of the three name keys triggers the update; absent keys reach
            // pickLocalizedText as null.
            if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                temp.setName(AppGlobals.pickLocalizedText(map.get("2"), map.get("3"), map.get("4")));
            }
            if (map.containsKey("9")) {
                // A present key with a null value clears the field to "" instead of keeping the
                // old value. Most of the keys below follow the same pattern.
                temp.setMthHigh((map.get("9") == null) ? "" : (StringUtil.formatFixed(map.get("9"), 3)));
            }
            if (map.containsKey("10")) {
                temp.setMthLow((map.get("10") == null) ? "" : (StringUtil.formatFixed(map.get("10"), 3)));
            }
            if (map.containsKey("11")) {
                temp.setWkHigh52((map.get("11") == null) ? "" : (StringUtil.formatFixed(map.get("11"), 3)));
            }
            if (map.containsKey("12")) {
                temp.setWkLow52((map.get("12") == null) ? "" : (StringUtil.formatFixed(map.get("12"), 3)));
            }
            // Nominal, change and change percent have no null guard; a null value is stored as
            // whatever the StringUtil formatter returns for it.
            if (map.containsKey("34")) {
                temp.setNominal(StringUtil.formatPrice(map.get("34"), 3));
            }
            if (map.containsKey("40")) {
                temp.setChg(StringUtil.formatNumber(map.get("40"), 3, true));
            }
            if (map.containsKey("36")) {
                temp.setChgPercent(StringUtil.formatPercent(map.get("36"), 2, true));
            }
            if (map.containsKey("327")) {
                temp.setLimitState(QuoteHelper.getMapValue(map, "327"));
            }
            if (map.containsKey("37")) {
                // Turnover is first turned into a string and then parsed with parseLongSafe before
                // unit formatting. fillQuote does the same, while fillHkQuote uses toLongOrNull.
                temp.setTurnover((map.get("37") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.parseLongSafe("" + map.get("37")), 2)));
            }
            if (map.containsKey("41")) {
                temp.setHigh((map.get("41") == null) ? "" : (StringUtil.formatFixed(map.get("41"), 3)));
            }
            if (map.containsKey("42")) {
                temp.setLow((map.get("42") == null) ? "" : (StringUtil.formatFixed(map.get("42"), 3)));
            }
            if (map.containsKey("55")) {
                String sNum = StringUtil.formatDecimal(map.get("55"), 2, false);
                if (!TextUtils.isEmpty(sNum)) {
                    // The percent sign is added only to a non-empty result, so a yield that cannot
                    // be formatted stays "" instead of becoming "%".
                    sNum += '%';
                }
                temp.setYield(sNum);
            }
            if (map.containsKey("18")) {
                temp.setMktCap(StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(map.get("18")), 2));
            }
            if (map.containsKey("43")) {
                temp.setPeRatio((map.get("43") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(map.get("43")), 2)));
            }
            if (map.containsKey("38")) {
                temp.setVolume((map.get("38") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.toLongOrNull(map.get("38")), 2)));
            }
            if (map.containsKey("319")) {
                temp.setCodeType(QuoteHelper.getMapValue(map, "319"));
            }

            if (map.containsKey("286")) {
                // String concatenation stores a null value as the text "null", not as the "" used
                // by the fields above.
                temp.setSuspend(map.get("286") + "");
            }

            // The instanceof test passes only for an IntervalSeries, so any other type under this
            // key leaves the VCM flag unchanged.
            if (map.containsKey("422") && map.get("422") != null && map.get("422") instanceof IntervalSeries) {
                IntervalSeries vcm = (IntervalSeries) map.get("422");
                if (vcm != null) temp.setVcmIndicator(vcm.hasIndicator());
            }
            if (map.containsKey("49")) {
                // Previous close goes through formatWithRounding with a precision of 3, while
                // fillQuote passes 2 in this position.
                temp.setPrvClose(StringUtil.formatWithRounding(map.get("49"), 3, 4, false));
            }
            if (map.containsKey("438")) {
                temp.setSzProInvester(QuoteHelper.getMapValue(map, "438"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * HK variant of the fill. It reads the event code (223) and the date (217) as raw strings, and
     * also reads cornerstone and the SZ-HK code type. It does not read limit state, market cap or
     * the A-share event. Month and 52-week highs and lows keep two decimals, while day high, day
     * low and the prices keep three.
     */
    public static void fillHkQuote(String com, final PorDataStruct temp, final Map map) {
        try {
            temp.setCode(com);
            if (map.containsKey("223"))
                temp.setEvent((map.get("223") == null) ? "" : ("" + map.get("223")));
            if (map.containsKey("217"))
                temp.setHk_ip_date((map.get("217") == null) ? "" : ("" + map.get("217")));
            if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                temp.setName(AppGlobals.pickLocalizedText(map.get("2"), map.get("3"), map.get("4")));
            }
            if (map.containsKey("9")) {
                temp.setMthHigh((map.get("9") == null) ? "" : (StringUtil.formatFixed(map.get("9"), 2)));
            }
            if (map.containsKey("10")) {
                temp.setMthLow((map.get("10") == null) ? "" : (StringUtil.formatFixed(map.get("10"), 2)));
            }
            if (map.containsKey("11")) {
                temp.setWkHigh52((map.get("11") == null) ? "" : (StringUtil.formatFixed(map.get("11"), 2)));
            }
            if (map.containsKey("12")) {
                temp.setWkLow52((map.get("12") == null) ? "" : (StringUtil.formatFixed(map.get("12"), 2)));
            }
            if (map.containsKey("49")) {
                // Unlike the other two fills, previous close here uses formatPrice and is written
                // at its place in key order, not last.
                temp.setPrvClose(StringUtil.formatPrice(map.get("49"), 3));
            }
            if (map.containsKey("34")) {
                temp.setNominal(StringUtil.formatPrice(map.get("34"), 3));
            }
            if (map.containsKey("40")) {
                temp.setChg(StringUtil.formatNumber(map.get("40"), 3, true));
            }
            if (map.containsKey("36")) {
                temp.setChgPercent(StringUtil.formatPercent(map.get("36"), 2, true));
            }
            if (map.containsKey("37")) {
                // Turnover here goes through toLongOrNull directly, not the parseLongSafe route
                // used by the other two fills.
                temp.setTurnover((map.get("37") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.toLongOrNull(map.get("37")), 2)));
            }
            if (map.containsKey("41")) {
                temp.setHigh((map.get("41") == null) ? "" : (StringUtil.formatFixed(map.get("41"), 3)));
            }
            if (map.containsKey("42")) {
                temp.setLow((map.get("42") == null) ? "" : (StringUtil.formatFixed(map.get("42"), 3)));
            }
            if (map.containsKey("55")) {
                String sNum = StringUtil.formatDecimal(map.get("55"), 2, false);
                if (!TextUtils.isEmpty(sNum)) {
                    sNum += '%';
                }
                temp.setYield(sNum);
            }
            if (map.containsKey("43")) {
                temp.setPeRatio((map.get("43") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(map.get("43")), 2)));
            }
            if (map.containsKey("38")) {
                temp.setVolume((map.get("38") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.toLongOrNull(map.get("38")), 2)));
            }
            if (map.containsKey("319")) {
                temp.setCodeType(QuoteHelper.getMapValue(map, "319"));
            }

            if (map.containsKey("546")) {
                // A null value under this key becomes "", and any other value is stored in its
                // string form.
                temp.setCornerstone((map.get("546") != null) ? ("" + map.get("546")) : "");
            }

            if (map.containsKey("286")) {
                temp.setSuspend(map.get("286") + "");
            }

            if (map.containsKey("422") && map.get("422") != null && map.get("422") instanceof IntervalSeries) {
                IntervalSeries vcm = (IntervalSeries) map.get("422");
                if (vcm != null) temp.setVcmIndicator(vcm.hasIndicator());
            }

            if(map.containsKey("437")) {
                // Only the HK fill reads key 437; the A-share and general fills read 438 for the
                // investor flag instead.
                temp.setCodeType4SZ_HK(QuoteHelper.getMapValue(map, "437"));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the same keys as fillAShareQuote in the same order, but every fixed-precision price
     * field keeps two decimals instead of three. This covers the month and 52-week highs and lows,
     * nominal, change, day high and low, and previous close. Errors are handled the same way: one
     * try, with earlier fields kept.
     */
    public static void fillQuote(String com, final PorDataStruct temp, final Map map) {
        try {
            temp.setCode(com);
            if (map.containsKey("315")) {
                temp.setAshareEvent(QuoteHelper.getTrimmedValue(map));
            }
            if (map.containsKey("2") || map.containsKey("3") || map.containsKey("4")) {
                temp.setName(AppGlobals.pickLocalizedText(map.get("2"), map.get("3"), map.get("4")));
            }
            if (map.containsKey("9")) {
                temp.setMthHigh((map.get("9") == null) ? "" : (StringUtil.formatFixed(map.get("9"), 2)));
            }
            if (map.containsKey("10")) {
                temp.setMthLow((map.get("10") == null) ? "" : (StringUtil.formatFixed(map.get("10"), 2)));
            }
            if (map.containsKey("11")) {
                temp.setWkHigh52((map.get("11") == null) ? "" : (StringUtil.formatFixed(map.get("11"), 2)));
            }
            if (map.containsKey("12")) {
                temp.setWkLow52((map.get("12") == null) ? "" : (StringUtil.formatFixed(map.get("12"), 2)));
            }
            if (map.containsKey("34")) {
                temp.setNominal(StringUtil.formatPrice(map.get("34"), 2));
            }
            if (map.containsKey("40")) {
                temp.setChg(StringUtil.formatNumber(map.get("40"), 2, true));
            }
            if (map.containsKey("36")) {
                temp.setChgPercent(StringUtil.formatPercent(map.get("36"), 2, true));
            }
            if (map.containsKey("327")) {
                temp.setLimitState(QuoteHelper.getMapValue(map, "327"));
            }
            if (map.containsKey("37")) {
                temp.setTurnover((map.get("37") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.parseLongSafe("" + map.get("37")), 2)));
            }
            if (map.containsKey("41")) {
                temp.setHigh((map.get("41") == null) ? "" : (StringUtil.formatFixed(map.get("41"), 2)));
            }
            if (map.containsKey("42")) {
                temp.setLow((map.get("42") == null) ? "" : (StringUtil.formatFixed(map.get("42"), 2)));
            }
            if (map.containsKey("55")) {
                String sNum = StringUtil.formatDecimal(map.get("55"), 2, false);
                if (!TextUtils.isEmpty(sNum)) {
                    sNum += '%';
                }
                temp.setYield(sNum);
            }
            if (map.containsKey("18")) {
                temp.setMktCap(StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(map.get("18")), 2));
            }
            if (map.containsKey("43")) {
                temp.setPeRatio((map.get("43") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.toDoubleOrNull(map.get("43")), 2)));
            }
            if (map.containsKey("38")) {
                temp.setVolume((map.get("38") == null) ? "" : (StringUtil.formatEnUnits(StringUtil.toLongOrNull(map.get("38")), 2)));
            }
            if (map.containsKey("319")) {
                temp.setCodeType(QuoteHelper.getMapValue(map, "319"));
            }

            if (map.containsKey("286")) {
                temp.setSuspend(map.get("286") + "");
            }

            if (map.containsKey("422") && map.get("422") != null && map.get("422") instanceof IntervalSeries) {
                IntervalSeries vcm = (IntervalSeries) map.get("422");
                if (vcm != null) temp.setVcmIndicator(vcm.hasIndicator());
            }
            if (map.containsKey("49")) {
                // The precision of 2 here matches the other price fields in this method; the next
                // argument, 4, is the same as in fillAShareQuote.
                temp.setPrvClose(StringUtil.formatWithRounding(map.get("49"), 2, 4, false));
            }
            if (map.containsKey("438")) {
                temp.setSzProInvester(QuoteHelper.getMapValue(map, "438"));
            }
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
