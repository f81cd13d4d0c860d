package chart.popup;

import android.text.TextUtils;

import com.talrotia.library.mq.chart.ChartFutureMthType;

import java.util.List;
import java.util.Map;

import app.futures.watchlist.FutureUtil;
import app.marketdata.MarketDataCache;
import app.symbol.ContractCode;

/**
 * Reads futures contract codes: "PRODUCT.SUB", where SUB is one of the product's contracts in the
 * futures list (MarketDataCache.getInfoMap, current month first), followed by "*" for the night
 * (T+1) session, e.g. "HSI.2412" or "HSI.2412*".
 */
public class CodeValidator {
    /** Product names by code, in the language they were read in; cleared when it changes. */
    private static Map codeNames;

    /** The contract the code names, or null when it is no futures contract code. */
    public static ContractCode findContract(String code) {
        if (TextUtils.isEmpty(code) || code.indexOf('.') <= 0) return null;
        boolean night = code.endsWith("*");
        String product = code.substring(0, code.indexOf('.'));
        String sub = code.substring(code.indexOf('.') + 1, night ? code.length() - 1 : code.length());
        List subs = FutureUtil.getCodeList(product);
        int month = subs == null ? -1 : subs.indexOf(sub);
        if (month < 0) return null;
        return new ContractCode(code, product, MarketDataCache.getLabel(product), month, night);
    }

    /** Whether the code names a futures contract, whose chart can be opened. */
    public static boolean isValidCode(String code) {
        return findContract(code) != null;
    }

    public static ChartFutureMthType getFutureMthType(int month, boolean night) {
        return ChartFutureMthType.of(month, night);
    }

    /** The futures product's name in the current language, or null when it is not listed. */
    public static synchronized String getCodeName(String code) {
        if (codeNames == null || codeNames.isEmpty()) {
            codeNames = FutureUtil.getCodeNameMap();
        }
        return (String) codeNames.get(code);
    }

    public static synchronized void clearCache() {
        codeNames = null;
    }
}
