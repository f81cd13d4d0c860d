/*
 * Drives a quote panel that is shown only for certain session statuses. setStatus maps a
 * one-letter code to a label, then shows or hides the layout. updateQuote fills the price, change,
 * range, turnover and volume views from one of two key sets, chosen by the same stored status.
 * currentStatus is the shared state: null means hidden, and every update is ignored while it is
 * null. copyFormattedQuote is a separate step that turns raw values into display strings under the
 * same keys, so a formatted map can then be passed to updateQuote. clearViews resets the texts and
 * the status to the hidden state.
 */
package com.talrotia.library.market.quote;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import app.res.StringRes2;
import app.res.ViewIds;
import app.syrimex.SyriMexHelper;

import com.talrotia.library.android.util.AppGlobals;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.RefreshContentFragment;

import java.util.HashMap;
import java.util.Map;

/**
 * Package-private holder for views looked up once from the given root; apart from the text loop in
 * clearViews, the views are cast and used without null checks, so each one must exist in that
 * layout.
 */
class PrePostPanel {

    /*
        * Root view holding the panel
     */
    private View rootView;
    /*
        * pre post layout
     */
    public View panelLayout;
    /*
        * The arrow image
     */
    private ImageView arrowIcon;
    /*
        * mark info icon
     */
    private ImageView markInfoIcon;
    /*
        * status text
     */
    private TransTextView statusText;
    /*
        * Nominal price
     */
    private TransTextView nominalText;
    /*
        * Change
     */
    private TransTextView changeText;
    /*
        * Change ratio
     */
    private TransTextView changePreText;

    /**
     * Day range and activity values; like the other text views, their text is replaced only when
     * the incoming map holds the matching key.
     */
    private TransTextView highText;

    private TransTextView lowText;

    private TransTextView turnoverText;

    private TransTextView volumeText;
    /*
        * Popup for mark information icon
     */
    private PopupWindow infoPopup;
    /*
        * The current state
     */
    private String currentStatus = null;
    /*
        * fragment
     */
    private RefreshContentFragment fragment ;

    /**
     * Binds and sizes the views at once, so rootView must already contain the panel layout; the
     * panel starts hidden because currentStatus is still null when initViews runs.
     */
    public PrePostPanel(View rootView,RefreshContentFragment fragment) {
        this.rootView = rootView;
        this.fragment = fragment;
        initViews();
    }

