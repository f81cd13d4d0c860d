/*
 * Drives a banner of up to two event rows for the current stock. requestEvents fetches events for
 * the stock code, the language and a one-week period. onEventsLoaded replaces the parsed list and
 * updateViews shows one row, two rows, or hides them all. Tapping either row logs an event and
 * switches the current main quote fragment to tab type 11.
 */
package com.talrotia.library.market.quote;

import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrotia.android.iq.R;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.android.util.AppJumpUtil;
import com.talrotia.library.android.util.QuoteHelper;
import com.talrotia.library.android.util.StringUtil;
import com.talrotia.library.external.BaseFragment;
import com.talrotia.library.external.utils.SettingHelper;

import java.util.ArrayList;
import java.util.List;

public class UsEventBanner {

    public LinearLayout bannerLayout;
    private LinearLayout l1Layout, l2Layout;
    private TextView  titleL1, titleL2;
    private View l1Line;
    /**
     * Replaced entirely on each response.
     */
    private List<QuoteItemInfo> events = new ArrayList<>();
    private Handler handler = new Handler();
    /**
     * Computed once in the constructor and reused by every requestEvents.
     */
    private String lang;
    private View quoteEventLine;

    public UsEventBanner(View view) {
        bannerLayout = view.findViewById(R.id.quote_us_event_banner_ll);
        l1Layout = view.findViewById(R.id.us_event_L1);
        l1Line = view.findViewById(R.id.us_event_L1_line);
        quoteEventLine = view.findViewById(R.id.quote_event_line);
        l2Layout = view.findViewById(R.id.us_event_L2);

        AppJumpUtil.setViewSize(view.findViewById(R.id.event_icon_L1), 20, 20);
        AppJumpUtil.setViewSize(view.findViewById(R.id.event_icon_L2), 20, 20);

        l1Layout.setOnClickListener(clickListener);
        l2Layout.setOnClickListener(clickListener);

        titleL1 = view.findViewById(R.id.event_title_L1);
        titleL2 = view.findViewById(R.id.event_title_L2);

        AppJumpUtil.setViewSize(view.findViewById(R.id.event_icon_L1), 20, 20);
        AppJumpUtil.setViewSize(view.findViewById(R.id.event_icon_L2), 20, 20);

        lang = getLang();
    }

    /**
     * SC gives "sc", ENG gives "eng", and any other language gives "tc".
     */
    private String getLang() {
        if (SettingHelper.checkLan(SettingHelper.SC)) {
            return "sc";
        } else if (SettingHelper.checkLan(SettingHelper.ENG)) {
            return "eng";
        } else {
            return "tc";
        }
    }

    /**
     * Only QuoteMainFragment2 and QuoteMainFragment switch tabs; for any other current fragment
     * the tap is only logged.
     */
    private View.OnClickListener clickListener = v -> {
        AppJumpUtil.logEvent("Click", "Quote_Quote_ClickUSEarningEvent");
        BaseFragment quoteFragment = AppJumpUtil.currentFragment;
        if (quoteFragment instanceof QuoteMainFragment2) {
            ((QuoteMainFragment2) quoteFragment).quoteFragment.selectTabForType(11, 0);
        } else if (quoteFragment instanceof QuoteMainFragment) {
            ((QuoteMainFragment) quoteFragment).quoteFragment.selectTabForType(11, 0);
        }
    };

    private void onEventsLoaded(String response) {
        events.clear();
        events.addAll(QuoteHelper.parseEventList(response));
        updateViews();
    }

    /**
     * Builds title, then buttonText in brackets when it is not blank, then ": " and imageUrl; a
     * title "Results" with blank buttonText gives "Results: " followed by imageUrl.
     */
    private String formatEvent(QuoteItemInfo info) {
        String suffix = StringUtil.isBlank(info.buttonText) ? "" : "(" + info.buttonText + ")";
        return info.title + suffix + ": " + info.imageUrl;
    }

    private void updateViews() {
        // Exactly one event shows row 1 without the row separator, exactly two show both rows, and
        // zero or more than two clear everything.
        if (events.size() == 1) {
            quoteEventLine.setVisibility(View.VISIBLE);
            titleL2.setText("");
            l2Layout.setVisibility(View.GONE);
            l1Line.setVisibility(View.GONE);
            l1Layout.setVisibility(View.VISIBLE);
            QuoteItemInfo info1 = events.get(0);
            titleL1.setText(formatEvent(info1));
        } else if (events.size() == 2) {
            quoteEventLine.setVisibility(View.VISIBLE);
            l1Layout.setVisibility(View.VISIBLE);
            l2Layout.setVisibility(View.VISIBLE);
            l1Line.setVisibility(View.VISIBLE);
            QuoteItemInfo info1 = events.get(0);
            titleL1.setText(formatEvent(info1));
            QuoteItemInfo info2 = events.get(1);
            titleL2.setText(formatEvent(info2));
        } else {
            clearViews();
        }
    }

    /**
     * Each view is null-checked before use.
     */
    public void clearViews() {
        if (titleL1 != null) titleL1.setText("");
        if (titleL2 != null) titleL2.setText("");
        if (l1Layout != null) l1Layout.setVisibility(View.GONE);
        if (l2Layout != null) l2Layout.setVisibility(View.GONE);
        if (l1Line != null) l1Line.setVisibility(View.GONE);
        if (quoteEventLine != null) quoteEventLine.setVisibility(View.GONE);
    }


    public void requestEvents() {
        String code = AppJumpUtil.getStockCode();
        // The period is always one week, and the language is the one fixed in the constructor.
        String params = "?code=" + code + "&lang=" + lang + "&period=1w";
        String url = AppJumpUtil.getResString(R.string.com_talrotia_quote_us_stock_event_url) + params;

        // No error listener is passed, so a failed request leaves the current rows as they are.
        RequestCommand.send4StringData(
                response -> onEventsLoaded(response),
                null,
                url,
                null
        );

    }
}
