package com.talrotia.android.iq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.talrotia.library.android.mq.ModuleManager;
import com.talrotia.library.components.TransTextView;
import com.talrotia.library.market.quote.RevampBaseMainActivity;
import com.talrotia.library.marketdata.watchlist.WatchlistStore;
import com.talrotia.library.mq.ai.AiStockHelper;
import com.talrotia.library.mq.watchlist.ConnectFragment;

import app.syrimex.SyriMexHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Job 49: the AI list (202) shows the stand-in's analysis per category; a row opens its detail (201). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AiAnalysisJobTest {

    @Test
    public void listShowsTheAnalysisAndARowOpensItsDetail() throws Exception {
        MainActivity a = AppRun.start();
        AppRun.until(() -> AiStockHelper.getStockCodes() != null && !AiStockHelper.getStockCodes().isEmpty(), 10_000);
        AiStockHelper.openStockListTab("HSIS.HSI");   // what the AI entry points call
        FragmentActivity list = open(a);
        ViewPager pages = list.findViewById(R.id.viewpage);
        RecyclerView[] rows = new RecyclerView[1];
        AppRun.until(() -> {
            rows[0] = pages.getChildAt(0).findViewById(R.id.list);
            return rows[0].getChildCount() > 1;
        }, 10_000);
        AppRun.loop(500);
        TextView name = rows[0].getChildAt(1).findViewById(R.id.name);
        TextView headline = rows[0].getChildAt(1).findViewById(R.id.headline);
        assertTrue(headline.getText().toString().startsWith(name.getText() + " "));   // the stand-in's headline

        rows[0].getChildAt(1).performClick();
        FragmentActivity detail = open(list);
        AppRun.loop(2000);
        assertEquals(name.getText().toString(), ((TransTextView) detail.findViewById(R.id.name)).getText());
        assertNotNull(detail.findViewById(R.id.pager));
    }

    /** The HK watchlist's AI bar, tapped where it shows, opens "My watchlist" with the watchlist's stocks. */
    @Test
    public void theWatchlistsAiBarListsItsStocks() throws Exception {
        MainActivity a = AppRun.start();
        SyriMexHelper.realtimeEnabled = SyriMexHelper.autoRefreshEnabled = false;   // the settings that turn the watchlist to the US in its session, off
        AppRun.until(() -> AiStockHelper.getStockCodes() != null && !AiStockHelper.getStockCodes().isEmpty(), 10_000);
        WatchlistStore.addWatchList("700");
        WatchlistStore.addWatchList("5");
        ModuleManager.changeMainMenuByChild(ModuleManager.WATCHLIST, 1);
        AppRun.loop(2000);
        ((ViewGroup) JobViews.fragment(a, ConnectFragment.class).tabStrip.getChildAt(0)).getChildAt(1).performClick();   // the watchlist tab
        View[] bar = new View[1];
        assertTrue(AppRun.until(() -> (bar[0] = SignIn.find(a.getWindow().getDecorView(), v -> v.getId() == R.id.ai_bar_layout && v.isShown())) != null, 10_000));
        ShellMenuJobsTest.touch(bar[0]);
        View list = open(a).findViewById(R.id.viewpage);
        assertTrue(AppRun.until(() -> Rows.rowWith(list, R.id.name, "TENCENT") != null && Rows.rowWith(list, R.id.name, "HSBC HOLDINGS") != null, 10_000));
        View row = Rows.rowWith(list, R.id.name, "TENCENT");
        Rows.sideBySide((View) row.getParent(), row, R.id.name, R.id.code, R.id.chg_per);
    }

    private static FragmentActivity open(FragmentActivity from) throws Exception {
        Intent page = null;
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && RevampBaseMainActivity.class.getName().equals(i.getComponent().getClassName())) page = i;
        assertNotNull("no AI page started", page);
        FragmentActivity b = Robolectric.buildActivity(RevampBaseMainActivity.class, page).setup().get();
        AppRun.loop(1000);
        return b;
    }
}
