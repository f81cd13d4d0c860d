/*
 * List adapter that shows each IndustryItem as a row with a colour swatch, a display name and a
 * percentage, and highlights the row whose item name equals the selected key. The four text and
 * background colours are read once, in the constructor, from theme attributes of
 * AppGlobals.currentActivity, so an activity must be current when the adapter is created. setData
 * swaps in the list, the colour array and the key together and refreshes the list. setSelectedKey
 * only stores the key, so visible rows keep their old styling until something triggers a redraw.
 * getView recycles row views through a ViewHolder and restyles every row on each bind.
 */
package app.velbenix;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrotia.android.iq.R;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;

/**
 * Adapter for displaying the industry pie list.
 */
public class IndustryPieAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 before setData is first called.
     */
    private ArrayList<IndustryItem> items = new ArrayList<IndustryItem>();
    /**
     * Indexed by row position. A row whose position falls outside this array, or any row when the
     * array is null, gets a colour-0 swatch instead.
     */
    private int[] itemColors; // 颜色数组（每个 item 一个）
    /**
     * A row is highlighted only when its item name equals this key exactly.
     */
    private String selectedKey = "-2";
    private int selectedTextColor;
    private int unselectedTextColor;
    private int selectedBgColor;
    private int unselectedBgColor;

    public IndustryPieAdapter() {
        TypedArray a = AppGlobals.currentActivity
                .obtainStyledAttributes(new int[]{
                R.attr.com_talrotia_velbenix_industry_pie_list_text_selected,
                R.attr.com_talrotia_velbenix_industry_pie_list_text_unselected,
                R.attr.com_talrotia_velbenix_industry_pie_list_bg_selected,
                R.attr.com_talrotia_velbenix_industry_pie_list_bg_unselected
                });
        // Indexes 0 to 3 follow the order of the attribute array above. A missing attribute falls
        // back to -1, which as ARGB is opaque white.
        selectedTextColor = a.getColor(0, -1);
        unselectedTextColor = a.getColor(1, -1);
        selectedBgColor = a.getColor(2, -1);
        unselectedBgColor = a.getColor(3, -1);
        // The TypedArray must not be read after recycle, which is why all four colours are copied
        // into fields first.
        a.recycle();
    }

    /**
     * Does not call notifyDataSetChanged, unlike setData.
     */
    public void setSelectedKey(String key) {
        this.selectedKey = key;
    }

    public void setData(ArrayList<IndustryItem> items, int[] colors, String selectedKey) {
        this.items = items;
        this.itemColors = colors;
        this.selectedKey = selectedKey;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids describe slots rather than particular items and
        // change whenever setData reorders the list.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Inflates and looks up child views only for a new row, caching them in the tag. Recycled
        // rows reuse that cached ViewHolder. attachToRoot is false because the list view attaches
        // the row itself.
        if (convertView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(AppGlobals.currentActivity);
            convertView = layoutInflater.inflate(R.layout.com_talrotia_velbenix_industry_pie_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.layout = (RelativeLayout) convertView.findViewById(R.id.industry_pie_item_layout);
            viewHolder.imageView = convertView.findViewById(R.id.item_img);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.item_name);
            viewHolder.percentView = (TextView) convertView.findViewById(R.id.item_percent);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // bind data
        if (items != null && position < items.size()) {
            IndustryItem industryItem = items.get(position);
            if (industryItem != null) {
                // The division is integer arithmetic done before the scaling. With 5 items, 150 /
                // 6 = 25, so at density 3 and scale 1 the row is 75 px. With 8 items, 150 / 7
                // truncates to 21, giving 63 px.
                int itemHeight = (int) (150 / (items.size() > 6 ? 7 : 6) * AppGlobals.density * AppGlobals.getScaleFactor());
                viewHolder.layout.getLayoutParams().height = itemHeight;
                // Both branches set size, typeface, text colour and background, because a recycled
                // row may still carry the other state's styling. Only the selected background is a
                // rounded drawable; the unselected one is a plain colour.
                if (industryItem.name.equals(selectedKey)) {
                    //选中
                    viewHolder.nameView.setTextSize(15);
                    viewHolder.nameView.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.nameView.setTextColor(selectedTextColor);
                    viewHolder.percentView.setTextSize(15);
                    viewHolder.percentView.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.percentView.setTextColor(selectedTextColor);
                    viewHolder.layout.setBackground(QuoteHelper.makeRoundedDrawable(selectedBgColor, 10, true, 1));
                } else {
                    //未选中
                    viewHolder.nameView.setTextSize(15);
                    viewHolder.nameView.setTypeface(Typeface.DEFAULT);
                    viewHolder.nameView.setTextColor(unselectedTextColor);
                    viewHolder.percentView.setTextSize(15);
                    viewHolder.percentView.setTypeface(Typeface.DEFAULT);
                    viewHolder.percentView.setTextColor(unselectedTextColor);
                    viewHolder.layout.setBackgroundColor(unselectedBgColor);
                }
                // 设置颜色
                if (itemColors != null && position < itemColors.length) {
                    viewHolder.imageView.setBackground(QuoteHelper.makeRoundedDrawable(itemColors[position], 10, true, 1));
                } else {
                    // fallback: 透明颜色
                    viewHolder.imageView.setBackground(QuoteHelper.makeRoundedDrawable(0, 10, true, 1));
                }
                // The raw name is used for the selection match, and only its display form goes
                // through VelbenixUiHelper.
                viewHolder.nameView.setText(VelbenixUiHelper.getIndustryName(industryItem.name));
                // The percent value is shown as stored, with no multiplication by 100, and a
                // literal "%" is appended.
                viewHolder.percentView.setText(StringUtil.formatFixed(industryItem.percent, 2) + "%");
            }
        }
        return convertView;
    }

    /**
     * Non-static inner holder for the four child views cached in each row's tag.
     */
    class ViewHolder {
        RelativeLayout layout;
        View imageView;
        TextView nameView;
        TextView percentView;
    }
}
