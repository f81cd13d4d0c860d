/*
 * Shows exactly five rows of String arrays: vals[1] as a formatted value, and vals[2] and vals[3]
 * as grouped numbers, each beside a bar scaled from the maximum passed to setData. setData copies
 * the rows, pads them to five with an empty array, finds the row with the largest vals[2], reads
 * theme colors and notifies the list. getView only fills rows once barScale is nonzero, so setData
 * must run before rows show values.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.ViewIds;

import java.util.ArrayList;
import java.util.List;

public class TransactionsAdapter extends BaseAdapter {
    class RowHolder {
        com.talrotia.library.components.TransTextView remarkChange;
        TransTextView amsColorView;
        TransTextView nonAmsColorView;
        TransTextView amsView;
        TransTextView nonAmsView;
    }

    /**
     * Number of real rows before padding.
     */
    int itemCount;
    /**
     * Pixels per unit of value; 0 until setData, and while 0 getView leaves row texts and bars as
     * they are.
     */
    private double barScale;
    private int amsColor;
    private int nonAmsColor;
    private int activeAmsColor;
    private int activeNonAmsColor;
    private int maxIndex;
    private boolean maxIsUnique;
    private boolean showNonAms = true;
    /**
     * Shared zero-length padding row; getView blanks any row with fewer than four values.
     */
    String[] emptyRow = new String[]{};
    List rows = new ArrayList();
    private Drawable firstBg, middleBg, lastBg;

    public TransactionsAdapter() {
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_vwap_bg});
        int color = a.getColor(0, Color.WHITE);
        a.recycle();
        firstBg = QuoteHelper.makeCornerDrawable(color, new int[]{10, 10, 0, 0}, true, 1);
        middleBg = QuoteHelper.makeCornerDrawable(color, new int[]{0, 0, 0, 0}, true, 1);
        lastBg = QuoteHelper.makeCornerDrawable(color, new int[]{0, 0, 10, 10}, true, 1);
    }

    private int getViewWidth() {
        // Smaller of the two sizes, e.g. screenValue 1440 with baseSize 1080 gives 1080.
        return AppJumpUtil.screenValue < AppJumpUtil.baseSize ? AppJumpUtil.screenValue : AppJumpUtil.baseSize;
    }

    /**
     * Raises a positive width that is under 1/200 of the view width to that share, using integer
     * division. Example: view width 1000 and w 2.5 give 1000/2.5 = 400 > 200, so w becomes 5. Zero
     * or negative widths are only cast.
     */
    private int capBarWidth(double w) {
        if (w > 0 && getViewWidth() / w > 200)
            w = getViewWidth() / 200;
        return (int) w;
    }

    public void setData(List data, double max) {
        // Example: view width 1000 and max 2000 give 0.225, so a value of 800 draws 180 px; a bar
        // of the largest value fills 45% of the width.
        barScale = (getViewWidth()) * 0.45 / max;
        rows.clear();
        rows.addAll(data);
        itemCount = rows.size();
        // always show at least five rows
        if (itemCount < 5) {
            for (int i = 0; i < 5 - itemCount; i++) {
                rows.add(emptyRow);
            }
        }
        // Example: vals[2] of 10, 30, 30 gives maxIndex 1 with maxIsUnique false. If every value
        // is 0 or unparsable, maxIndex keeps its value from the last call, and maxIsUnique is
        // false.
        long maxVal = 0;
        for (int i = 0; i < rows.size(); i++) {
            String[] vals = (String[]) rows.get(i);
            if (vals.length > 2) {
                long vol = StringUtil.parseLongSafe(vals[2]);
                if (vol > maxVal) {
                    maxVal = vol;
                    maxIndex = i;
                    maxIsUnique = true;
                } else if (vol == maxVal) {
                    maxIsUnique = false;
                }
            }
        }
        // Read again on each call; the active colors fall back to the plain ones when missing.
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_quote_ams, AttrRes.com_talrotia_quote_non_ams, AttrRes.com_talrotia_quote_active_ams, AttrRes.com_talrotia_quote_active_non_ams});
        amsColor = a.getColor(0, Color.BLACK);
        nonAmsColor = a.getColor(1, Color.BLACK);
        activeAmsColor = a.getColor(2, amsColor);
        activeNonAmsColor = a.getColor(3, nonAmsColor);
        a.recycle();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Fixed; rows has at least five entries only after setData has run, and getItem before
        // that finds an empty list.
        return 5;
    }

    @Override
    public Object getItem(int position) {
        return rows.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v;
        RowHolder holder;
        if (convertView == null) {
            v = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(
                    LayoutRes.com_talrotia_quote_transactions_listitem, parent, false);
            // The cast relies on inflating with the parent, which gives the ListView's
            // AbsListView.LayoutParams; the row height is set to 24 dp times the scale factor.
            AbsListView.LayoutParams params = (AbsListView.LayoutParams) v.getLayoutParams();
            params.height = (int) (AppJumpUtil.density * 24 * AppJumpUtil.getScaleFactor());
            v.setLayoutParams(params);
            v.requestLayout();
            holder = new RowHolder();
            holder.remarkChange = v.findViewById(ViewIds.remark_change);
            holder.amsColorView = v.findViewById(ViewIds.ams_color);
            holder.amsView = v.findViewById(ViewIds.AMS);
            // Non-AMS views are looked up only when shown, and every later use checks the same
            // flag.
            if (showNonAms) {
                holder.nonAmsColorView = v.findViewById(ViewIds.nonams_color);
                holder.nonAmsView = v.findViewById(ViewIds.Non_AMS);
            }
            v.setTag(holder);
        } else {
            v = convertView;
            holder = (RowHolder) v.getTag();
        }
        if (barScale != 0) {
            String[] vals = (String[]) rows.get(position);
            // Padding rows, and any row with fewer than four values, clear their texts and zero
            // both bars.
            if (vals.length < 4) {
                holder.remarkChange.setText("");
                holder.amsView.setText("");
                holder.amsColorView.resizeOrHide(0, 0);
                if (showNonAms) {
                    holder.nonAmsView.setText("");
                    holder.nonAmsColorView.resizeOrHide(0, 0);
                }
            } else {
                // Three decimals when the non-AMS column shows, two otherwise.
                holder.remarkChange.setText(StringUtil.formatFixed(vals[1],showNonAms?3:2));
                holder.amsView.setText(vals[2] != null ? StringUtil.formatLong(Long.valueOf(StringUtil.parseLongWithDefault(vals[2], 0L))) : "");
                // Unparsable values give 0, which capBarWidth leaves as a zero-width bar.
                double score = barScale * StringUtil.parseDoubleWithDefault(vals[2], 0.0);
                holder.amsColorView.resizeOrHide(capBarWidth(score), -1);
                AppJumpUtil.setViewSize(holder.amsColorView, 0, 17);
                if (showNonAms) {
                    holder.nonAmsView.setText(vals[3] != null ? StringUtil.formatLong(StringUtil.parseLongWithDefault(vals[3], 0L)) : "");
                    score = barScale * StringUtil.parseDoubleWithDefault(vals[3], 0.0);
                    holder.nonAmsColorView.resizeOrHide(capBarWidth(score), -1);
                    AppJumpUtil.setViewSize(holder.nonAmsColorView, 0, 17);
                    // Bar colors are set only in this branch.
                    holder.amsColorView.setBackgroundColor(amsColor);
                    holder.nonAmsColorView.setBackgroundColor(nonAmsColor);
                }
            }
        }

        if (position == 0) {
            AppJumpUtil.setBackgroundSafe(holder.remarkChange, firstBg);
        } else if (position == rows.size() - 1) {
            AppJumpUtil.setBackgroundSafe(holder.remarkChange, lastBg);
        } else {
            AppJumpUtil.setBackgroundSafe(holder.remarkChange, middleBg);
        }

        return v;
    }
}
