package app.res;

import com.talrotia.android.iq.R;

/** Layouts (R.layout); each area adds the layouts that its files inflate. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int activity_blank = R.layout.activity_blank;
    public static final int activity_main = R.layout.activity_main;
    public static final int com_talrotia_ad_layout = R.layout.com_talrotia_ad_layout;
    public static final int com_talrotia_ad_layout_for_menu = R.layout.com_talrotia_ad_layout_for_menu;
    public static final int com_talrotia_bank_popup = R.layout.com_talrotia_bank_popup;
    public static final int com_talrotia_bankpop_listitem = R.layout.com_talrotia_bankpop_listitem;
    public static final int com_talrotia_btn_popup = R.layout.com_talrotia_btn_popup;
    public static final int com_talrotia_common_news_item = R.layout.com_talrotia_common_news_item;
    public static final int com_talrotia_common_news_item_header = R.layout.com_talrotia_common_news_item_header;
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
    public static final int com_talrotia_news_author_name_grid_item = R.layout.com_talrotia_news_author_name_grid_item;
    public static final int com_talrotia_news_authors_list_header = R.layout.com_talrotia_news_authors_list_header;
    public static final int com_talrotia_news_authors_pop = R.layout.com_talrotia_news_authors_pop;
    public static final int com_talrotia_news_authors_title_item = R.layout.com_talrotia_news_authors_title_item;
    public static final int com_talrotia_news_brokernews_listitem = R.layout.com_talrotia_news_brokernews_listitem;
    public static final int com_talrotia_news_collection = R.layout.com_talrotia_news_collection;
    public static final int com_talrotia_news_collection_item = R.layout.com_talrotia_news_collection_item;
    public static final int com_talrotia_news_commentary = R.layout.com_talrotia_news_commentary;
    public static final int com_talrotia_news_commentary_lasted_item = R.layout.com_talrotia_news_commentary_lasted_item;
    public static final int com_talrotia_news_common = R.layout.com_talrotia_news_common;
    public static final int com_talrotia_news_content_format_popup = R.layout.com_talrotia_news_content_format_popup;
    public static final int com_talrotia_news_content_popup = R.layout.com_talrotia_news_content_popup;
    public static final int com_talrotia_news_content_revamp = R.layout.com_talrotia_news_content_revamp;
    public static final int com_talrotia_news_corp_ann_web = R.layout.com_talrotia_news_corp_ann_web;
    public static final int com_talrotia_news_feature_listview = R.layout.com_talrotia_news_feature_listview;
    public static final int com_talrotia_news_flip_ad_ly = R.layout.com_talrotia_news_flip_ad_ly;
    public static final int com_talrotia_news_main = R.layout.com_talrotia_news_main;
    public static final int com_talrotia_news_main_language_pop = R.layout.com_talrotia_news_main_language_pop;
    public static final int com_talrotia_news_normal_content = R.layout.com_talrotia_news_normal_content;
    public static final int com_talrotia_news_talrotia_news = R.layout.com_talrotia_news_talrotia_news;
    public static final int com_talrotia_news_talrotia_news_favourite_pop = R.layout.com_talrotia_news_talrotia_news_favourite_pop;
    public static final int com_talrotia_news_us = R.layout.com_talrotia_news_us;
    public static final int com_talrotia_news_watchlist = R.layout.com_talrotia_news_watchlist;
    public static final int com_talrotia_news_youtube_player = R.layout.com_talrotia_news_youtube_player;
    public static final int com_talrotia_newscontent_stock_item = R.layout.com_talrotia_newscontent_stock_item;
    public static final int com_talrotia_notification_center_main = R.layout.com_talrotia_notification_center_main;
    public static final int com_talrotia_notification_news = R.layout.com_talrotia_notification_news;
    public static final int com_talrotia_notification_news_item = R.layout.com_talrotia_notification_news_item;
    public static final int com_talrotia_policy_pop = R.layout.com_talrotia_policy_pop;
    public static final int com_talrotia_promotion_bar = R.layout.com_talrotia_promotion_bar;
    public static final int com_talrotia_promotion_dialog = R.layout.com_talrotia_promotion_dialog;
    public static final int com_talrotia_quote_industry_adui_pop = R.layout.com_talrotia_quote_industry_adui_pop;
    public static final int com_talrotia_quote_news_feature_listview = R.layout.com_talrotia_quote_news_feature_listview;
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
