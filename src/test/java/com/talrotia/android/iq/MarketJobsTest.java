/*
 * Robolectric tests of the market menu (80) that start the app, switch to one of its child pages
 * and poll until the served rows appear. The shared helpers are shown, showsAll and open, and the
 * other market tests call them too: open moves to a page and tab, shown gathers the texts a user
 * could see, and showsAll checks them against the market page. Each test waits through
 * AppRun.until with a timeout, because the replies arrive asynchronously, before it checks any
 * row's layout.
 */
package com.talrotia.android.iq;

import static org.junit.Assert.assertTrue;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import app.market.HkConstituentFragment;
import app.market.MarketFragment;

import com.talrotia.library.external.struct.PorDataStruct;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.struct.PorDataStruct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Menu 80 (market) from the start: its pages show rows computed by the stand-in (jobs 28-31). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MarketJobsTest {

    /** The texts shown under a view (TextViews and the app's TransTextViews). */
    static List<String> shown(View v) {
        List<String> out = new ArrayList<>();
        // A hidden or zero-height view ends the walk for its whole subtree, so texts under a
        // collapsed parent never count.
        if (!v.isShown() || v.getHeight() == 0) return out;
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        // TransTextView's getText already yields a String, which the list takes without
        // conversion.
        if (v instanceof TransTextView) out.add(((TransTextView) v).getText());
        if (v instanceof ViewGroup) {
            // The recursion is depth-first, so texts come out in child order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(shown(((ViewGroup) v).getChildAt(i)));
        }
        return out;
    }

    /** Whether menu 80's page shows all these texts. */
    static boolean showsAll(MainActivity a, String... texts) {
        MarketFragment m = DashboardJobsTest.find(a.getSupportFragmentManager(), MarketFragment.class);
        // With no market page or no view yet, the list is empty: the check fails for any text,
        // though a call with no texts still returns true.
        List<String> s = m == null || m.getView() == null ? new ArrayList<>() : shown(m.getView());
        for (String t : texts) if (!s.contains(t)) return false;
        return true;
    }

    /**
     * The child argument picks the page in menu 80, and a tab above 0 turns the pager. Tab 0 keeps
     * the pager's default page.
     */
    static MainActivity open(int child, int tab) throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(80, child);
        // The market fragment must exist before the pager lookup, since R.id.viewpage lives in its
        // layout.
        AppRun.until(() -> DashboardJobsTest.find(a.getSupportFragmentManager(), MarketFragment.class) != null, 20_000);
        AppRun.loop(2000);
        if (tab > 0) ((ViewPager) a.findViewById(R.id.viewpage)).setCurrentItem(tab);
        return a;
    }

    @Test
    public void job28_constituentsOfTheHangSengIndexAndHsceiShowTheirQuotes() throws Exception {
        MainActivity a = open(2, 0);
        HkConstituentFragment hsi = DashboardJobsTest.find(a.getSupportFragmentManager(), HkConstituentFragment.class);
        // Each constituent row the stand-in listed takes its quote (the list shows these structs).
        assertTrue(hsi.getResultMap().toString(), AppRun.until(() -> {
            PorDataStruct tencent = (PorDataStruct) hsi.getResultMap().get("700");
            PorDataStruct hsbc = (PorDataStruct) hsi.getResultMap().get("5");
            return tencent != null && hsbc != null && !TextUtils.isEmpty(tencent.getNominal()) && !TextUtils.isEmpty(hsbc.getNominal());
        }, 30_000));
        // The chart icon shows; touched, it opens the index's chart.
        ShellMenuJobsTest.touchIcon(SignIn.find(a.findViewById(R.id.main_content), v -> v.getId() == R.id.chart && v.isShown()));
        assertTrue("chart opened", AppRun.started(a, i -> i.getComponent() != null && i.getComponent().getClassName().endsWith(".ChartActivity"), 5_000) != null);
        // The HSCEI tab lists its own constituents (the data set's), not the whole market, in rows that show.
        ((ViewPager) a.findViewById(R.id.viewpage)).setCurrentItem(1);
        // The list shows five-digit padded codes, so "700" appears as "00700".
        List<String> want = Arrays.asList("00700", "00939", "03690", "09988"), shown = new ArrayList<>();
        assertTrue(shown.toString(), AppRun.until(() -> {
            // Each poll clears the list first, so only the latest texts are judged.
            shown.clear();
            for (Fragment f : hsi.getParentFragmentManager().getFragments())
                if (f instanceof HkConstituentFragment && "HSIS.CEI".equals(((HkConstituentFragment) f).getIndexCode()) && f.getView() != null
                        && new TreeSet<>(((HkConstituentFragment) f).getResultMap().keySet()).equals(new TreeSet<>(Arrays.asList("700", "939", "3690", "9988"))))
                    StreamJobsTest.collect(f.getView(), shown);
            // Any code outside the four fails, and so does an empty page.
            return !shown.isEmpty() && want.containsAll(shown);
        }, 30_000));
        // The pattern matches a padded code with a leading zero, such as "00700".
        View row = Rows.rowWith(a.findViewById(R.id.viewpage), R.id.code, "0\\d{4}");
        Rows.sideBySide((View) row.getParent(), row, R.id.code, R.id.nominal, R.id.change);
    }

    @Test
    public void job28_localIndicesShowEachIndexOnItsRow() throws Exception {
        MainActivity a = open(0, 0);
        // A one-slot array lets the lambda hand back the row it found.
        View[] hsi = new View[1];
        assertTrue(AppRun.until(() -> (hsi[0] = Rows.rowWith(a.findViewById(R.id.viewpage), R.id.name, "HANG SENG INDEX")) != null, 20_000));
        AppRun.loop(500);
        Rows.sideBySide((View) hsi[0].getParent(), hsi[0], R.id.name, R.id.nominal, R.id.change);
        Rows.inRefresh((View) hsi[0].getParent());
    }

    @Test
    public void job28_signedInIndexListShowsTheHsTechIndexAndItsRisersAndFallers() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE", "STREAMING"));
        ModuleManager.changeMainMenuByChild(80, 0);
        // The streamed row shows its last price and the bars of its three constituents by their day (up, unchanged, down).
        View[] row = new View[1];
        // Joined as a list, the nominal reads like "[123.45]". The up, unchanged and down bars
        // parse to counts that must sum to 3, for example 1+1+1 or 2+0+1.
        assertTrue(AppRun.until(() -> (row[0] = Rows.rowWith(a.findViewById(R.id.viewpage), R.id.name, "HS TECH INDEX")) != null
                && shown(row[0].findViewById(R.id.nominal)).toString().matches("\\[\\d+\\.\\d+]")
                && Arrays.asList(R.id.up_bg, R.id.invariant_bg, R.id.down_bg).stream().flatMap(id -> shown(row[0].findViewById(id)).stream())
                        .mapToInt(Integer::parseInt).sum() == 3, 30_000));
        Rows.sideBySide((View) row[0].getParent(), row[0], R.id.name, R.id.nominal, R.id.change);
    }
}
