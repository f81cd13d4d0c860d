/*
 * Shows an extended-hours quote strip for one stock code. setStatus picks pre- or post-session
 * mode from a one-letter market status, formatData turns raw quote values into display strings,
 * and updateQuote writes those strings into the panel's text views. The status field is the shared
 * switch: it stays null until setStatus accepts "C", "P", "N" or "R", and while it is null the
 * panel is hidden and updateQuote ignores data. "R" routes updates to the pre-session keys and the
 * other accepted codes to the post-session keys. clearViews resets the text and the status, so
 * setStatus must run again before updates show.
 */
package com.talrotia.library.market.quote;

import com.talrotia.library.android.util.QuoteHelper;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.HashMap;
import java.util.Map;

import app.res.StringRes2;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

/**
 * 美股盘前/盘后行情面板
 */
class PrePostPanel2 {
    /**
     * Container that every view below is looked up in; it must already hold all the panel's ids
     * when the constructor runs.
     */
    private View rootView;
    /**
     * Whole panel row, shown or hidden as a unit by setStatus and clearViews.
     */
    public View panelLayout;
    private TransTextView statusText;
    private TransTextView nominalText;
    private TransTextView changeText;//upDown
    private TransTextView changePreText;//changePer
    private TransTextView highText;
    private TransTextView lowText;
    private TransTextView turnoverText;
    private TransTextView volumeText;//volume
    private ImageView arrowIcon;
    private ImageView markInfoIcon;//reminder icon
    private RefreshContentFragment refreshFragment;
    /**
     * After setStatus this holds only null, "C", "P", "N" or "R", because any other code is turned
     * back into null; clearViews also nulls it.
     */
    private String status = null;//US market status
    /**
     * Kept between clicks so each toggle passes back the window the previous toggle returned.
     */
    private PopupWindow popupWindow;
    private String quoteCode;

    /**
     * Views are resolved immediately in initViews, while the code is only kept for setReminder.
     */
    public PrePostPanel2(View view, RefreshContentFragment refreshContentFragment, String code){
        rootView = view;
        refreshFragment = refreshContentFragment;
        quoteCode = code;
        initViews();
    }

