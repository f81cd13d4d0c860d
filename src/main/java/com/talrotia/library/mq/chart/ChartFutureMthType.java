package com.talrotia.library.mq.chart;

import app.res.StringRes2;

/**
 * The contract month of a futures chart: the month's place among the product's contracts (0 the
 * current month) and whether it is the night (T+1) session, with the text shown after its name.
 */
public enum ChartFutureMthType {
    CURRENT(0, false, StringRes2.com_talrotia_future_mth_current),
    NEXT(1, false, StringRes2.com_talrotia_future_mth_next),
    CURRENT_NIGHT(0, true, StringRes2.com_talrotia_future_mth_current_night),
    NEXT_NIGHT(1, true, StringRes2.com_talrotia_future_mth_next_night);

    private final int month;
    private final boolean night;
    private final int displayNameRes;

    ChartFutureMthType(int month, boolean night, int displayNameRes) {
        this.month = month;
        this.night = night;
        this.displayNameRes = displayNameRes;
    }

    public int getDisplayNameRes() {
        return displayNameRes;
    }

    /** The type of the month and session, or null for a later month. */
    public static ChartFutureMthType of(int month, boolean night) {
        for (ChartFutureMthType type : values()) {
            if (type.month == month && type.night == night) return type;
        }
        return null;
    }
}
