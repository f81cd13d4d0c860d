/*
 * A FrameLayout card that shows one vendor's market figures. The name and logo come from its XML
 * attributes, and three background drawables come from the theme of the current activity.
 * initViews inflates the layout into this view and starts in the no-data state. bindData then
 * chooses between the data and no-data rows and fills the nominal, change and volume texts,
 * coloured by getPriceDisplayStyle on the change. setVendorBg and setLineView change the frame
 * background and whether bs_view is visible.
 */
package com.talrotia.library.mq.calendar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.GreyMarketDataStruct;

import app.res.AttrRes;
import app.res.ViewIds;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.StyleableIds;

public class VendorsView extends FrameLayout {

    TransTextView vendorText,nominalText,chgText,volText;
    ImageView logoView,arrowView;
    Drawable logo,defaultBg,bsBg,unselectedBg;
    String vendorName;
    View dataView,bsView,noDataView;

    public VendorsView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // The drawable and string are read before ta is recycled; the objects already obtained
        // stay usable after recycle.
        TypedArray ta = context.obtainStyledAttributes(attrs, StyleableIds.VendorsView);
        logo = ta.getDrawable(StyleableIds.VendorsView_logo);
        vendorName = ta.getString(StyleableIds.VendorsView_vendor);
        ta.recycle();
        // Resolved from AppJumpUtil.currentActivity rather than the given context, so that
        // activity must be set when this view is constructed. Indexes 0 to 2 follow the order of
        // the attribute array.
        TypedArray array = AppJumpUtil.currentActivity.obtainStyledAttributes(
                new int[]{AttrRes.com_talrotia_greymarket_vendors_bg,
                        AttrRes.com_talrotia_greymarket_vendors_bsbg,
                        AttrRes.com_talrotia_greymarket_vendors_unselected_data_bg});
        defaultBg = array.getDrawable(0);
        bsBg = array.getDrawable(1);
        unselectedBg = array.getDrawable(2);
        array.recycle();
        initViews(context);
    }

    private void initViews(Context context) {
        View view = LayoutInflater.from(context).inflate(LayoutRes.com_talrotia_calendar_ipo_greymarket_vendors,this,true);

        this.vendorText = view.findViewById(ViewIds.vendor);
        this.logoView = view.findViewById(ViewIds.logo);
        vendorText.setText(vendorName);
        logoView.setImageDrawable(logo);
        // Without a logo, the image is shrunk to one pixel wide so it takes almost no room beside
        // the vendor name.
        if(logo == null) {
            ViewGroup.LayoutParams params = logoView.getLayoutParams();
            params.width = 1;
        }
        this.nominalText = view.findViewById(ViewIds.nominal);
        this.arrowView = view.findViewById(ViewIds.arrow);
        this.chgText = view.findViewById(ViewIds.chg_chgper);
        volText = view.findViewById(ViewIds.vol);

        AppJumpUtil.setViewSize(nominalText,0,20);
        AppJumpUtil.setViewSize(chgText,0,20);
        AppJumpUtil.setViewSize(volText,0,20);

        this.dataView = view.findViewById(ViewIds.vendor_data);
        noDataView = view.findViewById(ViewIds.vendor_nodata);
        // Starts in the no-data state until bindData or showNoData is called.
        dataView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        AppJumpUtil.setViewSize(dataView,0,60);
        AppJumpUtil.setViewSize(noDataView,0,30);
        bsView = view.findViewById(ViewIds.bs_view);
    }

    /**
     * Resets the no-data row to the 30 size used in initViews, undoing the 60 that bindData sets.
     */
    public void showNoData(){
        dataView.setVisibility(View.GONE);
        noDataView.setVisibility(View.VISIBLE);
        AppJumpUtil.setViewSize(noDataView,0,30);

    }

    /**
     * A null argument leaves the view exactly as it was. Otherwise both rows are sized 60 and the
     * texts are filled whether or not data.isNoData() is true.
     */
    public void bindData(GreyMarketDataStruct data) {
        if(data == null) return;
        AppJumpUtil.setViewSize(dataView,0,60);
        AppJumpUtil.setViewSize(noDataView,0,60);
        if(data.isNoData()) {
            dataView.setVisibility(View.GONE);
            noDataView.setVisibility(View.VISIBLE);
        } else {
            dataView.setVisibility(View.VISIBLE);
            noDataView.setVisibility(View.GONE);
        }
        nominalText.setText(StringUtil.isBlank(data.getNominal())?"--":data.getNominal());
        // Worked cases: both blank gives "-- (--%)", a blank change gives "-- " plus the percent,
        // and a blank percent gives the change followed directly by "(--%)". With both present,
        // for example "0.50" and "2.0%", the text is "0.50 2.0%".
        if(StringUtil.isBlank(data.getChg())&&StringUtil.isBlank(data.getChgPercent())){
            chgText.setText("-- (--%)");
        }else {
            if(StringUtil.isBlank(data.getChg())){
                chgText.setText("-- "+data.getChgPercent());
            }else if(StringUtil.isBlank(data.getChgPercent())){
                chgText.setText(data.getChg()+"(--%)");
            }else {
                chgText.setText(data.getChg()+" "+data.getChgPercent());
            }
        }

        volText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_greymarket_fid_volume)+
                (StringUtil.isBlank(data.getVolume())?" --":(" "+data.getVolume())));
        // objects[0] is the Integer text colour, objects[1] the arrow Drawable and objects[2] an
        // Integer visibility, all derived from the change string.
        Object[] objects = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, data.getChg());
        nominalText.setTextColor((Integer) objects[0]);
        chgText.setTextColor((Integer) objects[0]);
        arrowView.setImageDrawable((Drawable) objects[1]);
        // INVISIBLE is turned into GONE so a hidden arrow takes no space; any other value shows
        // the arrow.
        arrowView.setVisibility(((Integer) objects[2]) == View.INVISIBLE ? View.GONE : View.VISIBLE);
    }

    public void setLineView(boolean isShow){
        bsView.setVisibility(isShow?VISIBLE:GONE);
    }

    /**
     * 0 默认 bg
     * 1 unselected_data_bg
     * 2 bs_bg
     */
    public void setVendorBg(int bgType){
        // Any value other than 1 or 2, negatives included, falls back to defaultBg.
        if(bgType == 2){
            setBackground(bsBg);
        }else if(bgType == 1){
            setBackground(unselectedBg);
        }else{
            setBackground(defaultBg);
        }

    }
}
