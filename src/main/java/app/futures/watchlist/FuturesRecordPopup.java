/*
 * Shows a centered dialog with two lists, futures from futureOptions and the months of the chosen
 * future, which are found by taking items.get(index) as a key into itemsByFuture. items is
 * therefore read at the same positions as futureOptions. Taps only change pending indexes and the
 * adapter highlights. The sure button copies the pending values into futureIndex and monthIndex,
 * reports them to OnSelectListener and dismisses. show() throws away pending taps and restores the
 * highlights and month options from the committed pair.
 */
package app.futures.watchlist;

import android.app.Dialog;
import android.content.res.TypedArray;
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

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.components.TransTextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.res.AttrRes;
import app.res.DrawableRes;
import app.res.LayoutRes;
import app.res.ViewIds;

public class FuturesRecordPopup extends Dialog {

    ///View
    private View contentView;
    private TransTextView sureButton;
    private ListView futureList;
    private ListView monthList;
    private OptionAdapter futureAdapter, monthAdapter;
    ///数据
    private List items = new ArrayList<>();
    private Map itemsByFuture = new HashMap<String, String[]>();
    private int futureIndex = 0;
    private int monthIndex = 0;
    /**
     * -1 means no tap in that list since the dialog was last shown or confirmed.
     */
    private int pendingFutureIndex = -1, pendingMonthIndex = -1;
    private String[] futureOptions;
    /**
     * Fallback colors; loadColors replaces them with theme attributes where these are set.
     */
    private int selectedColor = Color.rgb(0, 132, 255);
    private int unselectedColor = Color.rgb(100, 99, 99);

    /**
     * The window and views are built right here, so all three arguments are used immediately;
     * AppJumpUtil.currentActivity is the dialog's context.
     */
    public FuturesRecordPopup(Map itemsByFuture, List items, String[] futureTypes) {
        super(AppJumpUtil.currentActivity);
        this.itemsByFuture = itemsByFuture;
        this.items = items;
        futureOptions = futureTypes;
        initWindow();
        setupViews();
    }

    OnSelectListener selectListener;

