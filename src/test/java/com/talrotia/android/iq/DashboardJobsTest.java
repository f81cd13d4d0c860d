package com.talrotia.android.iq;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.market.MarketFragment;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.android.mq.SearchKeypadDialog;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.external.IndexBarBmpFM;
import com.talrotia.library.marketquote.forex.ForexMainFragment;
import com.talrotia.library.mq.dashboard.EtfLipFragment;
import com.talrotia.library.mq.dashboard.DashBoardMianFM;
import com.talrotia.library.mq.dashboard.HkMarketAnalysisFragment;
import com.talrotia.library.mq.dashboard.HkStockDashboardFragment;
import com.talrotia.library.mq.dashboard.IndexFragment;
import com.talrotia.library.mq.dashboard.RankingFragment;
import com.talrotia.library.mq.dashboard.USStockDashboardFragment;

import java.util.regex.Pattern;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard from the start: the HK tab's ETF/L&I, ranking and advance/decline blocks, the US tab's shortcuts and the floating search button (job 6); the index bar's turnover in 繁體. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DashboardJobsTest {

    /** Turns the dashboard to its HK tab: in the US session (the stand-in's US trade status) the app starts on the US tab. */
    static void hkTab(MainActivity a) throws Exception {
        tab(a, 0);
    }

    /** Turns the dashboard to a tab once the start's own slide to its session's tab has ended (a slide moves only on drawn frames). */
    static void tab(MainActivity a, int i) throws Exception {
        AppRun.untilDrawn(a.getWindow().getDecorView(), () -> false, 1000);
        ((ViewPager) JobViews.fragment(a, DashBoardMianFM.class).getView().findViewById(R.id.viewpage)).setCurrentItem(i, false);
        AppRun.loop(2000);
    }

    static <T extends Fragment> T find(FragmentManager fm, Class<T> cls) {
        for (Fragment f : fm.getFragments()) {
            if (cls.isInstance(f)) return cls.cast(f);
            T in = f.isAdded() ? find(f.getChildFragmentManager(), cls) : null;
            if (in != null) return in;
        }
        return null;
    }

    /** Whether every laid-out row of a list shows each of these views with text, inside the row's height. */
    static boolean rowsShow(RecyclerView rows, int... ids) {
        if (rows.getChildCount() == 0) return false;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            int[] r = new int[2], v = new int[2];
            row.getLocationInWindow(r);
            for (int id : ids) {
                View f = row.findViewById(id);
                f.getLocationInWindow(v);
                String t = f instanceof TransTextView ? ((TransTextView) f).getText() : ((TextView) f).getText().toString();
                if (!f.isShown() || f.getHeight() == 0 || t == null || t.isEmpty() || v[1] + f.getHeight() > r[1] + row.getHeight()) return false;
            }
        }
        return true;
    }

    @Test
    public void job6_etfAndRankRowsShowTheirFiguresAndTheAdvanceDeclineChartHasHeight() throws Exception {
        MainActivity a = AppRun.start();
        hkTab(a);
        EtfLipFragment etf = find(a.getSupportFragmentManager(), EtfLipFragment.class);
        RecyclerView rows = etf.getView().findViewById(R.id.rank_list);
        // Each of the ETF block's funds shows its name and price.
        assertTrue(AppRun.until(() -> rows.getAdapter().getItemCount() == 6 && rows.getHeight() > 0
                && rows.getChildCount() >= 2 && rowsShow(rows, R.id.name, R.id.nominal), 15_000));
        // A touch on a fund's chart picture, where it shows, opens its chart.
        View[] chart = new View[1];
        assertTrue(AppRun.until(() -> (chart[0] = SignIn.find(rows, v -> v.getId() == R.id.chart && v.isShown())) != null, 15_000));
        ShellMenuJobsTest.touch(chart[0]);
        assertTrue("chart opened", AppRun.started(a, i -> i.getComponent() != null && i.getComponent().getClassName().endsWith(".ChartActivity"), 5_000) != null);
        // The L&I tab, touched, shows six L&I products (FL leveraged, FI inverse), not ordinary stocks.
        View pager = etf.getView().findViewById(R.id.ranking_list_viewpager);
        pager.requestRectangleOnScreen(new Rect(0, 0, pager.getWidth(), pager.getHeight()), true);   // in sight: its slide moves on drawn frames
        AppRun.untilDrawn(a.getWindow().getDecorView(), () -> false, 1000);   // the tab strip's own scroll settles (a touch during it only stops it)
        ShellMenuJobsTest.touch(SignIn.text(etf.getView().findViewById(R.id.id_tab), "L&I"));
        assertTrue("the L&I tiles", AppRun.untilDrawn(a.getWindow().getDecorView(), () -> Pattern.compile("\\|F[LI]\\d? CSOP ").matcher(JobViews.texts(
                SignIn.find(pager, v -> v.getId() == R.id.rank_list && v.getGlobalVisibleRect(new Rect())))).results().count() == 6, 15_000));
        // The HK ranking's rows show code, name, price, range, change and % within one row.
        RecyclerView rank = find(a.getSupportFragmentManager(), RankingFragment.class).getView().findViewById(R.id.rank_list);
        assertTrue(AppRun.until(() -> rowsShow(rank, R.id.code, R.id.name, R.id.nominal, R.id.high_low, R.id.change, R.id.change_per), 15_000));
        HkMarketAnalysisFragment analysis = find(a.getSupportFragmentManager(), HkMarketAnalysisFragment.class);
        assertTrue(analysis.getView().findViewById(R.id.aduiView).getHeight() > 0);
        // At the tab's end, the ETF block's section mark opens the ETF page.
        View hk = JobViews.fragment(a, HkStockDashboardFragment.class).getView();
        hk.findViewById(R.id.ScrollView).scrollTo(0, 100_000);
        ShellMenuJobsTest.touchIcon(hk.findViewById(R.id.etf_lip_btn));
        assertTrue(AppRun.until(() -> JobViews.texts(a.findViewById(R.id.main_content)).startsWith("HK ETFs|US ETFs|Index ETFs|"), 10_000));
    }

    /** The US tab's shortcut row: each tile shows its word, the five side by side, and a touch on a word opens its page;
     *  the floating search button draws apart from the page under it and a touch on it opens the search keypad;
     *  at the tab's end the hot stocks' section mark opens them; no analysis mark shows (the tab has no analysis block). */
    @Test
    public void job6_usTabShortcutsShowTheirWordsAndTheFloatingSearchButtonDraws() throws Exception {
        MainActivity a = AppRun.start();
        tab(a, 3);
        View us = JobViews.fragment(a, USStockDashboardFragment.class).getView();
        assertFalse(us.findViewById(R.id.analysis_btn).isShown());
        us.findViewById(R.id.ScrollView).scrollTo(0, 100_000);
        ShellMenuJobsTest.touchIcon(us.findViewById(R.id.selected_btn));
        assertTrue(UsMarketJobTest.pages(a, "(?s).*\\|TSLA\\|.*"));
        ShellMenuJobsTest.tapMenuItem(a, R.string.com_talrotia_menu_dashboard);   // back to the dashboard
        tab(a, 3);
        us = JobViews.fragment(a, USStockDashboardFragment.class).getView();
        DashBoardMianFM dash = JobViews.fragment(a, DashBoardMianFM.class);
        View quick = dash.getView().findViewById(R.id.quickQuote);
        ShellMenuJobsTest.touchIcon(quick);
        assertTrue(ShadowDialog.getLatestDialog() instanceof SearchKeypadDialog && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        int[] tiles = {R.id.etfUS, R.id.global_index, R.id.indexConstituentLL, R.id.adrLL, R.id.educationsLL};
        Rows.sideBySide(us, (View) us.findViewById(tiles[0]).getParent(), tiles);
        String[] words = {"US ETFs", "Global", "Indices", "ADRs", "Learn"};
        View[] word = new View[tiles.length];
        for (int i = 0; i < tiles.length; i++) {
            String w = words[i];
            word[i] = SignIn.find(us.findViewById(tiles[i]), v -> v instanceof TextView && w.equals(((TextView) v).getText().toString()) && v.isShown() && v.getHeight() > 0);
            assertNotNull(w, word[i]);
        }
        ShellMenuJobsTest.touch(word[3]);   // ADRs: the US market's ADR list
        assertTrue(UsMarketJobTest.pages(a, "(?s).*\\|09988\\|BABA-W\\|.*"));
    }

    /** Whether the caption reads the word, shown with height, right above its figure in the same column. */
    static boolean captionOver(View caption, View figure, String word) {
        int[] c = new int[2], f = new int[2];
        caption.getLocationInWindow(c);
        figure.getLocationInWindow(f);
        String t = caption instanceof TransTextView ? ((TransTextView) caption).getText() : ((TextView) caption).getText().toString();
        return caption.isShown() && caption.getHeight() > 0 && word.equals(t) && figure.isShown() && figure.getHeight() > 0
                && c[1] + caption.getHeight() <= f[1] && c[0] < f[0] + figure.getWidth() && f[0] < c[0] + caption.getWidth();
    }

    /** Whether the two views show with height side by side on one line, a left of b. */
    static boolean besideOnALine(View a, View b) {
        int[] p = new int[2], q = new int[2];
        a.getLocationInWindow(p);
        b.getLocationInWindow(q);
        return a.isShown() && b.isShown() && a.getHeight() > 0 && b.getHeight() > 0 && p[0] + a.getWidth() <= q[0]
                && p[1] < q[1] + b.getHeight() && q[1] < p[1] + a.getHeight();
    }

    @Test
    public void job4and6_indexBarIndexBlocksAndRankTabsNameTheirFigures() throws Exception {
        MainActivity a = AppRun.start();
        hkTab(a);
        // The index bar's page in turn shows HSI or the SSE Composite, each named above its figure.
        View bar = a.findViewById(R.id.indexbar_content);
        assertTrue(AppRun.until(() -> bar.findViewById(R.id.hsi_linearlayout).isShown()
                ? captionOver(bar.findViewById(R.id.index_hsi_title), bar.findViewById(R.id.nominal), "HSI")
                        && captionOver(bar.findViewById(R.id.index_aoi_title), bar.findViewById(R.id.turnover), "HK turnover")
                : captionOver(bar.findViewById(R.id.index_shci_title), bar.findViewById(R.id.sh_nominal), "SSE Composite")
                        && captionOver(bar.findViewById(R.id.index_sh_aoi_title), bar.findViewById(R.id.sh_turnover), "SSE turnover"), 10_000));
        // The HK tab's index block names HSI and HSCEI over their figures; its ranking's third tab is the turnover rank.
        DashBoardMianFM dash = find(a.getSupportFragmentManager(), DashBoardMianFM.class);
        assertTrue(AppRun.until(() -> captionOver(dash.getView().findViewById(R.id.hsis_tv), dash.getView().findViewById(R.id.hsis_nominal), "HSI")
                && captionOver(dash.getView().findViewById(R.id.csi_tv), dash.getView().findViewById(R.id.csi_nominal), "HSCEI"), 10_000));
        assertTrue(JobViews.texts(find(a.getSupportFragmentManager(), RankingFragment.class).getView()).contains("|Top turnover|"));
        // The AI bar over the hot sectors says what it opens.
        assertTrue(AppRun.until(() -> JobViews.texts(dash.getView().findViewById(R.id.ai_bar_layout)).equals("AI analysis of hot sectors|")
                && dash.getView().findViewById(R.id.ai_txt).getHeight() > 0, 10_000));
        TextColourTest.assertReads(dash.getView().findViewById(R.id.ai_txt));   // its words read on its ground
        // The market analysis names its figures: 52-week highs and lows, net flow and short selling above their figures.
        View analysis = find(a.getSupportFragmentManager(), HkMarketAnalysisFragment.class).getView();
        assertTrue(AppRun.until(() -> captionOver(SignIn.find(analysis, v -> v instanceof TransTextView && "52W high".equals(((TransTextView) v).getText())),
                        analysis.findViewById(R.id.hk_52w_Hi), "52W high")
                && captionOver(SignIn.find(analysis, v -> v instanceof TransTextView && "Net flow".equals(((TransTextView) v).getText())),
                        analysis.findViewById(R.id.hk_net_flow), "Net flow")
                && captionOver(SignIn.find(analysis, v -> v instanceof TransTextView && "Short selling".equals(((TransTextView) v).getText())),
                        analysis.findViewById(R.id.short_sell_turnover), "Short selling")
                && ((TextView) analysis.findViewById(R.id.hk_52w_Hi)).getText().toString().matches("\\d+"), 10_000));
        // The HSI block, touched, opens the guest's market page; back on the dashboard, its A-share tab shows (no crash).
        ShellMenuJobsTest.touch(dash.getView().findViewById(R.id.left_up_layout));
        assertTrue(AppRun.until(() -> a.getSupportFragmentManager().findFragmentById(R.id.main_content) instanceof MarketFragment, 5_000));
        ModuleManager.changeMainMenuByChild(ModuleManager.DASH_BOARD, 0);   // the menu's Dashboard
        // The A-share tab's index grid names the SSE Composite (CSI.000001) as such.
        ((ViewPager) dash.getView().findViewById(R.id.viewpage)).setCurrentItem(2);
        assertTrue(AppRun.until(() -> {
            IndexFragment index = find(a.getSupportFragmentManager(), IndexFragment.class);
            return index != null && index.getView() != null && JobViews.texts(index.getView()).contains("SSE Composite|");
        }, 10_000));
        View shHint = dash.getView().findViewById(R.id.rank_sh_content).findViewById(R.id.ashare_hint_tv);   // its SH block's hint, after the market page
        assertTrue(AppRun.until(() -> shHint.isShown() && JobViews.texts(shHint).startsWith("Stocks that can be bought"), 10_000));
    }

    /** A paused index bar, covered by the forex page's news and shown again by its back title, still refreshes its figures. */
    @Test
    public void pausedIndexBarShownAgainKeepsRefreshing() throws Exception {
        MainActivity a = AppRun.start();
        ModuleManager.changeMainMenuByChild(ModuleManager.FOREX, 0);
        AppRun.loop(3000);
        ForexMainFragment forex = JobViews.fragment(a, ForexMainFragment.class);
        IndexBarBmpFM bar = JobViews.fragment(a, IndexBarBmpFM.class);
        TransTextView hsi = bar.getView().findViewById(R.id.nominal);
        bar.getView().findViewById(R.id.index_imageview).performClick();   // pause
        forex.closeAlertView();   // what a news item's tap calls: the bar is covered
        AppRun.loop(1000);
        hsi.setText("");
        forex.backToMainView();
        assertTrue("figures on show", AppRun.until(() -> !hsi.getText().isEmpty(), 10_000));
        hsi.setText("");   // the bar's 8 s refresh fills them again
        assertTrue("figures refreshed", AppRun.until(() -> !hsi.getText().isEmpty(), 20_000));
        bar.getView().findViewById(R.id.index_imageview).performClick();   // play
    }

    @Test
    @Config(qualifiers = "zh-rTW")   // a device in 繁體: the first start takes TC
    public void indexBarTurnoverCarriesItsChineseUnitInTraditionalChinese() throws Exception {
        MainActivity a = AppRun.start();
        assertTrue(AppRun.until(() -> {
            View turnover = a.findViewById(R.id.sh_turnover);
            return turnover != null && turnover.getWidth() > 0 && JobViews.texts(turnover).matches("\\d+\\.\\d{2}[億萬]\\|");
        }, 20_000));
    }
}
