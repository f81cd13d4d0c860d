package app.subscription;

import java.lang.reflect.Method;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Puts the dual-listing sector lists (ADR, DTDC, DCM, AH) and the hot-sector lists in the order of
 * the chosen sort column before their visible rows are quoted: code lists by code, row structs by
 * the value of the getter that the sort column names (getCode, getAStock, getS_Premium...). Order
 * "D" is descending, any other ascending; values that read as numbers ("+12.34%") compare as
 * numbers, blanks go last.
 */
public class SubscriptionManager {
    private static final SubscriptionManager instance = new SubscriptionManager();

    public static SubscriptionManager getInstance() {
        return instance;
    }

    public void subscribe(List codes, String order) {
        sort(null, codes, null, order);
    }

    public void refresh(List structs, String getterName, String order) {
        sort(null, structs, getterName, order);
    }

    /** Orders codes by the getter value of their structs in structsByCode (the hot-sector lists). */
    public void sort(final Map structsByCode, List items, final String getterName, final String order) {
        if (items == null) {
            return;
        }
        synchronized (items) {
            Collections.sort(items, new Comparator() {
                @Override
                public int compare(Object first, Object second) {
                    String a = valueOf(structsByCode == null ? first : structsByCode.get(first), getterName);
                    String b = valueOf(structsByCode == null ? second : structsByCode.get(second), getterName);
                    if (a.isEmpty() || b.isEmpty()) {
                        return a.isEmpty() == b.isEmpty() ? 0 : (a.isEmpty() ? 1 : -1);
                    }
                    int result;
                    Double x = toNumber(a), y = toNumber(b);
                    result = x != null && y != null ? Double.compare(x, y) : a.compareTo(b);
                    return "D".equals(order) ? -result : result;
                }
            });
        }
    }

    private static String valueOf(Object item, String getterName) {
        Object value = item;
        if (getterName != null && item != null) {
            try {
                Method getter = item.getClass().getMethod(getterName);
                value = getter.invoke(item);
            } catch (Exception e) {
                value = null;
            }
        }
        return value == null ? "" : value.toString().trim();
    }

    private static Double toNumber(String value) {
        try {
            return Double.valueOf(value.replace("%", "").replace(",", "").replace("+", ""));
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
