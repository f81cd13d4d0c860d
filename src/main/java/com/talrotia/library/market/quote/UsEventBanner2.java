/*
 * Binds event rows found in a parent view, fetches events for one code and fills them. The
 * constructor finds the rows and divider lines and gives both rows one shared click listener.
 * requestEvents sends the code, a language tag and a one-week period. Its success callback runs
 * parseEvents, which replaces the event list and calls updateViews. updateViews shows rows
 * according to the list size.
 */
package com.talrotia.library.market.quote;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.res.StringRes2;
import app.res.ViewIds;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Banner showing up to two upcoming US stock events for a code.
 */
public class UsEventBanner2 {

    public LinearLayout bannerLayout;

    private LinearLayout event1Layout;
    private LinearLayout event2Layout;
    private View line1;
    private View line2;
    private TextView title1;
    private TextView title2;
    private Handler handler = new Handler();
    private List events = new ArrayList();
    /**
     * Fixed at construction, so a later language setting is not picked up by this instance.
     */
    private String language;
    private String code;
    /**
     * Both rows share this listener, so a tap opens the same tab whichever event was tapped.
     */
    private View.OnClickListener clickListener = view -> {
        onEventClick(view);
    };

    public UsEventBanner2(View parent, String code) {
        this.code = code;
        this.language = this.getLanguage();
        this.bannerLayout = (LinearLayout) parent.findViewById(ViewIds.quote_us_event_banner_ll);
        this.event1Layout = (LinearLayout) parent.findViewById(ViewIds.us_event_L1);
        this.line1 = parent.findViewById(ViewIds.us_event_L1_line);
        this.line2 = parent.findViewById(ViewIds.quote_event_line);
        this.event2Layout = (LinearLayout) parent.findViewById(ViewIds.us_event_L2);
        AppJumpUtil.setViewSize(parent.findViewById(ViewIds.event_icon_L1), 20, 20);
        AppJumpUtil.setViewSize(parent.findViewById(ViewIds.event_icon_L2), 20, 20);
        this.event1Layout.setOnClickListener(this.clickListener);
        this.event2Layout.setOnClickListener(this.clickListener);
        this.title1 = (TextView) parent.findViewById(ViewIds.event_title_L1);
        this.title2 = (TextView) parent.findViewById(ViewIds.event_title_L2);
        AppJumpUtil.setViewSize(parent.findViewById(ViewIds.event_icon_L1), 20, 20);
        AppJumpUtil.setViewSize(parent.findViewById(ViewIds.event_icon_L2), 20, 20);
    }

    /**
     * The SC check runs first, then ENG; any other setting gives "tc".
     */
    private String getLanguage() {
        return SettingHelper.checkLan(SettingHelper.SC)
                ? "sc"
                : (SettingHelper.checkLan(SettingHelper.ENG) ? "eng" : "tc");
    }

    /**
     * Acts only when the current fragment is a QuoteMainFragment3, then opens sub tab 11, index 0.
     * requireNonNull throws if its quoteFragment is null.
     */
    private static void onEventClick(View view) {
        AppJumpUtil.logEvent("Click", RevampUtils.versionTag + "Quote_Quote_ClickUSEarningEvent");
        BaseFragment current = AppJumpUtil.currentFragment;
        if (current instanceof QuoteMainFragment3) {
            QuoteContainerFragment f = ((QuoteMainFragment3) current).quoteFragment;
            Objects.requireNonNull(f);
            f.openSubTab(11, 0);
        }
    }

    public void requestEvents() {
        // For code "X" and language "eng" the query is "?code=X&lang=eng&period=1w", with the code
        // appended as is. No error callback is passed.
        String requestUrl = "?code=" + this.code + "&lang=" + this.language + "&period=1w";
        RequestCommand.send4StringData((res) -> this.parseEvents(res),null,AppJumpUtil.getResString(StringRes2.com_talrotia_quote_us_stock_event_url) + requestUrl,  null);
    }

    /**
     * Each response replaces the whole list, then updates the views directly rather than through
     * the handler.
     */
    private void parseEvents(String jsonString) {
        this.events.clear();
        this.events.addAll(QuoteHelper.parseEventList(jsonString));
        this.updateViews();
    }

    /**
     * Title "Earnings", button text "Q2" and imageUrl "u" give "Earnings(Q2): u"; with blank
     * button text, "Earnings: u".
     */
    private String formatEvent(QuoteItemInfo event) {
        String btnText = "";
        if (!StringUtil.isBlank(event.buttonText)) {
             btnText = "(" + event.buttonText + ")";
        }

        return event.title + btnText + ": " + event.imageUrl;
    }

    private void updateViews() {
        // One event shows row 1 with line2 and hides row 2 and line1. Two events show both rows
        // and both lines. Zero or more than two hide every row.
        if (this.events.size() == 1) {
            this.line2.setVisibility(View.VISIBLE);
            this.title2.setText("");
            this.event2Layout.setVisibility(View.GONE);
            this.line1.setVisibility(View.GONE);
            this.event1Layout.setVisibility(View.VISIBLE);
            QuoteItemInfo event1 = (QuoteItemInfo) this.events.get(0);
            this.title1.setText(this.formatEvent(event1));
        } else if (this.events.size() == 2) {
            this.line2.setVisibility(View.VISIBLE);
            this.event1Layout.setVisibility(View.VISIBLE);
            this.event2Layout.setVisibility(View.VISIBLE);
            this.line1.setVisibility(View.VISIBLE);
            QuoteItemInfo event1 = (QuoteItemInfo) this.events.get(0);
            this.title1.setText(this.formatEvent(event1));

            QuoteItemInfo event2 = (QuoteItemInfo) this.events.get(1);
            this.title2.setText(this.formatEvent(event2));
        } else {
            this.clearViews();
        }

    }

    /**
     * Each view is null-checked before use. bannerLayout itself is left as it is.
     */
    public void clearViews() {
        if (this.title1 != null) {
            this.title1.setText("");
        }

        if (this.title2 != null) {
            this.title2.setText("");
        }

        if (this.event1Layout != null) {
            this.event1Layout.setVisibility(View.GONE);
        }

        if (this.event2Layout != null) {
            this.event2Layout.setVisibility(View.GONE);
        }

        if (this.line1 != null) {
            this.line1.setVisibility(View.GONE);
        }

        if (this.line2 != null) {
            this.line2.setVisibility(View.GONE);
        }

    }
}
