/*
 * A full-screen popup built in code: a single-line EditText above a ListView of search matches.
 * Each text change, after trimming, either clears the list or starts a StockSearch for market 2. A
 * reply is shown only if it answers the current text. The matches are kept in results, which the
 * adapter reads directly. showPopup empties the field, which also clears the earlier results, then
 * shows the popup and focuses the field.
 */
package com.talrotia.library.marketdata.watchlist;

import android.content.res.TypedArray;
import android.graphics.drawable.ColorDrawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrotia.library.android.util.AppJumpUtil;

import java.util.ArrayList;
import java.util.List;

import app.model.StockInfo;
import app.news.StockSearch;
import app.res.AttrRes;

/**
 * The US code search of the watchlist editor: each change of the typed text asks the US
 * autocomplete (StockSearch, market 2) and lists the matches. Tapping a match closes the popup
 * and reports its code with closePopup set.
 */
public class StockSearchPopup extends PopupWindow {
    /**
     * Reads results directly; each change to results is followed by notifyDataSetChanged.
     */
    public final BaseAdapter listAdapter;
    private final List<StockInfo> results = new ArrayList<>();
    private final EditText queryEdit;

    public StockSearchPopup(final StockSelectListener listener) {
        // Views and theme are taken from AppJumpUtil.currentActivity, so an activity must be
        // current when the popup is constructed.
        super(AppJumpUtil.currentActivity);
        LinearLayout content = new LinearLayout(AppJumpUtil.currentActivity);
        content.setOrientation(LinearLayout.VERTICAL);
        queryEdit = new EditText(AppJumpUtil.currentActivity);
        queryEdit.setSingleLine(true);
        ListView listView = new ListView(AppJumpUtil.currentActivity);
        // The page's own ground and text colour, from the theme, so the search reads in light and dark.
        TypedArray theme = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_page_bg, AttrRes.com_talrotia_page_text});
        // Falls back to white ground and black text when the theme lacks the attributes.
        setBackgroundDrawable(new ColorDrawable(theme.getColor(0, 0xFFFFFFFF)));
        final int textColour = theme.getColor(1, 0xFF000000);
        theme.recycle();
        queryEdit.setTextColor(textColour);
        content.addView(queryEdit);
        content.addView(listView);
        listAdapter = new BaseAdapter() {
            @Override
            public int getCount() {
                return results.size();
            }

            @Override
            public Object getItem(int position) {
                return results.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A recycled row is reused only if it is a TextView.
                TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
                row.setTextColor(textColour);
                StockInfo info = results.get(position);
                // A row reads as the symbol name, two spaces, then the stock name.
                row.setText(WatchlistStore.getSymbolName(quoteCode(info)) + "  " + info.getName());
                return row;
            }
        };
        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The code is read before dismiss, while results still holds the tapped row.
            String code = quoteCode(results.get(position));
            dismiss();
            listener.onStockSelected(code, true);
        });
        queryEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Text that is only spaces trims to empty: the list is cleared and no search is
                // sent.
                String query = s.toString().trim();
                if (query.isEmpty()) {
                    results.clear();
                    listAdapter.notifyDataSetChanged();
                    return;
                }
                // For example, typing "AA" then "AAP": a late reply for "AA" fails the check
                // below, because the field now reads "AAP".
                StockSearch.search(query, 2, (found, searched) -> {
                    // A reply for an older text is dropped.
                    if (!searched.equals(queryEdit.getText().toString().trim())) return;
                    // Accepted matches replace the earlier list completely.
                    results.clear();
                    for (Object o : found) results.add((StockInfo) o);
                    listAdapter.notifyDataSetChanged();
                });
            }
        });
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
    }

    /** US matches hold the mscode as code and the quote code ("US.xxx") as extra. */
    private static String quoteCode(StockInfo info) {
        // The extra is used when present; otherwise the plain code is used.
        return info.getExtra() != null ? info.getExtra() : info.getCode();
    }

    public void showPopup(View parent) {
        // Clearing the text fires afterTextChanged with an empty query, which empties the results
        // of the last session.
        queryEdit.setText("");
        showAtLocation(parent, Gravity.BOTTOM, 0, 0);
        // The popup is focusable, so the field can take focus and keyboard input.
        queryEdit.requestFocus();
    }

    public interface StockSelectListener {
        /**
         * This popup always passes true for closePopup.
         */
        void onStockSelected(String stockCode, boolean closePopup);
    }
}