    /**
     * initView
     */
    private void initViews() {
        panelLayout = rootView.findViewById(ViewIds.pre_post_layout);
        AppGlobals.setViewSize(panelLayout,ViewGroup.LayoutParams.MATCH_PARENT,50);
        arrowIcon = (ImageView) rootView.findViewById(ViewIds.p_arrow);
        AppGlobals.setViewSize(arrowIcon,ViewGroup.LayoutParams.WRAP_CONTENT,10);
        markInfoIcon = (ImageView) rootView.findViewById(ViewIds.p_mark_info);
        statusText = (TransTextView) rootView.findViewById(ViewIds.p_status_text);
        nominalText = (TransTextView) rootView.findViewById(ViewIds.p_nominal);
        changeText = (TransTextView) rootView.findViewById(ViewIds.p_change);
        changePreText = (TransTextView) rootView.findViewById(ViewIds.p_changepre);
        highText = (TransTextView) rootView.findViewById(ViewIds.p_high);
        lowText = (TransTextView) rootView.findViewById(ViewIds.p_low);
        turnoverText = (TransTextView) rootView.findViewById(ViewIds.p_turnover);
        volumeText = (TransTextView) rootView.findViewById(ViewIds.p_volume);
        // The nominal price gets the largest size (20), the status, change and ratio texts 13, and
        // the four statistics 15, all scaled through AppGlobals.
        AppGlobals.setScaledTextSize(nominalText,20f);
        AppGlobals.setScaledTextSize(statusText,13f);
        AppGlobals.setScaledTextSize(changeText,13f);
        AppGlobals.setScaledTextSize(changePreText,13f);
        AppGlobals.setScaledTextSize(highText,15f);
        AppGlobals.setScaledTextSize(lowText,15f);
        AppGlobals.setScaledTextSize(turnoverText,15f);
        AppGlobals.setScaledTextSize(volumeText,15f);
        AppGlobals.setViewSize(markInfoIcon,16,16);
        markInfoIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // togglePrePostPopup receives the current popup, which is null on the first tap,
                // and its return value is kept so the next tap acts on the same window.
                infoPopup = QuoteHelper.togglePrePostPopup(rootView, infoPopup);
            }
        });
        // Always GONE here, since setStatus has not run yet; only setStatus makes the panel
        // visible.
        panelLayout.setVisibility(currentStatus == null ? View.GONE : View.VISIBLE);
    }

    /**
     * Refresh values
     * @param values2    values
     */
    private void applyMainQuote(HashMap values2) {

        // Fills the panel from the main key set, used for every shown status except R; each field
        // changes only when its key is present, so a partial map leaves the other views showing
        // their earlier values.
        if (values2.containsKey("494")) {
            // Nominal price
            String value = QuoteHelper.getMapValue(values2, "494");
            nominalText.setText(value);
        }
        Object[] object;
        if (values2.containsKey("495")) {
            // Change
            String value = QuoteHelper.getMapValue(values2, "495");
            changeText.setText(value);
            // getChangeStyle returns an array read by position: index 0 is a colour int applied to
            // the price, change and ratio texts, index 1 is the arrow drawable and index 2 is a
            // visibility constant for the arrow. All three follow the change text, and the ratio
            // key alone never recolours anything.
            object = AppGlobals.getChangeStyle(AppGlobals.appContext, value);
            nominalText.setTextColor((int) object[0]);
            changeText.setTextColor((int) object[0]);
            changePreText.setTextColor((int) object[0]);
            AppGlobals.setViewSize(arrowIcon,ViewGroup.LayoutParams.WRAP_CONTENT,10);
            arrowIcon.setImageDrawable((Drawable) object[1]);
            arrowIcon.setVisibility((int) object[2]);
        }
        if (values2.containsKey("496")) {
            // Change ratio
            String value = QuoteHelper.getMapValue(values2, "496");
            changePreText.setText(value);
        }
        if (values2.containsKey("491")) {
            // highest
            String value = QuoteHelper.getMapValue(values2, "491");
            highText.setText(value);
        }
        if (values2.containsKey("492")) {
            // The lowest
            String value = QuoteHelper.getMapValue(values2, "492");
            lowText.setText(value);
        }
        if (values2.containsKey("502")) {
            // Turnover
            String value = QuoteHelper.getMapValue(values2, "502");
            turnoverText.setText(value);
        }
        if (values2.containsKey("468")) {
            // Volume
            String value = QuoteHelper.getMapValue(values2, "468");
            volumeText.setText(value);
        }
    }

    /**
     * Refresh values
     * @param values2    values
     */
    private void applyAltQuote(HashMap values2) {
        // Mirror of applyMainQuote for the alternate key set, used only while the status is R; the
        // key-to-view mapping and the colouring rules are the same.
        if (values2.containsKey("477")) {
            // Nominal price
            String value = QuoteHelper.getMapValue(values2, "477");
            nominalText.setText(value);
        }
        Object[] object;
        if (values2.containsKey("478")) {
            // Change
            String value = QuoteHelper.getMapValue(values2, "478");
            changeText.setText(value);
            object = AppGlobals.getChangeStyle(AppGlobals.appContext, value);
            nominalText.setTextColor((int) object[0]);
            changeText.setTextColor((int) object[0]);
            changePreText.setTextColor((int) object[0]);
            AppGlobals.setViewSize(arrowIcon,ViewGroup.LayoutParams.WRAP_CONTENT,10);
            arrowIcon.setImageDrawable((Drawable) object[1]);
            arrowIcon.setVisibility((int) object[2]);
        }
        if (values2.containsKey("479")) {
            // Change ratio
            String value = QuoteHelper.getMapValue(values2, "479");
            changePreText.setText(value);
        }
        if (values2.containsKey("474")) {
            // highest
            String value = QuoteHelper.getMapValue(values2, "474");
            highText.setText(value);
        }
        if (values2.containsKey("475")) {
            // The lowest
            String value = QuoteHelper.getMapValue(values2, "475");
            lowText.setText(value);
        }
        if (values2.containsKey("485")) {
            // Turnover
            String value = QuoteHelper.getMapValue(values2, "485");
            turnoverText.setText(value);
        }
        if (values2.containsKey("467")) {
            // Volume
            String value = QuoteHelper.getMapValue(values2, "467");
            volumeText.setText(value);
        }
    }

    public void clearViews() {
        // Each text view is blanked only if it was found in the layout.
        for (TransTextView textView : new TransTextView[]{statusText, nominalText, changeText, changePreText, highText, lowText, turnoverText, volumeText}) {
            if (textView != null) {
                textView.setText("");
            }
        }
        // Resetting the status makes later updateQuote calls do nothing until setStatus shows the
        // panel again.
        currentStatus = null;
        arrowIcon.setVisibility(View.GONE);
        panelLayout.setVisibility(View.GONE);
    }

    public void cancelReminder() {
        // Called on each setStatus call that leaves the panel visible, passing the stored status
        // code and the app-wide stock code.
        if (currentStatus != null) {
            SyriMexHelper.openMarketContent(currentStatus,AppGlobals.getStockCode());
        }
    }

    /**
     * Formats every known key present in src into dest under the same key, so updateQuote can read
     * either key set; dest keys absent from src are left as they were. Prices use
     * formatDecimalString and changes use formatSignedValue. Ratios use formatPercent with two
     * digits. Turnover (formatEnUnits) and volume (formatCompact) are first converted with
     * toLongOrNull and also use two digits.
     */
    public void copyFormattedQuote(Map src, Map dest) {
        String empty = "";

        // One exception stops the remaining keys, but values already put into dest stay there; the
        // error is only printed.
        try {
            if (src.containsKey("477")) {
                // Nominal price
                String s = QuoteHelper.formatDecimalString(src.get("477"));
                dest.put("477", s);
            }
            if (src.containsKey("478")) {
                // Change
                String s = QuoteHelper.formatSignedValue(src.get("478"));
                dest.put( "478", s);
            }
            if (src.containsKey("479")) {
                // Change ratio
                String s = StringUtil.formatPercent(src.get("479"), 2, true);
                dest.put("479", s);
            }
            if (src.containsKey("474")) {
                // highest
                String s = QuoteHelper.formatDecimalString(src.get("474"));
                dest.put("474", s);
            }
            if (src.containsKey("475")) {
                // The lowest
                String s = QuoteHelper.formatDecimalString(src.get("475"));
                dest.put("475", s);
            }
            if (src.containsKey("485")) {
                // Turnover
                Object value = src.get("485");
                // A turnover key that is present but null becomes the empty string instead of
                // reaching the formatter; volume is passed straight through toLongOrNull.
                String s = value != null ? StringUtil.formatEnUnits(StringUtil.toLongOrNull(value), 2) : empty;
                dest.put("485", s);
            }
            if (src.containsKey("467")) {
                // Volume
                String s = StringUtil.formatCompact(StringUtil.toLongOrNull(src.get("467")),  2);
                dest.put("467", s);
            }
            // Same formatting as above, applied to the main key set.
            if (src.containsKey("494")) {
                // Nominal price
                String s = QuoteHelper.formatDecimalString(src.get("494"));
                dest.put("494", s);
            }
            if (src.containsKey("495")) {
                // Change
                String s = QuoteHelper.formatSignedValue(src.get("495"));
                dest.put("495", s);
            }
            if (src.containsKey("496")) {
                // Change ratio
                String s = StringUtil.formatPercent(src.get("496"),2,true);
                dest.put("496", s);
            }
            if (src.containsKey("491")) {
                // highest
                String s = QuoteHelper.formatDecimalString(src.get("491"));
                dest.put("491", s);
            }
            if (src.containsKey("492")) {
                // The lowest
                String s = QuoteHelper.formatDecimalString(src.get("492"));
                dest.put("492", s);
            }
            if (src.containsKey("502")) {
                // Turnover
                Object value = src.get("502");
                String s = value != null ? StringUtil.formatEnUnits(StringUtil.toLongOrNull(value), 2) : empty;
                dest.put("502", s);
            }
            if (src.containsKey("468")) {
                // Volume
                String s = StringUtil.formatCompact(StringUtil.toLongOrNull(src.get("468")),  2);
                dest.put("468", s);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void updateQuote(HashMap values) {
        // Any exception from a malformed value is printed and swallowed, which can leave the views
        // partly updated.
        try {
            // Updates run only while a status is stored; R selects the alternate keys and N, C or
            // P the main ones. Example: after setStatus("C"), a map holding 494 sets the nominal
            // text, while 477 in the same map is ignored.
            if (currentStatus != null &&!"O".equals(currentStatus)) {
                if("R".equals(currentStatus)){
                    applyAltQuote(values);
                }else{
                    applyMainQuote(values);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Stores the status first, then maps it to a label. O and any unlisted code yield no label,
     * which clears the status again and hides the panel. N, C and P share one string resource and
     * R uses another. The status must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public void setStatus(String status) {
        // This local shadows the statusText field, so the view is reached through this.statusText
        // below.
        String statusText = null;
        currentStatus = status;
        switch (status) {
            case "O":
                statusText = null;
                break;
            case "N":
            case "C":
            case "P":
                statusText = AppGlobals.getResString(StringRes2.com_talrotia_reminder_us_post);
                break;
            case "R":
                statusText = AppGlobals.getResString(StringRes2.com_talrotia_reminder_us_pre);
                break;
        }
        if (statusText == null) {
            currentStatus = null;
            panelLayout.setVisibility(View.GONE);
        } else {
            // cancelReminder runs before the label is set and only on this visible path, where
            // currentStatus is non-null.
            cancelReminder();
            panelLayout.setVisibility(View.VISIBLE);
            this.statusText.setText(statusText);
        }
    }


}
