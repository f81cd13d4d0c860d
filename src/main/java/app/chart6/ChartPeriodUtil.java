/*
 * Maps a quote time, held as an HHMM integer such as 930 for 09:30, to the four-digit time of the
 * chart bar it falls in, using the market's session times. getBarTime takes a market type from the
 * caller, which getMarketType can compute. toExchangeCode turns the code and type into a config
 * key, and resolveBarTime reads that key's open, break and close times from AppGlobals to pick one
 * of several bucket rules. Whether AppGlobals.currentActivity is a ChartActivity changes the
 * before-open and after-close rules, and whether the final cap to the close is applied.
 */
package app.chart6;

import app.futures.watchlist.FutureUtil;
import app.marketdata.ChartConfig;

import com.talrotia.library.android.mq.ChartActivity;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.StringUtil;

import java.util.List;

public abstract class ChartPeriodUtil
{
    /**
     * Steps an HHMM time back one minute, borrowing from the hour when the minutes are zero: 1000
     * becomes 959 and 1045 becomes 1044.
     */
    public static int previousMinute(int time)
    {
        int hours = time / 100;
        int mins = time % 100;
        mins -= 1;
        if (mins < 0) {
            hours -= 1;
            mins = 59;
        }
        return hours * 100 + mins;
    }
    /**
     * One-minute bars move the time one minute earlier, so a close of 1600 gives 1559. Every other
     * period keeps the time as given.
     */
    private static int alignForPeriod(int period, int time)
    {
        if (period != 1)
        {
            return time;
        }
        return previousMinute(time);
    }
    /**
     * Returns the start of the bucket after the one holding the time, without carrying into the
     * hour. At period 5, 1007 gives 1010 but 1057 gives 1060, which callers normalise with
     * roundUpAndCap.
     */
    private static int nextPeriodStart(int time, int period)
    {
        int hours = time / 100;
        int minutes = time % 100;
        int bucketIndex = minutes / period;
        int startMinutes = (bucketIndex + 1) * period;
        return hours * 100 + startMinutes;
    }
    /**
     * Ends the bar at the next period boundary after rawTime. With isOpen the time is first
     * stepped back a minute, so a time already on a boundary maps to itself: at period 15, 1130
     * with isOpen goes to 1129 and then to 1130, while without isOpen it gives 1145. The -1 cap
     * means only the minute overflow is normalised.
     */
    private static int alignTime(int period, int rawTime, boolean isOpen)
    {
        if (period == 1)
        {
            return rawTime;
        }
        int base = isOpen ? previousMinute(rawTime) : rawTime;
        return roundUpAndCap(nextPeriodStart(base, period), -1);
    }
    /**
     * Turns a minute value of 60 or more into the top of the next hour, so 1060 becomes 1100. It
     * then clamps to marketClose when a positive close is given; a close of -1 or 0 disables the
     * clamp.
     */
    private static int roundUpAndCap(int time, int marketClose)
    {
        int hours = time / 100;
        int minutes = time % 100;

        if (minutes >= 60)
        {
            time = (hours + 1) * 100;
        }

        if (marketClose > 0 && time > marketClose)
        {
            return marketClose;
        }

        return time;
    }
    /**
     * Zero-pads to four digits, so 930 becomes "0930".
     */
    private static String formatTime(int time)
    {
        return String.format("%04d", time);
    }
    /**
     * Like nextPeriodStart, but carries into the hour itself: at period 5, 1057 gives 1100, and a
     * boundary time such as 1010 moves on to 1015. One-minute bars keep the time unchanged, and a
     * period of 0 reaches the division and throws ArithmeticException.
     */
    private static int nextBucket(int period, int rawTime)
    {
        int hours = rawTime / 100;
        int minutes = rawTime % 100;
        if (period == 1)
        {
            return rawTime;
        }
        else
        {
            int bucketIndex = minutes / period;
            int startMinutes = (bucketIndex + 1) * period;
            if (startMinutes >= 60)
            {
                hours++;
                startMinutes = 0;
            }
            return hours * 100 + startMinutes;
        }
    }

