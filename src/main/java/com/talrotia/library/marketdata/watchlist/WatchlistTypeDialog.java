package com.talrotia.library.marketdata.watchlist;

import android.app.Dialog;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The list of watchlist types (WatchlistStore.getTypeItems: HK, A shares, US, the HK portfolios
 * and the A-share portfolio) opened from the watchlist tab bar; picking one switches the current
 * screen to that type through its changeMenu.
 */
public class WatchlistTypeDialog extends Dialog {

    public WatchlistTypeDialog() {
        super(AppJumpUtil.currentActivity);
        final List types = WatchlistStore.getTypeItems();
        List<String> labels = new ArrayList<>();
        for (Object type : types) {
            labels.add(((SortPair) type).getSecond());
        }
        ListView list = new ListView(getContext());
        list.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, labels));
        list.setOnItemClickListener((parent, view, position, id) -> {
            dismiss();
            if (AppJumpUtil.currentFragment != null) {
                AppJumpUtil.currentFragment.changeMenu(Integer.parseInt(((SortPair) types.get(position)).getFirst()));
            }
        });
        setContentView(list);
    }
}
