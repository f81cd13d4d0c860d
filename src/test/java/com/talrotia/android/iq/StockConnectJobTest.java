package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Objects;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.components.TransTextView;

import app.raldelia.RaldeLiaFragment2;

import com.talrotia.library.market.quote.RevampBaseMainActivity;
import com.talrotia.library.market.quote.RevampCommonActivity;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

/** Job 39: from the Connect overview, the northbound Shanghai list shows the Connect A shares inside its refresh layout (its filter menu each item's icon beside its name); the history page lists the quota days,
 * each with its quota balance and its turnover's share of the market, its tabs told apart; the dashboard Connect tab's history arrow opens it by touch.
 * Signed in, the overview's southbound summary shows today's net flow and turnover, and its chart the three flow lines in three colours. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StockConnectJobTest {
    @Test
    public void northboundListShowsConnectStocks() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.STOCK_CONNECT, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, RaldeLiaFragment2.class) != null, 10_000));
        AppRun.loop(2000);
        JobViews.fragment(a, RaldeLiaFragment2.class).showConnectPage(1, 0);   // the overview's SH Connect tap
        assertTrue(AppRun.until(() -> JobViews.texts(a.findViewById(R.id.sb_nb_content))
                .matches("(?s).*\\|600\\d{3}\\|.*"), 60_000));
        Rows.inRefresh(SignIn.find(a.findViewById(R.id.sb_nb_content), v -> v.getId() == R.id.list && v.isShown()));   // pulled down, it refreshes
        // Its filter menu: each item's icon beside its name.
        SignIn.find(a.getWindow().getDecorView(), v -> v.getId() == R.id.filter && v.isShown()).performClick();
        AppRun.loop(500);
        ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        Rows.sideBySide(menu, menu.getChildAt(0), R.id.icon, R.id.title);
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().dismiss();
        // Its back icon shows; touched, it brings the overview back.
        ShellMenuJobsTest.touchIcon(SignIn.find(a.getWindow().getDecorView(), v -> v.getId() == R.id.back_icon && v.isShown()));
        View overview = JobViews.fragment(a, RaldeLiaFragment2.class).getView();
        assertTrue(AppRun.until(() -> !overview.findViewById(R.id.sb_nb_content).isShown() && overview.findViewById(R.id.main_content).isShown(), 3_000));
    }

    @Test
    public void historicalQuotaPageListsItsDays() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.STOCK_CONNECT, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, RaldeLiaFragment2.class) != null, 10_000));
        AppRun.loop(2000);
        JobViews.fragment(a, RaldeLiaFragment2.class).showHistory(0);   // the overview's history tap
        assertTrue(AppRun.until(() -> {
            View day = SignIn.find(a.findViewById(R.id.historical_data_content), v -> v.getId() == R.id.quota_date && v.getHeight() > 0);
            return day != null && JobViews.texts(day).matches("\\d{2}/\\d{2}\\|")
                    && JobViews.texts((View) day.getParent()).matches("(?s).*\\d+\\.\\d{2}B\\|.*");
        }, 30_000));
        // Each day's quota balance is a share of its quota, and its turnover a share of the market's: at most 100%.
        View page = a.findViewById(R.id.historical_data_content);
        // Its four tabs tell the channels apart, each title whole in its tab.
        String tabs = JobViews.texts(page.findViewById(R.id.id_tab));
        DashboardTabsJobTest.assertTitlesFit(page.findViewById(R.id.id_tab));
        assertTrue(tabs, Arrays.stream(tabs.split("\\|")).distinct().count() == 4);
        for (int id : new int[]{R.id.quota_of_total, R.id.quota_of_market}) {
            List<String> shares = new ArrayList<>();
            SignIn.find(page, v -> {
                if (v.getId() == id && v.getHeight() > 0) shares.add(JobViews.texts(v));
                return false;
            });
            assertTrue(shares.toString(), !shares.isEmpty() && shares.stream().allMatch(t -> t.matches("\\(\\d+\\.\\d{2}%\\)\\|")
                    && Double.parseDouble(t.replaceAll("[(%)|]", "")) <= 100));
        }
    }

    @Test
    public void southboundSummaryAndChartForASignedInUser() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE"));
        ModuleManager.changeMainMenuByChild(ModuleManager.STOCK_CONNECT, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, RaldeLiaFragment2.class) != null, 10_000));
        View page = JobViews.fragment(a, RaldeLiaFragment2.class).getView();
        // Today's net flow and turnover, streamed, each a figure as high as its text (e.g. -6.15B and 100.15B).
        for (int id : new int[]{R.id.sb_net_flow, R.id.sb_combined_total}) {
            assertTrue(AppRun.until(() -> {
                TransTextView figure = (TransTextView) SignIn.find(page, v -> v.getId() == id && v.isShown());
                return figure != null && figure.getHeight() >= figure.getTextSize() && JobViews.texts(figure).matches("[+-]?\\d+\\.\\d{2}[KMB]?\\|");
            }, 20_000));
        }
        // The chart's three flow lines (southbound, via SH, via SZ) have points, beside the HSI's area.
        assertTrue(AppRun.until(() -> {
            View chart = SignIn.find(page, v -> v.getId() == R.id.chart_view_rt && v.isShown());
            List[] lines = chart == null ? null : (List[]) ReflectionHelpers.getField(chart.getBackground(), "valueSeries");
            return lines != null && Arrays.stream(lines).allMatch(l -> l != null && l.stream().anyMatch(Objects::nonNull));
        }, 20_000));
        // Drawn in three colours, one a line; the chosen interval, "Today", reads on its fill.
        View chart = SignIn.find(page, v -> v.getId() == R.id.chart_view_rt && v.isShown());
        int[] colours = ReflectionHelpers.getField(chart.getBackground(), "seriesColors");
        assertTrue(Arrays.toString(colours), Arrays.stream(colours).distinct().count() == 3);
        TextColourTest.assertReads(SignIn.text(((View) chart.getParent()).findViewById(R.id.chart_interval_ly), "Today"));
    }

    @Test
    public void dashboardConnectHistoryArrowOpensTheQuotaHistory() throws Exception {
        MainActivity a = AppRun.start();
        View dash = JobViews.fragment(a, DashBoardMianFM.class).getView();
        ((ViewPager) dash.findViewById(R.id.viewpage)).setCurrentItem(1, false);
        AppRun.loop(2000);
        ShellMenuJobsTest.touch(SignIn.find(dash, v -> v.getId() == R.id.arrow_btn && v.isShown()));
        Intent history = AppRun.started(a, i -> i.getComponent() != null
                && RevampCommonActivity.class.getName().equals(i.getComponent().getClassName()), 5_000);
        assertTrue("history page started", history != null);
        RevampCommonActivity page = Robolectric.buildActivity(RevampCommonActivity.class, history).setup().get();
        assertTrue(AppRun.until(() -> {
            View day = SignIn.find(page.getWindow().getDecorView(), v -> v.getId() == R.id.quota_date && v.getHeight() > 0);
            return day != null && JobViews.texts(day).matches("\\d{2}/\\d{2}\\|");
        }, 30_000));
    }

    /** The overview's "HK stocks via Shanghai" block, touched where it shows, opens the lists page: its filter
     *  a row-high control beside the type spinner (not the rest of the page), then its tab strip and the list's rows with height. */
    @Test
    public void viaShanghaiBlockOpensTheListsPageWithItsHeaderInARow() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.STOCK_CONNECT, 0);
        assertTrue(AppRun.until(() -> JobViews.fragment(a, RaldeLiaFragment2.class) != null, 10_000));
        AppRun.loop(2000);
        View overview = JobViews.fragment(a, RaldeLiaFragment2.class).getView();
        ShellMenuJobsTest.touchIconReloads(overview.findViewById(R.id.refresh));   // the guest's refresh shows and asks again, search opens the keypad
        ShellMenuJobsTest.touchIcon(overview.findViewById(R.id.search));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        QuotePageJobTest.touchScrolled(overview, SignIn.find(overview, v -> v.getId() == R.id.hk_connect_sh_layout && v.isShown()));
        Intent lists = AppRun.started(a, i -> i.getComponent() != null
                && RevampBaseMainActivity.class.getName().equals(i.getComponent().getClassName()), 5_000);
        assertTrue("lists page started", lists != null);
        RevampBaseMainActivity listsPage = Robolectric.buildActivity(RevampBaseMainActivity.class, lists).setup().get();
        View page = listsPage.findViewById(R.id.revamp_base_content);
        assertTrue(AppRun.until(() -> page.getHeight() > 0 && JobViews.texts(page.findViewById(R.id.id_tab)).startsWith("HK via SH|"), 10_000));
        AppRun.untilDrawn(page, () -> false, 1500);   // the page settles, as an eye sees it
        View filter = page.findViewById(R.id.filter);
        Rows.sideBySide(page, (View) filter.getParent(), R.id.filter, R.id.type);
        assertTrue("tab strip " + page.findViewById(R.id.id_tab).getHeight() + " px", page.findViewById(R.id.id_tab).getHeight() > 0);
        assertTrue(AppRun.until(() -> Rows.rowWith(page, R.id.code, "\\d{5}") != null, 20_000));
        View row = Rows.rowWith(page, R.id.code, "\\d{5}");
        Rows.sideBySide((View) row.getParent(), row, R.id.code, R.id.nominal);
        // Its refresh, search and back icons show; refresh asks again, search opens the keypad, back closes the page.
        ShellMenuJobsTest.touchIconReloads(page.findViewById(R.id.refresh));
        ShellMenuJobsTest.touchIcon(page.findViewById(R.id.search));
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        ShellMenuJobsTest.touchIcon(page.findViewById(R.id.back_icon));
        assertTrue("lists page closed", listsPage.isFinishing());
    }
}
