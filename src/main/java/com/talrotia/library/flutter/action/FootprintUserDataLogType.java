/*
 * Enumerates the source categories a footprint log entry can belong to. toString renders each one
 * as a lowercase, hyphen-separated label rather than the constant name, for example BANK_EXCHANGE
 * becomes "bank-exchange".
 */
package com.talrotia.library.flutter.action;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FootprintUserDataLogType {
    NGNS,
    NGCMS,
    VIDEO,
    BANK_EXCHANGE,
    CRYPTO,
    CURRENCY_EXCHANGE,
    IPO,
    PUSH;

    /**
     * Built once from values(), so getEntries returns the same shared list on every call.
     */
    private static final EnumEntries<FootprintUserDataLogType> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FootprintUserDataLogType> getEntries() {
        return $ENTRIES;
    }

    @Override
    public String toString() {
        switch (this) {
            case NGNS:
                return "ngns";
            case NGCMS:
                return "ngcms";
            case VIDEO:
                return "video";
            case BANK_EXCHANGE:
                return "bank-exchange";
            case CRYPTO:
                return "crypto";
            case CURRENCY_EXCHANGE:
                return "currency-exchange";
            case IPO:
                return "ipo";
            case PUSH:
                return "push";
            // Reached only by a constant that is missing from the switch above.
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
