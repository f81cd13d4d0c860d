package com.talrotia.library.market.quote;

import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.talrotia.library.android.request.RequestCommand;
import com.talrotia.library.external.RefreshContentFragment;
import com.talrotia.library.external.utils.MainHelper;
import com.talrotia.library.mq.calendar.IpoStockStruct;

/**
 * Quote container of the pre-revamp layout (hosted by QuoteMainFragment and QuoteMainFragment2):
 * shows one child quote page at a time, chosen by tab type. The quote in view is kept in static
 * fields that the child pages read.
 */
public class QuoteTabFragment extends RefreshContentFragment {
    public static String stockCode;
    public static int marketType;
    public static IpoStockStruct ipoInfo;
    public static String industryCode;
    public static boolean isIpoData;
    public static boolean isStockNameDiff;
    public static String stockName;
    public static String issuer;
    /** Set while a full ad waits for the page to be ready; the page that shows it clears it. */
    public static boolean isPendingAd;

    public static final int TAB_QUOTE = 0;
    public static final int TAB_QUEUE = 1;
    public static final int TAB_TRANS = 2;
    public static final int TAB_COMPANY = 5;
    public static final int TAB_NEWS = 6;

    /** The container on screen; the static calls act on it. */
    private static QuoteTabFragment current;

    public ImageView hintView, auxImage, addButton, queueImage;
    /** The version guide while it is on screen; the guide manager holds other guides back meanwhile. */
    public QuoteGuideDialog revampDialog;
    private FrameLayout content;
    private int tabType = TAB_QUOTE;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        content = new FrameLayout(inflater.getContext());
        content.setId(View.generateViewId());
        current = this;
        selectTabForType(tabType, 0);
        return content;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (current == this) current = null;
    }

    /** Shows the page of the given tab type; sub picks the page's own sub-tab. */
    public void selectTabForType(int type, int sub) {
        tabType = type;
        if (content == null || !isAdded()) return;
        RefreshContentFragment page = createPage(type);
        Bundle args = new Bundle();
        args.putInt("key_quote_subtab", sub);
        page.setArguments(args);
        child = page;
        getChildFragmentManager().beginTransaction().replace(content.getId(), page).commitAllowingStateLoss();
    }

    private RefreshContentFragment createPage(int type) {
        switch (type) {
            case TAB_QUEUE:
                return new QuoteQueueFragment();
            case TAB_TRANS:
                return new TransTabFragment();
            case TAB_COMPANY:
                return new CompanyInfoFragment();
            case TAB_NEWS:
                return new NewsListFragment();
            default:
                return marketType == 102 || marketType == 103 || marketType == 104 ? new UsQuoteFragment() : new QuoteDetailFragment();
        }
    }

    /** Opens the quote of the given code on its first tab. */
    public void resetToFirstTab(String code) {
        stockCode = code;
        selectTabForType(TAB_QUOTE, 0);
    }

    public static void resetQuoteTab() {
        if (current != null) current.selectTabForType(TAB_QUOTE, 0);
    }

    /** Asks the page in view to request its data again. */
    public static void refreshData() {
        if (current != null && current.child != null) current.child.performRequest();
    }

    /** Requests the full-screen ad for the quote in view: args are the channel and the ad group. */
    public static void showFullAd(String... args) {
        isPendingAd = false;
        String channel = args.length > 0 && args[0] != null ? args[0] : "";
        if (args.length > 1) MainHelper.delayRequestFullAd(channel, args[1]);
        else MainHelper.delayRequestFullAd(channel);
    }

    public void fillShareInfo(QuoteInfo info) {
        info.code = stockCode;
        info.name = stockName;
    }

    public void updateDividerVisibility() {
        if (queueImage != null) queueImage.setVisibility(tabType == TAB_QUEUE ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean refreshChildAndScrollTop() {
        if (tabType != TAB_QUOTE) {
            selectTabForType(TAB_QUOTE, 0);
            return false;
        }
        return child != null && child.refreshChildAndScrollTop();
    }

    public void removeRequest() {
        RequestCommand.sendQuoteLists(codes, fieldList);
    }

    @Override
    public void sendRequest() {
        if (child != null) child.sendRequest();
    }

    @Override
    public void _refreshUI(Message msg) {
    }
}
