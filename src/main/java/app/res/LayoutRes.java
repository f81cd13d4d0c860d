package app.res;

import com.talrotia.android.iq.R;

/** Layouts (R.layout); each area adds the layouts that its files inflate. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int com_talrotia_ad_layout = R.layout.com_talrotia_ad_layout;
    public static final int com_talrotia_common_news_item = R.layout.com_talrotia_common_news_item;
    public static final int com_talrotia_common_news_item_header = R.layout.com_talrotia_common_news_item_header;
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
    public static final int com_talrotia_quote_news_feature_listview = R.layout.com_talrotia_quote_news_feature_listview;

}
