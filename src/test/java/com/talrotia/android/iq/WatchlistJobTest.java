package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.marketdata.watchlist.WatchlistFlowLayout;
import com.talrotia.library.marketdata.watchlist.HkPortfolioFragment;
import com.talrotia.library.marketdata.watchlist.HkPortfolioWatchlistFragment;
import com.talrotia.library.marketdata.watchlist.ImportTipDialog;
import com.talrotia.library.marketdata.watchlist.WatchlistMenuFragment2;
import com.talrotia.library.marketdata.watchlist.WatchlistFragment2;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.marketdata.watchlist.WatchlistTypeDialog;
import com.talrotia.library.mq.watchlist.ConnectFragment;

import app.syrimex.SyriMexHelper;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Job 11: stocks added from their quote pages show with their prices on the HK and A-share watchlists, as tiles, then (the tab touched again) as rows under their captioned column heads. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WatchlistJobTest {
    private final int mode = WatchlistStore.watchlistMode, market = WatchlistStore.marketType, tab = WatchlistStore.tabType;   // view mode, tag, tab
    private final boolean realtime = SyriMexHelper.realtimeEnabled, autoRefresh = SyriMexHelper.autoRefreshEnabled;

    @After
    public void putBack() {
        WatchlistStore.watchlistMode = mode;
        WatchlistStore.marketType = market;
        WatchlistStore.tabType = tab;
        SyriMexHelper.realtimeEnabled = realtime;
        SyriMexHelper.autoRefreshEnabled = autoRefresh;
    }

    @Test
    public void addedStocksShowOnTheirMarketsWatchlist() throws Exception {
        MainActivity a = AppRun.start();
        SyriMexHelper.realtimeEnabled = SyriMexHelper.autoRefreshEnabled = false;   // the settings that turn the watchlist to the US in its session, off
        WatchlistStore.addWatchList("700");          // the quote page's "add to watchlist"
        WatchlistStore.addWatchList("SH.600519");
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        AppRun.loop(2000);
        ConnectFragment page = JobViews.fragment(a, ConnectFragment.class);
        ((ViewGroup) page.tabStrip.getChildAt(0)).getChildAt(1).performClick();   // the watchlist tab
        HkPortfolioFragment hk = JobViews.fragment(a, HkPortfolioFragment.class);
        assertTrue(AppRun.until(() -> JobViews.texts(hk.getView()).matches("(?s).*TENCENT\\|\\d+\\.\\d{3}\\|.*"), 30_000));
        View grid = hk.getView().findViewById(R.id.recycler_view), tile = Rows.rowWith(grid, R.id.name, "TENCENT");
        for (int id : new int[]{R.id.code, R.id.name, R.id.nominal, R.id.change3, R.id.change_per3}) Rows.sideBySide(grid, tile, id);   // the first mode: a tile holds them
        assertTrue("tiles side by side", tile.getWidth() <= grid.getWidth() / 2);
        ((ViewGroup) page.tabStrip.getChildAt(0)).getChildAt(1).performClick();   // the tab again: the list mode

        WatchlistFlowLayout tags = a.findViewById(R.id.taglayout);
        ((android.view.View) tags.tagViews.get(1)).performClick();                // the A-share watchlist
        assertTrue(AppRun.until(() -> JobViews.fragment(a, WatchlistFragment2.class) != null
                && JobViews.texts(JobViews.fragment(a, WatchlistFragment2.class).getView()).contains("KWEICHOW MOUTAI"), 30_000));
        View list = JobViews.fragment(a, WatchlistFragment2.class).getView().findViewById(R.id.recycler_view);
        Rows.sideBySide(list, Rows.rowWith(list, R.id.name, ".*KWEICHOW MOUTAI"), R.id.code, R.id.nominal, R.id.change);
        View head = Rows.rowWith(list, R.id.code, "Code");   // the column heads over the rows, each with its caption
        Rows.sideBySide(list, head, R.id.code, R.id.name, R.id.nominal, R.id.high_low, R.id.change, R.id.changePer);
        assertEquals("Code|Name|Price|High/Low|Change|Change (%)|", JobViews.texts(head));
        assertEquals(0, WatchlistStore.getWatchListHistoryHk().indexOf("700"));
    }

    /** Signed in, on the watchlist left on the US list: the HK tag, touched after the US one, opens the HK list; its import tip shows once, closed by its Cancel, and not when HK is touched again. */
    @Test
    public void signedInHkTagAfterTheUsTagOpensTheHkList() throws Exception {
        MainActivity a = SignIn.login(AppRun.start(), SignIn.grant("QUOTE"));
        View root = a.getWindow().getDecorView();
        WatchlistStore.addWatchList("700");
        WatchlistStore.marketType = 2;   // the watchlist left on the US tag opens there (as after 17:00 HKT): HK first shows by its tag
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        AppRun.untilDrawn(root, () -> false, 3000);   // drawn, so the tab strip's scroll settles
        ShellMenuJobsTest.touch(JobViews.fragment(a, WatchlistMenuFragment2.class).tabStrip.getmTabsContainer().getChildAt(1));
        AppRun.untilDrawn(root, () -> false, 1000);
        WatchlistFlowLayout tags = a.findViewById(R.id.taglayout);
        for (int tag : new int[]{2, 0, 2, 0}) {   // US, HK, and both again
            ShellMenuJobsTest.touch((View) tags.tagViews.get(tag));
            AppRun.untilDrawn(root, () -> false, 1500);
            for (Object d : ShadowDialog.getShownDialogs())
                if (d instanceof ImportTipDialog && ((ImportTipDialog) d).isShowing()) {
                    TextView cancel = ((ImportTipDialog) d).findViewById(R.id.btn_cancel);
                    assertEquals("Cancel", cancel.getText().toString());
                    ShellMenuJobsTest.touch(cancel);   // the tip, which back does not close, closes where its button shows
                    assertFalse(((ImportTipDialog) d).isShowing());
                }
        }
        HkPortfolioWatchlistFragment hk = JobViews.fragment(a, HkPortfolioWatchlistFragment.class);
        assertTrue(AppRun.until(() -> JobViews.texts(hk.getView()).contains("TENCENT"), 30_000));
        View list = hk.getView().findViewById(R.id.recycler_view);
        Rows.sideBySide(list, Rows.rowWith(list, R.id.name, "TENCENT"), R.id.name);
        assertEquals("import tips shown", 1, ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ImportTipDialog).count());
    }

    /** A guest's touch on the chosen watchlist tab turns the shown tiles to full-width rows, without leaving the page. */
    @Test
    public void theChosenTabsTouchTurnsTheShownTilesToRows() throws Exception {
        MainActivity a = AppRun.start();
        SyriMexHelper.realtimeEnabled = SyriMexHelper.autoRefreshEnabled = false;
        WatchlistStore.addWatchList("700");
        WatchlistStore.watchlistMode = 0;                                          // tiles
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        AppRun.untilDrawn(a.getWindow().getDecorView(), () -> false, 2000);   // drawn, so the tab strip's scroll settles
        View tab = ((ViewGroup) JobViews.fragment(a, ConnectFragment.class).tabStrip.getChildAt(0)).getChildAt(1);
        ShellMenuJobsTest.touch(tab);
        HkPortfolioFragment hk = JobViews.fragment(a, HkPortfolioFragment.class);
        assertTrue(AppRun.until(() -> JobViews.texts(hk.getView()).contains("TENCENT"), 30_000));
        View grid = hk.getView().findViewById(R.id.recycler_view);
        assertTrue("a tile", Rows.rowWith(grid, R.id.name, "TENCENT").getWidth() <= grid.getWidth() / 2);
        ShellMenuJobsTest.touch(tab);                                              // the chosen tab again
        AppRun.until(() -> Rows.rowWith(grid, R.id.name, "TENCENT").getWidth() > grid.getWidth() / 2, 3_000);
        View row = Rows.rowWith(grid, R.id.name, "TENCENT");
        assertTrue("a row of " + row.getWidth() + " px in a list of " + grid.getWidth(), row.getWidth() > grid.getWidth() / 2);
        Rows.sideBySide(grid, row, R.id.code, R.id.nominal, R.id.change);
        ShellMenuJobsTest.touchIcon(a.findViewById(R.id.add_tab));   // the add-tag control shows; touched, it opens its dialog
        assertTrue(ShadowDialog.getLatestDialog() instanceof WatchlistTypeDialog && ShadowDialog.getLatestDialog().isShowing());
    }
}