    private void initViews() {
        panelLayout = rootView.findViewById(ViewIds.pre_post_layout);
        // The panel keeps full width and gets its height fixed through AppJumpUtil.setViewSize.
        AppJumpUtil.setViewSize(panelLayout, ViewGroup.LayoutParams.MATCH_PARENT, 50);

        statusText = (TransTextView) rootView.findViewById(ViewIds.p_status_text);
        nominalText = (TransTextView) rootView.findViewById(ViewIds.p_nominal);
        changeText = (TransTextView) rootView.findViewById(ViewIds.p_change);
        changePreText = (TransTextView) rootView.findViewById(ViewIds.p_changepre);
        arrowIcon = (ImageView) rootView.findViewById(ViewIds.p_arrow);
        AppJumpUtil.setViewSize(arrowIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 10);

        markInfoIcon = (ImageView) rootView.findViewById(ViewIds.p_mark_info);

        highText = (TransTextView) rootView.findViewById(ViewIds.p_high);
        lowText = (TransTextView) rootView.findViewById(ViewIds.p_low);
        turnoverText = (TransTextView) rootView.findViewById(ViewIds.p_turnover);
        volumeText = (TransTextView) rootView.findViewById(ViewIds.p_volume);

        // The price gets the largest scaled size, the status and change texts the smallest, and
        // the four statistics a middle size.
        AppJumpUtil.setScaledTextSize(nominalText, 20);
        AppJumpUtil.setScaledTextSize(statusText, 13);
        AppJumpUtil.setScaledTextSize(changeText, 13);
        AppJumpUtil.setScaledTextSize(changePreText, 13);
        AppJumpUtil.setScaledTextSize(highText, 15);
        AppJumpUtil.setScaledTextSize(lowText, 15);
        AppJumpUtil.setScaledTextSize(turnoverText, 15);
        AppJumpUtil.setScaledTextSize(volumeText, 15);

        AppJumpUtil.setViewSize(markInfoIcon, 16, 16);
        markInfoIcon.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                // The returned window replaces the stored one, so the next click acts on the same
                // popup.
                popupWindow = QuoteHelper.togglePrePostPopup(rootView, popupWindow);
            }
        });

        // The constructor is the only caller and status is still null here, so the panel always
        // starts GONE.
        int visibility = (status == null) ? View.GONE : View.VISIBLE;
        panelLayout.setVisibility(visibility);
    }

    /**
     * Each view changes only when its key is present, so a partial update leaves earlier values on
     * screen; formatData produces the display strings under these same keys.
     */
    private void updatePostData(HashMap quoteMap) {
        if(quoteMap.containsKey("494")){
            String nominalPrice = QuoteHelper.getMapValue(quoteMap, "494");
            nominalText.setText(nominalPrice);
        }
        if(quoteMap.containsKey("495")){
            //upDown
            String change = QuoteHelper.getMapValue(quoteMap, "495");
            changeText.setText(change);
            // Element 0 is used as a text color, element 1 as the arrow drawable and element 2 as
            // the arrow's visibility, all derived from the change string.
            Object[] priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, change);
            // The price, change and percent texts share one color, so all three follow the sign of
            // the change.
            nominalText.setTextColor((Integer) priceStyle[0]);
            changeText.setTextColor((Integer) priceStyle[0]);
            changePreText.setTextColor((Integer) priceStyle[0]);
            // The arrow size is set again before its drawable is swapped.
            AppJumpUtil.setViewSize(arrowIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 10);
            arrowIcon.setImageDrawable((Drawable) priceStyle[1]);
            arrowIcon.setVisibility((Integer) priceStyle[2]);
        }
        if(quoteMap.containsKey("496")){
            //changePer
            changePreText.setText(QuoteHelper.getMapValue(quoteMap, "496"));
        }
        if(quoteMap.containsKey("491")){
            //high
            String highStr = QuoteHelper.getMapValue(quoteMap, "491");
            highText.setText(highStr);
        }
        if(quoteMap.containsKey("492")) {
            //low
            String lowStr = QuoteHelper.getMapValue(quoteMap, "492");
            lowText.setText(lowStr);
        }
        if(quoteMap.containsKey("502")){
            String preTurnover = QuoteHelper.getMapValue(quoteMap, "502");
            turnoverText.setText(preTurnover);
        }
        if(quoteMap.containsKey("468")){
            //volume
            String volumeStr = QuoteHelper.getMapValue(quoteMap, "468");
            volumeText.setText(volumeStr);
        }
    }

    /**
     * Same steps as updatePostData, but read from the key set that formatData lists first;
     * updateQuote sends data here only when status is "R".
     */
    private void updatePreData(HashMap quoteMap) {
        if(quoteMap.containsKey("477")){
            String nominalPrice = QuoteHelper.getMapValue(quoteMap, "477");
            nominalText.setText(nominalPrice);
        }
        if(quoteMap.containsKey("478")){
            //upDown
            String change = QuoteHelper.getMapValue(quoteMap, "478");
            changeText.setText(change);
            Object[] priceStyle = AppJumpUtil.getPriceDisplayStyle(AppJumpUtil.appContext, change);
            nominalText.setTextColor((Integer) priceStyle[0]);
            changeText.setTextColor((Integer) priceStyle[0]);
            changePreText.setTextColor((Integer) priceStyle[0]);
            AppJumpUtil.setViewSize(arrowIcon, ViewGroup.LayoutParams.WRAP_CONTENT, 10);
            arrowIcon.setImageDrawable((Drawable) priceStyle[1]);
            arrowIcon.setVisibility((Integer) priceStyle[2]);
        }
        if(quoteMap.containsKey("479")){
            //changePer
            changePreText.setText(QuoteHelper.getMapValue(quoteMap, "479"));
        }
        if(quoteMap.containsKey("474")){
            //high
            String highStr = QuoteHelper.getMapValue(quoteMap, "474");
            highText.setText(highStr);
        }
        if(quoteMap.containsKey("475")){
            //low
            String lowStr = QuoteHelper.getMapValue(quoteMap, "475");
            lowText.setText(lowStr);
        }
        if(quoteMap.containsKey("485")){
            String preTurnover = QuoteHelper.getMapValue(quoteMap, "485");
            turnoverText.setText(preTurnover);
        }
        if(quoteMap.containsKey("467")){
            //volume
            String volumeStr = QuoteHelper.getMapValue(quoteMap, "467");
            volumeText.setText(volumeStr);
        }
    }

    /**
     * After this, updateQuote ignores data until setStatus sets an accepted code again.
     */
    public void clearViews() {
        TransTextView[] textViewArray = new TransTextView[]{statusText, nominalText, changeText, changePreText, highText, lowText, turnoverText, volumeText};
        for(TransTextView view : textViewArray){
            if(view != null) {
                // An empty string is written rather than hiding the view, so the layout keeps its
                // shape for the next fill.
                view.setText("");
            }
        }
        status = null;
        arrowIcon.setVisibility(View.GONE);
        panelLayout.setVisibility(View.GONE);
    }

    /**
     * Calls SyriMexHelper only while a status is set; setStatus invokes this after it accepts a
     * code.
     */
    public void setReminder() {
        if(status != null){
            SyriMexHelper.openMarketContent(status, quoteCode);
        }
    }

    /**
     * Writes display strings into mapContent under the same keys as dataMap, for both key sets
     * whatever the current status. Keys missing from dataMap are left as they are in mapContent. A
     * single try wraps every step, so an exception on one key stops the keys after it, while keys
     * already written stay.
     */
    public void formatData(Map dataMap, Map mapContent) {
        try {
            if (dataMap.containsKey("477")) {//最新
                mapContent.put("477", QuoteHelper.formatDecimalString(dataMap.get("477")));
            }
            if (dataMap.containsKey("478")) {//升跌
                mapContent.put("478", QuoteHelper.formatSignedValue(dataMap.get("478")));
            }
            if (dataMap.containsKey("479")) {
                // Same percent formatting as the post-session key below: two decimals, with the
                // boolean set to true.
                mapContent.put("479", StringUtil.formatPercent(dataMap.get("479"), 2, true));
            }
            if (dataMap.containsKey("474")) {
                mapContent.put("474", QuoteHelper.formatDecimalString(dataMap.get("474")));
            }
            if (dataMap.containsKey("475")) {//低
                mapContent.put("475", QuoteHelper.formatDecimalString(dataMap.get("475")));
            }
            if (dataMap.containsKey("485")) {//turnover
                // A present but null value becomes "" instead of being formatted.
                mapContent.put("485", (dataMap.get("485") != null) ? StringUtil.formatEnUnits(StringUtil.toLongOrNull(dataMap.get("485")), 2) : "");
            }
            if (dataMap.containsKey("467")) {
                // Unlike the key above, there is no null check here; toLongOrNull's result goes
                // straight to formatCompact.
                mapContent.put("467", StringUtil.formatCompact(StringUtil.toLongOrNull(dataMap.get("467")), 2));
            }

            if (dataMap.containsKey("494")) {
                mapContent.put("494", QuoteHelper.formatDecimalString(dataMap.get("494")));
            }
            if (dataMap.containsKey("495")) {
                mapContent.put("495", QuoteHelper.formatSignedValue(dataMap.get("495")));
            }
            if (dataMap.containsKey("496")) {
                mapContent.put("496", StringUtil.formatPercent(dataMap.get("496"), 2, true));
            }
            if (dataMap.containsKey("491")) {
                mapContent.put("491", QuoteHelper.formatDecimalString(dataMap.get("491")));
            }
            if (dataMap.containsKey("492")) {
                mapContent.put("492", QuoteHelper.formatDecimalString(dataMap.get("492")));
            }
            if (dataMap.containsKey("502")) {
                mapContent.put("502", (dataMap.get("502") != null) ? StringUtil.formatEnUnits(StringUtil.toLongOrNull(dataMap.get("502")), 2) : "");
            }
            if (dataMap.containsKey("468")) {
                mapContent.put("468", StringUtil.formatCompact(StringUtil.toLongOrNull(dataMap.get("468")), 2));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exceptions from an update are printed and dropped, so one bad value cannot break the
     * caller's refresh loop.
     */
    public void updateQuote(HashMap quoteMap) {
        try {
            // Because setStatus clears unknown codes, the else branch below only ever sees "C",
            // "P" or "N".
            if (status != null && !"O".equals(status)) {//非开盘
                if ("R".equals(status)) {//未开盘
                    updatePreData(quoteMap);
                } else {//盘后交易
                    updatePostData(quoteMap);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * For example, setStatus("R") shows the pre-session label, while setStatus("X") leaves name
     * null, so status becomes null and the panel hides.
     */
    public void setStatus(String status) {
        this.status = status;
        String name = null;
        switch (status){
            case "C":
            case "P":
            case "N":
                name = AppJumpUtil.getResString(StringRes2.com_talrotia_reminder_us_post);
                break;
            case "R":
                name = AppJumpUtil.getResString(StringRes2.com_talrotia_reminder_us_pre);
                break;
        }
        // A status the switch does not match is not kept, so updateQuote and setReminder stay
        // inactive for it.
        if(name == null){
            this.status = null;
            panelLayout.setVisibility(View.GONE);
        }else{
            // Runs after this.status is assigned, so setReminder sees the accepted code.
            setReminder();
            panelLayout.setVisibility(View.VISIBLE);
            statusText.setText(name);
        }
    }
}
