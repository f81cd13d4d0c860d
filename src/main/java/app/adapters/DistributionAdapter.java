/*
 * Feeds a list with one row per price band, each showing the band's low and high price and a bar
 * whose length is the band's threshold volume scaled to the screen. setVolumes derives the shared
 * scale that getView multiplies every threshold by, so volumes should be set before rows are
 * drawn. setCurrentPrice decides which band is highlighted. setItems copies the list and marks the
 * first entry whose values are null as the previous-close row, which getView draws with its own
 * layout and the text from setPrvCloseText.
 */
package app.adapters;

import android.content.res.TypedArray;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.utils.AuxiliaryUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;
import app.warrant.cbbc.PriceSeries;

public class DistributionAdapter extends BaseAdapter {
    private List<PriceSeries> items = new ArrayList<PriceSeries>();
    /**
     * Pixels per unit of volume; it stays 0 until setVolumes runs, and also when both volumes are
     * 0, and then every bar width is 0.
     */
    private double scale;
    private double currentPrice;

    private int textColor, highlightTextColor;
    private int bidColor, askColor;
    private int rangeBgColor;
    /**
     * Measured width of the side label, taken once from the first band row built; -1 means not yet
     * measured.
     */
    private int minTextWidth = -1;
    private double bidVolume, askVolume;

    /**
     * Position of the previous-close row, or -1 when the list has none.
     */
    private int prvCloseIndex = -1;
    private String prvCloseText;

    public DistributionAdapter() {
        super();
        int color[] = {AttrRes.com_talrotia_stock_conn_axixs_txt,
                AttrRes.com_talrotia_txt02,
                AttrRes.com_talrotia_quote_trans_nominal_bg};
        bidColor = AppJumpUtil.getUpDownColor(true);
        askColor = AppJumpUtil.getUpDownColor(false);
        TypedArray typedArray = AppJumpUtil.currentActivity.obtainStyledAttributes(color);
        textColor = typedArray.getColor(0, Color.WHITE);
        highlightTextColor = typedArray.getColor(1, Color.YELLOW);
        rangeBgColor = typedArray.getColor(2, Color.YELLOW);
        typedArray.recycle();
        // The theme values just read for these two are replaced by fixed colors, so only textColor
        // follows the theme.
        rangeBgColor = Color.rgb(180, 199, 231);
        highlightTextColor = Color.BLACK;
    }

    private int getScreenWidth() {
        return AppJumpUtil.screenWidth;
    }

    // caps the bar so it is never narrower than 1/200 of the screen
    private int scaleWidth(double width) {
        // Example: on a 1080-pixel screen a width of 3 gives 1080 / 3 = 360, which is above 200,
        // so the bar becomes 1080 / 200 = 5 pixels (integer division); a width of 0 comes back as
        // 0.
        if (width > 0 && getScreenWidth() / width > 200) {
            return getScreenWidth() / 200;
        }
        return (int) width;
    }

    public void setCurrentPrice(Double currentPrice) {
        this.currentPrice = currentPrice == null ? 0 : currentPrice;
    }

    public void setVolumes(Double bidVolume, Double askVolume) {
        this.bidVolume = bidVolume == null ? 0 : bidVolume;
        this.askVolume = askVolume == null ? 0 : askVolume;
        double max = Math.max(this.bidVolume, this.askVolume);

        // The larger volume maps to half the screen. With a 1080-pixel screen and a larger volume
        // of 2000, scale is 540 / 2000 = 0.27, so a band of 2000 gets a 540-pixel bar and a band
        // of 500 gets 135.
        scale = max != 0 ? getScreenWidth() * 0.5 / max : 0;
    }

