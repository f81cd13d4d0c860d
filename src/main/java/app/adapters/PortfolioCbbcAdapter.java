/*
 * Binds rows of a horizontally scrolling quote list of warrant and CBBC codes. Each entry in the
 * inherited items list is a code, looked up in the inherited dataMap to get a PorDataStruct whose
 * fields fill the row. The fixed columns (code, name, nominal, change, volume, turnover,
 * quantities and dates) are filled on every bind, and tabType picks which of three column groups
 * is filled and shown. Each row's scroll view is tied to the shared scrollObserver and, on its
 * first layout, jumps to the observer's position. Tapping a row either returns its code to a
 * LandActvity caller or opens the security through the menu callback.
 */
package app.adapters;

import android.app.Activity;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.components.MyHScrollView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;
import com.talrotia.library.external.utils.AuxiliaryUtil;
import com.talrotia.library.external.utils.SettingHelper;
import com.talrotia.library.mq.market.warrant.LandActvity;
import com.talrotia.library.market.quote.RevampUtils;

import java.util.Map;

import app.res.AttrRes;
import app.res.LayoutRes;
import app.res.StringRes2;
import app.res.ViewIds;

public class PortfolioCbbcAdapter extends ScrollHeaderBase {
    /**
     * Shown in place of empty or null nominal, change, change percent, volume and turnover values.
     */
    private final String emptyText = "-";
    /**
     * Read on every bind, so rows already on screen take a new value from setTabType only when
     * getView binds them again. Values other than 0, 1 and 2 fill no group and leave the group
     * visibility as the row last had it.
     */
    int tabType = 0;//0: IV 1:Distrike 2:Call

    /**
     * One listener shared by all rows; the row's CbbcItemHolder tag supplies the code that was
     * tapped.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The click is logged only in display mode 0; with the default of 2 nothing is logged.
            if(displayMode == 0){
                AppJumpUtil.logEvent("Click",(RevampUtils.swipeBackEnabled?RevampUtils.versionTag:"")+"Quote_RelWarrCBBC_ClickList");
            }
            CbbcItemHolder item = (CbbcItemHolder) v.getTag();
            if (AppJumpUtil.currentActivity != null && AppJumpUtil.currentActivity instanceof LandActvity) {
                // opened from the landscape screen: hand the chosen code back to it
                Intent data = new Intent();
                data.putExtra("code", item.code);
                // The code goes back under the key "code" with RESULT_OK, and the landscape
                // activity is finished.
                AppJumpUtil.currentActivity.setResult(Activity.RESULT_OK, data);
                AppJumpUtil.currentActivity.finish();
                AppJumpUtil.isCompact = true;
            } else {
                // Nothing happens when no menu callback is set or the row has no code.
                if (AppJumpUtil.getMenuCallback() != null && !TextUtils.isEmpty(item.code)) {
                    if (AppJumpUtil.isFlagS()) {
                        AppJumpUtil.getMenuCallback().hideSecBase(false);
                        AppJumpUtil.getMenuCallback().showSecBase(item.code, false);
                    } else {
                        AppJumpUtil.getMenuCallback().showSecBase(item.code, true);
                    }
                }
            }
        }
    };
    /**
     * Compared with 0 in the click handler after unboxing; defaults to 2.
     */
    private Integer displayMode=2;

    public PortfolioCbbcAdapter(Map dataMap) {
        super(dataMap);
    }

    /**
     * Reads the theme's up, down and flat colors on every call and maps a security type to one of
     * them. With the green-up setting the up and down colors are swapped, so a CALL code then
     * takes the theme's down color. CALL and BULL map to the up color, PUT and BEAR to the down
     * color, and any other type, WAR_INL and null included, to the flat color. A color missing
     * from the theme falls back to gray.
     */
    private int getSecTypeColor(String secType) {
        int quoteWarrantUp, quoteWarrantDown, quoteWarrantFlat;
        TypedArray ta = AppJumpUtil.currentActivity.obtainStyledAttributes(
                new int[] { AttrRes.com_talrotia_warrant_up,
                        AttrRes.com_talrotia_warrant_down,
                        AttrRes.com_talrotia_txt01 });
        quoteWarrantUp = ta.getColor(0, Color.GRAY);
        quoteWarrantDown = ta.getColor(1, Color.GRAY);
        quoteWarrantFlat = ta.getColor(2, Color.GRAY);
        ta.recycle();
        if (SettingHelper.upDownColor != SettingHelper.RED_UP && SettingHelper.upDownColor == SettingHelper.GREEN_UP) {
            int temp = quoteWarrantUp;
            quoteWarrantUp = quoteWarrantDown;
            quoteWarrantDown = temp;
        }
        if("CALL".equals(secType)||"BULL".equals(secType)){
            return quoteWarrantUp;
        }else if("PUT".equals(secType)||"BEAR".equals(secType)){
            return quoteWarrantDown;
        }else if("WAR_INL".equals(secType)){
        }
        return quoteWarrantFlat;
    }

