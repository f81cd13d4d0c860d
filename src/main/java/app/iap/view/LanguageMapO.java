/*
 * Maps each Language ordinal to a case number: EN 1, TC 2, SC 3, and 0 for any other constant.
 */
package app.iap.view;

import com.talrotia.iap.Language;

public abstract class LanguageMapO {
    public static final int[] $SwitchMap$com$talrotia$iap$Language;

    // Ordinal-to-case lookup for switches over Language.
    static {
        int[] map = new int[Language.values().length];
        // A constant missing at run time is skipped here instead of failing class loading.
        try {
            map[Language.EN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            map[Language.TC.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            map[Language.SC.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$com$talrotia$iap$Language = map;
    }
}
