/*
 * Signs in with a "QUOTE" grant, then reaches the portfolio editor by driving the watchlist menu's
 * child page, its second tab, a tag of the list and the edit button in turn. A holding is entered
 * in the editor's popup and saved, and back on the list the portfolio's shown texts are parsed.
 * The test checks that the market value and P/L on screen agree with the price shown and the
 * entered shares and average price. Each step's fixed loop lets posted work settle before the next
 * click, so the steps must run in this order.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.marketdata.watchlist.PortfolioFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistEditFragment;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.talrotia.library.marketdata.watchlist.WatchlistMenuFragment2;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Job 12 behind a logged-in session: a holding entered in portfolio 1's editor (code, shares,
 * average price) shows in the portfolio with its price and the portfolio's value and P/L.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PortfolioHoldingJobTest {
    @Test
    public void holdingAddedInThePortfolioShowsWithValueAndPl() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE"));
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        // The page switch is posted work, so the looper must run before the fragment's tab strip
        // can be looked up.
        AppRun.loop(3000);
        JobViews.fragment(a, WatchlistMenuFragment2.class).tabStrip.getmTabsContainer().getChildAt(1).performClick();
        AppRun.loop(1000);
        ((View) ((WatchlistFlowLayout) a.findViewById(R.id.taglayout)).tagViews.get(3)).performClick();   // "Por HK 1"
        AppRun.loop(2000);
        a.findViewById(R.id.edit).performClick();
        AppRun.loop(2000);
        JobViews.fragment(a, WatchlistEditFragment.class).getView().findViewById(R.id.top_ll).performClick();
        AppRun.loop(500);
        // The editor shows as a popup window, and the latest one recorded is taken, so no other
        // popup may open between the click and this line.
        View pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        EditText code = pop.findViewById(R.id.code_edittext);
        code.requestFocus();
        code.setText("700");
        pop.findViewById(R.id.holdingshares).requestFocus();   // leaving the code looks its name up
        // Polls up to 10 s, because the name arrives from a lookup and is not set at once.
        assertTrue(AppRun.until(() -> JobViews.texts(pop).contains("TENCENT"), 10_000));
        ((EditText) pop.findViewById(R.id.holdingshares)).setText("200");
        pop.findViewById(R.id.avgprice).requestFocus();
        ((EditText) pop.findViewById(R.id.avgprice)).setText("300");
        pop.findViewById(R.id.save).performClick();
        AppRun.loop(2000);
        a.findViewById(R.id.back_title).performClick();
        // the portfolio's value is 200 shares at the price shown, its P/L that less the 60,000 paid
        assertTrue(AppRun.until(() -> {
            PortfolioFragment p = JobViews.fragment(a, PortfolioFragment.class);
            // Matches the row as the texts read joined by "|": code, name, then a price with
            // exactly three decimals, captured for the value sum.
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("00700\\|TENCENT\\|(\\d+\\.\\d{3})\\|")
                    .matcher(p == null ? "" : JobViews.texts(p.getView()));
            if (!m.find()) return false;
            double mv = 200 * Double.parseDouble(m.group(1));
            String shown = JobViews.texts(p.getView());
            // For example, a price of 305.200 gives a value of 61,040, shown as "|61.04K|". Less
            // the 60,000 paid (200 × 300), the P/L is "|+1.04K(", and %+ forces the sign in front
            // even when it is positive.
            return shown.contains(String.format("|%.2fK|", mv / 1000)) && shown.contains(String.format("|%+.2fK(", (mv - 60000) / 1000));
        }, 30_000));
    }
}