    /**
     * Gives every view in the array the same visibility; getView uses it to switch a whole column
     * group at once.
     */
    public static void setViewsVisibility(View[] views, int visibility){
        for (View view: views){
            view.setVisibility(visibility);
        }
    }


    @Override
    public View getView(int position, View v, ViewGroup parent) {
        CbbcItemHolder holder = null;
        // Only a null view causes inflation; any recycled view is expected to carry a
        // CbbcItemHolder tag from this same layout.
        if (v == null) {
            v = LayoutInflater.from(AuxiliaryUtil.getCurActivity()).inflate(LayoutRes.com_talrotia_warrant_cbbc_listitem_layout, parent, false);
            holder = new CbbcItemHolder();
            // Effectively final copy, so the anonymous layout listener below can reach this row's
            // holder.
            CbbcItemHolder finalHolder = holder;
            holder.arrowImage = (ImageView) v.findViewById(ViewIds.arrow_img);
            AppJumpUtil.setViewSize(holder.arrowImage, AppJumpUtil.pageSize, AppJumpUtil.defaultPageSize);

            AppJumpUtil.setViewSize(v.findViewById(ViewIds.stock_ll), fixedWidth, 0);
            holder.codeText = (TransTextView) v.findViewById(ViewIds.code);
            holder.nameText = (TransTextView) v.findViewById(ViewIds.name);
            holder.mthHighLow = (LinearLayout) v.findViewById(ViewIds.mth_high_low);
            holder.remindText = (TransTextView) v.findViewById(ViewIds.remind);
            holder.suspendText = (TransTextView) v.findViewById(ViewIds.suspend);
            holder.vcmText = (TransTextView) v.findViewById(ViewIds.vcm);
            holder.cornerstoneText = (TransTextView) v.findViewById(ViewIds.cornerstone);



            holder.scrollView = (MyHScrollView) v.findViewById(ViewIds.scroll_field);
            // Ties this row's scrolling to the shared scrollObserver, whose position is read when
            // the row is first laid out.
            holder.scrollView.setScrollViewObserver(scrollObserver);
            holder.scrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // Runs once per holder: the flag and the removal of the listener keep later
                    // layouts from resetting the scroll. Scrolling to the observer's position lets
                    // a newly inflated row match the rows already scrolled.
                    if (!finalHolder.isScrolled()) {
                        finalHolder.setScrolled(true);
                        finalHolder.scrollView.scrollTo(scrollObserver.getPosition(), 0);
                        finalHolder.scrollView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                }
            });
            holder.nominalText = (TransTextView) v.findViewById(ViewIds.field4);
            holder.chgText = (TransTextView) v.findViewById(ViewIds.field2);
            holder.chgPercentText = (TransTextView) v.findViewById(ViewIds.field3);
            holder.volumeText = (TransTextView) v.findViewById(ViewIds.field5);
            holder.turnoverText = (TransTextView) v.findViewById(ViewIds.field6);
            holder.exPriceText = (TransTextView) v.findViewById(ViewIds.field7);
            holder.ivText = (TransTextView) v.findViewById(ViewIds.field8);
            holder.moneynessText = (TransTextView) v.findViewById(ViewIds.field9);
            holder.deltaText = (TransTextView) v.findViewById(ViewIds.field10);
            holder.callPriceText = (TransTextView) v.findViewById(ViewIds.field11);
            holder.toCallPreText = (TransTextView) v.findViewById(ViewIds.field12);
            holder.toCallText = (TransTextView) v.findViewById(ViewIds.field13);
            holder.premiumText = (TransTextView) v.findViewById(ViewIds.field14);
            holder.gearingRText = (TransTextView) v.findViewById(ViewIds.field15);
            holder.gearingRPerText = (TransTextView) v.findViewById(ViewIds.field16);
            holder.upDistrikeText = (TransTextView) v.findViewById(ViewIds.field17);
            holder.lowerDistrikeText = (TransTextView) v.findViewById(ViewIds.field18);
            holder.itrOtrText = (TransTextView) v.findViewById(ViewIds.field19);
            holder.toStrikeText = (TransTextView) v.findViewById(ViewIds.field20);
            holder.pReturnText = (TransTextView) v.findViewById(ViewIds.field21);
            holder.oQtyText = (TransTextView) v.findViewById(ViewIds.field22);
            holder.oQtyPreText = (TransTextView) v.findViewById(ViewIds.field23);
            holder.eRText = (TransTextView) v.findViewById(ViewIds.field24);
            holder.availableTrDaysText = (TransTextView) v.findViewById(ViewIds.field25);
            holder.lastTradeDateText = (TransTextView) v.findViewById(ViewIds.field26);

