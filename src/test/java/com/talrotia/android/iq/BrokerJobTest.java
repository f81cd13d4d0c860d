package com.talrotia.android.iq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.ScrollView;

import androidx.recyclerview.widget.RecyclerView;

import app.broker.BrokerMainFragment;
import app.broker.BrokerUtils;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.FlowLayoutLabelView;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.mq.broker.BrokerStockFragment;
import com.talrotia.library.mq.broker.BrokerStockFragment2;
import com.talrotia.library.mq.broker.BrokerVelbenixFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Job 21: brokers by stock (menu 50) lists the stand-in's brokers by name, then the top ten's summary; a tapped broker's trades list its stocks by name; a period tag lists the holders' changes over that period, a tapped holder its details page; a quote's broker panel lists its top buyers beside its top sellers, on its VELBENIX tab its figures under their captions and a total-holding popup, its last period tag reached by scrolling. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class BrokerJobTest {
    /** The first shown row of the page's list whose name matches, or null. */
    static View row(BrokerStockFragment2 page, String name) {
        return page == null || page.getView() == null ? null : shownRow(page.getView(), name);
    }

    static View shownRow(View page, String name) {
        RecyclerView list = page.findViewById(R.id.broker_recycler);
        View text = SignIn.find(list, v -> v.getId() == R.id.name && v.isShown() && v.getHeight() > 0
                && ((TransTextView) v).getText().toString().matches(name));
        while (text != null && text.getParent() != list) text = (View) text.getParent();
        return text;
    }

    /** The page's row whose name matches, whole in its list, or null: till then the list is scrolled on a step (back to its top from its end), as a user looks for it. */
    static View scrolledRow(BrokerStockFragment2 page, String name) {
        View row = row(page, name);
        if (page == null || page.getView() == null || row != null && row.getTop() >= 0 && row.getBottom() <= ((View) row.getParent()).getHeight()) return row;
        RecyclerView list = page.getView().findViewById(R.id.broker_recycler);
        if (row != null) list.scrollBy(0, row.getTop() < 0 ? row.getTop() : row.getBottom() - list.getHeight());
        else if (list.canScrollVertically(1)) list.scrollBy(0, list.getHeight() / 2);
        else list.scrollToPosition(0);
        return null;
    }

    /** The page's period tag of that text, shown with height, or null. */
    static View tag(BrokerStockFragment2 page, String text) {
        return page == null || page.getView() == null ? null : tag(page.getView().findViewById(R.id.taglayout), text);
    }

    /** The period tag of that text under v, shown with height, or null. */
    static View tag(View v, String text) {
        return SignIn.find(v, t -> t instanceof FlowLayoutLabelView && t.isShown() && t.getHeight() > 0 && text.contentEquals(((FlowLayoutLabelView) t).getText()));
    }

    /** Whether the checks pass now: a test waits for them on a busy machine, then makes them. */
    static boolean passes(Runnable checks) {
        try {
            checks.run();
            return true;
        } catch (AssertionError e) {
            return false;
        }
    }

    @After
    public void putBack() {   // kept app-wide (statics): each test opens on the latest trades, the panel's first tab and market
        BrokerUtils.periodIndex = 0;
        BrokerUtils.sortOrder = 0;
        BrokerUtils.marketIndex = 0;
    }

    @Test
    public void brokersByStockListNamedRowsAndABrokersTrades() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(50, 0);
        View[] broker = new View[1];
        AppRun.until(() -> (broker[0] = row(JobViews.fragment(main, BrokerStockFragment2.class), "[A-Z].+")) != null
                && passes(() -> Rows.sideBySide((View) broker[0].getParent(), broker[0], R.id.from, R.id.name, R.id.fundflow, R.id.avgprice, R.id.conL)), 15_000);
        assertTrue("a broker's row", broker[0] != null);
        RecyclerView list = (RecyclerView) broker[0].getParent();
        Rows.inRefresh(list);
        Rows.sideBySide(list, broker[0], R.id.from, R.id.name, R.id.fundflow, R.id.avgprice, R.id.conL);
        Rows.sideBySide(list, Rows.rowWith(list, R.id.top, ".+"), R.id.broker_name, R.id.fundflow, R.id.avgprice, R.id.scale);
        // The list ends with the top ten's summary: its caption beside the net figure, the buy and sell totals at either end.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        Runnable summary = () -> {
            View row = Rows.rowWith(list, R.id.tv_summary, ".+");
            assertTrue("summary row shown", row != null);
            Rows.sideBySide(list, row, R.id.tv_broker_name, R.id.tv_summary);
            Rows.sideBySide(list, row, R.id.tv_netBuy, R.id.tv_netSell);
        };
        AppRun.until(() -> passes(summary), 15_000);   // laid out after its figures come
        summary.run();
        list.scrollToPosition(0);
        assertTrue(AppRun.until(() -> (broker[0] = row(JobViews.fragment(main, BrokerStockFragment2.class), "[A-Z].+")) != null, 5_000));
        broker[0].performClick();
        assertTrue(AppRun.until(() -> {
            BrokerStockFragment trades = JobViews.fragment(main, BrokerStockFragment.class);
            return trades != null && trades.getView() != null && shownRow(trades.getView(), "\\d{5}  [A-Z].+") != null;
        }, 15_000));
    }

    /** The quote page's broker panel shows its period tags right under its "Broker" title (only its tab row between), no blank. */
    static void tagsUnderTitle(View page) throws Exception {
        View title = page.findViewById(R.id.tv_broker);
        View[] tags = new View[1];
        assertTrue(AppRun.until(() -> (tags[0] = SignIn.find(page.findViewById(R.id.brokerPanel),
                v -> v.getId() == R.id.taglayout && v.isShown() && v.getHeight() > 0)) != null, 15_000));
        int[] at = new int[2], under = new int[2];
        title.getLocationInWindow(at);
        tags[0].getLocationInWindow(under);
        int gap = under[1] - at[1] - title.getHeight();
        assertTrue("gap between title and tags: " + gap, gap >= 0 && gap < 100);
    }

    @Test
    public void aQuotesBrokerPanelListsItsTopBuyersBesideItsTopSellers() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(AppRun.start(), "00001");
        QuotePageJobTest.closeSheet(quote);   // the sheet that opens over the page by itself would take the touches below
        View page = quote.findViewById(android.R.id.content), panel = page.findViewById(R.id.brokerPanel);
        View[] row = new View[1];
        assertTrue(AppRun.until(() -> (row[0] = Rows.rowWith(panel, R.id.name_buy, "[A-Z].+")) != null, 15_000));
        RecyclerView list = (RecyclerView) row[0].getParent();
        Rows.sideBySide(list, row[0], R.id.name_buy, R.id.name_sell);
        Rows.sideBySide(list, row[0], R.id.rate_buy, R.id.fundflow_buy, R.id.rate_sell, R.id.fundflow_sell);
        tagsUnderTitle(page);
        // The holding-change tab's info icon, touched, opens its explaining popup; its close icon closes it.
        QuotePageJobTest.touchScrolled(page.getRootView(), page.findViewById(R.id.chg_explainImg));   // the page scrolled up to it, clear of the sheet's bar
        AppRun.loop(300);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip.isShowing() && JobViews.texts(tip.getContentView()).startsWith("Holding change"));
        assertTrue(AppRun.until(() -> tip.getContentView().findViewById(R.id.explain_close).getHeight() > 0, 5_000));
        ShellMenuJobsTest.touch(tip.getContentView().findViewById(R.id.explain_close));
        assertFalse(tip.isShowing());
        // Its VELBENIX tab, touched once the page's loading covers are gone: each figure under its caption; "Total holdings" touched opens its popup.
        AppRun.until(() -> SignIn.find(page, v -> v instanceof ProgressBar && v.isShown()) == null, 30_000);
        QuotePageJobTest.touchScrolled(page.getRootView(), page.findViewById(R.id.tab_velbenix_holdings));   // the page scrolled up to the panel
        View pager = panel.findViewById(R.id.capital_analysis_viewpager);
        assertTrue(AppRun.untilDrawn(page, () -> pager.getScrollX() == pager.getWidth(), 10_000));   // frames drawn while the pager slides to the tab
        int[][] figures = {{R.id.tv_percentage_velbenix, R.string.com_talrotia_velbenix_participants_popup_total_holding_title},
                {R.id.tv_percentage_southbound, R.string.com_talrotia_broker_quota_southbound_holdings_per}, {R.id.tv_percentage_top10, R.string.com_talrotia_broker_top10_summary}};
        for (int[] f : figures) {
            View figure = panel.findViewById(f[0]);
            String words = panel.getResources().getString(f[1]);
            assertTrue(AppRun.until(() -> figure.isShown() && figure.getHeight() > 0 && JobViews.texts(figure).matches(".*\\d.*|N/A\\|"), 15_000));
            View caption = SignIn.find((View) figure.getParent().getParent(), v -> (v instanceof android.widget.TextView || v instanceof TransTextView)
                    && JobViews.texts(v).equals(words + "|"));
            assertTrue(words + " shown over its figure", caption != null && DashboardJobsTest.captionOver(caption, figure, words));
        }
        ShellMenuJobsTest.touch(panel.findViewById(R.id.velbenixTotalImg));
        PopupWindow total = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(total != tip && total.isShowing() && JobViews.texts(total.getContentView()).startsWith("Total holdings|"));
    }

    /** On a 320 dp screen, once "1 month" is picked, the holding-change tab's longer title leaves its info icon whole in the window: touched there, it opens its popup. */
    @Test
    public void aQuotesBrokerPanelsInfoIconIsTouchedAfterAPeriod() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(AppRun.start(), "00001");
        View root = quote.getWindow().getDecorView(), tab = quote.findViewById(R.id.tab_top5_net), icon = quote.findViewById(R.id.chg_explainImg);
        View[] tag = new View[1];
        assertTrue(AppRun.until(() -> (tag[0] = tag(quote.findViewById(R.id.brokerPanel), quote.getString(R.string.com_talrotia_broker_period_1mth))) != null, 15_000));
        QuotePageJobTest.closeSheet(quote);
        QuotePageJobTest.touchScrolled(root, tag[0]);   // the page scrolled up to the row of tags, clear of the sheet's bar
        int[] at = new int[2];
        assertTrue(AppRun.until(() -> {
            icon.getLocationInWindow(at);
            return JobViews.texts(tab).equals("Holding change (period)|") && !root.isLayoutRequested() && icon.isShown() && icon.getWidth() > 0 && at[0] + icon.getWidth() <= root.getWidth();
        }, 10_000));   // laid out again after the title's change
        QuotePageJobTest.touchScrolled(root, icon);
        AppRun.loop(300);
        PopupWindow tip = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(tip != null && tip.isShowing() && JobViews.texts(tip.getContentView()).startsWith("Holding change"));
    }

    /** On a 320 dp screen the broker panel's last period tag, past the screen's edge, is reached by scrolling and tapped where it shows. */
    @Test
    public void aQuotesBrokerPanelsLastPeriodIsTappedWhereItShows() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(AppRun.start(), "00001");
        String months = quote.getString(R.string.com_talrotia_broker_period_6mth);
        View[] tag = new View[1];
        assertTrue(AppRun.until(() -> (tag[0] = tag(quote.findViewById(R.id.brokerPanel), months)) != null, 15_000));
        QuotePageJobTest.closeSheet(quote);
        View page = tag[0];
        while (!(page instanceof ScrollView)) page = (View) page.getParent();
        int[] row = new int[2], top = new int[2];
        tag[0].getLocationInWindow(row);
        page.getLocationInWindow(top);
        page.scrollBy(0, row[1] - top[1]);   // the page scrolled up to the row of tags, clear of the bottom sheet's bar
        ((HorizontalScrollView) tag[0].getParent().getParent()).scrollTo(tag[0].getRight(), 0);   // the row swiped to its end
        QuotePageJobTest.touch(quote.getWindow().getDecorView(), tag[0]);
        assertTrue(AppRun.until(() -> ((FlowLayoutLabelView) tag[0]).checked, 5_000));
    }

    @Test
    public void aPeriodTagListsTheHoldersChangesOverThatPeriod() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(50, 0);
        String month = main.getString(R.string.com_talrotia_broker_period_6mth);   // the row's last tag
        View[] tag = new View[1];
        assertTrue(AppRun.until(() -> {
            BrokerStockFragment2 page = JobViews.fragment(main, BrokerStockFragment2.class);
            return row(page, "[A-Z].+") != null && (tag[0] = tag(page, month)) != null;
        }, 15_000));
        ((HorizontalScrollView) tag[0].getParent().getParent()).scrollTo(tag[0].getRight(), 0);   // the row of tags swiped to its end
        QuotePageJobTest.touch(main.getWindow().getDecorView(), tag[0]);   // inside the screen
        // Tapped where it shows, the tag is the chosen one, and the list holds the participants' holdings (share of the issue held), each near its holding before.
        BrokerStockFragment2 page = JobViews.fragment(main, BrokerStockFragment2.class);
        assertTrue(AppRun.until(() -> scrolledRow(page, "SAMPLE BROKERAGE") != null
                && SignIn.find(page.getView(), v -> v instanceof FlowLayoutLabelView && ((FlowLayoutLabelView) v).checked
                        && month.contentEquals(((FlowLayoutLabelView) v).getText())) != null
                && SignIn.find(page.getView().findViewById(R.id.broker_recycler), v -> v.getId() == R.id.holding_rate_later
                        && v.isShown() && v.getHeight() > 0 && ((TransTextView) v).getText().toString().matches("\\d+\\.\\d+%")) != null, 15_000));
        VelbenixJobTest.previousNearCurrent(row(page, "SAMPLE BROKERAGE"));
    }

    @Test
    public void aTappedHolderOpensItsDetailsPageAndBackReturns() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(50, 0);
        View screen = main.getWindow().getDecorView();
        String month = main.getString(R.string.com_talrotia_broker_period_1mth);
        View[] at = new View[1];
        assertTrue(AppRun.until(() -> {
            BrokerStockFragment2 page = JobViews.fragment(main, BrokerStockFragment2.class);
            return row(page, "[A-Z].+") != null && (at[0] = tag(page, month)) != null;   // loaded: no loading cover
        }, 15_000));
        QuotePageJobTest.touch(screen, at[0]);
        BrokerStockFragment2 page = JobViews.fragment(main, BrokerStockFragment2.class);
        // The holder's row, with its share of the issue (the latest trades name a broker alike).
        assertTrue(AppRun.until(() -> (at[0] = scrolledRow(page, "CENTRAL NOMINEES")) != null && at[0].findViewById(R.id.holding_rate_later) != null
                && at[0].findViewById(R.id.holding_rate_later).isShown(), 15_000));
        QuotePageJobTest.touch(screen, at[0]);
        // The holder's details page: the holder's name over the stocks it holds, each by code and name.
        assertTrue(AppRun.until(() -> {
            BrokerVelbenixFragment details = JobViews.fragment(main, BrokerVelbenixFragment.class);
            return details != null && details.getView() != null && shownRow(details.getView(), "\\d+ [A-Z].+") != null
                    && SignIn.find(details.getView(), v -> v.getId() == R.id.name && v.isShown() && v.getHeight() > 0
                    && "CENTRAL NOMINEES".contentEquals(((TransTextView) v).getText())) != null;
        }, 15_000));
        QuotePageJobTest.touch(screen, JobViews.fragment(main, BrokerMainFragment.class).getView().findViewById(R.id.itv_back_title));
        assertTrue(AppRun.until(() -> JobViews.fragment(main, BrokerVelbenixFragment.class) == null && scrolledRow(page, "CENTRAL NOMINEES") != null, 15_000));
    }
}
