package app.res;

import com.talrotia.android.iq.R;

/** Layouts (R.layout); each area adds the layouts that its files inflate. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int com_talrotia_addexistdialog = R.layout.com_talrotia_addexistdialog;
    public static final int com_talrotia_drag_listitem = R.layout.com_talrotia_drag_listitem;
    public static final int com_talrotia_drag_listtitle = R.layout.com_talrotia_drag_listtitle;
    public static final int com_talrotia_future_depth = R.layout.com_talrotia_future_depth;
    public static final int com_talrotia_future_edit_item_listitem = R.layout.com_talrotia_future_edit_item_listitem;
    public static final int com_talrotia_future_edit_listitem = R.layout.com_talrotia_future_edit_listitem;
    public static final int com_talrotia_future_edit_title_listitem = R.layout.com_talrotia_future_edit_title_listitem;
    public static final int com_talrotia_future_main_bmp = R.layout.com_talrotia_future_main_bmp;
    public static final int com_talrotia_future_quote_bmp = R.layout.com_talrotia_future_quote_bmp;
    public static final int com_talrotia_future_quote_ss = R.layout.com_talrotia_future_quote_ss;
    public static final int com_talrotia_future_record_bmp = R.layout.com_talrotia_future_record_bmp;
    public static final int com_talrotia_future_record_list_item = R.layout.com_talrotia_future_record_list_item;
    public static final int com_talrotia_future_record_pop = R.layout.com_talrotia_future_record_pop;
    public static final int com_talrotia_future_watchlist_bmp = R.layout.com_talrotia_future_watchlist_bmp;
    public static final int com_talrotia_future_watchlist_edit = R.layout.com_talrotia_future_watchlist_edit;
    public static final int com_talrotia_import_watchlist_duplicate_pop = R.layout.com_talrotia_import_watchlist_duplicate_pop;
    public static final int com_talrotia_import_watchlist_tip_pop = R.layout.com_talrotia_import_watchlist_tip_pop;
    public static final int com_talrotia_sort_listitem = R.layout.com_talrotia_sort_listitem;
    public static final int com_talrotia_watchlist_edit = R.layout.com_talrotia_watchlist_edit;
    public static final int com_talrotia_watchlist_menu_layout = R.layout.com_talrotia_watchlist_menu_layout;
}
