package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ListView;
import androidx.viewpager.widget.ViewPager;

import app.market.IntervalGainerFragment;
import app.market.MarketMainFragment;

import com.talrotia.library.mq.basefragments.StockListFragment;
import com.talrotia.library.mq.basefragments.TabbedFragment;

import com.talrotia.library.android.mq.ModuleManager;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** Top-20 menu (80/1, job 29): the tabs name what they rank; the interval gainers tab lists the stand-in's stocks,
 * ranked by their change over the interval;
 * a granted user's warrant, CBBC, turnover, 52-week high and short selling rankings list what they say, in the stand-in's order. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketRankJobTest {

    @Test
    public void job29_intervalGainersListTheStocks() throws Exception {
        MainActivity a = MarketJobsTest.open(1, 3);
        List<Double> change = new ArrayList<>();   // the rows' changes over the interval, as shown: which stocks lead moves with the hour
        AppRun.until(() -> {   // rows come when some stocks rose over the interval: at some minutes none did
            change.clear();
            for (String t : MarketJobsTest.shown(a.getWindow().getDecorView())) {
                if (t.matches("\\([+-]?[\\d.]+%\\)")) change.add(Double.valueOf(t.replaceAll("[()%+]", "")));
                else if (t.equals("All market caps") && !change.isEmpty()) break;   // the next page's list
            }
            return !change.isEmpty();
        }, 15_000);
        assertTrue(MarketJobsTest.showsAll(a, "Interval gainers", "Top gainers"));
        View thirty = SignIn.text(a.getWindow().getDecorView(), "30 min");   // an unchosen interval, once the page has slid in, reads
        assertTrue(AppRun.untilDrawn(a.getWindow().getDecorView(), () -> DashboardTabsJobTest.visibleWhole(thirty), 5_000));
        TextColourTest.assertReads(thirty);
        for (int i = 1; i < change.size(); i++) assertTrue(change.toString(), change.get(i - 1) >= change.get(i));
    }

    /** The shown texts of the views with this id under v, in order. */
    static List<String> column(View v, int id) {
        List<String> out = new ArrayList<>();
        SignIn.find(v, c -> {
            if (c.getId() == id && c.isShown() && c.getHeight() > 0) out.add(JobViews.texts(c));
            return false;
        });
        return out;
    }

    @Test
    public void job29_intervalGainersRankByTheirIntervalChange() throws Exception {
        MainActivity a = MarketJobsTest.open(1, 3);
        // Each row shows its 5-min change (the ranking's column, field3) and its 15-min change (field9), the rows
        // ranked by the first, highest first.
        assertTrue(AppRun.until(() -> {
            IntervalGainerFragment gainers = DashboardJobsTest.find(a.getSupportFragmentManager(), IntervalGainerFragment.class);
            View page = gainers == null ? null : gainers.getView();
            if (page == null) return false;
            List<String> ranked = column(page, R.id.field3), quarter = column(page, R.id.field9);
            if (ranked.size() < 3 || quarter.size() != ranked.size()) return false;
            for (int i = 0; i < ranked.size(); i++) {
                if (!ranked.get(i).matches("[+-]?\\d+\\.\\d{2}%\\|") || !quarter.get(i).matches("[+-]?\\d+\\.\\d{2}%\\|")) return false;
                if (i > 0 && Double.parseDouble(ranked.get(i).replaceAll("[%|]", "")) > Double.parseDouble(ranked.get(i - 1).replaceAll("[%|]", ""))) return false;
            }
            return true;
        }, 20_000));
    }

    @Test
    public void job29_tabsSayWhatTheyList() throws Exception {
        MainActivity a = MarketJobsTest.open(1, 0);
        // Tabs 1 and 2 rank warrants and CBBCs (MarketRankFragment types 1 and 2).
        assertTrue(JobViews.texts(a.findViewById(R.id.id_tab)),
                JobViews.texts(a.findViewById(R.id.id_tab)).matches("(?i)[^|]*stock[^|]*\\|[^|]*warrant[^|]*\\|[^|]*cbbc[^|]*\\|.*"));
    }

    /** Whether the tab's list holds the stand-in's ranking of that category and shows its first rows, as many as fit
     * (none when the stand-in ranks none), at least three rows laid out with height where the ranking holds as many. */
    static boolean ranks(MainActivity a, int tab, String category, String sort, List<String> shown) throws Exception {
        TabbedFragment menu = DashboardJobsTest.find(a.getSupportFragmentManager(), MarketMainFragment.class);   // the granted user's menu 80
        StockListFragment rank = (StockListFragment) menu.fragments.get(tab);
        View page = rank.getView();
        if (page == null) return false;
        List<String> want = new ArrayList<>();
        String[] lines = StreamJobsTest.standIn("com_talrotia_sort_url?category=" + category + "&from=0&size=20&sort=D" + sort);
        for (String c : lines.length > 2 ? lines[2].split(",") : new String[0]) want.add(String.format("%05d", Integer.parseInt(c)));
        shown.clear();
        ListView list = page.findViewById(R.id.list);
        StreamJobsTest.collect(list, shown);
        int rows = 0;
        for (int i = 0; i < list.getChildCount(); i++) if (list.getChildAt(i).findViewById(R.id.code) != null && list.getChildAt(i).getHeight() > 0) rows++;
        return rank.summaryAdapter.items.size() == want.size() && shown.isEmpty() == want.isEmpty() && rows >= Math.min(3, want.size())
                && shown.size() <= want.size() && shown.equals(want.subList(0, shown.size()));
    }

    @Test
    public void job29_grantedWarrantCbbcAndTurnoverRankings() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE"));
        ModuleManager.changeMainMenuByChild(80, 1);
        AppRun.loop(3000);
        List<String> shown = new ArrayList<>();
        ViewPager pager = a.findViewById(R.id.viewpage);
        // The warrant tab's gainers are warrants (category 3), and when the user picks turnover there, warrants by
        // the day's turnover; the CBBC tab's gainers are CBBCs (2); on the first tab turnover ranks HK stocks (1).
        // Tabs switch without the slide: nothing draws the pager here, so a slide never settles, and while a slide
        // lasts the app holds pushed sort replies back (AppJumpUtil.debugMode), as on a device until it settles.
        String[] categories = {"1", "3", "2"};
        for (int[] step : new int[][]{{1, 0}, {1, 1}, {2, 0}, {0, 1}}) {
            int tab = step[0];
            pager.setCurrentItem(tab, false);
            AppRun.loop(3000);
            if (step[1] == 1) {   // the user taps the ranking bar and picks turnover (the third option) from its list
                TabbedFragment menu = DashboardJobsTest.find(a.getSupportFragmentManager(), MarketMainFragment.class);
                ((StockListFragment) menu.fragments.get(tab)).getView().findViewById(R.id.rank_view).performClick();
                ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
                options.performItemClick(options.getChildAt(2), 2, 2);
            }
            assertTrue(categories[tab] + " " + shown, AppRun.until(() -> {
                try {
                    return ranks(a, tab, categories[tab], step[1] == 1 ? "&sortFieldID=235" : "&sortFieldID=36&filters=36%3E0", shown);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }, 20_000));
            if (tab > 0) assertTrue(shown.toString(), List.of(tab == 1 ? new String[]{"12345", "23456", "13579", "24680", "47001", "47002", "47003", "47004"}
                    : new String[]{"56789", "67890", "54321", "65432"}).containsAll(shown));
        }
        // The ranking picked by its title sorts by what the title says: "Top 52-week high" ranks the stocks by how
        // near they are to their 52-week high (field 95, the last price as % of that high).
        pickRanking(a, "Top 52-week high", "95", shown);
        // "Top short selling" ranks the stocks by the day's short-selling turnover (field 78), highest first.
        pickRanking(a, "Top short selling", "78", shown);
        double before = Double.MAX_VALUE;
        for (String code : shown) {
            double sold = Double.parseDouble(StreamJobsTest.quote(code, "78").get(0));
            assertTrue(code + " " + sold, sold > 0 && sold <= before * 1.05);   // the day's turnover may grow between the replies
            before = sold;
        }
    }

    /** Picks the ranking titled title in the rank menu and waits for the list ranked by its field. */
    private static void pickRanking(MainActivity a, String title, String field, List<String> shown) throws Exception {
        ((StockListFragment) DashboardJobsTest.find(a.getSupportFragmentManager(), MarketMainFragment.class).fragments.get(0))
                .getView().findViewById(R.id.rank_view).performClick();
        AppRun.loop(500);
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        int pick = -1;
        for (int i = 0; i < options.getChildCount(); i++) if (JobViews.texts(options.getChildAt(i)).equals(title + "|")) pick = i;
        options.performItemClick(options.getChildAt(pick), pick, pick);
        assertTrue(shown.toString(), AppRun.until(() -> {
            try {
                return ranks(a, 0, "1", "&sortFieldID=" + field, shown);
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20_000));
    }
}
