package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.market.quote.RevampCommonActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 18: a granted user opens dual quote from the menu and sees two stocks with their streamed prices, the first one's figures on the screen with their captions; an ETF put in a pane shows its own. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class DualQuoteJobTest {
    @Test
    public void job18_dualQuoteShowsTwoStocksWithTheirStreamedPrices() throws Exception {
        View first = showsTwoStocks("QUOTE");
        // Its bid/ask queue shows five levels a fifth of the list high, each the shares and orders bid, then asked.
        ListView askBid = first.findViewById(R.id.askbid_list);
        assertTrue(JobViews.texts(askBid), AppRun.until(() -> JobViews.texts(askBid.getChildAt(0)).matches(QuoteStreamJobTest.LEVEL), 10_000));
        Rows.sideBySide(askBid, askBid.getChildAt(0), R.id.bid, R.id.bid_num, R.id.ask, R.id.ask_num);
        assertEquals("levels shown", 4, askBid.getLastVisiblePosition());
        // The ETF 2800, picked on the keypad that a touch on the first code opens, shows its NAV, premium and year's DPS after their captions.
        ShellMenuJobsTest.touch(first.getRootView().findViewById(R.id.dual_quote_main_content_1).findViewById(R.id.code_ll));
        assertTrue(AppRun.until(() -> ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.popup_listview) != null, 5_000));   // its list is in its pager, laid out after it shows
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView(), pane = first.getRootView().findViewById(R.id.main_content_1);
        for (int key : new int[]{R.id.keyboard_2, R.id.keyboard_8, R.id.keyboard_0, R.id.keyboard_0}) pad.findViewById(key).performClick();
        RecyclerView results = pad.findViewById(R.id.popup_listview);
        assertTrue(AppRun.until(() -> results.getChildCount() > 0 && JobViews.texts(results.getChildAt(0)).contains("2800"), 10_000));
        ShellMenuJobsTest.touch(results.getChildAt(0));
        assertTrue(JobViews.texts(pane), AppRun.until(() -> pane.findViewById(R.id.pe_data).getHeight() > 0 && JobViews.texts(pane)
                .matches(".*\\|NAV\\|\\d+\\.\\d{3}\\|ETF premium\\|[+-]?\\d+\\.\\d\\d%\\|.*\\|DPS \\(year\\)\\|HKD \\d+\\.\\d\\d\\|.*"), 20_000));
    }

    /** Logs a user with the modules in and opens dual quote by the menu; the stocks 1 and 5 show (a login holds for the test class's JVM: one a class); gives the first stock's side. */
    static View showsTwoStocks(String... modules) throws Exception {
        MainActivity main = SignIn.login(AppRun.start(), SignIn.grant(modules));
        assertNotNull(main);
        AppRun.loop(1200);   // a second launch within 1 s of the last is dropped
        ShellMenuJobsTest.tapMenuItem(main, R.string.com_talrotia_menu_dual_quote);
        Intent page = AppRun.started(main, i -> i.getComponent() != null
                && RevampCommonActivity.class.getName().equals(i.getComponent().getClassName()), 5_000);
        assertNotNull("the dual quote page opens", page);
        RevampCommonActivity dual = Robolectric.buildActivity(RevampCommonActivity.class, page).setup().get();
        View first = dual.findViewById(R.id.main_content_1), second = dual.findViewById(R.id.main_content_2);
        assertTrue(AppRun.until(() -> StreamJobsTest.showsQuote(first, "1") && StreamJobsTest.showsQuote(second, "5"), 20_000));
        assertEquals("CKH HOLDINGS", StreamJobsTest.text(dual.findViewById(R.id.dual_quote_main_content_1), R.id.name).trim());
        assertEquals("HSBC HOLDINGS", StreamJobsTest.text(dual.findViewById(R.id.dual_quote_main_content_2), R.id.name).trim());
        // The first stock's figures show on the screen, each beside its caption: the bid, the day's high.
        int screen = dual.getWindow().getDecorView().getHeight();
        for (int figure : new int[]{R.id.bid, R.id.high_data}) {
            View shown = first.findViewById(figure);
            int[] at = new int[2];
            shown.getLocationInWindow(at);
            assertTrue(shown.getHeight() > 0 && at[1] + shown.getHeight() <= screen);
            assertTrue(JobViews.texts((View) shown.getParent()), JobViews.texts((View) shown.getParent()).matches("(Bid|High)\\|\\d+\\.\\d{3}\\|.*"));
        }
        // Its last trades list a trade a row: time, volume and price side by side within the list.
        View trades = first.findViewById(R.id.lasttrans_list);
        assertTrue(AppRun.until(() -> Rows.rowWith(trades, R.id.time, "\\d{2}:\\d{2}:\\d{2}.*") != null, 10_000));
        Rows.sideBySide(trades, Rows.rowWith(trades, R.id.time, "\\d{2}:\\d{2}:\\d{2}.*"), R.id.time, R.id.volume, R.id.price);
        return first;
    }
}