            // Each group holds the columns that are shown or hidden together for one tab.
            // gearingRText belongs to the IV tab and gearingRPerText to the call tab. The exercise
            // price and premium pair is shown on the IV and call tabs only.
            holder.ivGroup = new TransTextView[]{holder.ivText, holder.moneynessText, holder.deltaText, holder.gearingRText};
            holder.callGroup = new TransTextView[]{holder.callPriceText, holder.toCallPreText, holder.toCallText, holder.gearingRPerText};
            holder.distrikeGroup = new TransTextView[]{holder.upDistrikeText, holder.lowerDistrikeText, holder.itrOtrText, holder.toStrikeText, holder.pReturnText};

            holder.exPriceGroup = new TransTextView[] {holder.exPriceText, holder.premiumText};

            // With a positive rightPadding, the scroll content is padded on its right, and
            // applyColumnWidths gives the placeholder column the same width.
            if(rightPadding>0){
                View child = holder.scrollView.getChildAt(0);
                child.setPadding(0,0,rightPadding,0);
            }
            // Column widths are applied once, when the row is inflated.
            applyColumnWidths(holder.scrollView);
            v.setOnClickListener(itemClickListener);
            v.setTag(holder);
        } else {
            holder = (CbbcItemHolder) v.getTag();
        }


        // Items hold code strings. The row's data comes from dataMap under that code, and when
        // none is found the binding below is skipped after holder.code is set.
        String code = (String) items.get(position);
        holder.code = code;
        PorDataStruct item = null;
        if(dataMap.get(code) != null){
            item = (PorDataStruct)dataMap.get(code);
        }
        if (item != null) {
            AppJumpUtil.setVcmLabel(holder.vcmText,item.getVcmIndicator(),false);
            AppJumpUtil.fillTags(item, holder.mthHighLow, false);
            AppJumpUtil.setSuspendTag(item.getSuspend(), holder.suspendText);
            AppJumpUtil.setTagText(item.getCornerstone(),holder.cornerstoneText,true);
            AppJumpUtil.setTextTag(true, QuoteHelper.resolveIpoDate(item.getEvent(),	item.getHk_ip_date()), holder.remindText, true);
            AppJumpUtil.hideFiveViews(holder.suspendText,holder.mthHighLow,holder.cornerstoneText,holder.remindText,holder.vcmText);

            holder.codeText.setText(QuoteHelper.stripMarketPrefix(item.getCode()));
            holder.codeText.setTextColor(getSecTypeColor(item.getSec_type()));
            holder.nameText.setText(item.getName());
            // Whatever the helper returns, an empty result is shown as the dash.
            String nominal=QuoteHelper.defaultIfEmpty(item.getNominal(),item.getPrvClose());
            holder.nominalText.setText(TextUtils.isEmpty(nominal)?emptyText:nominal);
            AppJumpUtil.setViewSize(holder.arrowImage, AppJumpUtil.pageSize, AppJumpUtil.defaultPageSize);
            // rowData is an inherited field shared by all rows. Index 0 holds the color for
            // nominal, change and change percent, index 1 the arrow drawable and index 2 the
            // arrow's visibility, all derived from the change value. A null result leaves the
            // row's previous colors and arrow in place.
            rowData = AppJumpUtil.getPriceDisplayStyle(
                    AppJumpUtil.appContext,
                    item.getChg());


            if(rowData!=null){
                holder.nominalText.setTextColor((Integer)rowData[0]);
                holder.chgText.setTextColor((Integer)rowData[0]);
                holder.chgPercentText.setTextColor((Integer)rowData[0]);
                holder.arrowImage.setImageDrawable((Drawable) rowData[1]);
                holder.arrowImage.setVisibility((Integer) rowData[2]);

            }

            holder.chgPercentText.setText(TextUtils.isEmpty(item.getChgPercent()) ? emptyText : item.getChgPercent());
            holder.chgText.setText(TextUtils.isEmpty(item.getChg()) ? emptyText : item.getChg());
            holder.volumeText.setText(TextUtils.isEmpty(item.getVolume()) ? emptyText : item.getVolume());
            holder.turnoverText.setText(TextUtils.isEmpty(item.getTurnover()) ? emptyText : item.getTurnover());

            // These fields are set as given, with no dash for empty values.
            holder.oQtyText.setText(item.getO_qty());
            holder.oQtyPreText.setText(item.getO_qty_pre());
            holder.eRText.setText(item.getE_r());

            holder.availableTrDaysText.setText(item.getAvailable_tr_days());
            holder.lastTradeDateText.setText(item.getLast_trade_date());



            // Each tab fills only its own columns and then sets the visibility of all four groups,
            // so a recycled row never keeps another tab's columns visible.
            if(tabType ==0){//IV
                holder.exPriceText.setText(item.getEx_price());
                holder.ivText.setText(item.getIV());
                holder.moneynessText.setText(item.getMoneyness());
                holder.deltaText.setText(item.getDelta());
                holder.gearingRText.setText(item.getGearing_r());
                holder.premiumText.setText(item.getPremium());

                setViewsVisibility(holder.exPriceGroup, View.VISIBLE);
                setViewsVisibility(holder.ivGroup, View.VISIBLE);
                setViewsVisibility(holder.callGroup, View.GONE);
                setViewsVisibility(holder.distrikeGroup, View.GONE);


            }else if(tabType == 2){//call
                holder.exPriceText.setText(item.getEx_price());
                holder.callPriceText.setText(item.getCall_price());
                holder.toCallPreText.setText(item.getTo_call_pre());
                holder.toCallText.setText(item.getTo_call());
                holder.gearingRPerText.setText(item.getGearing_r_per());
                holder.premiumText.setText(item.getPremium());

                setViewsVisibility(holder.exPriceGroup, View.VISIBLE);
                setViewsVisibility(holder.ivGroup, View.GONE);
                setViewsVisibility(holder.callGroup, View.VISIBLE);
                setViewsVisibility(holder.distrikeGroup, View.GONE);

            }else if(tabType == 1){//distrike
                holder.upDistrikeText.setText(item.getUp_distrike());
                holder.lowerDistrikeText.setText(item.getLower_distrike());
                String str = item.getItr_otr();
                // "Y" shows the instrike string, "N" the outstrike string, and anything else, null
                // included, a blank cell.
                if("Y".equals(str)){
                    holder.itrOtrText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_instrike));
                }else if("N".equals(str)){
                    holder.itrOtrText.setText(AppJumpUtil.getResString(StringRes2.com_talrotia_fid_outstrike));
                }else{
                    holder.itrOtrText.setText("");
                }
                holder.toStrikeText.setText(item.getTo_strike());
                holder.pReturnText.setText(item.getP_return());

                // The distrike tab also hides the exercise price and premium pair.
                setViewsVisibility(holder.exPriceGroup, View.GONE);
                setViewsVisibility(holder.ivGroup, View.GONE);
                setViewsVisibility(holder.callGroup, View.GONE);
                setViewsVisibility(holder.distrikeGroup, View.VISIBLE);
            }



        }
        return v;
    }

    /**
     * Walks the direct children of the scroll content. The placeholder column takes rightPadding
     * as its width; every other column takes columnWidth only when that is positive, and otherwise
     * keeps its layout width. The scroll view's first child must be a ViewGroup whose children all
     * have layout params.
     */
    @Override
    protected void applyColumnWidths(MyHScrollView scrollView) {
        ViewGroup child = (ViewGroup)scrollView.getChildAt(0);
        for(int i=0;i< child.getChildCount();i++){
            View view = child.getChildAt(i);
            if(ViewIds.placeholder==view.getId()){
                view.getLayoutParams().width = rightPadding;
            }else {
                if(columnWidth>0){
                    view.getLayoutParams().width = columnWidth;
                }
            }
        }
    }

    @Override
    public void notifyDataSetChanged(){
         super.notifyDataSetChanged();
         // The observer may be unset, so syncAll runs only when one exists, and only after the
         // base refresh.
         if(scrollObserver!=null){
             scrollObserver.syncAll();
         }
    }

    public void setTabType(int tabType){
        this.tabType = tabType;
    }

    /**
     * Per-row widget cache stored as the row view's tag. code is replaced on every bind, so the
     * click handler reports the code the row shows now.
     */
    class CbbcItemHolder {
        /**
         * False until the first global layout has scrolled this row to the shared position.
         */
        private boolean scrolled;
        MyHScrollView scrollView;

        String code;

        ImageView arrowImage;
        TransTextView codeText, nameText,nominalText,chgText,chgPercentText, volumeText, turnoverText,vcmText,cornerstoneText;
        TransTextView exPriceText, ivText, moneynessText, deltaText,callPriceText,toCallPreText,toCallText,premiumText,gearingRText,gearingRPerText,upDistrikeText,lowerDistrikeText,itrOtrText,toStrikeText,pReturnText;

        TransTextView oQtyText,oQtyPreText,eRText,availableTrDaysText,lastTradeDateText;

        LinearLayout mthHighLow;
        TransTextView suspendText;
        TransTextView remindText;

        TransTextView[] exPriceGroup, ivGroup, callGroup,distrikeGroup;

        public boolean isScrolled() {
            return scrolled;
        }

        public void setScrolled(boolean scrolled) {
            this.scrolled = scrolled;
        }
    }

    /**
     * Only the value 0 turns on the click event log.
     */
    public void setDisplayMode(Integer displayMode) {
        this.displayMode = displayMode;
    }
}