    /**
     * Classifies a code of the form exchange.symbol into a numeric market type. Null or a code
     * with no dot gives 0, and the four listed codes give 2. Known prefixes give a fixed value
     * each. A symbol that the futures code map lists under its exchange gives 1, and anything else
     * gives 2.
     */
    public static int getMarketType(String codeName)
    {
        if (codeName == null) {
            return 0;
        }

        int dotIndex = codeName.indexOf('.');
        if (dotIndex < 0) {
            return 0;
        }

        String exchange = codeName.substring(0, dotIndex);
        String code = codeName.substring(dotIndex + 1);

        // These exact matches must come before the prefix tests, because "CSI.HDQ" and "SZSE.KDQ"
        // would otherwise be caught by the CSI. and SZSE. prefixes.
        if (codeName.equals("HSIS.SDQ") ||
                codeName.equals("CSI.HDQ") ||
                codeName.equals("HSIS.ZDQ") ||
                codeName.equals("SZSE.KDQ")){
            return 2;
        }

        if (codeName.startsWith("SH.")) {
            return 21;
        } else if (codeName.startsWith("SZ.")) {
            return 10;
        } else if (codeName.startsWith("CSI.")) {
            return 11;
        } else if (codeName.startsWith("SZSE.")) {
            return 12;
        } else if (codeName.startsWith("US.")) {
            return 31;
        } else if (codeName.startsWith("FOREX.")) {
            return 41;
        }

        // Check if it's a Future
        List futCodes = (List) FutureUtil.getCodeMap().get(exchange);
        if (futCodes != null && futCodes.contains(code)) {
            return 1;
        }

        return 2;
    }



    /**
     * Builds the key used to fetch the market's chart config. Type 0 prefixes the whole name, type
     * 1 keeps only the part before the first dot, and the other handled types keep the second
     * dot-separated part under their own prefix. Any other type, or a name with the wrong number
     * of parts, leaves the empty string, which getBarTime treats as having no key.
     */
    public static String toExchangeCode(String codeName, int marketType) {
        String code = "";
        // split takes a regular expression, so the dot is escaped to split on a literal dot.
        String[] codeSplit = codeName.split("\\.");
        switch (marketType) {
            case 0:
                code = "MDF." + codeName;
                break;
            case 1: // Future
                if (codeSplit.length >= 1) code = "PRS." + codeSplit[0];
                break;
            case 2:
                // For the four special codes, the HSIL. key built from the second part is replaced
                // by an MDF. key built from the text after the first dot.
                if (codeSplit.length == 2) {
                    code = "HSIL." + codeSplit[1];
                    if ("HSIS.SDQ".equals(codeName) || "HSIS.ZDQ".equals(codeName)){
                        code = "MDF." + codeName.substring(codeName.indexOf('.') + 1);

                    } else if ("CSI.HDQ".equals(codeName) || "SZSE.KDQ".equals(codeName)) {
                        code = "MDF." + codeName.substring(codeName.indexOf('.') + 1);

                    }
                }
                break;
            case 10: // Shenzhen
                if (codeSplit.length == 2) code = "SSCC." + codeSplit[1];
                break;
            case 11: // CSI
                if (codeSplit.length == 2) code = "CSI." + codeSplit[1];
                break;
            case 12: // SZSE
                if (codeSplit.length == 2) code = "SZSE." + codeSplit[1];
                break;
            case 21: // Shanghai
                if (codeSplit.length == 2) code = "CIIS." + codeSplit[1];
                break;
            case 31: // US
                if (codeSplit.length >= 2) code = "MS." + codeSplit[1];
                break;
        }
        return code;
    }
    /**
     * Advances by one period and rounds the minutes down to a multiple of the period. At period
     * 15, 930 gives 945, and 950 gives 1000: the 65 minutes carry to 10:05, then 5 rounds down to
     * 0. One-minute bars return the time unchanged.
     */
    public static int addPeriod(int time, int period) {
        int hours = time / 100;
        int minutes = time % 100;

        if (period == 1) {
            return time;
        }

        int totalMinutes = minutes + period;
        int newHours = hours + totalMinutes / 60;
        int newMinutes = totalMinutes % 60;
        int diff = newMinutes / period;
        int toMin = (period * diff);
        int finalTime = (newHours*100) + toMin;
        return finalTime;
    }

