/*
 * Feeds the interval table with two summary rows, previous day at position 0 and today at 1,
 * followed by one row per record in reverse list order. The fragment pushes data through
 * setDecimalPlaces, setHighLowPrices and setData. Summary rows show FutureQuote fields; record
 * rows show each record's six strings plus a change computed against today's last price. Colors
 * come from theme attributes read once in the constructor and from the up/down helpers in
 * AppJumpUtil.
 */
package app.futures.watchlist;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class RecordListAdapter extends BaseAdapter {
    private int decimalPlaces;
    private FutureQuote todayData;
    private FutureQuote preDayData;
    private List records = new ArrayList();
    private int todayBgColor;
    private int preDayBgColor;
    private int monthTextColor;
    private int textColor;
    private final int todayPosition = 1;
    private final int preDayPosition = 0;
    private int highestColor;
    private int lowestColor;
    private int lowestIndex = -1;
    private int highestIndex = -1;
    private String highestPrice;
    private String lowestPrice;

    /**
     * Reads six theme colors from the current activity, falling back to black for any that is
     * missing, then recycles the TypedArray.
     */
    public RecordListAdapter() {
        super();
        TypedArray a = AppJumpUtil.currentActivity.obtainStyledAttributes(new int[]{AttrRes.com_talrotia_futures_active_day_bg,
                AttrRes.com_talrotia_futures_active_night_bg,
                AttrRes.com_talrotia_futures_mth_txt,
                AttrRes.com_talrotia_txt01,
                AttrRes.com_talrotia_future_record_highest,
                AttrRes.com_talrotia_future_record_lowest});
        todayBgColor = a.getColor(0, Color.BLACK);
        preDayBgColor = a.getColor(1, Color.BLACK);
        monthTextColor = a.getColor(2, Color.BLACK);
        textColor = a.getColor(3, Color.BLACK);
        highestColor = a.getColor(4, Color.BLACK);
        lowestColor = a.getColor(5, Color.BLACK);
        a.recycle();
    }

    // setup color for last / nominal and change / change percent
    private void bindChangeColor(ViewHolder holder, String change, String premium) {
        Object[] colors = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, change);
        holder.lastText.setTextColor((Integer) colors[0]);//this is nominal
        holder.chgText.setTextColor((Integer) colors[0]);//this is change
        holder.arrowView.setImageDrawable((Drawable) colors[1]);
        holder.arrowView.setVisibility((Integer) colors[2]);
        if (TextUtils.isEmpty(premium)) {
            holder.premText.setTextColor(textColor);
        } else {
            if (StringUtil.parseDoubleSafe(premium) > 0) {
                holder.premText.setTextColor(AppJumpUtil.getUpDownColor(true));
            } else if (StringUtil.parseDoubleSafe(premium) < 0) {
                holder.premText.setTextColor(AppJumpUtil.getUpDownColor(false));
            } else {
                holder.premText.setTextColor(textColor);
            }
        }
    }

    public void setDecimalPlaces(int decimalPlaces) {
        this.decimalPlaces = decimalPlaces;
    }

    public void setHighLowPrices(String highestPrice, String lowestPrice) {
        this.highestPrice = highestPrice;
        this.lowestPrice = lowestPrice;
    }

    /**
     * Copies the caller's rows into this adapter's own list, so later changes to the caller's list
     * are not seen until the next call.
     */
    public void setData(List records, FutureQuote todayData, FutureQuote preDayData) {
        this.records.clear();
        this.records.addAll(records);
        this.todayData = todayData;
        this.preDayData = preDayData;
        notifyDataSetChanged();
    }

    /**
     * The count is never below two, so the summary rows show before any data arrives.
     */
    @Override public int getCount() {
        if (records != null)
            return 2 + records.size();//two is for today and the previous day
        return 2;
    }

    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return position;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Views are inflated once, with their children cached in a ViewHolder tag; a recycled view
        // keeps whatever text and colors its last row set.
        if (convertView == null) {
            convertView = LayoutInflater.from(AppJumpUtil.currentActivity).inflate(LayoutRes.com_talrotia_future_record_list_item, parent, false);
            holder = new ViewHolder();
            holder.timeText = (TransTextView) convertView.findViewById(ViewIds.time);
            holder.lastText = (TransTextView) convertView.findViewById(ViewIds.last);
            holder.premText = (TransTextView) convertView.findViewById(ViewIds.prem);
            holder.highText = (TransTextView) convertView.findViewById(ViewIds.high);
            holder.lowText = (TransTextView) convertView.findViewById(ViewIds.low);
            holder.volText = (TransTextView) convertView.findViewById(ViewIds.vol);
            holder.chgText = (TransTextView) convertView.findViewById(ViewIds.chg);
            holder.arrowView = (ImageView) convertView.findViewById(ViewIds.arrow);
            holder.timeBg = convertView.findViewById(ViewIds.time_bg);
            AppJumpUtil.setViewSize(holder.arrowView, 15, 15);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        String[] strings = null;
        // Summary rows read from FutureQuote; record rows read from a String[] of time, last,
        // premium, high, low, volume.
        if (position != todayPosition && position != preDayPosition) {
            // rows after the two header rows show the records newest first
            position = records.size() - position + 1;
            // With five records, position 2 maps to index 4 and position 6 to index 0; the size
            // check skips a row whose index falls past the end.
            if (records != null && records.size() > position) {
                strings = (String[]) records.get(position);
            }
            // A record with fewer than six strings is not bound.
            if (strings != null && strings.length > 5) {
                String chg = null;
                holder.timeText.setText(strings[0]);
                holder.timeBg.setBackgroundColor(Color.TRANSPARENT);
                holder.timeText.setTextColor(textColor);
                holder.lastText.setText(strings[1]);
                holder.premText.setText(strings[2]);
                holder.highText.setText(strings[3]);
                holder.lowText.setText(strings[4]);
                holder.volText.setText(strings[5]);
                // The change column is this row's last price minus today's last price, via
                // subtract2; without today's quote or either price it stays null.
                if(todayData != null && !TextUtils.isEmpty(strings[1]) && !TextUtils.isEmpty(todayData.getLastPrice())
){
                    chg = StringUtil.subtract2(StringUtil.parseDoubleSafe(strings[1]),
                            StringUtil.parseDoubleSafe(todayData.getLastPrice())) + "";
                }

                holder.chgText.setText(StringUtil.formatDecimal(chg, decimalPlaces, true));
                bindChangeColor(holder, chg, strings[2]);
                // A row is highlighted when its formatted high or low string equals the extreme
                // set by the fragment; under the RED_UP setting the two highlight colors swap, so
                // the highest uses lowestColor and the lowest uses highestColor.
                if (!TextUtils.isEmpty(highestPrice) && highestPrice.equals(strings[3])) {
                    if(SettingHelper.upDownColor == SettingHelper.RED_UP){
                        holder.highText.setTextColor(lowestColor);
                    }else{
                        holder.highText.setTextColor(highestColor);
                    }
                } else {
                    holder.highText.setTextColor(textColor);
                }
                if (!TextUtils.isEmpty(lowestPrice) && lowestPrice.equals(strings[4])) {
                    if(SettingHelper.upDownColor == SettingHelper.RED_UP){
                        holder.lowText.setTextColor(highestColor);
                    }else{
                        holder.lowText.setTextColor(lowestColor);
                    }

                } else {
                    holder.lowText.setTextColor(textColor);
                }
            }
        } else {
            FutureQuote item;
            if (position == todayPosition) {
                item = todayData;
            } else {
                item = preDayData;
            }
            // A missing quote still draws the row label, with an empty FutureQuote supplying the
            // values.
            if (item == null) {
                item = new FutureQuote();
            }
            if (position == todayPosition) {
                holder.timeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_today));
                holder.timeBg.setBackgroundColor(todayBgColor);
            } else {
                holder.timeText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_future_pre_day));
                holder.timeBg.setBackgroundColor(preDayBgColor);
            }
            // Summary rows use the month text color on their themed label background, and high and
            // low are reset to plain text because a recycled view may carry a highlight.
            holder.timeText.setTextColor(monthTextColor);
            holder.lastText.setText(item.getNominal());
            holder.premText.setText(item.getWater());
            holder.chgText.setText(item.getChange());
            holder.highText.setText(item.getHigh());
            holder.highText.setTextColor(textColor);
            holder.lowText.setText(item.getLow());
            holder.lowText.setTextColor(textColor);
            holder.volText.setText(item.getTurnover());
            bindChangeColor(holder, item.getChange(), item.getWater());
        }
        return convertView;
    }

    /**
     * Caches a row's child views, so getView looks them up only when it inflates a new view.
     */
    private class ViewHolder {
        TransTextView timeText;
        TransTextView lastText;
        TransTextView premText;
        TransTextView highText;
        TransTextView lowText;
        TransTextView volText;
        TransTextView chgText;
        ImageView arrowView;
        View timeBg;
    }
}
