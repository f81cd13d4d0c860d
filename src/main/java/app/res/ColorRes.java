/*
 * Collects the colour resource ids the code reads as constants of one class, each copying the
 * matching R.color field, so colour lookups go through ColorRes with one import. Each value is a
 * resource id, not a colour: it has to be resolved through a Context or Resources (for example
 * ContextCompat.getColor) before painting, since passing it straight to a paint or setTextColor
 * would draw the id's bits as an ARGB value.
 */
package app.res;

import com.talrotia.android.iq.R;

/** Colours (R.color) the code reads. */
public final class ColorRes {

    /**
     * Private constructor: the class holds only static constants and is never instantiated.
     */
    private ColorRes() {
    }

    /**
     * The unprefixed black here and white at the end are R.color entries of their own, apart from
     * the prefixed black and white further down, so editing one resource leaves the other
     * unchanged.
     */
    public static final int black = R.color.black;
    /**
     * Entries stay in name order, prefixed ones grouped between black and the unprefixed forex, hk
     * and white names; keeping that order when adding one makes a duplicate easy to spot.
     */
    public static final int com_talrotia_ask = R.color.com_talrotia_ask;
    public static final int com_talrotia_bid = R.color.com_talrotia_bid;
    public static final int com_talrotia_black = R.color.com_talrotia_black;
    public static final int com_talrotia_c_a_share = R.color.com_talrotia_c_a_share;
    public static final int com_talrotia_chart_pulldown_selected_text = R.color.com_talrotia_chart_pulldown_selected_text;
    public static final int com_talrotia_chart_pulldown_text = R.color.com_talrotia_chart_pulldown_text;
    public static final int com_talrotia_classic_navi_sect_unsel_bg = R.color.com_talrotia_classic_navi_sect_unsel_bg;
    public static final int com_talrotia_classic_window_bg = R.color.com_talrotia_classic_window_bg;
    public static final int com_talrotia_dashboard_news_feed_text = R.color.com_talrotia_dashboard_news_feed_text;
    public static final int com_talrotia_dashboard_transaction_stock_news_time = R.color.com_talrotia_dashboard_transaction_stock_news_time;
    public static final int com_talrotia_e_a_share = R.color.com_talrotia_e_a_share;
    public static final int com_talrotia_feature_quote_indicator_selected_bg = R.color.com_talrotia_feature_quote_indicator_selected_bg;
    public static final int com_talrotia_grey = R.color.com_talrotia_grey;
    public static final int com_talrotia_greyish = R.color.com_talrotia_greyish;
    public static final int com_talrotia_index_inner_grid = R.color.com_talrotia_index_inner_grid;
    /**
     * The inline-warrant strike colours come as an in and out pair of separate ids; a caller
     * chooses one of the two, nothing in this class does.
     */
    public static final int com_talrotia_inlinewarrant_strike_in = R.color.com_talrotia_inlinewarrant_strike_in;
    public static final int com_talrotia_inlinewarrant_strike_out = R.color.com_talrotia_inlinewarrant_strike_out;
    public static final int com_talrotia_list_hilo = R.color.com_talrotia_list_hilo;
    public static final int com_talrotia_login_clickHere = R.color.com_talrotia_login_clickHere;
    public static final int com_talrotia_login_clickHere_bg = R.color.com_talrotia_login_clickHere_bg;
    /**
     * Each constant name mirrors its R.color name character for character, so renaming the
     * resource makes this line fail to compile until the constant's reference changes too;
     * renaming only the constant moves every caller instead.
     */
    public static final int com_talrotia_login_disable_clor = R.color.com_talrotia_login_disable_clor;
    public static final int com_talrotia_login_enable_clor = R.color.com_talrotia_login_enable_clor;
    public static final int com_talrotia_market_trans_xy_value_txt = R.color.com_talrotia_market_trans_xy_value_txt;
    public static final int com_talrotia_news_pinned_header_listView_new = R.color.com_talrotia_news_pinned_header_listView_new;
    public static final int com_talrotia_price_monitor_time = R.color.com_talrotia_price_monitor_time;
    public static final int com_talrotia_price_stock_tracking_time = R.color.com_talrotia_price_stock_tracking_time;
    public static final int com_talrotia_quote_line = R.color.com_talrotia_quote_line;
    public static final int com_talrotia_red = R.color.com_talrotia_red;
    public static final int com_talrotia_revamp_version_control_help_team_bg = R.color.com_talrotia_revamp_version_control_help_team_bg;
    public static final int com_talrotia_sub_section_active_txt = R.color.com_talrotia_sub_section_active_txt;
    public static final int com_talrotia_sub_section_inactive_txt = R.color.com_talrotia_sub_section_inactive_txt;
    /**
     * The four trade-chart colours (buy, hide, other, sell) are separate ids, one per kind of
     * entry a caller draws.
     */
    public static final int com_talrotia_trans_tr_chart_buy = R.color.com_talrotia_trans_tr_chart_buy;
    public static final int com_talrotia_trans_tr_chart_hide = R.color.com_talrotia_trans_tr_chart_hide;
    public static final int com_talrotia_trans_tr_chart_other = R.color.com_talrotia_trans_tr_chart_other;
    public static final int com_talrotia_trans_tr_chart_sell = R.color.com_talrotia_trans_tr_chart_sell;
    public static final int com_talrotia_transparent = R.color.com_talrotia_transparent;
    public static final int com_talrotia_txt01 = R.color.com_talrotia_txt01;
    public static final int com_talrotia_white = R.color.com_talrotia_white;
    public static final int com_talrotia_widget_future_name = R.color.com_talrotia_widget_future_name;
    /**
     * From here the widget colours mostly come with a _dark twin held as a separate resource;
     * which twin applies is decided by the caller, since this class only stores both ids.
     */
    public static final int com_talrotia_widget_future_name_dark = R.color.com_talrotia_widget_future_name_dark;
    public static final int com_talrotia_widget_green = R.color.com_talrotia_widget_green;
    public static final int com_talrotia_widget_green_dark = R.color.com_talrotia_widget_green_dark;
    public static final int com_talrotia_widget_index_name = R.color.com_talrotia_widget_index_name;
    public static final int com_talrotia_widget_index_name_dark = R.color.com_talrotia_widget_index_name_dark;
    public static final int com_talrotia_widget_recent_list_high = R.color.com_talrotia_widget_recent_list_high;
    public static final int com_talrotia_widget_recent_list_high_dark = R.color.com_talrotia_widget_recent_list_high_dark;
    public static final int com_talrotia_widget_red = R.color.com_talrotia_widget_red;
    public static final int com_talrotia_widget_red_dark = R.color.com_talrotia_widget_red_dark;
    public static final int com_talrotia_widget_refresh_time_dark = R.color.com_talrotia_widget_refresh_time_dark;
    public static final int forex_bank_color = R.color.forex_bank_color;
    /**
     * The three index backgrounds cover green, red and unchanged, giving a caller one id for each
     * of those three cases.
     */
    public static final int hk_index_green_bg = R.color.hk_index_green_bg;
    public static final int hk_index_red_bg = R.color.hk_index_red_bg;
    public static final int hk_index_unchange_bg = R.color.hk_index_unchange_bg;
    /**
     * The unprefixed white closes the list by name order, separate from the prefixed white above.
     */
    public static final int white = R.color.white;
}
