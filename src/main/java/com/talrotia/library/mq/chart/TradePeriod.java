package com.talrotia.library.mq.chart;

import app.res.StringRes2;

/**
 * The trading session a US stock chart shows. The key is the period's position in the period
 * menu (and its saved preference), the session the value sent to the chart server.
 */
public enum TradePeriod {
    ALL(0, "all", StringRes2.com_talrotia_chart_trade_period_all),
    CORE(1, "core", StringRes2.com_talrotia_chart_trade_period_core),
    PRE_MARKET(2, "pre", StringRes2.com_talrotia_fid_pre_market),
    POST_MARKET(3, "post", StringRes2.com_talrotia_fid_post_market);

    private final int key;
    private final String session;
    private final int stringRes;

    TradePeriod(int key, String session, int stringRes) {
        this.key = key;
        this.session = session;
        this.stringRes = stringRes;
    }

    public int getKey() {
        return key;
    }

    public String getSession() {
        return session;
    }

    public int getStringRes() {
        return stringRes;
    }

    /** The period with the given key (the keys run 0 to 3 in declaration order). */
    public static TradePeriod getTradePeriod(int key) {
        return values()[key];
    }
}
