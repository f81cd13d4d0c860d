package app.res;

import com.talrotia.android.iq.R;

/** Layouts (R.layout); each area adds the layouts that its files inflate. */
public final class LayoutRes {

    private LayoutRes() {
    }

public static final int activity_blank = R.layout.activity_blank;
    public static final int activity_main = R.layout.activity_main;
    public static final int com_talrotia_ad_layout_for_menu = R.layout.com_talrotia_ad_layout_for_menu;
    public static final int com_talrotia_bank_popup = R.layout.com_talrotia_bank_popup;
    public static final int com_talrotia_bankpop_listitem = R.layout.com_talrotia_bankpop_listitem;
    public static final int com_talrotia_btn_popup = R.layout.com_talrotia_btn_popup;
    public static final int com_talrotia_custom_spinner_listview = R.layout.com_talrotia_custom_spinner_listview;
    public static final int com_talrotia_custom_spinner_trans = R.layout.com_talrotia_custom_spinner_trans;
    public static final int com_talrotia_forex_pop = R.layout.com_talrotia_forex_pop;
    public static final int com_talrotia_ga_float_window = R.layout.com_talrotia_ga_float_window;
    public static final int com_talrotia_ga_list_item = R.layout.com_talrotia_ga_list_item;
    public static final int com_talrotia_global_search_news_item_history = R.layout.com_talrotia_global_search_news_item_history;
    public static final int com_talrotia_global_search_news_item_hot = R.layout.com_talrotia_global_search_news_item_hot;
    public static final int com_talrotia_guide_quote = R.layout.com_talrotia_guide_quote;
    public static final int com_talrotia_holiday_notice_dialog = R.layout.com_talrotia_holiday_notice_dialog;
    public static final int com_talrotia_hotsector_colors_tag_ly = R.layout.com_talrotia_hotsector_colors_tag_ly;
    public static final int com_talrotia_hsbc_disclaimer_pop = R.layout.com_talrotia_hsbc_disclaimer_pop;
    public static final int com_talrotia_hsbc_reminder_pop = R.layout.com_talrotia_hsbc_reminder_pop;
    public static final int com_talrotia_info_dialog_base_ly = R.layout.com_talrotia_info_dialog_base_ly;
    public static final int com_talrotia_ipo_today_subscribe = R.layout.com_talrotia_ipo_today_subscribe;
    public static final int com_talrotia_login_error_pop = R.layout.com_talrotia_login_error_pop;
    public static final int com_talrotia_login_loading_pop = R.layout.com_talrotia_login_loading_pop;
    public static final int com_talrotia_login_logout_pop = R.layout.com_talrotia_login_logout_pop;
    public static final int com_talrotia_main_menu_lv1_item = R.layout.com_talrotia_main_menu_lv1_item;
    public static final int com_talrotia_main_menu_lv2_item = R.layout.com_talrotia_main_menu_lv2_item;
    public static final int com_talrotia_menu = R.layout.com_talrotia_menu;
    public static final int com_talrotia_mydialog = R.layout.com_talrotia_mydialog;
    public static final int com_talrotia_news_corp_ann_web = R.layout.com_talrotia_news_corp_ann_web;
    public static final int com_talrotia_policy_pop = R.layout.com_talrotia_policy_pop;
    public static final int com_talrotia_promotion_bar = R.layout.com_talrotia_promotion_bar;
    public static final int com_talrotia_promotion_dialog = R.layout.com_talrotia_promotion_dialog;
    public static final int com_talrotia_quote_industry_adui_pop = R.layout.com_talrotia_quote_industry_adui_pop;
    public static final int com_talrotia_sort_listitem = R.layout.com_talrotia_sort_listitem;
    public static final int com_talrotia_sortbyfield_popup = R.layout.com_talrotia_sortbyfield_popup;
    public static final int com_talrotia_spinner_item = R.layout.com_talrotia_spinner_item;
    public static final int com_talrotia_third_party_tradeing = R.layout.com_talrotia_third_party_tradeing;
    public static final int com_talrotia_third_party_tradeing_base = R.layout.com_talrotia_third_party_tradeing_base;
    public static final int com_talrotia_third_party_tradeing_footerview = R.layout.com_talrotia_third_party_tradeing_footerview;
public static final int com_talrotia_toast_popup = R.layout.com_talrotia_toast_popup;
    public static final int com_talrotia_trade_alert_msg_pop = R.layout.com_talrotia_trade_alert_msg_pop;
    public static final int com_talrotia_trade_msgdialog = R.layout.com_talrotia_trade_msgdialog;
    public static final int com_talrotia_widget_4x3_ly_dark = R.layout.com_talrotia_widget_4x3_ly_dark;
    public static final int com_talrotia_widget_first_item = R.layout.com_talrotia_widget_first_item;
    public static final int com_talrotia_widget_first_item_dark = R.layout.com_talrotia_widget_first_item_dark;
    public static final int com_talrotia_widget_future_item = R.layout.com_talrotia_widget_future_item;
    public static final int com_talrotia_widget_mt_item = R.layout.com_talrotia_widget_mt_item;
    public static final int com_talrotia_widget_mt_item_dark = R.layout.com_talrotia_widget_mt_item_dark;
    public static final int com_talrotia_widget_refresh_time = R.layout.com_talrotia_widget_refresh_time;
    public static final int com_talrotia_widget_stock_item = R.layout.com_talrotia_widget_stock_item;
    public static final int login = R.layout.login;
    public static final int policy_act = R.layout.policy_act;
    public static final int welcome = R.layout.welcome;
}