    /**
     * Returns time unchanged when toExchangeCode yields no key; otherwise it returns the
     * four-digit string from resolveBarTime.
     */
    public static String getBarTime(
            String codeName,
            int marketType, int period, String time)
    {
        String codeEXC = toExchangeCode(codeName, marketType);

        if (!codeEXC.equals(""))
        {
            return resolveBarTime(codeEXC, marketType, period, time);
        }
        return time;
    }
    // Picks the bar time for the given time based on the market's configured session boundaries
    private static String resolveBarTime(
            String codeEXCH,
            int marketType,
            int period,
            String rawTime
    )
    {
        int currentTime = StringUtil.parseIntSafe(rawTime);
        // Each bound defaults to -1 when no config is found, and every branch below checks for a
        // positive value before using it, so an unknown bound just skips its rule.
        int etStart = -1;
        int etEnd = -1;
        int slStart = -1;
        int slEnd = -1;
        int marketClose = -1;
        final ChartConfig config = AppGlobals.getMarketConfig(codeEXCH);
        if (config != null)
        {
            etStart = StringUtil.parseIntWithDefault(config.getOpenTime(), -1);
            etEnd = StringUtil.parseIntWithDefault(config.getMorningCloseTime(), -1);
            slStart = StringUtil.parseIntWithDefault(config.getMiddayTime(), -1);
            slEnd = StringUtil.parseIntWithDefault(config.getAfternoonOpenTime(), -1);
            marketClose = StringUtil.parseIntWithDefault(config.getCloseTime(), -1);
        }

        int finalTime;
        // Before etStart, a chart screen buckets the time as it is. Elsewhere, futures map to one
        // period after etStart, and other markets map to the first boundary after etStart, or to
        // etStart itself for one-minute bars.
        if (etStart > 0 && currentTime < etStart)
        {
            if (AppGlobals.currentActivity != null && AppGlobals.currentActivity instanceof ChartActivity)
            {
                finalTime = nextBucket(period, currentTime);
            }
            else if (marketType == 1)
            {
                // A close time above 2400 lies on the next day
                if (marketClose > 0 && marketClose > 2400)
                {
                    int compareClose = marketClose - 2400;
                    if (currentTime <= compareClose)
                    {
                        finalTime = nextBucket(period, currentTime);
                        if (finalTime > compareClose)
                            finalTime = compareClose;
                    }
                    else
                    {
                        finalTime = addPeriod(etStart, period);
                    }
                }
                else
                {
                    finalTime = addPeriod(etStart, period);
                }
            }
            else
            {
                finalTime = alignTime(period, etStart, false);
            }
        }
        else if (etEnd > 0 && slStart > 0
                && currentTime >= etEnd && currentTime < slStart)
        {
            finalTime = alignTime(period, etEnd, true);
        }
        else if (slStart > 0 && slEnd > 0
                && currentTime >= slStart && currentTime < slEnd)
        {
            finalTime = alignTime(period, slEnd, false);
        }
        else if (
                marketClose > 0
                        && currentTime >= marketClose
        )
        {
            if (AppGlobals.currentActivity != null && AppGlobals.currentActivity instanceof ChartActivity)
            {
                finalTime = nextBucket(period, currentTime);
            }
            else
            {
                finalTime = alignForPeriod(period, marketClose);
            }
        }
        else
        {
            // Inside trading hours, or when no bound applies, the time goes to the end of its own
            // bucket.
            finalTime = nextBucket(period, currentTime);
        }

        // Only when a non-chart activity is showing is the result normalised for minute overflow
        // and clamped to the close. With no current activity, the value is returned as computed.
        if (AppGlobals.currentActivity != null && !(AppGlobals.currentActivity instanceof ChartActivity))
        {
            finalTime = roundUpAndCap(finalTime, marketClose);
        }
        return formatTime(finalTime);
    }
    /**
     * True only for type 21, which getMarketType gives just to codes starting with "SH.".
     */
    public static boolean isShMarket(String codeName)
    {
        return getMarketType(codeName) == 21;
    }

    /**
     * True only for type 10, which getMarketType gives just to codes starting with "SZ.".
     */
    public static boolean isSzMarket(String codeName)
    {
        return getMarketType(codeName) == 10;
    }
}
