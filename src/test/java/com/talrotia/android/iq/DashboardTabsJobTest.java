package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import app.industry.AShareRankAdFragment;
import app.raldelia.HKConnectFragment;
import app.raldelia.SHSZConnectFragment;

import com.talrotia.library.components.TransTextView;
import com.talrotia.library.mq.dashboard.DashBoardIndustryFragment2;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.mq.dashboard.DashBoardUsIndustryFragment;
import com.talrotia.library.mq.dashboard.DashboardAShareFragment;
import com.talrotia.library.mq.dashboard.DashboardForexFragment;
import com.talrotia.library.mq.dashboard.GlobalDashboardFragment;
import com.talrotia.library.mq.dashboard.UsRankFragment;
import com.talrotia.library.android.mq.ModuleManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's A-share tab (job 7): its Shanghai ranking lists Shanghai stocks, the Global tab's shortcuts show; the US tab's exchanges list their own; its industries show three rising and three falling with their leaders; the Connect tab shows its rankings. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardTabsJobTest {

    @Test
    public void job7_aShareTabShowsShanghaiRankings() throws Exception {
        MainActivity a = AppRun.start();
        // The Shanghai stocks that rose on the stand-in's last trading day (field 36, change %).
        String host = RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host);
        Set<String> rose = new TreeSet<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("http://" + host + "/com_talrotia_ashare_stock_url/x").openStream(), StandardCharsets.UTF_8))) {
            List<String> lines = in.lines().collect(Collectors.toList());
            List<String> ids = Arrays.asList(lines.get(2).split(","));
            for (String row : lines.subList(3, lines.size())) {
                String[] f = row.split(",");
                if (f[ids.indexOf("1")].startsWith("SH.") && Double.parseDouble(f[ids.indexOf("36")]) > 0) rose.add(f[ids.indexOf("1")]);
            }
        }
        DashBoardMianFM dash = DashboardJobsTest.find(a.getSupportFragmentManager(), DashBoardMianFM.class);
        ((ViewPager) dash.getView().findViewById(R.id.viewpage)).setCurrentItem(2);
        AppRun.loop(1000);
        AShareRankAdFragment sh = DashboardJobsTest.find(a.getSupportFragmentManager(), AShareRankAdFragment.class);
        // The Shanghai gainers prepare a row per code the stand-in ranked: the Shanghai stocks that rose.
        if (rose.isEmpty()) AppRun.loop(8000);
        else AppRun.until(() -> sh.getResultMap().keySet().equals(rose), 30_000);
        assertEquals(rose, new TreeSet<>(sh.getResultMap().keySet()));
        // The Shanghai list takes height on the tab and shows the gainers' rows.
        View list = dash.getView().findViewById(R.id.rank_sh_content).findViewById(R.id.list);
        List<String> shown = new ArrayList<>();
        AppRun.until(() -> {
            shown.clear();
            StreamJobsTest.collect(list, shown);
            return shown.isEmpty() == rose.isEmpty();
        }, 15_000);
        assertTrue("list height " + list.getHeight(), list.isShown() && list.getHeight() > 100);
        assertTrue(shown + " " + rose, rose.stream().map(c -> c.substring(3)).collect(Collectors.toList()).containsAll(shown)
                && shown.isEmpty() == rose.isEmpty());
        // Its three index cells stand side by side, each with its change beside its change %.
        View aShare = DashboardJobsTest.find(a.getSupportFragmentManager(), DashboardAShareFragment.class).getView();
        ViewGroup cells = aShare.findViewById(R.id.index_content).findViewById(R.id.gridview);
        assertTrue(AppRun.until(() -> Rows.rowWith(cells, R.id.chg_per, "\\(.+%\\)") != null, 10_000));
        assertTrue(DashboardJobsTest.besideOnALine(cells.getChildAt(0), cells.getChildAt(1)) && DashboardJobsTest.besideOnALine(cells.getChildAt(1), cells.getChildAt(2)));
        Rows.sideBySide(cells, cells.getChildAt(0), R.id.chg, R.id.chg_per);
        // Its market analysis page: under the risers/fallers chart, the limit-up and limit-down counts on one 30-high line.
        View analysis = aShare.findViewById(R.id.market_analysis_content).findViewById(R.id.viewpager);
        Rows.sideBySide(analysis, SignIn.find(analysis, v -> v.getId() == R.id.hllayout && v.isShown()), R.id.limitUp, R.id.limitDown);
        // The Global tab's shortcuts (commentary among them) and its tab bar show.
        ((ViewPager) dash.getView().findViewById(R.id.viewpage)).setCurrentItem(4, false);
        AppRun.loop(1000);
        View global = DashboardJobsTest.find(a.getSupportFragmentManager(), GlobalDashboardFragment.class).getView();
        for (int id : new int[]{R.id.forexComparisonLL, R.id.forexBlankLL, R.id.forexNewsLL, R.id.forexCommentaryLL, R.id.top_ll}) {
            View v = global.findViewById(id);
            assertTrue(v.isShown() && v.getHeight() > 0);
        }
        // Its forex block's USD/HKD toggle shows its words and turns to HKD by touch.
        ShellMenuJobsTest.touch(global.findViewById(R.id.forex_ll));
        AppRun.loop(1000);
        View hkd = SignIn.find(global, v -> v.getId() == R.id.hkd_ll && v.isShown());
        assertEquals("USD|", JobViews.texts(SignIn.find(global, v -> v.getId() == R.id.usd_ll && v.isShown())));
        assertEquals("HKD|", JobViews.texts(hkd));
        ShellMenuJobsTest.touch(hkd);
        assertEquals(1, DashboardForexFragment.selectedIndex);
    }

    /** The US tab's NASDAQ, NYSE and ARCA rankings each list their own exchange's stocks (field 451). */
    @Test
    public void job7_usTabListsEachExchangesOwnStocks() throws Exception {
        MainActivity a = AppRun.start();
        DashBoardMianFM dash = DashboardJobsTest.find(a.getSupportFragmentManager(), DashBoardMianFM.class);
        ((ViewPager) dash.getView().findViewById(R.id.viewpage)).setCurrentItem(3);
        AppRun.loop(2000);
        int[] lists = {R.id.rank_NASDAQ, R.id.rank_NYSE, R.id.rank_NYSEARCA};
        List<List<String>> own = Arrays.asList(Arrays.asList("AAPL", "MSFT", "TSLA"), Arrays.asList("BABA", "CAT", "JNJ", "JPM", "XOM"), Arrays.asList("SPY"));
        for (int i = 0; i < lists.length; i++) {
            View box = dash.getView().findViewById(lists[i]);
            ((ViewPager) box.findViewById(R.id.ranking_list_viewpager)).setCurrentItem(2);   // by turnover: no price filter
            List<String> shown = new ArrayList<>(), want = own.get(i);
            assertTrue(shown + " " + want, AppRun.until(() -> {
                shown.clear();
                StreamJobsTest.collect(SignIn.find(box, v -> v.getId() == R.id.rank_list && v.isShown()), shown);
                return !shown.isEmpty() && want.containsAll(shown);
            }, 20_000));
        }
    }

    /** The US tab's industry block: the (up to) three US industries that rose most over the three that fell most, each cell
     *  inside the block with height, its industry's name over its leading stock's name; the HK tab's industries inside its block. */
    @Test
    public void job7_usTabShowsRisingAndFallingIndustriesWithLeaders() throws Exception {
        MainActivity a = AppRun.start();
        int up = 0, down = 0;   // the stand-in's US industries (category 18) that rose and fell (field 153)
        String host = RuntimeEnvironment.getApplication().getString(R.string.com_talrotia_server_host);
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                new URL("http://" + host + "/com_talrotia_us_industry_sort_url/x?category=18").openStream(), StandardCharsets.UTF_8))) {
            List<String> lines = in.lines().collect(Collectors.toList());
            int chg = Arrays.asList(lines.get(2).split(",")).indexOf("153");
            for (String row : lines.subList(3, lines.size())) {
                double c = Double.parseDouble(row.split(",")[chg]);
                if (c > 0) up++; else if (c < 0) down++;
            }
        }
        int want = Math.min(3, up) + Math.min(3, down);
        DashBoardMianFM dash = DashboardJobsTest.find(a.getSupportFragmentManager(), DashBoardMianFM.class);
        ViewPager tabs = dash.getView().findViewById(R.id.viewpage);
        tabs.setCurrentItem(0);   // the HK tab's block too: its grids stand in it, the industries that moved inside it
        View hk = JobViews.fragment(a, DashBoardIndustryFragment2.class).getView().findViewById(R.id.industry_ll);
        List<String> hkShown = new ArrayList<>();
        assertTrue("HK " + hkShown, AppRun.until(() -> industriesInside(hk, hkShown) == hkShown.size() && hkShown.size() > 0, 20_000));
        tabs.setCurrentItem(3);
        View block = JobViews.fragment(a, DashBoardUsIndustryFragment.class).getView().findViewById(R.id.industry_ll);
        List<String> shown = new ArrayList<>();
        boolean whole = AppRun.until(() -> { industriesInside(block, shown); return shown.size() == want && shown.stream().allMatch(s -> s.matches(".+/\\S.*")); }, 20_000);
        assertTrue(shown + " want " + want, whole);
    }

    /** Puts in shown the industry cells of a dashboard block's two grids that show with height inside the block, as
     *  industry/leader; gives the number of cells that hold an industry, wherever they stand. */
    static int industriesInside(View block, List<String> shown) {
        shown.clear();
        int filled = 0;
        int[] b = new int[2], c = new int[2];
        block.getLocationOnScreen(b);
        for (int grid : new int[]{R.id.gridview_up, R.id.gridview_down}) {
            ViewGroup cells = ((View) block.getParent()).findViewById(grid);
            for (int i = 0; i < cells.getChildCount(); i++) {
                View cell = cells.getChildAt(i);
                cell.getLocationOnScreen(c);
                String industry = ((TextView) cell.findViewById(R.id.value1)).getText().toString(),
                        leader = ((TextView) cell.findViewById(R.id.value3)).getText().toString();
                if (!industry.isEmpty()) filled++;
                if (cell.isShown() && cell.getHeight() > 20 && c[1] >= b[1] && c[1] + cell.getHeight() <= b[1] + block.getHeight()
                        && !industry.isEmpty()) shown.add(industry + "/" + leader);
            }
        }
        return filled;
    }

    /** The Connect tab's capital-flow and stock-holdings pages and its 10 most actively traded list stocks in rows with
     *  height (its date picker a date beside its check box); its southbound summary shows today's net flow and combined turnover once the user turns to it. */
    @Test
    public void job7_connectTabShowsItsRankings() throws Exception {
        MainActivity a = AppRun.start();
        DashboardJobsTest.hkTab(a);
        DashBoardMianFM dash = DashboardJobsTest.find(a.getSupportFragmentManager(), DashBoardMianFM.class);
        View connect = DashboardJobsTest.find(a.getSupportFragmentManager(), HKConnectFragment.class).getView();   // built beside the HK tab
        for (int id : new int[]{R.id.cfListView, R.id.sHoldingsListView}) {
            List<String> shown = new ArrayList<>();
            assertTrue(shown.toString(), AppRun.until(() -> {
                shown.clear();
                View list = connect.findViewById(id);
                StreamJobsTest.collect(list, shown);
                return list.getHeight() > 100 && shown.size() >= 3 && shown.stream().allMatch(c -> c.matches("\\d{5}"));
            }, 20_000));
        }
        // A stock-holdings row: rank, code and the two shares side by side over the two bars, told apart by colour.
        View holdings = connect.findViewById(R.id.sHoldingsListView), held = Rows.rowWith(holdings, R.id.code, "\\d{5}");
        Rows.sideBySide(holdings, held, R.id.num_serial, R.id.code, R.id.tv_hold_by_sb, R.id.tv_hold_by_others);
        Rows.sideBySide(holdings, held, R.id.bar_hold_by_sb, R.id.bar_hold_by_others);
        assertTrue(((ColorDrawable) held.findViewById(R.id.bar_hold_by_sb).getBackground()).getColor()
                != ((ColorDrawable) held.findViewById(R.id.bar_hold_by_others).getBackground()).getColor());
        // The 10 most traded's date picker, opened by its control: a date beside its check box, Confirm under the dates.
        connect.findViewById(R.id.rl_dropdown_date).performClick();
        AppRun.loop(500);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ViewGroup dates = picker.findViewById(R.id.myListView);
        Rows.sideBySide(dates, dates.getChildAt(0), R.id.checkbox, R.id.time);
        View confirm = picker.findViewById(R.id.but_confirm);
        int[] c = new int[2], d = new int[2];
        confirm.getLocationOnScreen(c);
        dates.getLocationOnScreen(d);
        assertTrue(confirm.isShown() && c[1] >= d[1] + dates.getHeight());
        ShadowDialog.getLatestDialog().dismiss();
        ((ViewPager) dash.getView().findViewById(R.id.viewpage)).setCurrentItem(1, false);   // the page has loaded: the user turns to it (no slide: it never settles here)
        for (int id : new int[]{R.id.sb_net_flow, R.id.sb_combined_total}) {   // e.g. -6.15B and 100.15B
            View figure = connect.findViewById(id);
            assertTrue(JobViews.texts(figure), AppRun.until(() -> figure.isShown() && figure.getHeight() > 0
                    && JobViews.texts(figure).matches("[+-]?\\d+\\.\\d{2}[KMB]?\\|"), 10_000));
        }
        // Its chart shows whole on each page (net flow, traded), and the summary names each figure above it.
        ViewPager charts = connect.findViewById(R.id.southbound_chart_ly).findViewById(R.id.ranking_list_viewpager);
        for (int page = 0; page < 2; page++) {
            charts.setCurrentItem(page, false);
            AppRun.loop(500);
            assertTrue("chart page " + page, SignIn.find(charts, v -> v.getId() == R.id.chart_view_rt && v.isShown()
                    && v.getHeight() > 100 && visibleWhole(v)) != null);
        }
        View summary = connect.findViewById(R.id.holding_summary_content);
        assertCaptioned(summary, new int[]{R.id.sb_net_flow, R.id.sb_combined_total}, "Net flow", "Turnover");
        assertCaptioned(summary.findViewById(R.id.hk_connect_sh_layout), new int[]{R.id.sb_sh_total_to, R.id.sb_sh_net_flow, R.id.sb_sh_quota_bal,
                R.id.sb_sh_last_5days, R.id.sb_sh_last_1m, R.id.sb_sh_last_3m}, CHANNEL_CAPTIONS);
        assertCaptioned(summary.findViewById(R.id.hk_connect_sz_layout), new int[]{R.id.sb_sz_total_to, R.id.sb_sz_net_flow, R.id.sb_sz_quota_bal,
                R.id.sb_sz_last_5days, R.id.sb_sz_last_1m, R.id.sb_sz_last_3m}, CHANNEL_CAPTIONS);
        // The quota balance's share of the daily quota, a percentage a user can read (not truncated to 0).
        String rate = JobViews.texts(summary.findViewById(R.id.sb_sh_daily_rate));
        assertTrue(rate, rate.matches("\\((\\d+\\.\\d{2})%\\)\\|") && Double.parseDouble(rate.replaceAll("[^\\d.]", "")) > 0);
        // A capital-flow row reads its code, name, net flow and bar on one line: an inflow's bar right of the centre, an outflow's left.
        View cf = connect.findViewById(R.id.cfListView);
        Rows.sideBySide(cf, Rows.rowWith(cf, R.id.tv_increase, "\\+.+"), R.id.code, R.id.name, R.id.tv_increase, R.id.bar_increase);
        Rows.sideBySide(cf, Rows.rowWith(cf, R.id.tv_decrease, "-.+"), R.id.code, R.id.name, R.id.tv_decrease, R.id.bar_decrease);
        // The 10 most actively traded: rows with height, each a code with its name and its buy + sell turnover.
        assertTopRows(connect.findViewById(R.id.ctListView), "\\d{5}");
        // The SH/SZ Connect tab's northbound 10 most actively traded: A-share codes in rows with height.
        ShellMenuJobsTest.touch(connect.getRootView().findViewById(R.id.tab_sh_sz_connect));   // the SH/SZ sub-tab, by touch
        AppRun.loop(2000);
        assertTopRows(DashboardJobsTest.find(a.getSupportFragmentManager(), SHSZConnectFragment.class).getView().findViewById(R.id.ctListView), "\\d{6}");
        // Its northbound summary names each figure above it.
        View north = DashboardJobsTest.find(a.getSupportFragmentManager(), SHSZConnectFragment.class).getView().findViewById(R.id.holding_summary_content);
        assertCaptioned(north, new int[]{R.id.nb_combined_total}, "Turnover");
        assertCaptioned(north.findViewById(R.id.sh_connect_layout), new int[]{R.id.nb_sh_total_to, R.id.nb_sh_quota_bal}, "Turnover", "Quota balance");
        assertCaptioned(north.findViewById(R.id.sz_connect_layout), new int[]{R.id.nb_sz_total_to, R.id.nb_sz_quota_bal}, "Turnover", "Quota balance");
        // ... and those figures are filled: the turnovers, the quota balances and their share of the daily quota.
        for (int id : new int[]{R.id.nb_combined_total, R.id.nb_sh_total_to, R.id.nb_sz_total_to, R.id.nb_sh_quota_bal, R.id.nb_sz_quota_bal, R.id.nb_sh_daily_rate}) {
            View figure = north.findViewById(id);
            assertTrue(JobViews.texts(figure), AppRun.until(() -> JobViews.texts(figure).matches("\\(?\\d[\\d,.]*[KMB%]?\\)?\\|"), 10_000));
        }
    }

    /** On the default screen (mdpi, 320 dp: the tabs' fixed 18 px padding leaves less room than on a phone's xhdpi) the tab
     *  titles of the US ranks, the Connect rankings and southbound chart, and the market's index, rank and analysis pages fit their tabs. */
    @Test
    public void tabTitlesFitTheirTabs() throws Exception {
        MainActivity a = AppRun.start();
        ViewPager tabs = JobViews.fragment(a, DashBoardMianFM.class).getView().findViewById(R.id.viewpage);
        tabs.setCurrentItem(1, false);
        AppRun.loop(2000);
        View connect = JobViews.fragment(a, HKConnectFragment.class).getView();
        assertTitlesFit(connect.findViewById(R.id.ranking_tabstrip));
        assertTitlesFit(connect.findViewById(R.id.southbound_chart_ly).findViewById(R.id.id_tab));
        tabs.setCurrentItem(3, false);
        AppRun.loop(2000);
        assertTitlesFit(SignIn.find(JobViews.fragment(a, UsRankFragment.class).getView(), v -> v.getId() == R.id.id_tab));
        for (int child : new int[]{0, 1, 6}) {
            ModuleManager.changeMainMenuByChild(80, child);
            AppRun.loop(3000);
            assertTitlesFit(a.findViewById(R.id.main_content).findViewById(R.id.id_tab));
        }
    }

    private static final String[] CHANNEL_CAPTIONS = {"Turnover", "Net flow", "Quota balance", "5-day net flow", "1-month net flow", "3-month net flow"};

    /** Whether the view shows whole: none of it cut off by its page, its list or the window. */
    static boolean visibleWhole(View v) {
        Rect seen = new Rect();
        return v.getGlobalVisibleRect(seen) && seen.height() == v.getHeight() && seen.width() == v.getWidth();
    }

    /** Each figure in the block has its caption over it. */
    private static void assertCaptioned(View block, int[] figures, String... words) {
        for (int i = 0; i < figures.length; i++) {
            View figure = block.findViewById(figures[i]);
            String word = words[i];
            assertTrue(word, SignIn.find(block, v -> (v instanceof TransTextView || v instanceof TextView)
                    && DashboardJobsTest.captionOver(v, figure, word)) != null);
        }
    }

    /** Each tab's title fits its tab. */
    static void assertTitlesFit(View strip) {
        ViewGroup row = (ViewGroup) ((ViewGroup) strip).getChildAt(0);
        for (int i = 0; i < row.getChildCount(); i++) {
            TextView t = (TextView) ((ViewGroup) row.getChildAt(i)).getChildAt(0);
            assertTrue(t.getText() + " fits its tab", t.isShown()
                    && t.getPaint().measureText(t.getText().toString()) <= t.getWidth() - t.getTotalPaddingLeft() - t.getTotalPaddingRight());
        }
    }

    private static void assertTopRows(ViewGroup top, String codeForm) throws Exception {
        List<String> rows = new ArrayList<>();
        assertTrue(rows.toString(), AppRun.until(() -> {
            rows.clear();
            for (int i = 0; i < top.getChildCount(); i++) {
                View row = top.getChildAt(i);
                TextView code = row.findViewById(R.id.tv_code);
                TransTextView flow = row.findViewById(R.id.tv_turnover);
                if (code != null && row.isShown() && row.getHeight() > 20) rows.add(code.getText() + " " + flow.getText());
            }
            return rows.size() >= 3 && rows.stream().allMatch(r -> r.matches(codeForm + " (?!null )\\S.* -?[\\d.,]+[A-Z]?"));
        }, 20_000));
    }
}
