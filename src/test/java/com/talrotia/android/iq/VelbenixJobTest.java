package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.QuoteRevampActivity;
import com.talrotia.library.market.quote.RevampBaseMainActivity;

import app.broker.BrokerUtils;
import app.velbenix.ParticipantChangeFragment;
import app.velbenix.VelbenixHoldingFragment;
import app.velbenix.VelbenixHoldingFragment2;
import app.velbenix.VelbenixHoldingFragment3;
import app.velbenix.VelbenixHoldingFragment4;
import app.velbenix.VelbenixMainFragment;
import app.velbenix.VelbenixUiHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 22: VELBENIX by stock (menu 55) lists the stock's holders, by participant the participant's holding changes, in rows laid out in view, under titled columns; a holder's detail loads its page; its search lists the matching participants; a quote's VELBENIX info icon opens it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VelbenixJobTest {
    /** By stock, a tab title tapped shows the page it names: "Stock holdings" the stock's holders, "Holding change" their changes. */
    @Test
    public void stockTabTitlesShowThePagesTheyName() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 0);
        View screen = main.getWindow().getDecorView();
        for (Object[] tab : new Object[][]{{"Stock holdings", VelbenixHoldingFragment.class}, {"Holding change", VelbenixHoldingFragment4.class}}) {
            View[] title = new View[1];   // the page and its tab strip are laid out
            assertTrue(AppRun.until(() -> (title[0] = SignIn.find(main.findViewById(R.id.id_tab), v -> v instanceof TextView
                    && tab[0].equals(((TextView) v).getText().toString()) && v.getWidth() > 1)) != null, 10_000));
            ShellMenuJobsTest.touch(title[0]);
            View pager = main.findViewById(R.id.viewpage);
            // frames are drawn, as a screen does, while the pager slides to the page
            assertTrue((String) tab[0], AppRun.untilDrawn(screen, () -> {
                Fragment f = JobViews.fragment(main, (Class<? extends Fragment>) tab[1]);
                View page = f == null ? null : f.getView();
                if (page == null) return false;
                int[] p = new int[2], q = new int[2];
                page.getLocationOnScreen(p);
                pager.getLocationOnScreen(q);
                return page.isShown() && page.getWidth() == pager.getWidth() && p[0] == q[0];
            }, 15_000));
        }
    }

    /** Whether the page's list shows a row whose view id holds a text that matches. */
    static boolean shows(Fragment page, int id, String text) {
        if (page == null || page.getView() == null) return false;
        return SignIn.find(page.getView().findViewById(R.id.broker_recycler), v -> v.getId() == id && v.isShown() && v.getHeight() > 0
                && (v instanceof TextView ? ((TextView) v).getText() : ((TransTextView) v).getText()).toString().matches(text)) != null;
    }

    @Test
    public void stockHoldersAndParticipantChangesListRows() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 0);
        AppRun.loop(1000);
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(1);   // the stock's holdings by participant
        assertTrue(AppRun.until(() -> shows(JobViews.fragment(main, VelbenixHoldingFragment.class), R.id.name, "[A-Z].+"), 15_000));
        ModuleManager.changeMainMenuByChild(55, 1);
        assertTrue(AppRun.until(() -> shows(JobViews.fragment(main, ParticipantChangeFragment.class), R.id.code, "\\d+"), 15_000));
        View list = JobViews.fragment(main, ParticipantChangeFragment.class).getView().findViewById(R.id.broker_recycler);
        View row = Rows.rowWith(list, R.id.code, "\\d+");
        Rows.sideBySide(list, row, R.id.num_serial, R.id.code, R.id.nDayPctChg, R.id.holding_rate_forward, R.id.holding_rate_later);
        previousNearCurrent(row);
    }

    /** By participant, the changes dragged by finger to the list's end show without a crash; a side (increases or decreases)
     *  of more than 5 stocks ends in its collapse row, which touched lists the side's other stocks and touched again hides
     *  them. Periods, then participants, are tried until a side has more than 5 (the stand-in's 9 stocks split by day). */
    @Test
    public void participantChangesScrollToTheirEndAndTheCollapseRowTogglesItsSide() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 1);
        AppRun.loop(1000);
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(0, false);   // the participant's changes (the page last shown stays)
        try {
            assertTrue(AppRun.until(() -> shows(JobViews.fragment(main, ParticipantChangeFragment.class), R.id.code, "\\d+"), 15_000));
            View page = JobViews.fragment(main, ParticipantChangeFragment.class).getView(), list = page.findViewById(R.id.broker_recycler);
            ViewGroup periods = page.findViewById(R.id.taglayout);
            Set<String> collapsed = null;
            View row = null;
            for (int q = 0; row == null && q <= 4; q++) {   // the page's participant, then each the search lists
                if (q > 0) pickParticipant(main, q - 1);
                for (int p = 0; row == null && p < periods.getChildCount(); p++) {
                    if (p > 0 || q > 0) dragThrough(list, false);   // the period tags in sight again
                    if (p > 0 || q > 0) ShellMenuJobsTest.touch(periods.getChildAt(p));
                    AppRun.loop(2000);
                    collapsed = dragThrough(list, true);
                    row = SignIn.find(list, v -> v.getId() == R.id.expand_layout && v.isShown());
                }
            }
            assertTrue("no period or participant has a side of more than 5 stocks", row != null);
            ShellMenuJobsTest.touch(row);
            Set<String> expanded = dragThrough(list, true);
            assertTrue(collapsed + " " + expanded, expanded.size() > collapsed.size() && expanded.containsAll(collapsed));
            ShellMenuJobsTest.touch(SignIn.find(list, v -> v.getId() == R.id.expand_layout && v.isShown()));
            assertTrue(expanded + " " + collapsed, dragThrough(list, true).equals(collapsed));
            // At the list's end the pinned section header shows over the rows only itself: its box on the screen is the header drawn alone on the page.
            View head = page.findViewById(R.id.fixHead);
            Bitmap alone = Bitmap.createBitmap(head.getWidth(), head.getHeight(), Bitmap.Config.ARGB_8888);
            new Canvas(alone).drawColor(TextColourTest.ground(list));
            head.draw(new Canvas(alone));
            assertTrue(head.isShown() && head.getHeight() > 0 && alone.sameAs(TextColourTest.onScreen(head)));
        } finally {   // kept app-wide (statics): later tests open the first participant's first period, collapsed
            VelbenixUiHelper.isFilterApplied = VelbenixUiHelper.isLoading = false;
            VelbenixUiHelper.pageNumber = 0;
            VelbenixUiHelper.defaultFlagOff = "-1";
            VelbenixUiHelper.searchKeyword = "";
        }
    }

    /** The list dragged by finger to its end then its top, or (toEnd) to its top then its end; the stock codes its rows showed. */
    static Set<String> dragThrough(View list, boolean toEnd) throws Exception {
        Set<String> codes = new LinkedHashSet<>();
        for (int i = 0; i < 16; i++) {
            int[] at = new int[2];
            list.getLocationInWindow(at);
            float x = at[0] + list.getWidth() / 2f, y = at[1] + list.getHeight() / 2f, dy = (i < 8) == toEnd ? 15 : -15;
            long t = SystemClock.uptimeMillis();
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            for (int m = 1; m <= 10; m++)
                list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 20 * m, MotionEvent.ACTION_MOVE, x, y + dy * m, 0));
            list.getRootView().dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy * 10, 0));
            AppRun.loop(300);
            for (int c = 0; c < ((ViewGroup) list).getChildCount(); c++) {
                View code = ((ViewGroup) list).getChildAt(c).findViewById(R.id.code);
                if (code != null && code.isShown() && JobViews.texts(code).matches("\\d+\\|")) codes.add(JobViews.texts(code));
            }
        }
        return codes;
    }

    /** The q-th participant the page's search lists for "00" (all 4), touched. */
    static void pickParticipant(MainActivity main, int q) throws Exception {
        View pad = searchParticipants(JobViews.fragment(main, VelbenixMainFragment.class).getView().findViewById(R.id.code));
        View[] row = new View[1];
        assertTrue(AppRun.until(() -> JobViews.texts(pad.findViewById(R.id.resultStr)).matches(".*\\b4\\b.*")
                && (row[0] = SignIn.find(pad, v -> v.getId() == R.id.broker_list_code && v.getHeight() > 0)) != null, 15_000));
        while (!(row[0].getParent() instanceof RecyclerView)) row[0] = (View) row[0].getParent();
        ViewGroup results = (ViewGroup) row[0].getParent();
        results.getChildAt(results.indexOfChild(row[0]) + q).performClick();
    }

    /** The page's participant code clicked opens the participant search, where "00" is typed; its pad. */
    static View searchParticipants(View participant) throws Exception {
        participant.performClick();
        AppRun.loop(1000);
        View pad = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        pad.findViewById(R.id.keyboard_0).performClick();
        pad.findViewById(R.id.keyboard_0).performClick();
        return pad;
    }

    /** The row's previous holding (share of the issue) is within 5% of its current one: a holding drifts by a percent a day. */
    static void previousNearCurrent(View row) {
        String before = JobViews.texts(row.findViewById(R.id.holding_rate_forward)), now = JobViews.texts(row.findViewById(R.id.holding_rate_later));
        assertTrue(before + " before " + now, Math.abs(Double.parseDouble(before.replace("%|", "")) / Double.parseDouble(now.replace("%|", "")) - 1) < 0.05);
    }

    @Test
    public void participantSearchListsTheMatchingParticipants() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 1);
        assertTrue(AppRun.until(() -> JobViews.fragment(main, VelbenixMainFragment.class) != null
                && JobViews.fragment(main, VelbenixMainFragment.class).getView() != null, 15_000));
        View participant = JobViews.fragment(main, VelbenixMainFragment.class).getView().findViewById(R.id.code);
        assertTrue(AppRun.until(participant::isShown, 15_000));
        AppRun.loop(2000);
        View pad = searchParticipants(participant);   // the page's participant code (the list's rows hold codes too)
        assertTrue(AppRun.until(() -> {
            View code = SignIn.find(pad, v -> v.getId() == R.id.broker_list_code && v.getHeight() > 0);
            return code != null && JobViews.texts(code).equals("A00003|")
                    && JobViews.texts(pad.findViewById(R.id.resultStr)).matches(".*\\b4\\b.*");
        }, 15_000));
    }

    /** By stock, the change summary names the top N picked from its list, the N the page then asks; on the holdings
     *  page "Total holdings" and "Top 10 total" are the sum of the holders' shares listed (4 holders), "Southbound
     *  holdings" that of the Connect holder, CENTRAL NOMINEES. */
    @Test
    public void changeSummaryNamesThePickAndHoldingTotalsSumTheHolders() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 0);
        AppRun.loop(1000);
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(0, false);   // the holding changes (the page last shown stays)
        View[] summary = new View[1];
        assertTrue(AppRun.until(() -> {
            VelbenixHoldingFragment4 page = JobViews.fragment(main, VelbenixHoldingFragment4.class);
            return page != null && page.getView() != null && (summary[0] = Rows.rowWith(page.getView()
                    .findViewById(R.id.broker_recycler), R.id.tv_summary, ".+")) != null && summary[0].findViewById(R.id.summary_img).getWidth() > 0;
        }, 15_000));
        View changes = JobViews.fragment(main, VelbenixHoldingFragment4.class).getView().findViewById(R.id.broker_recycler);
        ShellMenuJobsTest.touch(summary[0].findViewById(R.id.summary_img));
        ShellMenuJobsTest.touch(((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.sList)).getChildAt(1));   // the second pick
        assertTrue(AppRun.until(() -> (summary[0] = Rows.rowWith(changes, R.id.tv_broker_name, "Top 10")) != null, 15_000));
        Rows.sideBySide(changes, summary[0], R.id.tv_broker_name, R.id.tv_summary);
        List<String> asked = Files.readAllLines(Paths.get("target/stand-in-server.log"));
        asked.removeIf(l -> !l.contains("/com_talrotia_velbenix_stock_change?"));
        assertTrue(asked.get(asked.size() - 1), asked.get(asked.size() - 1).contains("&topN=10&"));
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(1);   // the stock's holdings by participant
        assertTrue(AppRun.until(() -> shows(JobViews.fragment(main, VelbenixHoldingFragment.class), R.id.tv_percentage_velbenix, "\\d+\\.\\d\\d%"), 15_000));
        View list = JobViews.fragment(main, VelbenixHoldingFragment.class).getView().findViewById(R.id.broker_recycler);
        double total = percent(list, R.id.tv_percentage_velbenix), top10 = percent(list, R.id.tv_percentage_top10), southbound = percent(list, R.id.tv_percentage_southbound);
        Map<String, Double> held = new HashMap<>();
        for (int i = 0; i < 4 && held.size() < 4; i++) {   // the holders' rows, scrolled through
            for (int c = 0; c < ((ViewGroup) list).getChildCount(); c++) {
                View row = ((ViewGroup) list).getChildAt(c), name = row.findViewById(R.id.name);
                if (name != null && name.isShown()) held.put(JobViews.texts(name), percent(row, R.id.holding_rate_later));
            }
            list.scrollBy(0, list.getHeight() / 2);
            AppRun.loop(300);
        }
        double sum = held.values().stream().mapToDouble(Double::doubleValue).sum();
        assertTrue(total + " " + top10 + " " + southbound + " " + held, held.size() == 4 && Math.abs(total - sum) < 0.03
                && Math.abs(top10 - sum) < 0.03 && Double.valueOf(southbound).equals(held.get("CENTRAL NOMINEES|")));
    }

    /** By stock, "Total holdings" tapped shows its popup: its title, the line saying what the figure is, an OK that closes it. */
    @Test
    public void totalHoldingsOpensItsPopupAndOkClosesIt() throws Exception {
        MainActivity main = AppRun.start();
        ModuleManager.changeMainMenuByChild(55, 0);
        AppRun.loop(1000);
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(1, false);   // the stock's holdings by participant (no slide left to catch the tap)
        assertTrue(AppRun.until(() -> shows(JobViews.fragment(main, VelbenixHoldingFragment.class), R.id.tv_percentage_velbenix, "\\d+\\.\\d\\d%"), 15_000));
        ShellMenuJobsTest.touch(JobViews.fragment(main, VelbenixHoldingFragment.class).getView().findViewById(R.id.velbenixTotalImg));
        android.widget.PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View ok = pop.getContentView().findViewById(R.id.btn_ok);
        assertTrue(pop.isShowing() && JobViews.texts(pop.getContentView()).equals("Total holdings|"
                + main.getString(R.string.com_talrotia_velbenix_participants_popup_total_holding_content) + "|OK|") && ok.getHeight() > 0 && pop.getContentView().getBackground() != null);
        ShellMenuJobsTest.touch(ok);
        assertTrue(!pop.isShowing() && main.getWindow().getAttributes().alpha == 1f);
    }

    /** On a 320 dp screen a quote's broker panel, on its VELBENIX tab, shows its info icon inside the window; touched there, it opens the VELBENIX page. */
    @Test
    public void aQuotesVelbenixInfoIconIsTouchedWhereItShows() throws Exception {
        QuoteRevampActivity quote = QuoteRun.open(AppRun.start(), "00001");
        View page = quote.findViewById(android.R.id.content), icon = page.findViewById(R.id.velbenix_explainImg);
        AppRun.until(() -> SignIn.find(page, v -> v instanceof ProgressBar && v.isShown()) == null, 30_000);
        QuotePageJobTest.closeSheet(quote);
        try {
            QuotePageJobTest.touchScrolled(page.getRootView(), page.findViewById(R.id.tab_velbenix_holdings));
            assertTrue(AppRun.until(() -> icon.isShown() && icon.getHeight() > 0, 10_000));
            QuotePageJobTest.touch(page.getRootView(), icon);   // inside the window
            Intent velbenix = AppRun.started(quote, i -> i.getComponent() != null && RevampBaseMainActivity.class.getName().equals(i.getComponent().getClassName()), 5_000);
            assertTrue(velbenix != null && velbenix.getIntExtra("key_menu_id", -1) == 55);
        } finally {
            BrokerUtils.sortOrder = 0;   // kept app-wide (a static): later tests open the panel on its first tab
        }
    }

    /** The percentage a shown view of this id under v reads. */
    static double percent(View v, int id) {
        return Double.parseDouble(JobViews.texts(v.findViewById(id)).replace("%|", ""));
    }

    /** A shown title of the page's list with this text. */
    static View title(Fragment page, int text) {
        return page == null || page.getView() == null ? null : SignIn.find(page.getView().findViewById(R.id.broker_recycler),
                v -> v instanceof TextView && v.isShown() && v.getHeight() > 0 && page.getString(text).contentEquals(((TextView) v).getText()));
    }

    /** A figure shown in B, M or K, in billions. */
    static double billions(String t) {
        t = t.replace("|", "");
        return Double.parseDouble(t.substring(0, t.length() - 1)) / (t.endsWith("B") ? 1 : t.endsWith("M") ? 1e3 : 1e6);
    }

    @Test
    public void aHoldersDetailLoadsItsPageUnderTitledColumns() throws Exception {
        MainActivity main = SignIn.login(AppRun.start(), SignIn.grant("QUOTE"));
        ModuleManager.changeMainMenuByChild(55, 0);
        AppRun.loop(1000);
        // The holding changes open first: over their list, in the app bar, the legend's labels each beside its colour, on one line, apart.
        assertTrue(AppRun.until(() -> {
            VelbenixHoldingFragment4 page = JobViews.fragment(main, VelbenixHoldingFragment4.class);
            return page != null && page.getView() != null && page.getView().findViewById(R.id.icon_sell).getHeight() > 0;
        }, 15_000));
        View bar = JobViews.fragment(main, VelbenixHoldingFragment4.class).getView().findViewById(R.id.appBar);
        ViewGroup labels = (ViewGroup) bar.findViewById(R.id.icon_cn).getParent();
        Rows.sideBySide(bar, labels, R.id.icon_cn, R.id.icon_hk, R.id.icon_tw, R.id.icon_us, R.id.icon_eu, R.id.icon_others, R.id.icon_buy, R.id.icon_sell);
        for (int i = 0; i < labels.getChildCount(); i++) {
            TextView label = (TextView) labels.getChildAt(i);
            assertTrue(label.getText() + " beside its colour, on one line, apart", label.getCompoundDrawables()[0] != null
                    && label.getLineCount() == 1 && (i == 0 || label.getLeft() > labels.getChildAt(i - 1).getRight()));
        }
        // The list opens on the summary: its period beside the net figure, the buy and sell totals at either end.
        View changes = JobViews.fragment(main, VelbenixHoldingFragment4.class).getView().findViewById(R.id.broker_recycler);
        View[] summary = new View[1];
        assertTrue(AppRun.until(() -> (summary[0] = Rows.rowWith(changes, R.id.tv_summary, ".+")) != null
                && summary[0].findViewById(R.id.tv_netSell).getWidth() > 0, 15_000));
        Rows.sideBySide(changes, summary[0], R.id.tv_broker_name, R.id.tv_summary);
        Rows.sideBySide(changes, summary[0], summary[0].findViewById(R.id.tv_netBuy).getVisibility() == View.VISIBLE
                ? new int[]{R.id.tv_netBuy, R.id.tv_netSell} : new int[]{R.id.tv_netSell});   // a day on which no participant added hides the buy total
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(1);   // the stock's holdings by participant
        View[] row = new View[1];
        assertTrue(AppRun.until(() -> {
            VelbenixHoldingFragment page = JobViews.fragment(main, VelbenixHoldingFragment.class);
            if (!shows(page, R.id.name, "[A-Z].+") || title(page, R.string.com_talrotia_list_changePer) == null) return false;
            View list = page.getView().findViewById(R.id.broker_recycler);
            row[0] = SignIn.find(list, v -> v.getId() == R.id.name && v.isShown() && v.getHeight() > 0);
            while (row[0].getParent() != list) row[0] = (View) row[0].getParent();
            return true;
        }, 15_000));
        row[0].performClick();
        // The detail asks the participant's holding page of the stock, in a container with height.
        assertTrue(AppRun.until(() -> {
            VelbenixHoldingFragment2 detail = JobViews.fragment(main, VelbenixHoldingFragment2.class);
            View web = detail == null || detail.getView() == null ? null : detail.getView().findViewById(R.id.webview);
            String url = web == null ? null : shadowOf((WebView) web).getLastLoadedUrl();
            return url != null && url.contains("/com_talrotia_velbenix_detais_participant_web?") && url.matches(".*code=\\d+&pid=B00\\d.*")
                    && ((View) web.getParent()).isShown() && ((View) web.getParent()).getHeight() > 0;
        }, 15_000));
        // By participant, the participant's holdings list under their column titles.
        ModuleManager.changeMainMenuByChild(55, 1);
        AppRun.loop(1000);
        ((ViewPager) main.findViewById(R.id.viewpage)).setCurrentItem(1);
        assertTrue(AppRun.until(() -> title(JobViews.fragment(main, VelbenixHoldingFragment3.class), R.string.com_talrotia_trade_sort_marketval) != null, 15_000));
        // Over the holdings, the participant's total holding and its top 10 share under their captions.
        View list = JobViews.fragment(main, VelbenixHoldingFragment3.class).getView().findViewById(R.id.broker_recycler);
        assertTrue(AppRun.until(() -> Rows.rowWith(list, R.id.total_holding, "\\d.+") != null, 15_000));
        View chart = Rows.rowWith(list, R.id.total_holding, ".+"), total = chart.findViewById(R.id.total_holding), top10 = chart.findViewById(R.id.top10_stocks);
        assertTrue(SignIn.find(list, v -> v instanceof TransTextView && DashboardJobsTest.captionOver(v, total, "Total holdings")) != null
                && SignIn.find(list, v -> v instanceof TransTextView && DashboardJobsTest.captionOver(v, top10, "Top 10 share")) != null);
        String totals = JobViews.texts(total) + JobViews.texts(top10);
        // Under them the industry pie beside its legend, in the row inside the list; each legend line names an industry and its share.
        Rows.sideBySide(list, chart, R.id.industry_pie, R.id.pie_recycler);
        ViewGroup legend = chart.findViewById(R.id.pie_recycler);
        assertTrue(JobViews.texts(legend).matches("([A-Z][^|]+\\|\\d+\\.\\d\\d%\\|){2,}")
                && legend.getChildAt(legend.getChildCount() - 1).getBottom() <= legend.getHeight());
        TextColourTest.assertReads(SignIn.find(legend, v -> v.getId() == R.id.item_name));   // a legend row's industry reads
        // The industry filter opens its popup, where a line names an industry beside its share.
        chart.findViewById(R.id.filter_value_layout).performClick();
        AppRun.loop(1000);
        View pop = ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.pop_industry_list);
        Rows.sideBySide(pop, Rows.rowWith(pop, R.id.percent, "\\d+\\.\\d\\d%"), R.id.name, R.id.percent);
        // Its close button, tapped where it shows, closes it.
        Dialog industries = ShadowDialog.getLatestDialog();
        ShellMenuJobsTest.touch(industries.getWindow().getDecorView().findViewById(R.id.pop_close));
        assertTrue(!industries.isShowing());
        // Scrolled past it, a holding's code and figures side by side under the column titles, which stand side by side too.
        list.scrollBy(0, chart.getHeight());
        assertTrue(AppRun.until(() -> Rows.rowWith(list, R.id.code, "\\d+") != null, 15_000));
        View first = Rows.rowWith(list, R.id.code, "\\d+");
        Rows.sideBySide(list, first, R.id.num_serial, R.id.code, R.id.tv_nDayPctChg, R.id.tv_market_cap_value, R.id.tv_market_cap_pct, R.id.tv_iscpct);
        // The total holding is the first holding's market value over its share of the holdings; the top 10 share a figure (the stand-in's participant holds 9 stocks).
        double value = billions(JobViews.texts(first.findViewById(R.id.tv_market_cap_value))), share = Double.parseDouble(JobViews.texts(first.findViewById(R.id.tv_market_cap_pct)).replace("%|", ""));
        assertTrue(totals, Math.abs(billions(totals.split("\\|")[0]) / (value / share * 100) - 1) < 0.01 && totals.endsWith("|100.00%|"));
        Rows.sideBySide(list, Rows.rowWith(list, R.id.change_rank, ".+"), R.id.code_name, R.id.change_rank, R.id.holding_value_rank, R.id.holding_value_perce_rank, R.id.total_hold_rank);
        // The legend's "Others" touched lists only the holdings of no industry: some, not all.
        Set<String> all = dragThrough(list, false);   // through the holdings, back to the legend
        try {
            ShellMenuJobsTest.touch(SignIn.find(list, v -> v.getId() == R.id.item_name && v.isShown() && JobViews.texts(v).equals("Others|")));
            AppRun.loop(3000);
            Set<String> others = dragThrough(list, false);
            assertTrue(all + " " + others, !others.isEmpty() && all.containsAll(others) && others.size() < all.size());
        } finally {   // kept app-wide (a static): later tests list all industries
            VelbenixUiHelper.searchKeyword = "";
        }
    }
}
