/*
 * Lists the kinds of user action a footprint record can carry and gives each a fixed lowercase
 * label through toString, so string payloads get "view", "click" and so on rather than the
 * constant names.
 */
package com.talrotia.library.flutter.action;

import kotlin.NoWhenBranchMatchedException;
import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum FootprintUserDataAction {
    VIEW,
    CLICK,
    SCROLL,
    SEARCH,
    POPUP,
    LOG;

    private static final EnumEntries<FootprintUserDataAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<FootprintUserDataAction> getEntries() {
        return $ENTRIES;
    }

    @Override
    public String toString() {
        // Every constant has a case here; the default branch throws only for a constant that has
        // no label.
        switch (this) {
            case VIEW:
                return "view";
            case CLICK:
                return "click";
            case SCROLL:
                return "scroll";
            case SEARCH:
                return "search";
            case POPUP:
                return "popup";
            case LOG:
                return "log";
            default:
                throw new NoWhenBranchMatchedException();
        }
    }
}
