package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.market.MarketFragment;

import com.talrotia.library.android.mq.ModuleManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Sector menu (80/4, job 30): the hot-sector tab shows its industries and their stocks; DTDC and REIT list their members. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketSectorJobTest {

    @Test
    public void job30_hotSectorsDtdcAndReitShowTheirMembers() throws Exception {
        MainActivity a = MarketJobsTest.open(4, 0);
        // Five tabs without the real-time stream: hot sectors last. The user taps it again while the
        // page still builds its tabs; the first industry's first row shows (its stocks sort by the day's change).
        assertTrue(MarketJobsTest.shown(a.getWindow().getDecorView()).toString(), AppRun.until(() -> {
            ViewPager pager = a.findViewById(R.id.viewpage);
            if (pager.getCurrentItem() != 4) pager.setCurrentItem(4);
            return MarketJobsTest.showsAll(a, "Financials") && MarketJobsTest.shown(a.getWindow().getDecorView())
                    .stream().anyMatch(Arrays.asList("CCB", "AIA", "HSBC HOLDINGS")::contains);
        }, 20_000));
        View hot = Rows.rowWith(a.findViewById(R.id.viewpage), R.id.name, "CCB|AIA|HSBC HOLDINGS");
        Rows.sideBySide((View) hot.getParent(), hot, R.id.code, R.id.nominal, R.id.change);
        // DTDC lists each ETF's HKD and RMB counters, REIT the REITs only.
        ViewPager pager = a.findViewById(R.id.viewpage);
        pager.setCurrentItem(1);
        List<String> dtdc = Arrays.asList("02822", "82822", "03188", "83188");
        assertTrue(codesOf(a, "DTDC").toString(), AppRun.until(() -> !codesOf(a, "DTDC").isEmpty()
                && dtdc.containsAll(codesOf(a, "DTDC")), 20_000));
        pager.setCurrentItem(3);
        assertTrue(codesOf(a, "REIT").toString(), AppRun.until(() -> codesOf(a, "REIT").equals(Arrays.asList("00823")), 20_000));
        View reit = Rows.rowWith(a.findViewById(R.id.viewpage), R.id.code, "00823");
        Rows.sideBySide((View) reit.getParent(), reit, R.id.code, R.id.nominal, R.id.change);
    }

    @Test
    public void job30_industriesShowEachIndustryBesideItsLeader() throws Exception {
        MainActivity a = MarketJobsTest.open(3, 0);
        // The risers list holds the industries that rose, the fallers those that fell: on a day when all fell
        // (or all rose) one of them is empty.
        View up = a.findViewById(R.id.industry_up), down = a.findViewById(R.id.industry_down), row[] = new View[2];
        assertTrue(AppRun.until(() -> (row[0] = Rows.rowWith(row[1] = up, R.id.stock_percent, "[+-]?\\d.+")) != null
                || (row[0] = Rows.rowWith(row[1] = down, R.id.stock_percent, "[+-]?\\d.+")) != null, 20_000));
        AppRun.loop(500);
        Rows.sideBySide(row[1], row[0], R.id.stock_name, R.id.stock_percent, R.id.lead_name, R.id.lead_percent);
        Rows.sideBySide(row[1], row[0], R.id.left_stock, R.id.right_lead);   // the industry's and its leader's tap targets
        assertTrue(a.findViewById(R.id.industry_up_text).getBottom() <= up.getTop()
                && a.findViewById(R.id.industry_down_text).getTop() >= up.getBottom());
        // The Industry overview tab: its advance/decline bar's counts read on their segments, here and in the dark theme.
        for (boolean dark : new boolean[]{false, true}) {
            if (dark) {
                TextColourTest.dark(a);
                ModuleManager.changeMainMenuByChild(80, 3);
                AppRun.loop(2000);
            }
            ((ViewPager) a.findViewById(R.id.viewpage)).setCurrentItem(1, false);
            ViewGroup bar = a.findViewById(R.id.viewpage).findViewById(R.id.bar_ll);
            assertTrue(AppRun.untilDrawn(bar.getRootView(), () -> !JobViews.texts(bar).isEmpty() && bar.getGlobalVisibleRect(new android.graphics.Rect()), 20_000));
            AppRun.untilDrawn(bar.getRootView(), () -> false, 500);
            for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i).isShown()) TextColourTest.assertReads(bar.getChildAt(i));
        }
    }

    /** The codes shown on the menu's page of this type (the "type" its fragment was made with). */
    static List<String> codesOf(MainActivity a, String type) {
        List<String> shown = new ArrayList<>();
        for (Object f : DashboardJobsTest.find(a.getSupportFragmentManager(), MarketFragment.class).fragments)
            if (((Fragment) f).getArguments() != null && type.equals(((Fragment) f).getArguments().getString("type")) && ((Fragment) f).getView() != null)
                StreamJobsTest.collect(((Fragment) f).getView(), shown);
        List<String> codes = new ArrayList<>();   // a DTDC row's code reads "02822, 82822"; headers are no codes
        for (String t : shown) for (String c : t.split(", ")) if (c.matches("\\d{5}")) codes.add(c);
        return codes;
    }
}
