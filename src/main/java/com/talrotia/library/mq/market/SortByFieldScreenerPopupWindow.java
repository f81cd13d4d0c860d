/*
 * A dialog over the current activity that lists the sort fields from values, each labelled through
 * names, above two rows for ascending and descending order. It keeps two pairs of state: the
 * committed sortField and sortOrder, and the pending selectedField and selectedOrder. Taps on rows
 * and list items change only the pending pair. The sure button copies the pending pair into the
 * committed one and reports it to the listener. show() resets the pending pair to the committed
 * one, so a choice left unconfirmed is forgotten on reopening. bullet marks the active row in both
 * the order rows and the list items.
 */
package com.talrotia.library.mq.market;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.components.TransTextView;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import com.talrotia.android.iq.R;

/**
 * Sort dialog of the stock screener: the same field list and ascending/descending choice as
 * SortByFieldPopupWindow, but the fields and their labels come from the screener page (field values
 * in order, and a map from each value to its label).
 */
public class SortByFieldScreenerPopupWindow extends Dialog {

    public interface OnSortFieldChangeListener {
        void changeSortField(String value, String order);
    }

    /**
     * Maps each field value to its label; getView casts the lookup to String, so a field with no
     * label shows null text.
     */
    private Map names;
    /**
     * The dialog's own copy of the fields; it is final, so the adapter always reads this one
     * instance.
     */
    private final List values = new ArrayList();
    private String sortField;
    private String sortOrder;
    private String selectedField;
    private String selectedOrder;
    private final int selectedColor = Color.rgb(0, 0x84, 0xff);
    private final int unselectedColor = Color.rgb(0x64, 0x63, 0x63);
    private final View rootView;
    private final View ascView;
    private final View decView;
    private final BaseAdapter adapter = new FieldAdapter();
    private OnSortFieldChangeListener listener;

    public SortByFieldScreenerPopupWindow(Map names, List values) {
        super(AppGlobals.currentActivity);
        rootView = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_sortbyfield_popup, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(rootView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Four fifths of AppGlobals.screenValue, divided first in integers: 1080 gives 216 * 4 =
        // 864.
        lp.width = (AppGlobals.screenValue / 5) * 4;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(lp);
        // An empty BitmapDrawable draws nothing, so only the layout's own background shows.
        dialogWindow.setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);

        ascView = rootView.findViewById(R.id.asc_view);
        decView = rootView.findViewById(R.id.dec_view);
        ((TransTextView) ascView.findViewById(R.id.name)).setText(AppGlobals.getResString(R.string.com_talrotia_sort_asc));
        ((TransTextView) decView.findViewById(R.id.name)).setText(AppGlobals.getResString(R.string.com_talrotia_sort_desc));
        ascView.setOnClickListener(clickListener);
        decView.setOnClickListener(clickListener);
        rootView.findViewById(R.id.sure).setOnClickListener(clickListener);
        ListView listView = (ListView) rootView.findViewById(R.id.sort_list);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A list tap changes only the pending field; the redraw moves the bullet.
                selectedField = (String) values.get(position);
                adapter.notifyDataSetChanged();
            }
        });
        updateData(names, values);
    }

    public void updateData(Map names, List values) {
        this.names = names;
        // If this.values itself is passed in, clear() would empty it before addAll, so the copy is
        // skipped in that case.
        if (values != this.values) {
            this.values.clear();
            this.values.addAll(values);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Empties the field list but keeps names and both choices.
     */
    public void clearData() {
        values.clear();
        adapter.notifyDataSetChanged();
    }

    public void setmCallback(OnSortFieldChangeListener listener) {
        this.listener = listener;
    }

    /** Sets the committed and the pending choice, so reopening starts from the committed one. */
    public void setSortFieldOrder(String sortField, String sortOrder) {
        this.sortField = sortField;
        this.sortOrder = sortOrder;
        selectedField = sortField;
        selectedOrder = sortOrder;
        updateBullets();
    }

    @Override
    public void show() {
        // For example, with "A" committed, a user picks "D" and closes the dialog by touching
        // outside; on reopening, "A" is marked again.
        setSortFieldOrder(sortField, sortOrder);
        adapter.notifyDataSetChanged();
        super.show();
    }

    private final View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.sure) {
                // Without a listener nothing is committed and the dialog only closes.
                if (listener != null) {
                    sortField = selectedField;
                    sortOrder = selectedOrder;
                    listener.changeSortField(selectedField, selectedOrder);
                }
                dismiss();
            } else if (id == R.id.asc_view) {
                // "A" and "D" are the order codes stored and passed to changeSortField.
                selectedOrder = "A";
                updateBullets();
            } else if (id == R.id.dec_view) {
                selectedOrder = "D";
                updateBullets();
            }
        }
    };

    private void updateBullets() {
        // Any other order, such as null before setSortFieldOrder, leaves both rows inactive.
        boolean asc = "A".equals(selectedOrder);
        boolean desc = "D".equals(selectedOrder);
        bullet(ascView, asc);
        bullet(decView, desc);
    }

    /**
     * Works on any view holding radioButton and name ids, which both the order rows and the list
     * items have.
     */
    private void bullet(View row, boolean active) {
        ((ImageView) row.findViewById(R.id.radioButton)).setImageResource(active ? R.drawable.com_talrotia_bullet_active : R.drawable.com_talrotia_bullet_inactive);
        ((TransTextView) row.findViewById(R.id.name)).setTextColor(active ? selectedColor : unselectedColor);
    }

    private class FieldAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return values.size();
        }

        @Override
        public Object getItem(int position) {
            return values.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused as is, so bullet must set both the active and inactive look
            // each time.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppGlobals.currentActivity).inflate(R.layout.com_talrotia_sort_listitem, parent, false);
            }
            String field = (String) values.get(position);
            // field.equals needs every value to be a non-null String.
            bullet(convertView, field.equals(selectedField));
            ((TransTextView) convertView.findViewById(R.id.name)).setText((String) names.get(field));
            return convertView;
        }
    }
}