    public void setItems(List<PriceSeries> items) {
        // Reset before the scan, so a list without a null-values entry keeps no old previous-close
        // position.
        this.prvCloseIndex = -1;
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
            for(int i=0;i<this.items.size();i++){
                // Only the first entry with null values becomes the previous-close row; the loop
                // stops there.
                if(this.items.get(i).getValues()==null){
                    prvCloseIndex = i;
                    break;
                }
            }
        }
        this.notifyDataSetChanged();
    }

    public void setPrvCloseText(String prvCloseText){
        this.prvCloseText = prvCloseText;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return position < items.size() ? items.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        DistributionItemHolder holder;
        // The previous-close row is inflated anew on each call and gets no tag, so the check below
        // never reuses it as a band row.
        if(position==prvCloseIndex){
            v = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_warrant_distribution_prv_close_item, parent, false);
            TransTextView prvCloseTxt = (TransTextView)v.findViewById(ViewIds.prv_close);
            prvCloseTxt.setText(prvCloseText);
            return v;
        }
        // A view without a tag is a previous-close row, so it is replaced by a newly inflated band
        // row instead of being reused.
        if (v == null || v.getTag() == null) {
            v = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_warrant_distribution_list_item, parent, false);
            holder = new DistributionItemHolder();
            AppJumpUtil.setViewSize(v, 0, 28);

            holder.minText = (TransTextView) v.findViewById(ViewIds.min);
            holder.maxText = (TransTextView) v.findViewById(ViewIds.max);
            holder.separatorText = (TransTextView) v.findViewById(ViewIds.separator);

            holder.barText = (TransTextView)v.findViewById(ViewIds.outstanding_bar);
            holder.outstandingTxt = (TransTextView)v.findViewById(ViewIds.outstanding_txt);
            holder.outstandingTxt2 = (TransTextView)v.findViewById(ViewIds.outstanding_txt2);
            if(minTextWidth==-1){
                // Measured with an unspecified size, so the width comes from the label's own
                // content.
                holder.outstandingTxt2.measure(0,0);
                minTextWidth = holder.outstandingTxt2.getMeasuredWidth();
            }
            holder.rangeLy = v.findViewById(ViewIds.range_ly);

            v.setTag(holder);
        } else {
            holder = (DistributionItemHolder)v.getTag();
        }
        PriceSeries priceSeries =items.get(position);
        if(priceSeries!=null){
            Double [] values = priceSeries.getValues();
            DecimalFormat df = new DecimalFormat("###.###");
            holder.minText.setText(df.format(values[0]));
            holder.maxText.setText(df.format(values[1]));
            // Both bounds are inclusive: with a current price of 1.25, the band from 1.20 to 1.25
            // is highlighted.
            if(values[0]!=null&&values[1]!=null&&currentPrice>=values[0]&&currentPrice<=values[1]){
                holder.rangeLy.setBackgroundColor(rangeBgColor);
                holder.separatorText.setTextColor(highlightTextColor);
                holder.maxText.setTextColor(highlightTextColor);
                holder.minText.setTextColor(highlightTextColor);
            }else{
                holder.rangeLy.setBackgroundColor(Color.TRANSPARENT);
                holder.separatorText.setTextColor(textColor);
                holder.maxText.setTextColor(textColor);
                holder.minText.setTextColor(textColor);
            }

            holder.outstandingTxt.setText(StringUtil.formatUnitsTruncated(priceSeries.getThreshold()));
            // The width is threshold times scale, raised by scaleWidth to 1/200 of the screen when
            // it is positive but smaller than that.
            int width = scaleWidth(priceSeries.getThreshold() * scale);
            holder.barText.resizeOrHide(width,-1);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.outstandingTxt.getLayoutParams();
            if(params!=null){
                params.rightMargin =6;
                params.leftMargin = 6;
                holder.outstandingTxt.setLayoutParams(params);
            }
            // Enabled bands are compared with bidVolume and drawn in the bid color; all others are
            // compared with askVolume and drawn in the ask color.
            double statusVolume = askVolume;
            if(priceSeries.isEnabled()){
                holder.barText.setBackgroundColor(bidColor);
                statusVolume = bidVolume;
            }else{
                holder.barText.setBackgroundColor(askColor);
            }
            // A band whose threshold exactly equals its side's nonzero volume gets the highest
            // label inside the bar. When the bar is narrower than the measured label width, the
            // bar text is cleared and outstandingTxt2 is shown beside it in the side's color
            // instead.
            if(statusVolume!=0 && statusVolume == priceSeries.getThreshold()){
                if(width<minTextWidth){
                    holder.barText.setText("");
                    holder.outstandingTxt2.setVisibility(View.VISIBLE);
                    holder.outstandingTxt2.setTextColor(priceSeries.isEnabled()? bidColor:askColor);
                }else {
                    holder.barText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_warrant_distribution_highest));
                    holder.outstandingTxt2.setVisibility(View.GONE);
                }
            }else{
                holder.barText.setText("");
                holder.outstandingTxt2.setVisibility(View.GONE);
            }
        }else{
            // A null entry clears every text and hides the side label.
            holder.minText.setText("");
            holder.maxText.setText("");
            holder.outstandingTxt.setText("");
            holder.barText.setText("");
            holder.outstandingTxt2.setVisibility(View.GONE);
            holder.barText.resizeOrHide(0, 0);
        }
        return v;
    }

    /**
     * Caches one band row's widgets and is stored as that view's tag, so recycled views skip the
     * findViewById lookups.
     */
    public class DistributionItemHolder{
        public TransTextView minText;
        public TransTextView maxText;
        public TransTextView outstandingTxt;
        public TransTextView outstandingTxt2;
        public TransTextView separatorText;
        public TransTextView barText;
        View rangeLy;
    }
}
