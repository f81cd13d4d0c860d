package app.res;

import com.talrotia.android.iq.R;

/** Layouts (R.layout); each area adds the layouts that its files inflate. */
public final class LayoutRes {

    private LayoutRes() {
    }

    public static final int com_talrotia_addexistdialog = R.layout.com_talrotia_addexistdialog;
    public static final int com_talrotia_future_edit_listitem = R.layout.com_talrotia_future_edit_listitem;
    public static final int com_talrotia_future_record_list_item = R.layout.com_talrotia_future_record_list_item;
    public static final int com_talrotia_future_record_pop = R.layout.com_talrotia_future_record_pop;
    public static final int com_talrotia_import_watchlist_duplicate_pop = R.layout.com_talrotia_import_watchlist_duplicate_pop;
    public static final int com_talrotia_import_watchlist_tip_pop = R.layout.com_talrotia_import_watchlist_tip_pop;
    public static final int com_talrotia_sort_listitem = R.layout.com_talrotia_sort_listitem;
}