    private void initWindow() {
        contentView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_future_record_pop, null);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(contentView);
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams params = dialogWindow.getAttributes();
        dialogWindow.setGravity(Gravity.CENTER);
        // Integer division runs before the multiply: a screenValue of 1080 gives 216 * 4 = 864,
        // and 1083 also gives 864.
        params.width = AppJumpUtil.screenValue / 5 * 4;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialogWindow.setAttributes(params);
        // An empty BitmapDrawable draws nothing, so only the inflated layout's own background
        // shows.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        setCanceledOnTouchOutside(true);
    }

    public void setupViews() {
        // Colors are loaded before the adapters exist, so the first getView already uses the theme
        // colors.
        loadColors();
        sureButton = contentView.findViewById(ViewIds.sure);
        sureButton.setOnClickListener(clickListener);

        futureList = contentView.findViewById(ViewIds.future_list);
        monthList = contentView.findViewById(ViewIds.montgh_list);

        futureAdapter = new OptionAdapter(futureOptions);
        futureList.setAdapter(futureAdapter);
        // The month list starts from the committed pair, which is (0, 0) on first construction;
        // monthAdapter is still null here, so no clamping happens.
        monthAdapter = new OptionAdapter(getMonthOptions(futureIndex, monthIndex));
        monthList.setAdapter(monthAdapter);
        futureList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pendingFutureIndex = position;
                futureAdapter.setSelectedIndex(position);

                // A month already tapped is the index checked against the new future's month
                // count; otherwise the committed monthIndex is. Example: month 5 highlighted and a
                // future with 3 months clamps the highlight to 2.
                if(pendingMonthIndex != -1) {
                    monthAdapter.setOptions(getMonthOptions(pendingFutureIndex, pendingMonthIndex));
                } else {
                    monthAdapter.setOptions(getMonthOptions(pendingFutureIndex, monthIndex));
                }
                // Copies the highlight, possibly clamped, into the pending value, so confirming
                // without another month tap commits what is shown.
                pendingMonthIndex = monthAdapter.getSelectedIndex();

                monthAdapter.notifyDataSetChanged();
                futureAdapter.notifyDataSetChanged();
            }
        });
        monthList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                pendingMonthIndex = position;
                monthAdapter.setSelectedIndex(position);
                // 直接更新 UI，不更新外部变量
                monthAdapter.notifyDataSetChanged();
            }
        });
    }

    public void setOnSelectListener(OnSelectListener listener) {
        this.selectListener = listener;
    }

    View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.getId() == ViewIds.sure) {
                // A list left untouched keeps its committed value; the listener is called on
                // confirm even when nothing was tapped.
                if(pendingFutureIndex != -1) {
                    futureIndex = pendingFutureIndex;
                    pendingFutureIndex = -1;
                }
                if(pendingMonthIndex != -1) {
                    monthIndex = pendingMonthIndex;
                    pendingMonthIndex = -1;
                }
                if (selectListener != null)
                    selectListener.onSelected(futureIndex, monthIndex);

                dismiss();
            }
        }
    };

    /**
     * The adapters' highlights are reset to the committed indexes. Taps that were left unconfirmed
     * when the dialog was last closed therefore stop showing. The pending indexes are reset too,
     * and the month list is rebuilt for the committed future.
     */
    @Override
    public void show() {
        super.show();
        pendingFutureIndex = -1;
        pendingMonthIndex = -1;
        // After the month options are rebuilt, the month highlight is set back to the committed
        // monthIndex, so it ends equal to monthIndex.
        if (futureAdapter != null && futureIndex != futureAdapter.getSelectedIndex()) {
            futureAdapter.setSelectedIndex(futureIndex);
        }
        if (monthAdapter != null) {
            monthAdapter.setOptions(getMonthOptions(futureIndex, monthIndex));
        }
        if (monthAdapter != null && monthIndex != monthAdapter.getSelectedIndex()) {
            monthAdapter.setSelectedIndex(monthIndex);
        }
        if (futureAdapter != null) {
            futureAdapter.notifyDataSetChanged();
        }
        if (monthAdapter != null) {
            monthAdapter.notifyDataSetChanged();
        }
    }

    public interface OnSelectListener {
        void onSelected(int futureIndex, int monthIndex);
    }

    /**
     * Returns null when items is null, the future index is past its end, or the key has no entry;
     * the adapter then shows no rows. As a side effect, a monthIndex past the end moves
     * monthAdapter's highlight to the last month, so index 4 with 3 months gives 2.
     */
    private String[] getMonthOptions(int futureIndex, int monthIndex) {
        String[] result = null;
        if (items != null && items.size() > futureIndex) {
            String key = (String) items.get(futureIndex);
            result = (String[]) itemsByFuture.get(key);
            if (result != null && monthIndex >= result.length) {
                int lastIndex = result.length - 1;
                if(monthAdapter != null) {
                    monthAdapter.setSelectedIndex(lastIndex);
                }
            }
        }
        return result;
    }

    ///=============Adapter===============
    class OptionAdapter extends BaseAdapter {
        private String[] options;
        /**
         * Starts at 0, so the first row is highlighted before any tap.
         */
        private int selectedIndex = 0;

        public OptionAdapter(String[] options) {
            this.options = options;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        public void setSelectedIndex(int index) {
            this.selectedIndex = index;
        }

        /**
         * Does not notify; every caller calls notifyDataSetChanged itself afterwards.
         */
        public void setOptions(String[] options) {
            this.options = options;
        }

        @Override
        public int getCount() {
            return options == null ? 0 : options.length;
        }

        @Override
        public Object getItem(int position) {
            return options == null ? null : options[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            OptionViewHolder holder;
            // Rows are recycled through the view holder stored as the tag, so each bind resets
            // both the text and the bullet image.
            if (convertView == null) {
                convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_sort_listitem, parent, false);
                holder = new OptionViewHolder();
                holder.nameView = convertView.findViewById(ViewIds.name);
                holder.radioView = convertView.findViewById(ViewIds.radioButton);
                convertView.setTag(holder);
            } else {
                holder = (OptionViewHolder) convertView.getTag();
            }
            // A position beyond the options shows empty text instead of reading past the array.
            holder.nameView.setText(options != null && options.length > position ? options[position] : "");
            if (position == selectedIndex) {
                holder.radioView.setImageResource(DrawableRes.com_talrotia_bullet_active);
                holder.nameView.setTextColor(selectedColor);
            } else {
                holder.radioView.setImageResource(DrawableRes.com_talrotia_bullet_inactive);
                holder.nameView.setTextColor(unselectedColor);
            }
            return convertView;
        }

        class OptionViewHolder {
            TransTextView nameView;
            ImageView radioView;
        }
    }

    private void loadColors() {
        // Attributes missing from the theme keep the current colors, and the TypedArray is
        // recycled after reading as the platform requires.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_sort_selected_color, AttrRes.com_talrotia_sort_unSelected_color});
        selectedColor = a.getColor(0, selectedColor);
        unselectedColor = a.getColor(1, unselectedColor);
        a.recycle();
    }
}
